/*
 * Reports a killed processor to the owner's main listener as onHostStopped; createSapaProcessor
 * attaches one of these to each processor it creates.
 */
package com.soltarix.android.enginelink;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;

class EngineLinkSapa$ProcessorStatusListener implements SapaProcessor.StatusListener {
    private EngineLinkSapa owner;

    EngineLinkSapa$ProcessorStatusListener (EngineLinkSapa owner) {
        this.owner = owner;
    }

    public void onKilled()
    {
        owner.mainListener.onHostStopped();

    }
}
