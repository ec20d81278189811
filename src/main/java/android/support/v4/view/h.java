package android.support.v4.view;

import android.util.Log;

/**
 * The app's own log helper (the obfuscator moved it into this package); the in-app store writes
 * its trace through it.
 */
public final class h {

    private static final String TAG = "InAppStore";

    private h() {
    }

    /** Info. */
    public static void a(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Error. */
    public static void b(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Debug. */
    public static void c(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
