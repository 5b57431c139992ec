// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for a banner size in dp. */
public class AdSize {
    /**
     * Public fields here; the SDK's AdSize exposes getWidth() and getHeight() instead.
     */
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive size for the given width: 15% of the screen height, from 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightDp = Math.round(dm.heightPixels / dm.density * 0.15f);
        return new AdSize(width, Math.max(50, Math.min(90, heightDp)));
    }
}
