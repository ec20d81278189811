/*
 * Static wrappers over android.util.Log under one fixed tag; String.valueOf turns a null message
 * into the text "null", so Log is never handed null.
 */
package com.soltarix.android.utils;

import android.util.Log;

/**
 * The in-app store writes its trace through this log helper.
 */
public final class StoreLog {

    private static final String TAG = "InAppStore";

    private StoreLog() {
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
