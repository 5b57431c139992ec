/*
 * Reads display metrics and the configuration's orientation to classify small screens and to
 * measure the screen in inches. isPortrait is defined as not landscape, so any orientation other
 * than landscape counts as portrait.
 */
package app.translate;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenHelper {
  /**
   * In landscape the width is tested and in portrait the height, which in both cases is the longer
   * side. For example, 320x480 in portrait returns true and 1080x1920 returns false.
   */
  public static boolean isTablet(Activity act) {
    WindowManager windowManager = act.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int widthPx = metrics.widthPixels;
    int heightPx = metrics.heightPixels;
    boolean isPort = isPortrait(act);
    if (widthPx <= 480 && !(isPort)) {
      return true;
    }
    return heightPx <= 480 && isPort;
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

  /**
   * Uses the width in landscape and the height in portrait, divided by the density bucket's
   * densityDpi. For example, 1920 px at 480 dpi gives 4.0 inches.
   */
  public static Float getScreenInchesForOrientation(Activity act) {
    Float res = 0f;
    DisplayMetrics displaymetrics = act.getResources().getDisplayMetrics();
    float densityDpi = displaymetrics.densityDpi;
    Display display = act.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    float heightInches = metrics.heightPixels / densityDpi;
    float widthInches = metrics.widthPixels / densityDpi;
    boolean isPort = isPortrait(act);
    if (!(isPort)) {
      res = widthInches;
    } else {
      res = heightInches;
    }
    return res;
  }
  /**
   * Always uses the current pixel height, whatever the orientation.
   */
  public static Float getScreenHeightInches(Activity act) {
    DisplayMetrics displaymetrics = act.getResources().getDisplayMetrics();
    float densityDpi = displaymetrics.densityDpi;
    Display display = act.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics.heightPixels / densityDpi;
  }
}
