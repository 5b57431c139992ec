// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads;

/** Stand-in for a load error. */
public class LoadAdError {
    /**
     * The SDK keeps this code as AdRequest.ERROR_CODE_NO_FILL.
     */
    public static final int NO_FILL = 3;
    public final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
