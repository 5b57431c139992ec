/*
 * Preference XML ids: the default settings screen and the theme editor's settings.
 */
package res;

import com.jaldalia.chalang.R;

/**
 * Resource ids of the app, under the names the screens use.
 */
public abstract class PrefResources {
    public static final int defaultPrefsXml = R.xml.settings_portrait;
    public static final int themeEditPrefs = R.xml.theme_edit_prefs;
}
