/*
 * Formats a time-gap label and checks for a small screen by its height.
 */
package app.chat;

import android.app.Activity;
import android.util.Log;

import app.translate.DateUtils;
import app.translate.ScreenHelper;

public abstract class TimeDisplayUtil {

    public static String formatTimeGap(Long current, Long previous){

        String returnValue = "";
        // The gap must exceed 10,800,000, three hours in milliseconds: exactly that gap gives an
        // empty string, one more gives the formatted current time.
        if( (current - previous) > 1000 * 3600 * 3 ){
            returnValue = DateUtils.formatTime(current,"H:mm  -  dd.MM.yyyy");
        }

        return returnValue;
    }

    public static boolean isSmallScreen(Activity act) {
        Float screenHeightInches = ScreenHelper.getScreenHeightInches(act);
        boolean isSmallScreen = false;
        if (screenHeightInches < 3.24){
            isSmallScreen = true;
        }
        Log.v("DSFSDF", (screenHeightInches).toString());
        return isSmallScreen;
    }

}
