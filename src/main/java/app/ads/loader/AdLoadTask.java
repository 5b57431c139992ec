/*
 * Runnable that defers one ad load by storing everything loadInternal would use; run builds the
 * same Kn with the same arguments and calls b with the callback, so the direct path and this one
 * differ only in thread and timing.
 */
package app.ads.loader;

import app.ads.client.SignalsSnapshot;
import app.ads.request.AdRequest;
import app.ads.request.RequestConfig;

import android.content.Context;

import com.google.android.gms.internal.ads.Kn;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final RequestConfig requestConfig;
    public final AdRequest signalsProvider;
    public final String queryString;
    public final AdLoadCallback callback;

    public AdLoadTask(Context context, RequestConfig requestConfig,
                      AdRequest signalsProvider, String queryString, AdLoadCallback callback) {
        this.context = context;
        this.requestConfig = requestConfig;
        this.signalsProvider = signalsProvider;
        this.queryString = queryString;
        this.callback = callback;
    }

    @Override
    public void run() {
        // signals() is read here, on the executing thread when the task runs rather than when it
        // was built; a null provider gives a null snapshot.
        SignalsSnapshot snapshot = signalsProvider == null ? null : signalsProvider.signals();
        new Kn(context, requestConfig, snapshot, queryString).b(callback);
    }
}
