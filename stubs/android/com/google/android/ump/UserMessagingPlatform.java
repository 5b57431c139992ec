// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the consent platform. No form is ever required, so none is shown. */
public abstract class UserMessagingPlatform {
    private static ConsentInformation info;

    /** Called when a form is dismissed or not shown, with the error if any. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (info == null) info = new ConsentInformation();
        return info;
    }

    /** Loads and shows the consent form if required: it never is. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy options form: not required here, so the listener gets an error. */
    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(1, "Privacy options form is not required."));
    }
}
