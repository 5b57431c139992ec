// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package com.google.android.gms.ads;

/** Stand-in for an ad request; it carries nothing, since no ad is ever served. */
public class AdRequest {
    /** Builder of the request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
