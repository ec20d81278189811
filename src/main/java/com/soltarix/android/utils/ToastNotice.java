/*
 * Shows a message as a short Android toast; the private constructor leaves only the static call.
 */
package com.soltarix.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A short notice; the in-app menu shows through it the events it does not manage.
 */
public final class ToastNotice {

    private ToastNotice() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
