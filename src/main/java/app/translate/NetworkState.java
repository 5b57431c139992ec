/*
 * isOnline asks the ConnectivityManager through AppState.context, so the context must be set
 * before it runs. hasConnection hands off to FileUtils.
 */
package app.translate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.AppState;

/**
 * The device's network state, read from the ConnectivityManager.
 */
public abstract class NetworkState {

    /**
     * True when the active network is connected and can carry data.
     */
    public static boolean isOnline() {
        // A null AppState.context throws here.
        ConnectivityManager cm = (ConnectivityManager) AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network, connected or still connecting.
     */
    public static boolean hasConnection() {
        return FileUtils.isNetworkAvailable();
    }
}
