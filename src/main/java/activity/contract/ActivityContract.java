/*
 * Defines how an input becomes an Intent to launch and how the returned result code and Intent
 * become a result. getSynchronousResult lets a subclass answer without launching; here it checks
 * the context and returns null, so no immediate answer exists.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import runtime.NullChecks;

public abstract class ActivityContract {

    /**
     * Holds an answer found before any launch; the value it wraps may be null.
     */
    public static final class SynchronousResult {

        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }

    public abstract Intent createIntent(Context context, Object input);

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        NullChecks.checkParameter(context, "context");

        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);
}
