/*
 * Holds the app's theme as static state and turns it into colors, gradients and tiled backgrounds
 * for views. Theme values come from asset text files made of "name|type|value" lines.
 * loadThemeFromFile reads such a file straight into themeMap, while parseThemeFile stores it as
 * "theme_" preferences that loadThemeFromPrefs later rebuilds themeMap from. Each load ends in
 * refreshColors, which derives the shared color fields that the styling methods read. Preferences
 * are also copied between the working "theme_" keys and a per-theme prefix from getThemePrefix, so
 * themeId must be set before those copies. applyThemeTree walks a view hierarchy and styles each
 * view by its string tag or its widget type.
 */
package app.translate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import app.speech.JsonObject;
import app.core.AppState;
import app.core.TiledDrawable;
import app.style.ThemeStyles;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldalia.wiz.acti.acti_thimi_edi;

import java.util.ArrayList;
import java.util.Map;

public abstract class ThemeManager {
    /**
     * Set once in the static block to the running API level. The styling code compares it with
     * Build.VERSION_CODES.M to choose between the framework tint setters and the ViewHelper
     * fallbacks.
     */
    public static final int sdkInt;
    /**
     * Read from AppState.context when the class loads, so that context must exist before any
     * member of this class is first touched. Multiplying a dp value by this gives pixels, for
     * example 10 dp at density 2 gives 20 px.
     */
    public static float density = AppState.context.getResources().getDisplayMetrics().density;
    /**
     * Reciprocal of density, for example 0.5 when density is 2.
     */
    public static float densityInverse = (float)1.0 / density;
    /**
     * Selects the asset "themes/file_<id>.txt", the cache file written by saveThemeFile and the
     * preference prefix "themex_<id>__".
     */
    public static String themeId = "1";
    /**
     * Taken from the "dark_is" theme value in refreshColors. It picks the fixed text, surface and
     * accent colors and the activity style in initTheme.
     */
    public static boolean darkMode = false;
    public static int surfaceColor;
    public static int accentColor;
    public static int primaryTextColor = 0;
    /**
     * Despite its name, refreshColors fills this with contrastColor, not secondaryTextColor.
     * Buttons given the default tint use it for their compound drawables.
     */
    public static ColorStateList secondaryTextTint;
    /**
     * secondaryColor wrapped as a single-state list, used for thumbs, radio buttons, seek bars,
     * hints and compound drawables.
     */
    public static ColorStateList secondaryTint;
    public static int secondaryTextColor = 0;
    public static int secondaryColor = 0;
    /**
     * Computed from secondaryColor and used for text and icons drawn on top of secondaryColor
     * backgrounds.
     */
    public static int contrastColor = 0;
    public static int iconColor = 0;
    /**
     * Corner radius in dp that createGradient uses when a gradient's corner slot holds -1.
     */
    public static int defaultCornerRadius = 10;
    /**
     * Consumed and cleared by applyPendingRecreate. When both flags are set, only the recolor path
     * runs and recreatePending stays set for a later call.
     */
    public static boolean recolorPending = false;
    public static boolean recreatePending = false;
    /**
     * When false, applyPendingRecreate returns at once and leaves both pending flags untouched.
     */
    public static boolean themeEnabled = true;
    public static int defaultSize = 10;
    /**
     * Keys carry no "theme_" prefix. Values are String, Integer or Boolean, or an int[10] gradient
     * in the slot order that createGradient reads.
     */
    public static JsonObject themeMap = new JsonObject();

    static {
        secondaryTextTint = null;
        secondaryTint = null;
        sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * Copies every preference whose key starts with currentPrefix to targetPrefix plus the rest of
     * the key, keeping its type. For example, "theme_icon_color" moved from "theme_" to
     * "themex_1__" becomes "themex_1__icon_color". Only String, Integer and Boolean values are
     * copied; any other type leaves type empty and is skipped. Source keys are not removed, so
     * calling this copies rather than moves.
     */
    public static void migratePrefsWithPrefix(
            String currentPrefix,
            String targetPrefix) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context).getAll();

        // With no preferences at all there is nothing to copy, and no commit is issued.
        if (prefs.size() == 0) return;

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();

            String type = "";

            if (v instanceof String) type = "String";
            if (v instanceof Integer) type = "Int";
            if (v instanceof Boolean) type = "Boolean";

            if (k.startsWith(currentPrefix)) {

                String newKey = k.replace(currentPrefix, "");

                if (type.equals("String")) {
                    PrefsHelper.putString(targetPrefix + newKey, (String) v);
                }
                if (type.equals("Int")) {
                    PrefsHelper.putInt(
                            targetPrefix + newKey,
                            (int) v);
                }
                if (type.equals("Boolean")) {
                    PrefsHelper.putBoolean(
                            targetPrefix + newKey,
                            (boolean) v);
                }
            }
        }

        // All puts from the loop are committed together once the scan is finished.
        PrefsHelper.commit();
    }

    /**
     * Rebuilds themeMap from the "theme_" preferences, dropping the prefix from each key. A
     * gradient is recognised by its "_grad_co1" key and is reassembled from its ten part keys into
     * one int[10]. For example, "theme_bg_grad_co1" becomes "bg_grad", and the values of
     * "theme_bg_grad_or", "_cr", "_ss", "_sc" and "_co1" to "_co6" fill slots 0 to 9. The other
     * part keys, such as "bg_grad_cr", still fall to the else branch and are stored as plain
     * entries as well.
     */
    public static void loadThemeFromPrefs() {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context).getAll();

        // An empty preference store leaves the current themeMap in place and skips refreshColors.
        if (prefs.size() == 0) return;

        // A fresh map is built here, so any value loaded earlier from an asset file is discarded
        // unless a preference holds it.
        themeMap = new JsonObject();

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();

            if (k.startsWith("theme_")) {
                String cleaned = k.replace("theme_", "");

                if (cleaned.contains("_grad_co1")) {
                    cleaned = cleaned.replace("_co1", "");
                    int[] gradColors = new int[10];

                    // parseThemeFile and buildThemeText store the orientation as a String, so it
                    // is read back through getIntFromString rather than getInt.
                    gradColors[0] = PrefsHelper.getIntFromString("theme_" + cleaned + "_or", 0); // orientation
                    gradColors[1] = PrefsHelper.getInt("theme_" + cleaned + "_cr", 0); // corner radius
                    gradColors[2] = PrefsHelper.getInt("theme_" + cleaned + "_ss", 0); // stroke size
                    gradColors[3] = PrefsHelper.getInt("theme_" + cleaned + "_sc", 0); // stroke color
                    gradColors[4] = PrefsHelper.getInt("theme_" + cleaned + "_co1", 0);
                    gradColors[5] = PrefsHelper.getInt("theme_" + cleaned + "_co2", 0);
                    gradColors[6] = PrefsHelper.getInt("theme_" + cleaned + "_co3", 0);
                    gradColors[7] = PrefsHelper.getInt("theme_" + cleaned + "_co4", 0);
                    gradColors[8] = PrefsHelper.getInt("theme_" + cleaned + "_co5", 0);
                    gradColors[9] = PrefsHelper.getInt("theme_" + cleaned + "_co6", 0);

                    themeMap.put(cleaned, gradColors);
                } else {
                    themeMap.put(cleaned, v);
                }
            }
        }

        // The derived color fields are recomputed from the new map.
        refreshColors();
    }

    /**
     * Stores each "name|type|value" line of a theme file as a "theme_" preference. Nothing is
     * applied to themeMap until loadThemeFromPrefs reads them back. Lines that do not split into
     * exactly three fields are skipped, and so are lines whose type is not String, Int, Boolean or
     * Grd.
     */
    public static void parseThemeFile(String fileContent) {
        if (fileContent.isEmpty() == true) return;

        String[] lines = fileContent.split("\n");
        int numLines = lines.length;

        // Content with a single line, including one line with no newline, is treated as empty and
        // nothing is written.
        if (numLines <= 1) return;

        for (int i = 0; i <= numLines - 1; i = i + 1) {
            String line = lines[i];
            String[] fields = line.split("\\|");
            if (fields.length == 3) {
                String content_name = fields[0];
                String content_type = fields[1];
                String content_value = fields[2];

                if (content_type.equals("String") == true) {
                    PrefsHelper.putString("theme_" + content_name, content_value);
                }

                if (content_type.equals("Int") == true) {
                    // Int values go through parseColorOrInt, so a line can give a color in text
                    // form as well as a plain number.
                    int final_value = ValueUtil.parseColorOrInt(content_value);
                    PrefsHelper.putInt("theme_" + content_name, final_value);
                }

                if (content_type.equals("Boolean") == true) {
                    boolean final_value = ValueUtil.parseBooleanSafe(content_value);
                    PrefsHelper.putBoolean("theme_" + content_name, final_value);
                }

                // A Grd value holds ten comma-separated fields in createGradient's slot order:
                // orientation, corner radius, stroke size, stroke color, then six colors. For
                // example, "bg_grad|Grd|1,10,0,..." stores "theme_bg_grad_or" as "1" and
                // "theme_bg_grad_cr" as 10. All ten fields must be present, or colors[i] is read
                // past the end of the array.
                if (content_type.equals("Grd") == true) {
                    String cleaned = content_name + "_";
                    String[] colors = content_value.split(",");

                    Object parsed = ValueUtil.parseColorOrInt(colors[0]);
                    // Unlike the other nine slots, the orientation is saved as a String, which is
                    // how loadThemeFromPrefs and buildThemeText read it.
                    PrefsHelper.putString("theme_" + cleaned + "or", parsed.toString());

                    parsed = ValueUtil.parseColorOrInt(colors[1]);
                    PrefsHelper.putInt("theme_" + cleaned + "cr", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[2]);
                    PrefsHelper.putInt("theme_" + cleaned + "ss", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[3]);
                    PrefsHelper.putInt("theme_" + cleaned + "sc", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[4]);
                    PrefsHelper.putInt("theme_" + cleaned + "co1", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[5]);
                    PrefsHelper.putInt("theme_" + cleaned + "co2", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[6]);
                    PrefsHelper.putInt("theme_" + cleaned + "co3", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[7]);
                    PrefsHelper.putInt("theme_" + cleaned + "co4", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[8]);
                    PrefsHelper.putInt("theme_" + cleaned + "co5", ((int) parsed));

                    parsed = ValueUtil.parseColorOrInt(colors[9]);
                    PrefsHelper.putInt("theme_" + cleaned + "co6", ((int) parsed));
                }
            }
        }

        PrefsHelper.commitChanges();
    }

    /**
     * Produces theme-file text from the "theme_" preferences in the same "name|type|value" format
     * that parseThemeFile reads. Integer values whose key contains "color" are written through
     * toHexColor, and all other values through toString. A gradient's part keys collapse into one
     * Grd line. For example, "theme_bg_grad_co1" produces "bg_grad|Grd|or,cr,ss,sc,co1,...,co6",
     * with the stroke color and the six colors in hex. Per-theme copies under "themex_" do not
     * start with "theme_" and are left out.
     */
    public static String buildThemeText() {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context).getAll();

        // An empty preference store gives an empty string rather than a lone newline.
        if (prefs.size() == 0) return "";

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();

            String type = "";

            if (v instanceof String) type = "String";
            if (v instanceof Integer) type = "Int";
            if (v instanceof Boolean) type = "Boolean";

            String text = v.toString();

            if (k.contains("color")) {
                if (v instanceof Integer) {
                    text = ValueUtil.toHexColor(((Integer) v));
                }
            }

            // Only the "_co1" entry of a gradient is written, as one "Grd" line
            if (k.contains("_grad_")) {
                if (k.contains("_grad_co1")) {
                    if (v instanceof Integer) {
                        String cleaned = k.replace("_co1", "");

                        text = PrefsHelper.getIntFromString(cleaned + "_or", 0) + "," + // orientation
                                PrefsHelper.getInt(cleaned + "_cr", 0) + "," + // corner radius
                                PrefsHelper.getInt(cleaned + "_ss", 0) + "," + // stroke size
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_sc", 0)) + "," + // stroke color
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co1", 0)) + "," +
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co2", 0)) + "," +
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co3", 0)) + "," +
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co4", 0)) + "," +
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co5", 0)) + "," +
                                ValueUtil.toHexColor(PrefsHelper.getInt(cleaned + "_co6", 0));

                        type = "Grd";
                        // The key becomes the gradient's base name, which still starts with
                        // "theme_", so the prefix check below emits it.
                        k = cleaned;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            if (k.startsWith("theme_")) {
                String cleaned = k.replace("theme_", "");
                sb.append(cleaned).append("|").append(type).append("|").append(text).append("\n");
            }
        }

        String result = sb.toString();

        String sorted = ArrayUtil.sortDelimited(result, "\n");

        // A trailing newline is added so the last line ends like every other line.
        return sorted + "\n";
    }

    /**
     * Derives the shared color fields from themeMap. secondaryColor, secondaryTextColor and
     * iconColor come straight from the map. contrastColor is computed from secondaryColor, and the
     * two tint lists wrap secondaryColor and contrastColor. When "dark_is" is absent, light mode
     * is used.
     */
    public static void refreshColors() {
        darkMode = themeMap.getBooleanOrDefault(
                "dark_is", false);

        secondaryColor = themeMap.getPrimitiveInt("second_color");
        secondaryTextColor = themeMap.getPrimitiveInt("second_text_color");
        iconColor = themeMap.getPrimitiveInt("icon_color");
        contrastColor = ColorUtils.getContrastColor(secondaryColor);

        secondaryTint = ColorStateList.valueOf(secondaryColor);
        secondaryTextTint = ColorStateList.valueOf(contrastColor);

        // Text, surface and accent colors are fixed per mode and are not read from the theme.
        if (darkMode) {
            primaryTextColor = Color.WHITE;
            surfaceColor = -15077810;
            accentColor = -1358002;
        } else {
            primaryTextColor = Color.BLACK;
            surfaceColor = -16357858;
            accentColor = -6016768;
        }
    }

    /**
     * Wraps the drawable through DrawableCompat so the tint also works on older API levels.
     * Callers must use the returned drawable, not the one they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Starts acti_thimi_edi on top of the given activity.
     */
    public static void openThemeEditor(Activity activity) {
        Intent it = new Intent(activity, acti_thimi_edi.class);
        activity.startActivity(it);
    }

    /**
     * Removes every preference whose key starts with the prefix. initTheme uses this to drop a
     * theme's saved per-theme copies when a reset is requested.
     */
    public static void clearPrefsWithPrefix(String prefix) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context).getAll();

        // With no preferences, nothing is removed and no commit is issued.
        if (prefs.size() == 0) return;

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String k = entry.getKey();

            if (k.startsWith(prefix)) {
                PrefsHelper.removeKey(k);
            }
        }

        PrefsHelper.commit();
    }

    /**
     * Builds a drawable from a gradient array: slot 0 is orientation, 1 is corner radius in dp, 2
     * is stroke size in dp, 3 is stroke color and slots 4 onward are colors. Orientation 1 gives
     * LEFT_RIGHT, 2 gives TL_BR and 4 gives TR_BL. Any other value, including 3, keeps TOP_BOTTOM.
     * The array needs at least four slots; arrays from the loaders have ten.
     */
    public static GradientDrawable createGradient(int[] gradColors) {
        int orientationValue = gradColors[0]; // orientation
        int cornerRadiusValue = gradColors[1];
        int strokeSize = gradColors[2];
        int strokeColor = gradColors[3];

        // ── Orientation ──────────────
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        if (orientationValue == 1) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        if (orientationValue == 2) orientation = GradientDrawable.Orientation.TL_BR;
        if (orientationValue == 3) orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if (orientationValue == 4) orientation = GradientDrawable.Orientation.TR_BL;
        // ────────────── Gradient Colors ──────────────
        ArrayList<Integer> gradientList = new ArrayList<>();

        int i = 0;
        for (int c : gradColors) {
            if (i >= 4) { // start after control values
                // Colors whose RGB bits are all zero are dropped whatever their alpha, so
                // 0xFF000000 and 0x00000000 both leave an unused slot.
                if ((c & 0x00FFFFFF) > 0) {
                    // Determine RGB
                    int r = (c >> 16) & 0xFF;
                    int g = (c >> 8) & 0xFF;
                    int b = c & 0xFF;
                    // A color with every channel below 16 becomes pure black at its own alpha. For
                    // example, 0xFF0A0A0A is added as 0xFF000000, while 0xFF000000 given directly
                    // was skipped above.
                    if (r < 16 && g < 16 && b < 16) {
                        // near-black keeps only its alpha
                        gradientList.add(c & 0xFF000000);
                    } else {
                        gradientList.add(c);
                    }
                }
            }
            i++;
        }

        int[] finalColors = ArrayUtil.toIntArray(gradientList);

        // With fewer than two kept colors, including a single valid one, a fixed pair of one color
        // is used instead.
        if (finalColors.length < 2) {
            finalColors = new int[]{-11184811, -11184811};
        }

        GradientDrawable gradient = new GradientDrawable(orientation, finalColors);

        // A value of -1 uses defaultCornerRadius, a positive value is taken as dp, and 0 or any
        // other negative value leaves the corners square. For example, 10 dp at density 2 gives a
        // radius of 20.5 px.
        if (cornerRadiusValue == -1) gradient.setCornerRadius(defaultCornerRadius * density + 0.5f);
        if (cornerRadiusValue > 0) gradient.setCornerRadius(cornerRadiusValue * density + 0.5f);
        // Any non-zero stroke size, negative included, sets a stroke. Its pixel width is
        // truncated, so 1.5 dp at density 1 draws 1 px.
        if (strokeSize != 0) gradient.setStroke((int) (strokeSize * density), strokeColor);

        // Orientation 10 keeps the TOP_BOTTOM direction but switches the gradient to radial with a
        // 200 dp radius.
        if (orientationValue == 10) {
            gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradient.setGradientRadius(200 * density);
        }

        return gradient;
    }

    public static void applyIconTint(ImageView imageView) {
        // SRC_IN replaces the image's colors with iconColor and keeps the image's alpha shape.
        imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    public static void applyTint(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * For example, themeId "3" gives "themex_3__". Keys with this prefix never start with
     * "theme_", so the readers of "theme_" keys ignore them.
     */
    public static String getThemePrefix() {
        return "themex_" + themeId + "__";
    }

    /**
     * Writes the current "theme_" preferences as theme text to the cache file for this themeId. It
     * then copies them under the per-theme prefix, which is where initTheme and
     * applyPendingRecreate overlay them back from.
     */
    public static void saveThemeFile() {
        String content = buildThemeText();

        FileUtils.writeTextQuietly(
                FileUtils.resolvePath("app_cache:", "theme_files", "file_" + themeId + ".txt"),
                content);

        migratePrefsWithPrefix(
                "theme_", getThemePrefix()
        );
    }

    /**
     * Sets every "theme_" Integer preference whose key contains "color" or "grad_co" to newColor.
     * For example, "theme_bg_grad_co2" and "theme_icon_color" change, while the stroke color
     * "theme_bg_grad_sc" and the String orientation do not. Only preferences change here; themeMap
     * and the derived colors stay as they are until they are loaded again.
     */
    public static void recolorAll(int newColor) {
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context).getAll();

        if (prefs.size() == 0) return;

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();

            if (k.startsWith("theme_") &&
                    k.contains("color") && v instanceof Integer) {
                PrefsHelper.putInt(k, newColor);
            }

            // A key that matches both tests is simply written twice with the same value.
            if (k.startsWith("theme_") &&
                    k.contains("grad_co") && v instanceof Integer) {
                PrefsHelper.putInt(k, newColor);
            }
        }

        PrefsHelper.commit();
    }

    public static void applyElevation(ViewGroup layout) {
        // Uses ViewHelper.density, not this class's density field, to turn 5 dp into pixels.
        layout.setElevation(ViewHelper.density * 5.0f);
    }

    /**
     * Chooses the theme id, fills themeMap and applies the light or dark activity style. Because
     * the style is set with setTheme, this must run before the activity inflates its views. When
     * reset is set in preferences, saved edits are discarded and the asset theme is restored.
     */
    public static void initTheme(
            Activity activity,
            String defaultThemeId,
            boolean reset
    ) {
        // -1 means no theme has been chosen yet. The default then chosen is stored, so this
        // branch runs only once.
        int savedId = PrefsHelper.getInt("pref__theme", -1);

        if (savedId == -1) {
            // A default id that cannot be parsed falls back to 1.
            savedId = ValueUtil.parseIntOrDefault(defaultThemeId, 1);
            PrefsHelper.putInt("pref__theme", savedId);
            PrefsHelper.commit();
        }

        ThemeManager.themeId = String.valueOf(savedId);

        // The asset theme is loaded first, so themeMap and the derived colors have values even
        // when the block below is skipped.
        loadThemeFromFile();

        if (AppState.adFlags.enabled) {
            // When no "theme_dark_is" preference exists, the asset file is first written into
            // "theme_" preferences, giving the per-theme overlay below a full base to sit on.
            if(PrefsHelper.contains("theme_dark_is") == false) {
                applyThemeFile();
            }

            // Saved edits for this theme overwrite the matching "theme_" keys, and then themeMap
            // is rebuilt from the preferences.
            migratePrefsWithPrefix(
                    getThemePrefix(), "theme_"
            );

            loadThemeFromPrefs();

            // On reset, the asset values are put back into both themeMap and the "theme_"
            // preferences, and the per-theme copies are deleted. loadThemeFromFile merges into the
            // map built from preferences, so keys found only in preferences stay.
            if (PrefsHelper.getBoolean("reset_theme_do", false)) {
                loadThemeFromFile();
                applyThemeFile();
                clearPrefsWithPrefix(ThemeManager.getThemePrefix());
                PrefsHelper.putBoolean("reset_theme_do", false);

                AppMessages.showContextToast(activity,"Reset theme");
            }

            PrefsHelper.commitChanges();
        }

        // The style follows darkMode as it stands after the last refreshColors.
        activity.setTheme(
                darkMode ? ThemeStyles.themeDark : ThemeStyles.themeLight
        );
    }

    /**
     * loadThemeFromFile merges into the existing themeMap, so keys that the new file lacks keep
     * their old values. If the file is empty or has one line, refreshColors is not run.
     */
    public static void setThemeId(String id) {
        themeId = id;
        loadThemeFromFile();
    }

    /**
     * Loads the drawable resource, wraps it so it reports a size of sizeDp, and tiles it with
     * REPEAT inside a TiledDrawable. The tint color's alpha becomes the whole tile's alpha. For
     * example, a tint of 0x80FFFFFF draws the tile at alpha 128, and a tint with alpha 0 hides it.
     */
    public static Drawable createTiledDrawable(
            int drawableRes,
            int tintColor,
            final int sizeDp
    ) {
        final Drawable base = ResourceHelper.getDrawableOrDefault(drawableRes);

        // This wrapper reports a width of sizeDp with the base drawable's aspect
        // ratio, so the tile repeats at that size rather than at the image's own. For example, a
        // 48x24 base with size 20 at density 2 gives a 40x20 px tile.
        Drawable sizedDrawable = new ColorDrawable() {
            final Drawable drawable = base;
            final float width = drawable.getIntrinsicWidth();
            final float height = drawable.getIntrinsicHeight();
            // The height-to-width ratio of the base image sets the reported height.
            final float ratio = height / width;

            @Override
            public void draw(Canvas canvas) {
                drawable.draw(canvas);
            }

            @Override
            public int getIntrinsicWidth() {
                return (int) (sizeDp * density);
            }

            @Override
            public int getIntrinsicHeight() {
                return (int) (sizeDp * ratio * density);
            }

            @Override
            public void setBounds(
                    int left,
                    int top,
                    int right,
                    int bottom
            ) {
                super.setBounds(left, top, right, bottom);
                // The wrapped drawable gets the same bounds, since draw delegates to it and it
                // draws within its own bounds.
                drawable.setBounds(left, top, right, bottom);
            }
        };

        Drawable[] array = {sizedDrawable};
        LayerDrawable layer = new LayerDrawable(array);

        TiledDrawable tiled = new TiledDrawable(
                layer,
                Shader.TileMode.REPEAT
        );

        int alpha = Color.alpha(tintColor);
        PorterDuffColorFilter filter =
                new PorterDuffColorFilter(
                        tintColor, PorterDuff.Mode.SRC_IN
                );

        // The SRC_IN tint is skipped only when the RGB bits equal exactly 1; in that case the tile
        // keeps its own colors but still takes the alpha.
        if ((tintColor & 0xFFFFFF) != 1) {
            tiled.setColorFilter(filter);
        }

        tiled.setAlpha(alpha);

        return tiled;
    }

    public static Drawable createTile(String name, int tintColor, int sizeDp) {
        // The name is resolved to a drawable resource id before the tiled drawable is built.
        int drawableId = ResourceHelper.getDrawableId(name);

        return createTiledDrawable(drawableId, tintColor, sizeDp);
    }

    public static boolean applyTextSize(Activity activity) {
        // The percentage is stored as an integer, so the default 100 gives a scale of 1.0 and 120
        // gives 1.2. The method always returns true.
        int percent = PrefsHelper.getInt("app__text_size", 100);
        ViewHelper.setTextScale(activity, percent / 100f);

        return true;
    }

    public static GradientDrawable getBg2Gradient() {
        // Each of these getters reads a ten-slot gradient stored in themeMap under a fixed key and
        // builds a new drawable on every call.
        int[] gradColors = themeMap.getIntArray("bg2_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getActionbarGradient() {
        int[] gradColors = themeMap.getIntArray("actionbar_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static Drawable getBgTiled() {
        int[] gradColors = themeMap.getIntArray("bg_grad");
        // The stored tile name gets a "tile_" prefix to form the resource name, so "dots" resolves
        // "tile_dots".
        String tileName = "tile_" + themeMap.getStringValue("bg_tile_name");
        int tileColor = themeMap.getPrimitiveInt("bg_tile_color");
        int tileSize = themeMap.getPrimitiveInt("bg_tile_size");

        // The gradient sits under a tile that is tinted and sized by the theme's tile color and
        // size.
        return createLayeredTile(gradColors, tileName, tileColor, tileSize);
    }

    public static void applyBg2Background(View view) {
        GradientDrawable gradient = getBg2Gradient();
        view.setBackground(gradient);
    }

    public static Drawable getBgTiledShaded() {
        // Same inputs as getBgTiled, but the gradient also gets a forced border.
        int[] gradColors = themeMap.getIntArray("bg_grad");
        String tileName = "tile_" + themeMap.getStringValue("bg_tile_name");
        int tileColor = themeMap.getPrimitiveInt("bg_tile_color");
        int tileSize = themeMap.getPrimitiveInt("bg_tile_size");

        return createShadedTile(gradColors, tileName, tileColor, tileSize);
    }

    /**
     * Types other than 1 and 2 give null, which clears a background if passed to setBackground.
     */
    public static Drawable getBubbleDrawable(int bubbleType) {
        if (bubbleType == 1) return getBubble1Drawable();
        if (bubbleType == 2) return getBubble2Drawable();
        return null;
    }

    public static Drawable getBubble1Drawable() {
        int[] gradColors = themeMap.getIntArray("bubble1_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static Drawable getBubble2Drawable() {
        int[] gradColors = themeMap.getIntArray("bubble2_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getCardGradient() {
        int[] gradColors = themeMap.getIntArray("card_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getCardPlainGradient() {
        // The array is copied so that zeroing slots below does not change the "card_grad" entry
        // that getCardGradient reads.
        int[] gradColors = ArrayUtil.copyIntArray(themeMap.getIntArray(
                "card_grad"
        ));
        // Corner radius, stroke size and stroke color are cleared, giving square corners and no
        // border while keeping the orientation and colors.
        gradColors[1] = 0;
        gradColors[2] = 0;
        gradColors[3] = 0;
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getDialogGradient() {
        int[] gradColors = themeMap.getIntArray("dialog_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getDrawer2Gradient() {
        int[] gradColors = themeMap.getIntArray("drawer2_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static GradientDrawable getDrawer1Gradient() {
        int[] gradColors = themeMap.getIntArray("drawer1_grad");
        return ThemeManager.createGradient(gradColors);
    }

    public static Drawable createLayeredTile(
            int[] gradColors,
            String tileName,
            int tileColor,
            int tileSize) {
        // The gradient comes first in the layer array, so LayerDrawable draws the tile over it.
        GradientDrawable gradient = ThemeManager.createGradient(gradColors);
        Drawable tile = createTile(tileName, tileColor, tileSize);
        Drawable[] layers = {gradient, tile};
        return new LayerDrawable(layers);
    }

    public static Drawable createShadedTile(
            int[] gradColors,
            String tileName,
            int tileColor,
            int tileSize) {
        // The array is copied so that the forced stroke does not leak into the themeMap gradient
        // used elsewhere.
        int[] gc = ArrayUtil.copyIntArray(gradColors);
        // The stroke is set to 5 dp with a fixed color, whatever the theme's own stroke slots say.
        gc[2] = 5;
        gc[3] = 860111940;
        GradientDrawable gradient = ThemeManager.createGradient(gc);
        Drawable tile = createTile(tileName, tileColor, tileSize);
        Drawable[] layers = {gradient, tile};
        return new LayerDrawable(layers);
    }

    public static void applyBgBackground(View view) {
        Drawable bgDrawable = getBgGradient();
        view.setBackground(bgDrawable);
    }

    public static GradientDrawable getBgGradient() {
        int[] gradColors = themeMap.getIntArray("bg_grad");
        return ThemeManager.createGradient(gradColors);
    }

    /**
     * Acts on at most one pending flag per call and then recreates the activity so its views are
     * built again with the new values. On the recolor path, the target color comes from the
     * "recolor_all_do" preference. A value of 0 means no recolor, in which case the activity is
     * still recreated.
     */
    public static void applyPendingRecreate(Activity activity) {
        if (!themeEnabled) return;
        if (recolorPending) {
            recolorPending = false;
            int color = PrefsHelper.getInt("recolor_all_do", 0);

            if (color != 0) {
                recolorAll(color);
                // The recolored "theme_" values are saved under the per-theme prefix so that the
                // next initTheme overlays them back.
                migratePrefsWithPrefix(
                        "theme_", getThemePrefix()
                );
                // The stored color is cleared so the recolor is not applied again on a later call.
                PrefsHelper.putInt("recolor_all_do", 0);
            }

            activity.recreate();
        } else if (recreatePending) {
            recreatePending = false;

            // When AppState.adFlags.enabled is set, the asset theme is written back into
            // preferences and this theme's saved edits are overlaid on it. themeMap itself is not
            // rebuilt here.
            if (AppState.adFlags.enabled) {
                applyThemeFile();
                migratePrefsWithPrefix(
                        getThemePrefix(), "theme_"
                );
            }

            activity.recreate();
        }
    }

    /**
     * Parses a Grd value into the ten slots that createGradient reads. Orientation, corner radius
     * and stroke size go through parseIntSafe as plain numbers, while the stroke color and the six
     * colors go through parseColorOrInt. The value must have ten comma-separated fields, or
     * colors[i] is read past the end of the array.
     */
    public static int[] parseGradient(String content_value) {
        int[] gradColors = new int[10];
        String[] colors = content_value.split(",");
        gradColors[0] = ValueUtil.parseIntSafe(colors[0]);
        gradColors[1] = ValueUtil.parseIntSafe(colors[1]);
        gradColors[2] = ValueUtil.parseIntSafe(colors[2]);
        gradColors[3] = ValueUtil.parseColorOrInt(colors[3]);
        gradColors[4] = ValueUtil.parseColorOrInt(colors[4]);
        gradColors[5] = ValueUtil.parseColorOrInt(colors[5]);
        gradColors[6] = ValueUtil.parseColorOrInt(colors[6]);
        gradColors[7] = ValueUtil.parseColorOrInt(colors[7]);
        gradColors[8] = ValueUtil.parseColorOrInt(colors[8]);
        gradColors[9] = ValueUtil.parseColorOrInt(colors[9]);
        return gradColors;
    }

    public static void applyThemeTree(View root) {
        // The root must be a ViewGroup, or the cast throws. Only the root's descendants are
        // styled; the root itself does not pass through applyThemeToGroup.
        applyThemeToChildren((ViewGroup) root);
    }

    /**
     * Styling is depth-first. A nested group's children are styled before the group's own
     * background is set.
     */
    public static void applyThemeToChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);

            if (child instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) child);
                applyThemeToGroup((ViewGroup) child);
            } else if (child != null) {
                applyThemeToView(child);
            }
        }
    }

    /**
     * Styles a single view. A known string tag applies its own styling and returns, which skips
     * the type-based styling below. Any other tag falls through to the type checks. The icon tags
     * cast the view to ImageView, so they may only be set on image views.
     */
    public static void applyThemeToView(View view) {
        Object tag = view.getTag();

        if (tag instanceof String) {
            switch ((String) tag) {
                case "|notheme|":
                    return;
                case "|thm_green_fab|":
                    // The fixed green is passed through adjustColorVariant with darkMode, so it
                    // can differ between light and dark themes.
                    int fabColor = ColorUtils.adjustColorVariant(-14163369, darkMode);
                    ViewCompat.setBackgroundTintList(view,
                            ColorStateList.valueOf(fabColor));
                    ImageView fab = (ImageView) view;
                    fab.setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_green_ico|": {
                    ImageView imageView = (ImageView) view;
                    int greenColor = ColorUtils.adjustColorVariant(-14163369, darkMode);
                    imageView.setColorFilter(greenColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case "|thm_ico|":
                    ImageView imageView = (ImageView) view;
                    imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                case "|thm_sec_ico|":
                    ImageView secondaryIcon = (ImageView) view;
                    secondaryIcon.setColorFilter(
                            secondaryTextColor,
                            PorterDuff.Mode.SRC_IN
                    );
                    return;
                case "|thm_black_icon|":
                    ImageView blackIcon = (ImageView) view;
                    applyTint(blackIcon, primaryTextColor);

                    return;
                case "|thm_sec2_btn|": {
                    // The button background is secondaryColor shifted in hue, while the text stays
                    // contrastColor, which is computed from the unshifted secondaryColor.
                    int shiftedColor = ColorUtils.shiftHue(secondaryColor, 10);

                    ViewCompat.setBackgroundTintList(view,
                            ColorStateList.valueOf(shiftedColor));
                    if (view instanceof Button) {
                        Button buttonView = (Button) view;
                        buttonView.setTextColor(contrastColor);
                    }
                    return;
                }
                case "|thm_red_btn|": {
                    int red = ColorUtils.adjustColorVariant(Color.RED, darkMode);

                    ViewCompat.setBackgroundTintList(view,
                            ColorStateList.valueOf(red));
                    int fontColor = ColorUtils.getContrastColor(red);
                    if (view instanceof Button) {
                        Button buttonView = (Button) view;
                        buttonView.setTextColor(fontColor);
                    }
                    return;
                }
                case "|thm_green_btn|": {
                    int green = ColorUtils.adjustColorVariant(-14163369, darkMode);
                    ViewCompat.setBackgroundTintList(view,
                            ColorStateList.valueOf(green));
                    int fontColor = ColorUtils.getContrastColor(green);
                    if (view instanceof Button) {
                        Button buttonView = (Button) view;
                        buttonView.setTextColor(fontColor);
                    }
                    return;
                }
                case "|thm_sec_text|":
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        textView.setTextColor(secondaryTextColor);
                    }
                    return;
            }
        }
        // The order of these checks matters. Switch, SwitchCompat and RadioButton are also
        // Buttons, FloatingActionButton is an ImageButton, and Button is a TextView, so each
        // narrower type must be tested before the wider one.
        if (view instanceof SwitchCompat) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                SwitchCompat switchCompat = (SwitchCompat) view;
                switchCompat.setThumbTintList(secondaryTint);
                switchCompat.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewHelper.tintCompat(view, secondaryColor);
            }
        } else if (view instanceof Switch) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                Switch switchView = (Switch) view;
                switchView.setThumbTintList(secondaryTint);
                switchView.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                ViewHelper.tintCompat(view, secondaryColor);
            }
        } else if (view instanceof RadioButton) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                RadioButton radioButton = (RadioButton) view;
                radioButton.setButtonTintList(secondaryTint);
                radioButton.setButtonTintMode(PorterDuff.Mode.SRC_IN);
                radioButton.setTextColor(primaryTextColor);
            }
        } else if (view instanceof FloatingActionButton) {
            // The FAB background takes iconColor, and its icon takes the contrast of that color so
            // that it stays visible.
            ViewHelper.tintCompat(view, iconColor);
            ImageButton iconImageButton = (ImageButton) view;
            iconImageButton.setColorFilter(
                    ColorUtils.getContrastColor(iconColor),
                    PorterDuff.Mode.SRC_IN
            );
        } else if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof Button) {
            Button button = (Button) view;

            if (sdkInt >= Build.VERSION_CODES.M) {
                // A button with its own tint keeps its background; only its text and compound
                // drawables are themed. Any other button gets a secondaryColor fill with
                // contrastColor text and drawables.
                if (ViewHelper.hasCustomTint(view)) {
                    button.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    button.setCompoundDrawableTintList(secondaryTint);
                    button.setTextColor(primaryTextColor);
                } else {
                    ViewHelper.tintButtonCompat(button, secondaryColor);
                    button.setTextColor(contrastColor);

                    button.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                    button.setCompoundDrawableTintList(secondaryTextTint);
                }
            } else {
                if (ViewHelper.hasCustomTint(view)) {
                    button.setTextColor(primaryTextColor);
                } else {
                    ViewHelper.tintButtonCompat(button, secondaryColor);
                    button.setTextColor(contrastColor);
                }
            }
        } else if (view instanceof TextView) {
            // Before API M, plain TextViews are left as they are.
            if (sdkInt >= Build.VERSION_CODES.M) {
                TextView textView = (TextView) view;
                textView.setCompoundDrawableTintMode(PorterDuff.Mode.SRC_IN);
                textView.setCompoundDrawableTintList(secondaryTint);
                textView.setTextColor(primaryTextColor);
            }
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;

            // The SeekBar tint setters are called without an API check, unlike the other branches.
            seekBar.setProgressTintList(secondaryTint);
            seekBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
            seekBar.setThumbTintList(secondaryTint);
            seekBar.setThumbTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets a themed background from the group's tag. The cases end with break rather than return,
     * so a tagged TextInputLayout still has its hint and underline themed below. Only "|notheme|"
     * skips that step.
     */
    public static void applyThemeToGroup(ViewGroup layout) {
        Object tag = layout.getTag();

        if (tag instanceof String) {
            switch ((String) tag) {
                case "|notheme|":
                    return;
                case "|thm_card|":
                    // Unlike "|thm_card_p|", the full card also gets an elevation of 5 dp.
                    GradientDrawable card = getCardGradient();
                    layout.setBackground(card);
                    applyElevation(layout);
                    break;
                case "|thm_card_p|":
                    GradientDrawable cardPlain = getCardPlainGradient();
                    layout.setBackground(cardPlain);
                    break;
                case "|thm_bg|":
                    applyBgBackground(layout);
                    break;
                case "|thm_bg2|":
                    applyBg2Background(layout);
                    break;
                case "|thm_bubble1|":
                    layout.setBackground(getBubble1Drawable());
                    break;
                case "|thm_bubble2|":
                    layout.setBackground(getBubble2Drawable());
                    break;
            }
        }

        if (layout instanceof TextInputLayout) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                TextInputLayout textInputLayout = (TextInputLayout) layout;
                textInputLayout.setHintTextColor(
                        secondaryTint
                );
                textInputLayout.getEditText().setBackgroundTintList(
                        secondaryTint
                );
                textInputLayout.getEditText().setBackgroundTintMode(
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Writes the asset theme for the current themeId into "theme_" preferences only. themeMap
     * stays as it is until loadThemeFromPrefs runs.
     */
    public static void applyThemeFile() {
        String path = "themes/file_" + themeId + ".txt";
        String content = AssetUtil.readAssetText(path);

        parseThemeFile(content);
    }

    /**
     * Reads the same asset format as parseThemeFile, but puts the values straight into themeMap
     * without the "theme_" prefix. Grd values are stored as parsed int[10] arrays. Entries are
     * merged into the existing map rather than replacing it.
     */
    public static void loadThemeFromFile() {
        String assetPath = "themes/file_" + themeId + ".txt";
        String fileContent = AssetUtil.readAssetText(assetPath);

        if (fileContent.isEmpty()) return;

        String[] lines = fileContent.split("\n");
        int numLines = lines.length;

        // Content with a single line is ignored, as in parseThemeFile, so refreshColors does not
        // run.
        if (numLines <= 1) return;

        for (int i = 0; i <= numLines - 1; i++) {
            String line = lines[i];
            String[] parts = line.split("\\|");

            if (parts.length == 3) {
                String k = parts[0];
                String t = parts[1];
                String v = parts[2];

                if (t.equals("String") == true) {
                    themeMap.put(k, v);
                }

                if (t.equals("Int") == true) {
                    int finalValue = ValueUtil.parseColorOrInt(v);
                    themeMap.put(k, finalValue);
                }

                if (t.equals("Boolean") == true) {
                    boolean finalValue = ValueUtil.parseBooleanSafe(v);
                    themeMap.put(k, finalValue);
                }

                if (t.equals("Grd") == true) {
                    int[] colors = parseGradient(v);
                    themeMap.put(k, colors);
                }
            }
        }

        // The derived colors are recomputed only after every line has been merged in.
        refreshColors();
    }
}
