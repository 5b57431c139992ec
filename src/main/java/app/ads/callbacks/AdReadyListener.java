/*
 * A single no-argument callback, onAdReady, that returns nothing.
 */
package app.ads.callbacks;

public interface AdReadyListener {
    void onAdReady();
}
