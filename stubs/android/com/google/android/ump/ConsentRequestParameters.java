// Plain stand-in (not the Google consent SDK, which is not served here), named as AdHelper calls it.
package com.google.android.ump;

/** Stand-in for the consent request parameters. */
public class ConsentRequestParameters {
    /** Builder of the parameters. */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
