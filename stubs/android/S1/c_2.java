// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package S1;

import android.app.Activity;

/** Stand-in for the consent information: after an update, consent is reported as not required. */
public class c_2 {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    private int status = UNKNOWN;

    /** Called when the consent information is up to date. */
    public interface UpdateSuccess {
        void a();
    }

    /** Called when the update fails. */
    public interface UpdateFailure {
        void a(e_2 formError);
    }

    /** Updates the consent information; the stand-in never fails and needs no consent. */
    public void a(Activity activity, d_2 params, UpdateSuccess onSuccess, UpdateFailure onFailure) {
        status = NOT_REQUIRED;
        onSuccess.a();
    }

    /** Whether ads may be requested. */
    public boolean b() {
        return status == NOT_REQUIRED;
    }

    /** The consent status. */
    public int c() {
        return status;
    }
}
