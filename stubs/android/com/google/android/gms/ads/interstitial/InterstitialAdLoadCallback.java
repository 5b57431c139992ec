// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for the interstitial load callback: onAdFailedToLoad or onAdLoaded. */
public abstract class InterstitialAdLoadCallback {
    public abstract void onAdFailedToLoad(LoadAdError loadAdError);

    public abstract void onAdLoaded(InterstitialAd interstitialAd);
}
