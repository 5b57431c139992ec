package app.translate;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenHelper {
  public static boolean isTablet(Activity act) {
    WindowManager windowManager = act.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int eachWidth = metrics.widthPixels;
    int eachHeight = metrics.heightPixels;
    boolean isPort = isPortrait(act);
    if (eachWidth <= 480 && !(isPort)) {
      return true;
    }
    return eachHeight <= 480 && isPort;
  }

  public static boolean isPortrait(Activity act) {
    return !(isLandscape(act));
  }
  public static boolean isLandscape(Activity act) {
    Configuration config = act.getResources().getConfiguration();
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return true;
    }
    return false;
  }

  public static Float getScreenDpForOrientation(Activity act) {
    Float res = 0f;
    DisplayMetrics displaymetrics = act.getResources().getDisplayMetrics();
    float densityDpi = displaymetrics.densityDpi;
    Display display = act.getWindowManager().getDefaultDisplay();
    android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
    display.getMetrics(metrics);
    float eachHeight = (float) (metrics.heightPixels) / densityDpi;
    float eachWidth = (float) (metrics.widthPixels) / densityDpi;
    boolean isPort = isPortrait(act);
    if (!(isPort)) {
      res = eachWidth;
    } else {
      res = eachHeight;
    }
    return res;
  }
  public static Float getScreenHeightDp(Activity act) {
    DisplayMetrics displaymetrics = act.getResources().getDisplayMetrics();
    float densityDpi = displaymetrics.densityDpi;
    Display display = act.getWindowManager().getDefaultDisplay();
    android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
    display.getMetrics(metrics);
    float eachHeight = (float) (metrics.heightPixels) / densityDpi;
    return eachHeight;
  }
}
