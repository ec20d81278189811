/*
 * Receives app state changes from the SAPA app service bridge. Only deactivation does anything: it
 * tears down the owner's processors for the deactivated app instance, and every other callback is
 * empty.
 */
package com.soltarix.android.enginelink;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppStateListener;

class EngineLinkSapa$AppStateListener implements SapaAppStateListener {
    private EngineLinkSapa owner;

    EngineLinkSapa$AppStateListener(EngineLinkSapa owner) {
        this.owner = owner;
    }

    public void onAppActivated(SapaApp app)
    {

    }
    public void onAppChanged(SapaApp app)
    {

    }
    public void onAppDeactivated(SapaApp app)
    {
        // Two sweeps both use the instance id, first against the stored caller packages and then
        // against the stored instance ids. Each loop relies on dismissSapaProcessor removing the
        // matched entry from the atom list, so the next lookup finds another processor or null.
        String appId = app.getInstanceId();

        SapaProcessor processor = owner.AtomsListProcessorForCallerPackage(appId);
        while (processor != null) {
            owner.dismissSapaProcessor(processor);
            processor = owner.AtomsListProcessorForCallerPackage(appId);
        }
        for (processor = owner.AtomsListProcessorFromInstance(appId); processor != null; processor = owner.AtomsListProcessorFromInstance(appId)) {
            owner.dismissSapaProcessor(processor);
        }
    }

    public void onAppInstalled(SapaApp app)
    {

    }

    public void onAppUninstalled(SapaApp app)
    {

}
    public void onTransportMasterChanged(SapaApp app)
    {

}
}
