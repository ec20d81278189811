package android.support.v4.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's own notice helper (the obfuscator moved it into this package); the in-app menu shows
 * through it the events it does not manage.
 */
public final class e {

    private e() {
    }

    public static void a(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
