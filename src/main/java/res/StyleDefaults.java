/*
 * Default style attribute for seek bar preferences such as the font size one.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class StyleDefaults {
    public static final int seekBarPreferenceStyle = R.attr.seekBarPreferenceStyle;
}
