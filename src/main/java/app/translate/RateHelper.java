/*
 * Tracks launches and a next-prompt time in a private "app_rater" preferences file, and shows a
 * rating dialog when it is due. recordLaunch sets the first prompt date on the first launch and
 * counts every launch. showRateIfDue checks the store, the opt-out flag, the language, the time,
 * the launch count and connectivity, then moves the next prompt date forward and opens the dialog.
 * The dialog's buttons open a store page, just dismiss, or set the opt-out flag. The class also
 * builds store links for sharing, opens store and Facebook pages through intents, and shares text
 * through the system chooser.
 */
package app.translate;

import app.core.AppState;
import app.core.AppState.AppSettings;
import app.core.AppState.EventKeys2;
import res.Layouts;
import res.PosKeys;
import res.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Locale;

public abstract class RateHelper {
  /**
   * The static initializer runs initPrefs when the class loads, so AppState.context must already
   * be set. prefs and prefsEditor have no initializers, so the values assigned there are not reset
   * afterwards.
   */
  static boolean initialized = initPrefs();
  public static SharedPreferences prefs;
  public static SharedPreferences.Editor prefsEditor;
  /**
   * Preference keys for the rating state, plus store identifiers compared with
   * AppSettings.storeName.
   */
  public abstract static class RateKeys {
    public static String keyFirstLaunch = "rate__date_first_launch";
    public static String keyDateToPrompt = "rate__date_to_prompt";
    public static String keyLaunchCount = "rate__launch_count";
    public static String keyDontShowAgain = "rate__dont_show_again";
    public static String storeGooglePlay = "gplay";
    public static String storeAmazon = "amazon";
    public static String storeSamsung = "samsung";
    public static String storeHome = "home";
    public static String storeNone = "none";
  }
  /**
   * "none" gives an empty link. An empty store or package falls back to the configured store and
   * to this app's package, and an unknown store name leaves the link empty. The home link does not
   * use the package.
   */
  public static String buildStoreLink(String store, String packageName) {
    if (store.equals(RateKeys.storeNone)) return "";
    if (store.isEmpty()) {
      store = AppSettings.storeName;
    }
    if (packageName.isEmpty()) {
      packageName = AppState.context.getPackageName();
    }
    String mkt = "";
    if (store.equals(RateKeys.storeGooglePlay)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeAmazon)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeSamsung)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeHome)) {
      mkt = StringUtil.base64ToUtf8("");
    }
    return mkt;
  }
  public static boolean initPrefs() {
    prefs = AppState.context.getSharedPreferences(
             "app_rater",
              Context.MODE_PRIVATE
            );
    prefsEditor = prefs.edit();
    return true;
  }
  /**
   * When forceRateDialog is set, the dialog is shown at once and the checks below still run.
   */
  public static void showRateIfDue(Context ctx) {
    if (EventKeys2.forceRateDialog) showRateDialog(ctx);
    if (AppSettings.storeName.equals(RateKeys.storeNone)) return;
    if (AppSettings.storeName.equals(RateKeys.storeHome)) return;
    boolean dontShow = prefs.getBoolean(RateKeys.keyDontShowAgain, false);
    if (dontShow) return;
    boolean langOk = isLanguageAllowed();
    if (!langOk) return;
    long now = System.currentTimeMillis();
    long launchCount = prefs.getLong(RateKeys.keyLaunchCount, 0);
    long dateToShow = prefs.getLong(RateKeys.keyDateToPrompt, 0);
    // The prompt is due only when the stored date has passed and the launch count has reached
    // minLaunches. With no stored date, the value 0 counts as already passed.
    if (now >= dateToShow && launchCount >= AppState.AppSettings.minLaunches) {
      // When offline, the method returns without moving the date forward, so the prompt is tried
      // again on the next call.
      if (NetworkState.hasConnection()) {
      } else return;
      SharedPreferences.Editor edit = prefs.edit();
      // The cast to long comes before the multiplication, so the arithmetic is done in long and
      // cannot overflow int. For example, repeatDays 3 adds 3 * 86,400,000 = 259,200,000 ms. The
      // date is saved before the dialog opens, so any outcome waits a full period.
      long nextTime =  now + ((long) AppState.AppSettings.repeatDays * 24L * 60L * 60L * 1000L);
      edit.putLong(RateKeys.keyDateToPrompt, nextTime);
      edit.commit();
      showRateDialog(ctx);
    }
  }
  public static void recordLaunch(Context c) {
    long now = System.currentTimeMillis();
    long first = prefs.getLong(RateKeys.keyFirstLaunch, 0);
    // Same millisecond arithmetic as above: for example, firstPromptDays 2 gives 172,800,000 ms.
    long firstPromptDelay = (long) AppState.AppSettings.firstPromptDays * 24L * 60L * 60L * 1000L;
    // A stored value of 0 means no launch has been recorded yet, so the first prompt date is set
    // only once.
    if (first == 0) {
      prefsEditor.putLong(RateKeys.keyFirstLaunch, now);
      prefsEditor.putLong(RateKeys.keyDateToPrompt, now + firstPromptDelay);
    }
    // The count goes up on every call, including the first, and is saved together with the dates
    // in one commit.
    long launchCount = prefs.getLong(RateKeys.keyLaunchCount, 0);
    prefsEditor.putLong(RateKeys.keyLaunchCount, launchCount + 1);
    prefsEditor.commit();
  }
  public static void markDontShowAgain() {
    if (prefsEditor != null) {
      prefsEditor.putBoolean(RateKeys.keyDontShowAgain, true);
      prefsEditor.commit();
    }
  }
  /**
   * getApplicationInfo throws when the package is not installed, and that exception is caught. In
   * that case, or when the app is disabled, the web page is opened instead. Both attempts swallow
   * every exception.
   */
  public static void openFacebookPage(Context ctx, String pageID) {
    try {
      boolean enabled = AppState.context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
      if (enabled) {
        String facebookUrl = "fb://page/" + pageID;
              android.net.Uri uri = android.net.Uri.parse(facebookUrl);
              android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW");
              intent.setData(uri);
              ctx.startActivity(intent);
        return;
      }
    }
    catch (Exception e) { }
    try
    {
      String url = "https://www.facebook.com/" + pageID;
      Intent webIntent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
      ctx.startActivity(webIntent);
    }
    catch (Exception e)
    {
    }
  }
  /**
   * Returns "(unknown)" when the app's own package info cannot be read.
   */
  private static String getAppLabel(Context ctx) {
    PackageManager pm = ctx.getPackageManager();
    ApplicationInfo ai = null;
    try {
      ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    return (String)((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
  }
  /**
   * Checks whether "|" plus the default locale's language is a substring of "|en". "en" gives
   * "|en" and is allowed, while "fr" gives "|fr" and is not.
   */
  private static boolean isLanguageAllowed() {
    String allowedLangs = "|en";
    return allowedLangs.contains("|" + Locale.getDefault().getLanguage());
  }
  public static Boolean openStore(Context ctx, String store, int strategy, String packageName) 
  { // strategy: 0 falls back to the second link when nothing handles the first, 1 never falls back, 2 always uses the second link
    if (store.equals(RateKeys.storeNone)) return false;
    if (store.isEmpty()) {
      store = AppSettings.storeName;
    }
    if (packageName.isEmpty()) {
      packageName = ctx.getPackageName();
    }
    String mkt = "";
    String mkt2 = "";
    if (store.equals(RateKeys.storeGooglePlay)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
      mkt2 = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeAmazon)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
      mkt2 = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeSamsung)) {
      mkt = StringUtil.base64ToUtf8("") + packageName;
      mkt2 = StringUtil.base64ToUtf8("") + packageName;
    }
    if (store.equals(RateKeys.storeHome)) {
      mkt = (StringUtil.base64ToUtf8(""));
      mkt2 = (StringUtil.base64ToUtf8(""));
    }
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(mkt));
    // count is how many activities can handle the first link. With strategy 0 and count 0 the
    // second link is used, with strategy 1 the first link is kept, and with strategy 2 the second
    // link is used even when count is 1 or more.
    int count = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
    if (count == 0 || strategy == 2) {
      if (strategy != 1) {
        intent.setData(Uri.parse(mkt2));
      }
    }
    // A failure to start the activity is swallowed.
    try {
      ctx.startActivity(intent);
    } catch (Exception e) {
    }
    return false;
  }
  public static Boolean openStoreDefault(Context ctx, String store, String packageName) 
  {
    return openStore(ctx, store, 0, packageName);
  }
  /**
   * The subject is left empty, and title is used only as the chooser's heading. Any failure is
   * swallowed.
   */
  public static void shareText(Context ctx, String title, String message) {
    Intent sendIntent = null;
    try {
      sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
      Intent shareIntent = Intent.createChooser(sendIntent,
                                                title);
      ctx.startActivity(shareIntent);
    }
    catch (Exception e) {
    }
  }
  public static void shareApp(Context c) {
    if (AppSettings.storeName.equals(RateKeys.storeNone)) return;
    String title = LocaleUtil.getStringRes(PosKeys.rateTitle);
    String link = buildStoreLink("", "");
    String message;
    message = LocaleUtil.getStringRes(PosKeys.rateMessage);
    // The "@link@" placeholder in the message resource is replaced by the store link surrounded by
    // blank lines.
    message = message.replace("@link@", "\n" + link +  "\n\n");
    shareText(c, title, message);
  }
  /**
   * The layout must contain the three button ids used below. The rate label is wrapped in heart
   * characters on both sides.
   */
  public static void showRateDialog(Context ctx) {
    final Dialog dlg1 = new Dialog(ctx);
    dlg1.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dlg1.setContentView(Layouts.rateDialog);
    String appName = getAppLabel(ctx);
    dlg1.setTitle(appName);
    String ratingString =  ctx.getString(PosKeys.rateButtonLabel);
    ratingString = "\u2665 \u2665 " + ratingString + " \u2665 \u2665";
    Button rateButton = dlg1.findViewById(ViewIds.rateButton);
    rateButton.setText(ratingString);
    rateButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View v) { onRateClick(ctx, dlg1, v); }
      }
    );
    Button laterButton = dlg1.findViewById(ViewIds.laterButton);
    laterButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View v) { onLaterClick(dlg1, v); }
      }
    );
    Button noButton = dlg1.findViewById(ViewIds.neverButton);
    noButton.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View v) { onNeverClick(dlg1, v); }
      }
    );
    dlg1.show();
}
/**
 * Rating also sets the opt-out flag, so the prompt does not come back. It then opens the
 * configured store with strategy 0, which falls back to the second link when nothing handles the
 * first.
 */
private static void onRateClick(Context ctx, Dialog dlg, View v) {
  markDontShowAgain();
  String store = AppSettings.storeName;
  int strategy = 0;
  String packageName = ctx.getPackageName();
  openStore(ctx, store, strategy, packageName);
  dlg.dismiss();
}
/**
 * Only dismisses. The next prompt date was already moved forward in showRateIfDue.
 */
private static void onLaterClick(Dialog dlg, View v) {
  dlg.dismiss();
}
private static void onNeverClick(Dialog dlg, View v) {
  markDontShowAgain();
  dlg.dismiss();
}
}
