/*
 * Launches the caller's Intent unchanged and returns the result code and returned Intent together
 * in an ActivityResult, with no parsing. createIntent casts the input to Intent, so any other
 * input type throws ClassCastException, and passThrough rejects a null context or input.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import runtime.ConstructorMarker;
import runtime.NullChecks;

public final class IntentPassthroughContract extends ActivityContract {

    public static final Companion companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return passThrough(context, (Intent) input);
    }

    public Intent passThrough(Context context, Intent input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Holds no state; the constructor taking a marker only forwards to the private one.
     */
    public static final class Companion {

        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
