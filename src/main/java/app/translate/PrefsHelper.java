/*
 * Wraps the app's default SharedPreferences in static fields. initPrefs, called directly or
 * through getPrefs, must run before any other method, because every accessor uses prefs or
 * prefsEditor without a null check. put* and removeKey only stage changes in the shared editor,
 * and nothing is saved until commit() or commitChanges(). recordAppUse counts launches and applies
 * the XML defaults on first use.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.core.AppState;
import res.PrefResources;

public abstract class PrefsHelper {
  /**
   * Stays true until initPrefs or recordAppUse reads the stored first-use flag.
   */
  public static boolean firstUse = true;
  public static SharedPreferences prefs;
  public static SharedPreferences.Editor prefsEditor;

  public static void putString(String key, String value) {
      prefsEditor.putString(key, value);
  }
  public static void putBoolean(String key, boolean value) {
    prefsEditor.putBoolean(key, value);
  }
  public static void putInt(String key, int value) {
    prefsEditor.putInt(key, value);
  }
  public static boolean contains(String key) {
    return prefs.contains(key);
  }

  /**
   * The stored flag is read before it is cleared, so the first call on a fresh install returns
   * true. In that case the count goes from 0 to 1, the defaults are applied and the flag is saved
   * as false, so later calls return false. Each commit also saves any other edits staged in the
   * shared editor.
   */
  public static boolean recordAppUse() {
    int uses = prefs.getInt("app__n_uses", 0);
    uses++;
    prefsEditor.putInt("app__n_uses", uses);
    prefsEditor.commit();
    boolean isFirstUse = isFirstUse();
    if (isFirstUse) {
      setDefaults();
      prefsEditor.putBoolean("app__first_use", false);
      prefsEditor.commit();
      firstUse = true;
    } else {
      firstUse = false;
    }
    return isFirstUse;
  }

  public static SharedPreferences getPrefs(Activity activity) {
    initPrefs(activity.getApplicationContext());
    return prefs;
  }
  public static SharedPreferences initPrefs(Context ctx) {
    // Once both fields are set, later calls ignore ctx and return the existing instance.
    if (prefs != null && prefsEditor != null) return prefs;
    prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
          prefsEditor = prefs.edit();
    firstUse = prefs.getBoolean("app__first_use", true);
    return prefs;
  }
  public static void setDefaults() {
    // readAgain is false, so the framework can skip reading the XML if defaults were applied
    // before. It uses AppState.context rather than a passed context.
    PreferenceManager.setDefaultValues(AppState.context, PrefResources.defaultPrefsXml, false);
  }
  public static void commitChanges() {
      // apply() saves in the background, while commit() below writes synchronously.
      prefsEditor.apply();
  }
  public static boolean isFirstUse() {
    return prefs.getBoolean("app__first_use", true);
  }
  public static boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }
  public static String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
    }
    /**
     * A missing key passes "0" to the parser, so defValue applies only when the stored string is
     * rejected by ValueUtil.parseIntOrDefault. For example, a stored "12" gives 12 and an absent
     * key gives 0.
     */
    public static int getIntFromString(String key, int defValue) {
        return ValueUtil.parseIntOrDefault(getString(key, "0"), defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
  public static void commit() {
    prefsEditor.commit();
  }
  public static void removeKey(String key) {
    prefsEditor.remove(key);
  }
}
