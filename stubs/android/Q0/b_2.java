// Plain stand-in (not the Google Mobile Ads SDK, which is not served here), named as AdHelper calls it.
package Q0;

import D0.m_2;

/** Stand-in for the interstitial load callback: a = failed to load, b = loaded. */
public abstract class b_2 {
    public abstract void a(m_2 loadAdError);

    public abstract void b(a_2 interstitialAd);
}
