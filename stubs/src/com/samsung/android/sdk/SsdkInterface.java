/*
 * Stand-in for SsdkInterface of Samsung's professional-audio SDK, which no registry serves: what
 * every SDK package's entry point (here Sapa) offers.
 */
package com.samsung.android.sdk;

import android.content.Context;

public interface SsdkInterface
{
    int getVersionCode();

    String getVersionName();

    void initialize(Context context) throws SsdkUnsupportedException;

    boolean isFeatureEnabled(int feature);
}
