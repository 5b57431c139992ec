package app.ads.request;

import com.google.android.gms.internal.ads.Kl0;
import com.google.android.gms.internal.ads.xH;

/**
 * A simple Kl0 that forwards the result to the xH.
 */
final class ForwardingCallback implements Kl0
{
    final xH listener;

    ForwardingCallback(xH listener)
    {
        this.listener = listener;
    }

    @Override
    public final void a(Throwable th)
    {
        // Only the message is forwarded, so the Throwable's type and stack are dropped. The
        // message may be null.
        listener.q1(th.getMessage());
    }

    @Override
    public final void c(Object obj)
    {
        // Any result that is not an AdResponse throws ClassCastException.
        listener.p1((AdResponse) obj);
    }
}
