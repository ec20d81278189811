/*
 * Stand-in for the device's secure settings (Robolectric shadow): as on a device, ANDROID_ID holds
 * an id for this device unless one was stored.
 */
package com.soltarix.android.host;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

@Implements(Settings.Secure.class)
public class ShadowSecureSettings extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        if (value == null && Settings.Secure.ANDROID_ID.equals(name)) {
            // Up to 8 hex digits from the build fingerprint, where a device's ANDROID_ID is a
            // 64-bit hex value.
            value = Long.toHexString(Build.FINGERPRINT.hashCode() & 0xffffffffL);
        }
        return value;
    }
}
