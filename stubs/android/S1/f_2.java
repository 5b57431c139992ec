// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package S1;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the consent platform. No form is ever required, so none is shown. */
public abstract class f_2 {
    private static c_2 info;

    /** Called when a form is dismissed or not shown, with the error if any. */
    public interface FormDismissed {
        void a(e_2 formError);
    }

    public static synchronized c_2 a(Context context) {
        if (info == null) info = new c_2();
        return info;
    }

    /** Loads and shows the consent form if required: it never is. */
    public static void b(Activity activity, FormDismissed listener) {
        listener.a(null);
    }

    /** Shows the privacy options form: not required here, so the listener gets an error. */
    public static void c(Activity activity, FormDismissed listener) {
        listener.a(new e_2(1, "Privacy options form is not required."));
    }
}
