/*
 * Startup defaults and per-launch settings. firstRunSetup writes language and text-size
 * preferences once, guarded by the first_time_prefs_done flag. applyStartupSettings restores ad
 * state, remeasures the screen into AppState.SdkInfo and installs a cookie handler each time it
 * runs.
 */
package app.chat;

import android.app.Activity;

import app.core.AppState;
import app.translate.AdHelper;
import app.translate.LocaleUtil;
import app.translate.PrefsHelper;
import app.translate.ScreenHelper;

import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

// Asettaa ensimmäisen käynnistyksen oletukset.
public abstract class AppStartupSetup {
    public static void firstRunSetup(Activity act) {

        // setti vain jos ei asetettu aikaisemmin
        PrefsHelper.getPrefs(act);
        // Once the flag is true, the whole block is skipped, including the screen measurement.
        if (PrefsHelper.getBoolean("first_time_prefs_done", false)) {
            return;
        }
        String langFrom = LocaleUtil.currentLocaleCode();
        
        // A locale code missing from flagTable falls back to en.
        if (!LocaleUtil.flagTable.containsKey(langFrom)) {
            langFrom = "en";
        }

        String langTo = "en";

        String langDefault = "auto";
        String lang_auto = "en";

        // store to prefs
        PrefsHelper.putString("lang_1_xx", langFrom);
        // Slot 1 gets the locale language and slot 2 gets auto; both auto preferences store en.
        PrefsHelper.putString("lang_2_xx", langDefault);
        PrefsHelper.putString("lang_auto_1_xx", lang_auto);
        PrefsHelper.putString("lang_auto_2_xx", langTo);
        // store to arrayset
        fg_chat.langCodes[1] = langFrom;
        fg_chat.langCodes[2] = langDefault;

        // adaptive text size
        AppState.SdkInfo.screenInches = ScreenHelper.getScreenInchesForOrientation(act);

        // pienikin ruutu
        if (AppState.SdkInfo.screenInches < 6.10) {
            // Below 6.10 inches counts as small, so 6.0 is small while exactly 6.10 or 6.5 is
            // large; only large screens get app__text_size 150.
            AppState.SdkInfo.isSmallScreen = true;
            AppState.SdkInfo.isLargeScreen = false;
        }
        // isommat ruudut
        else {
            AppState.SdkInfo.isSmallScreen = false;
            AppState.SdkInfo.isLargeScreen = true;
        }

        // layout ja text size

        if (AppState.SdkInfo.isLargeScreen) {
            PrefsHelper.putInt("app__text_size", 150);
        }

        // lopullinen prefsiasetus, ettei enää määritellä
        PrefsHelper.putBoolean("first_time_prefs_done", true);
        // The done flag is written after every other preference, then commit is called once for
        // all the puts.
        PrefsHelper.commit();
    }

    /**
     * Suorittaa ohjelman käynnistysasetukset
     */
    public static void applyStartupSettings(Activity act) {
        AdHelper.restoreAdState();

        // screen tiedot
        AppState.SdkInfo.isTablet = ScreenHelper.isTablet(act);
        AppState.SdkInfo.screenInches = ScreenHelper.getScreenInchesForOrientation(act);
        // Same 6.10-inch rule as first-run setup, recomputed every time this runs regardless of
        // the first-run flag.
        if (AppState.SdkInfo.screenInches < 6.10) {
            AppState.SdkInfo.isSmallScreen = true;
            AppState.SdkInfo.isLargeScreen = false;
        }
        else {
            AppState.SdkInfo.isSmallScreen = false;
            AppState.SdkInfo.isLargeScreen = true;
        }



        // cookies 
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }
}
