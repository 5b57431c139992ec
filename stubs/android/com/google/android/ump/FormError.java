// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package com.google.android.ump;

/** Stand-in for a consent form error. */
public class FormError {
    private final int code;
    private final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
