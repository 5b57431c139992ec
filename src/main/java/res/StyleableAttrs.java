/*
 * Attribute array and indices that the font size seek bar preference reads from its XML.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class StyleableAttrs {
    /**
     * The array is what gets passed when obtaining styled attributes. Each int below is an index
     * into the returned TypedArray, not a resource id, so it only makes sense with this array.
     */
    public static final int[] fontsizeSeekPreference = R.styleable.b_Fontsize_Seek_Preference;
    public static final int fontsizeSeekPreferenceMin = R.styleable.b_Fontsize_Seek_Preference_min;
    public static final int fontsizeSeekPreferenceMax = R.styleable.b_Fontsize_Seek_Preference_android_max;
    public static final int fontsizeSeekPreferenceKeyStep = R.styleable.b_Fontsize_Seek_Preference_seekBarIncrement;
    public static final int fontsizeSeekPreferenceArrowKeys = R.styleable.b_Fontsize_Seek_Preference_adjustable;
    public static final int fontsizeSeekPreferenceShowValue = R.styleable.b_Fontsize_Seek_Preference_showSeekBarValue;
    public static final int fontsizeSeekPreferenceClickToSet = R.styleable.b_Fontsize_Seek_Preference_updatesContinuously;
}
