/*
 * Keeps the current Context and tells each registered listener whenever one is set. Listeners are
 * held in a CopyOnWriteArraySet, so a listener added during setContext's loop does not break the
 * iteration, and a listener added twice is stored once. clearContext only forgets the context; no
 * listener is told.
 */
package context.listener;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import runtime.NullChecks;

public final class ContextNotifier {

    private final Set listeners = new CopyOnWriteArraySet<>();

    private volatile Context context;

    public final void addListener(ContextListener listener) {
        NullChecks.checkParameter(listener, "listener");

        // A listener added after the context is known is told about it at once
        Context ctx = context;
        if (ctx != null) {
            listener.onContextSet(ctx);
        }

        // A repeated add notifies the listener again but does not store a second copy.
        listeners.add(listener);
    }

    public final void clearContext() {
        this.context = null;
    }

    public final void setContext(Context context) {
        NullChecks.checkParameter(context, "context");

        this.context = context;

        for (ContextListener listener : (Set<ContextListener>) listeners) {
            listener.onContextSet(context);
        }
    }
}
