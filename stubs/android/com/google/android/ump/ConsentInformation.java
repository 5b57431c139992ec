// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the consent information: after an update, consent is reported as not required. */
public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    private int status = UNKNOWN;

    /** Called when the consent information is up to date. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the update fails. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Updates the consent information; the stand-in never fails and needs no consent. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        status = NOT_REQUIRED;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** Whether ads may be requested. */
    public boolean canRequestAds() {
        return status == NOT_REQUIRED;
    }

    /** The consent status. */
    public int getConsentStatus() {
        return status;
    }
}
