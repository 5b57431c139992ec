/*
 * Assembles an AdRequest from thirteen dependencies each time c() is called. Twelve come from the
 * tA0 providers stored at construction and are resolved in constructor order, while the executor
 * runner is taken from Ea0.b(). This class caches nothing, so every call resolves all providers
 * again and returns a new AdRequest. The casts in c() fix what each provider must yield, so a
 * provider of the wrong type fails with ClassCastException when c() runs, not at construction.
 */
package app.ads.request;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.ads.Au;
import com.google.android.gms.internal.ads.D90;
import com.google.android.gms.internal.ads.Ea0;
import com.google.android.gms.internal.ads.HO;
import com.google.android.gms.internal.ads.Ou;
import com.google.android.gms.internal.ads.Q9;
import com.google.android.gms.internal.ads.Sf;
import com.google.android.gms.internal.ads.Tf;
import com.google.android.gms.internal.ads.Zl0;
import com.google.android.gms.internal.ads.cA0;
import com.google.android.gms.internal.ads.h90;
import com.google.android.gms.internal.ads.mc0;
import com.google.android.gms.internal.ads.tA0;
import com.google.android.gms.internal.ads.uu;

import java.util.concurrent.ScheduledExecutorService;

public final class AdRequestFactory implements cA0 {

    private final tA0 requestAgentProvider;
    private final tA0 contextProvider;
    private final tA0 settingsProvider;
    private final tA0 adRequestProvider;
    private final tA0 executorProvider;
    private final tA0 clockProvider;

    private final tA0 bundleProvider;

    private final tA0 versionProvider;
    private final tA0 signalProvider;

    private final tA0 loggerProvider;
    private final tA0 formatSpecProvider;

    private final tA0 builderProvider;


    public AdRequestFactory(
            tA0 requestAgentProvider,
            tA0 contextProvider,
            tA0 settingsProvider,
            tA0 adRequestProvider,
            tA0 executorRunnerProvider, // not stored; the runner is taken from Ea0.b()
            tA0 executorProvider,
            tA0 clockProvider,
            tA0 bundleProvider,
            tA0 versionProvider,
            tA0 signalProvider,
            tA0 loggerProvider,
            tA0 formatSpecProvider,
            tA0 builderProvider) {
        this.requestAgentProvider = requestAgentProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.adRequestProvider = adRequestProvider;
        this.executorProvider = executorProvider;
        this.clockProvider = clockProvider;
        this.bundleProvider = bundleProvider;
        this.versionProvider = versionProvider;
        this.signalProvider = signalProvider;
        this.loggerProvider = loggerProvider;
        this.formatSpecProvider = formatSpecProvider;
        this.builderProvider = builderProvider;
    }

    @Override
    public final Object c() {
        uu requestAgent = (uu) requestAgentProvider.c();
        // The context and version providers are not called through c(): they are cast to Au and Ou
        // and read with a(), so those two arguments must be those concrete types.
        Context context = ((Au) contextProvider).a();
        Q9 settings = (Q9) settingsProvider.c();
        D90 adRequest = (D90) adRequestProvider.c();
        Zl0 executorRunner = Ea0.b();
        ScheduledExecutorService executor = ((ScheduledExecutorService) executorProvider.c());
        HO clock = (HO) clockProvider.c();
        mc0 bundle = (mc0) bundleProvider.c();
        VersionInfoParcel versionInfo = ((Ou) versionProvider).a();
        // Likewise the signal provider must itself be a Tf; its own c() is called.
        Sf signal = ((Tf) signalProvider).c();
        h90 logger = ((h90) loggerProvider.c());
        // The formatSpecProvider result is cast to Analytics and the builderProvider result to
        // AdConfig.
        Analytics formatSpec = (Analytics) formatSpecProvider.c();
        AdConfig builder = (AdConfig) builderProvider.c();
        // Arguments go to AdRequest positionally, in the same order they were resolved above.
        return new AdRequest(requestAgent, context, settings, adRequest, executorRunner, executor, clock, bundle, versionInfo, signal, logger, formatSpec, builder);
    }
}
