/*
 * Runnable holding a context, ad unit id, request and rewarded callback, so the load runs on
 * whichever thread executes it. run builds a jp from the context and ad unit id and calls d with
 * the request's signals and the callback.
 */
package app.ads.callbacks;

import app.ads.request.AdRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.Pn;
import com.google.android.gms.internal.ads.jp;

public final class RewardedAdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest requestConfig;
    public final RewardedAdCallback callback;

    public RewardedAdLoadTask(Context context, String adUnitId,
                              AdRequest requestConfig, RewardedAdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestConfig = requestConfig;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only IllegalStateException is caught and handed to Pn with the tag RewardedAd.load; any
        // other exception reaches the caller of run.
        try {
            new jp(context, adUnitId)
                    .d(requestConfig.signals(), callback);
        } catch (IllegalStateException e) {
            Pn.c(context).b(e, "RewardedAd.load");
        }
    }
}
