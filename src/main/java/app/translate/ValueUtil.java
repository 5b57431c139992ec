package app.translate;

import android.graphics.Color;

import java.util.Random;

public abstract class ValueUtil {
    public static float scaleValue(float scaleFrom1, float scaleFrom2, float scaleTo1, float scaleTo2, float value) {
        // value is shifted by scaleFrom1 and multiplied by the slope. From 0..10 to 0..100, 5
        // gives 50. From 2..4 to 0..10 the slope is 5, so 3 gives 5. Equal scaleFrom bounds divide
        // by zero and give Infinity or NaN.
        return scaleTo1 + (value - scaleFrom1) * ((scaleTo2 -scaleTo1)/(scaleFrom2 -scaleFrom1));
    }
    //________________________________________________END OF scaleValue()___


    public static float inverseScale(float scaleFrom1, float scaleFrom2, float scaleTo1, float scaleTo2, float value) {
        // Undoes scaleValue: from 0..10 to 0..100, 50 gives 5.
        return scaleFrom1 + (value - scaleTo1)/((scaleTo2 -scaleTo1)/(scaleFrom2 -scaleFrom1));
    }
    //_________________________________________________END OF inverseScale()___

    /** Random id created once when the class is loaded. */
    public static int sessionId = newRandomSeed();


    public static String toHexColor(int color) {
        // Prints ARGB as eight upper-case hex digits. %X prints a negative int as unsigned, so
        // opaque red 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }
//_________________________________________________END OF toHexColor()___

    public static boolean parseBooleanSafe(String str) {
        boolean result = false;
        try {
            // Only these three spellings count as true. Null throws inside the try and gives
            // false.
            if (str.equals("true")) return true;
            if (str.equals("TRUE")) return true;
            if (str.equals("True")) return true;

        } catch (Exception e) {
            result = false;
        }
        return (result);
    }
//_________________________________________________END OF parseBooleanSafe()___

    public static float parseFloatSafe(String str) {
        float result = 0;
        try {
            // Null or malformed text gives 0, which cannot be told apart from a parsed "0".
            result = Float.parseFloat(str);
        } catch (Exception e) {
            result = 0;
        }
        return (result);
    }
//_________________________________________________END OF parseFloatSafe()___

    public static Integer parseIntSafe(String str) {
       int result = 0;
       try {
          result = Integer.parseInt(str);
       } catch (Exception e) {
          result = 0;
       }
       return (result);
    }
//_________________________________________________END OF parseIntSafe()___

    public static Integer parseIntOrDefault(String str, int defaultValue) {
       int result = defaultValue;
       try {
          // Surrounding spaces make the parse fail, which gives defaultValue.
          result = Integer.parseInt(str);
       } catch (Exception e) {
       }
       return (result);
    }
//_________________________________________________END OF parseIntOrDefault()___

    public static Integer parseColorOrInt(String value) {
       int result = 0;
       try {
          // "#RRGGBB" and "#AARRGGBB" go to Color.parseColor, so "#FF0000" gives opaque red. A
          // failure gives 0, which is also transparent black.
          if (value.startsWith("#")) {
             result = Color.parseColor(value);
          } else {
             result = Integer.parseInt(value);
          }
       } catch (Exception e) {
          e.printStackTrace();
          result = 0;
       }
       return (result);
    }
//_________________________________________________END OF parseColorOrInt()___

    public static Long parseLongSafe(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (Exception e) {
            result = 0;
        }
        return (result);
    }
//_________________________________________________END OF parseLongSafe()___

    public static int randomInt(int max) {
        // The result runs from 0 to max inclusive, so max 5 gives 0 to 5.
        return (int) ( Math.random() * (max+1) );
    }
//_____________________________________________________END OF randomInt()___

   public static String randomIntString(int min, int max) {
      // min is inclusive and max exclusive, so 1 and 6 give "1" to "5". Equal bounds give min.
      int num = min + (int)(Math.random() * ((max - min)) ); return (String.valueOf(num));
   }
//_____________________________________________________END OF randomIntString()___

    public static int randomInRange(int min, int max) {
        // min is inclusive and max exclusive, so 1 and 6 give 1 to 5. Equal bounds give min.
        return min + (int)(Math.random() * ((max - min)) );
    }
//_____________________________________________________END OF randomInRange ()___

    public static Integer newRandomSeed() {
        Random generator = new Random();
        // nextInt(849999) gives 0 to 849998, so seed runs from 150000 to 999998.
        int seed = generator.nextInt(999999-150000) + 150000;                       // between 150,000 and 999,998
        return(seed);
    }
//______________________________________________END OF newRandomSeed()___



}
