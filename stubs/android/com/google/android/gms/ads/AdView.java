// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/** Stand-in for the banner view. Every load ends with no fill, so the view stays empty. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    public boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Loads an ad: none is served, so the view is emptied and the no-fill error logged. */
    public void loadAd(AdRequest request) {
        removeAllViews();
        // The SDK reports a failed load to an AdListener; here nothing is called back, and the
        // error is only logged.
        Log.i("AdView", new LoadAdError(LoadAdError.NO_FILL, "No fill.").getMessage());
    }

    /** Pauses the view. */
    public void pause() {
        // Only a flag here; the SDK's pause also pauses the ad's own processing.
        paused = true;
    }

    /** Resumes the view. */
    public void resume() {
        paused = false;
    }
}
