// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the SDK entry point; initialising only records that it was asked for. */
public abstract class MobileAds {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
