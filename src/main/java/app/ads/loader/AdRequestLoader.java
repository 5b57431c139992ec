/*
 * Entry point for loading an ad from a request. load forwards to loadInternal with a null query
 * string, and loadInternal first calls qf.a with the context, then either queues an AdLoadTask on
 * the shared executor or does the same Kn construction and b call on the calling thread. Instances
 * only wrap a QueryInfo to expose its query id.
 */
package app.ads.loader;

import app.ads.client.ConfigHolder;
import app.ads.client.QueryInfo;
import app.ads.request.AdRequest;
import app.ads.request.RequestConfig;
import app.ads.util.ThreadPools;

import android.content.Context;

import com.google.android.gms.internal.ads.Kn;
import com.google.android.gms.internal.ads.mg;
import com.google.android.gms.internal.ads.qf;

public class AdRequestLoader {
    private final QueryInfo requestInfo;
    public AdRequestLoader(QueryInfo queryInfo) {
        this.requestInfo = queryInfo;
    }
    public static void load(
            final Context context,
            final RequestConfig requestConfig,
            final AdRequest signalsProvider,
            final AdLoadCallback callback
    ) {
        loadInternal(context, requestConfig, signalsProvider, null, callback);
    }
    private static void loadInternal(
            final Context context,
            final RequestConfig requestConfig,
            final AdRequest signalsProvider,
            final String queryString,
            final AdLoadCallback callback
    ) {
        qf.a(context);
        // Both mg.j.e() and the qf.Pa check on the current ConfigHolder must be true for the
        // background path; if either is false, the load and its signals() call run synchronously.
        if ((Boolean) mg.j.e() && (Boolean) ConfigHolder.current().isEnabled(qf.Pa)) {
            ThreadPools.executor.execute(new AdLoadTask(
                    context,
                    requestConfig,
                    signalsProvider,
                    queryString,
                    callback
            ));
        } else {
            new Kn(
                    context,
                    requestConfig,
                    signalsProvider == null ? null : signalsProvider.signals(),
                    queryString
            ).b(callback);
        }
    }
    public String getQueryId() {
        return requestInfo.queryId();
    }
}
