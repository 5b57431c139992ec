/*
 * init scans the system fonts folder once and fills two maps keyed by the base language code: the
 * script of each language and, where a matching file exists, its Typeface. The lookups strip
 * region suffixes through base. typefaceFor falls back to the default typeface, and getTextSize
 * picks the script size or the plain size, multiplied by any factor from setFontScale.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Environment;

import app.translate.TranslationCache;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Per-language typefaces and text sizes. A language written in one of the scripts below gets the
 * system font of that script (from the system fonts folder; the app ships no fonts), any other
 * language the default typeface.
 */
public abstract class FontUtil {
    /** Language codes, then the script name that the system font files carry. */
    private static final String[] SCRIPTS = {
            "ar fa ur ps sd ug:Arabic", "he iw yi:Hebrew", "hi mr ne sa:Devanagari", "bn as:Bengali",
            "ta:Tamil", "te:Telugu", "kn:Kannada", "ml:Malayalam", "gu:Gujarati", "pa:Gurmukhi",
            "si:Sinhala", "th:Thai", "lo:Lao", "km:Khmer", "my:Myanmar", "am ti:Ethiopic",
            "ka:Georgian", "hy:Armenian", "zh ja ko:CJK"};
    /** Text size in sp of a language in one of SCRIPTS, and of any other language. */
    public static int scriptTextSize = 17;
    public static int textSize = 15;
    private static final HashMap<String, String> scriptOf = new HashMap<>();
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();
    private static final HashMap<String, Integer> scales = new HashMap<>();

    /** Finds the system font of each script, once at start. */
    public static void init() {
        // listFiles returns null when the folder is missing or unreadable. In that case every
        // language keeps its script but gets no typeface.
        File[] files = new File(Environment.getRootDirectory(), "fonts").listFiles();
        // Sorted, so a sans-serif file ("NotoSans...") comes before its serif twin.
        if (files != null) Arrays.sort(files);
        for (String entry : SCRIPTS) {
            // Each entry splits at its colon: "bn as:Bengali" gives the script Bengali for both bn
            // and as.
            String script = entry.substring(entry.indexOf(':') + 1);
            File font = null;
            for (int i = 0; files != null && i < files.length && font == null; i++) {
                String name = files[i].getName();
                // The first sorted file whose name contains the script and Regular, and not UI,
                // wins; the match is by substring.
                if (name.contains(script) && name.contains("Regular") && !name.contains("UI")) font = files[i];
            }
            for (String lang : entry.substring(0, entry.indexOf(':')).split(" ")) {
                // The script is recorded even without a font file, so getTextSize still uses
                // scriptTextSize for these languages.
                scriptOf.put(lang, script);
                if (font != null) typefaces.put(lang, Typeface.createFromFile(font));
            }
        }
    }

    /** "zh-TW" and "zh_tw" are looked up as "zh". */
    private static String base(String lang) {
        // Lower-cases with the root locale, so the result does not depend on the device language.
        // An empty input gives an empty key.
        return lang.split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    public static boolean hasTypeface(String lang) {
        return typefaces.containsKey(base(lang));
    }

    public static Typeface typefaceFor(String lang) {
        Typeface typeface = typefaces.get(base(lang));
        // Falls back to the default typeface when init found no file for the language or never
        // ran.
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    public static boolean isRtl(String lang) {
        return TranslationCache.isRightToLeft(lang);
    }

    /** Sets the factor that getTextSize applies for the language. */
    public static void setFontScale(String lang, int scale) {
        scales.put(base(lang), scale);
    }

    public static int getTextSize(String lang) {
        Integer scale = scales.get(base(lang));
        int size = scriptOf.containsKey(base(lang)) ? scriptTextSize : textSize;
        // The factor multiplies whole sp: with scale 2, a CJK language gets 17 × 2 = 34 and any
        // other 15 × 2 = 30.
        return scale == null ? size : size * scale;
    }
}
