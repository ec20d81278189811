/*
 * Stand-in for SsdkVendorCheck of Samsung's professional-audio SDK, which no registry serves:
 * whether the device is one of Samsung's, by its brand or maker.
 */
package com.samsung.android.sdk;

import android.os.Build;

public final class SsdkVendorCheck
{
    private SsdkVendorCheck()
    {
    }

    public static boolean isSamsungDevice()
    {
        return "samsung".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
