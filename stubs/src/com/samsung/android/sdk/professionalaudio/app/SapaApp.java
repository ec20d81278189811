/*
 * Stand-in for SapaApp of Samsung's professional-audio SDK, which no registry serves: one app
 * instance known to the audio connection service, by package and instance id.
 */
package com.samsung.android.sdk.professionalaudio.app;

public final class SapaApp
{
    private final String mPackageName;
    private final String mInstanceId;

    public SapaApp(String packageName, String instanceId)
    {
        mPackageName = packageName;
        mInstanceId = instanceId;
    }

    public final String getPackageName()
    {
        return mPackageName;
    }

    public final String getInstanceId()
    {
        return mInstanceId;
    }
}
