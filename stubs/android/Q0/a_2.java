// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package Q0;

import android.content.Context;
import android.app.Activity;

import D0.g_2;
import D0.m_2;

/** Stand-in for an interstitial ad. Loading never yields one: the callback gets a no-fill error. */
public abstract class a_2 {
    public static void b(Context context, String adUnitId, g_2 request, b_2 callback) {
        callback.a(new m_2(m_2.NO_FILL, "No fill."));
    }

    /** Shows the ad. */
    public abstract void e(Activity activity);
}
