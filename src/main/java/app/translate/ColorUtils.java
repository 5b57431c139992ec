package app.translate;

import android.content.res.ColorStateList;
import android.graphics.Color;

public abstract class ColorUtils {

    /**
     * Returns black or white as a contrasting color based on the brightness of the input color.
     */
    public static int getContrastColor(int color) {

        // Extract RGB components from the input color value
        int r = (color >> 16) & 0xff;
        // The alpha byte is ignored; only RGB affects the result.
        int g = (color >>  8) & 0xff;
        int b = (color      ) & 0xff;

        // Calculate brightness using a weighted average (similar to human eye perception)
        int brightness = (r * 299 + g * 587 + b * 114) / 1000;

        // If brightness is at or above the threshold, return black; otherwise return white
        return (brightness >= 150) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Wraps a single ARGB color integer into a ColorStateList for use with UI components like buttons and tabs.
     */
    public static ColorStateList toColorStateList(int color) {
        // Create a minimal state array (empty means the default state)
        int[][] states= new int[][]{ new int[] {} };
        // Create a corresponding color array with the given color
        int[] colors = new int[] { color };
        // Return the color state list wrapping the color for all states
        return new ColorStateList(states, colors);
    }

    /**
     * Shifts the hue of an ARGB color by a given offset in degrees and returns the new color.
     */
    public static int shiftHue(int colorInt, int offset) {

        // Create an array to hold HSV (Hue, Saturation, Value) values
        float[] hsv = new float[3];

        // Convert the given RGB color into HSV format and store in the hsv array
        Color.RGBToHSV(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt), hsv);

        // Adjust the hue value by adding the offset and wrap it around using modulo 360
        hsv[0] = ((hsv[0] + offset) % 360 + 360) % 360;

        // Convert the updated HSV value back to an RGB color integer and return it
        return Color.HSVToColor(hsv);
    }

    /**
     * Converts an ARGB color into a darker vivid shade or a lighter, less saturated shade
     * by adjusting its HSV values.
     */
    public static int adjustColorVariant(int colorInt, boolean less_saturated) {

        // Create an array to hold the HSV (Hue, Saturation, Value) values of the color
        float[] hsv = new float[3];

        // Convert the given RGB color into HSV format and store the result in hsv array
        Color.RGBToHSV(Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt), hsv);

        // Check whether a more muted (less saturated / softer) version is requested
        if (! less_saturated) {

            // Keep the highest possible saturation (fully vivid color)
            hsv[1] = 1.0f;

            // Reduce brightness to make the color darker
            hsv[2] = 0.5f;

        } else {

            // Slightly reduce saturation to create a softer, less intense color
            hsv[1] = 0.7f;

            // Keep brightness at maximum level
            hsv[2] = 1.0f;
        }

        // Convert the adjusted HSV values back into an RGB integer color value and return it
        return Color.HSVToColor(hsv);
    }

}
