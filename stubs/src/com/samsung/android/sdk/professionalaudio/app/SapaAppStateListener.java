/*
 * Stand-in for SapaAppStateListener of Samsung's professional-audio SDK, which no registry serves:
 * the audio connection service's news about apps, as SapaAppService hands it on.
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaAppStateListener
{
    void onAppActivated(SapaApp app);

    void onAppChanged(SapaApp app);

    void onAppDeactivated(SapaApp app);

    void onAppInstalled(SapaApp app);

    void onAppUninstalled(SapaApp app);

    void onTransportMasterChanged(SapaApp app);
}
