/*
 * Reads the last saved sign-in account from a private shared-preferences file. getInstance makes
 * one shared instance, lazily and under a static lock, from the application context.
 * getLastSignedInAccount reads a default-account entry, then uses its value to build a second key,
 * "googleSignInAccount:<value>", and parses the JSON stored there. Each preference read goes
 * through getStoredString, which holds the instance lock, and any missing entry or unparsable JSON
 * yields null.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import checks.Guard;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
    private static SignInCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences prefs;

    SignInCache(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInCache getInstance(Context context) {
        Guard.notNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Built from the application context, so the shared instance keeps no reference to
                // the Activity or Service passed in.
                instance = new SignInCache(context.getApplicationContext());
            }
            SignInCache signInCache = instance;
            instanceLock.unlock();
            return signInCache;
        } catch (Throwable th) {
            instanceLock.unlock();
            throw th;
        }
    }

    private static final String buildKey(String scope, String name) {
        // Capacity is the scope length, plus 1 for the colon, plus the name length; String.valueOf
        // counts a null name as the four characters "null".
        StringBuilder stringBuilder = new StringBuilder((scope.length() + 1) + String.valueOf(name).length());
        stringBuilder.append(scope);
        stringBuilder.append(":");
        stringBuilder.append(name);
        return stringBuilder.toString();
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String s = getStoredString("defaultGoogleSignInAccount");
        boolean hasDefault = !TextUtils.isEmpty(s);
        if (hasDefault) {
            // For example, a default value of "x" is followed by a read of the key
            // "googleSignInAccount:x".
            s = getStoredString(buildKey("googleSignInAccount", s));
            if (s != null) {
                try {
                    // Bad JSON is swallowed, leaving the result null.
                    googleSignInAccount = GoogleSignInAccount.T(s);
                } catch (JSONException e) {
                }
            }
        }
        return googleSignInAccount;
    }

    protected final String getStoredString(String key) {
        this.lock.lock();
        try {
            String string = this.prefs.getString(key, null);
            return string;
        } finally {
            this.lock.unlock();
        }
    }
}
