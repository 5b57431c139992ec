/*
 * The fields copy the R style ids, so callers can pick a theme without importing R.
 */
package app.style;

import com.jaldalia.chalang.R;

/**
 * Style resources that ThemeManager.initTheme gives the activity for a dark or a light theme.
 */
public abstract class ThemeStyles {
    public static final int themeDark = R.style.AppTheme_Dark;
    public static final int themeLight = R.style.AppTheme_Light;
}
