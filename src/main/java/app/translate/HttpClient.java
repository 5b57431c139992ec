/*
 * get, post and request each set up headers and a method, then call send. send opens one
 * HttpURLConnection, writes an optional UTF-8 body, and reads the whole body only on a 2xx status.
 * Cookies persist across calls through the process-wide CookieHandler that init installs, and
 * prepare empties that store. Every exception is caught and turned into "", so callers cannot tell
 * a network failure from an empty reply.
 */
package app.translate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import app.core.AppState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP requests over HttpURLConnection. Every request returns the response body as text, or
 * "" when it fails or the server answers with an error status.
 */
public abstract class HttpClient {

    /**
     * Keeps cookies between requests, so a session set up by one request is sent with the next.
     */
    public static void init() {
        // A handler is installed only when none exists, so calling init again keeps the current
        // cookies and any handler set elsewhere.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Drops the stored cookies, so the next request goes out without session state.
     */
    public static void prepare() {
        // Only a CookieManager is cleared; with another kind of handler, or none, this does
        // nothing.
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        return NetworkState.isOnline();
    }

    /**
     * True when Data Saver restricts this app's network use.
     */
    public static boolean isRestricted() {
        ConnectivityManager cm = (ConnectivityManager) AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before Android N there is no Data Saver API, so the result is false. The &&
        // short-circuit keeps the newer method from being called on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static String get(String url, int connectTimeout, int readTimeout) {
        // A null body means no output stream is opened, so a plain GET goes out.
        return send(url, "GET", null, new HashMap<>(), connectTimeout, readTimeout);
    }

    /**
     * A POST without body; the data travels in the given headers.
     */
    public static String post(String url, HashMap<String, String> headers) {
        // The body is empty, not null, so send still opens the output and writes zero bytes. Both
        // timeouts are fixed at 10,000 ms.
        return send(url, "POST", "", headers, 10000, 10000);
    }

    /**
     * A GET when body is empty, else a POST of body; userAgent goes in the User-Agent header.
     */
    public static String request(String url, String body, String userAgent, int connectTimeout, int readTimeout) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        // body must not be null; an empty body selects GET and any other body a POST.
        return body.isEmpty()
                ? send(url, "GET", null, headers, connectTimeout, readTimeout)
                : send(url, "POST", body, headers, connectTimeout, readTimeout);
    }

    private static String send(String url, String method, String body, Map<String, String> headers,
                               int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // Headers go in before any output is opened, because HttpURLConnection refuses new
            // headers once the request has been sent.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream. try-with-resources closes the
                // stream, which finishes the body before the response is read.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division keeps only the status class: 204 / 100 = 2 passes, while 404 / 100
            // = 4 returns "".
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Each read gives at most 4096 bytes, until read returns -1 at the end of the
                // body.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                // The whole body is decoded as UTF-8 only at the end, so multi-byte characters
                // split across chunks stay intact. The charset the response declares is not
                // consulted.
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            // Timeouts, unknown hosts, malformed URLs and read errors all end here and return "",
            // just like an error status.
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, the early returns included, so the connection is always
                // disconnected.
                conn.disconnect();
            }
        }
    }
}
