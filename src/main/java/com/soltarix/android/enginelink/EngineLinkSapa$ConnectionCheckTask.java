/*
 * Delayed retry posted by the owner: it clears the scheduled flag so that further retries can be
 * posted, then rechecks the connection bridge.
 */
package com.soltarix.android.enginelink;

class EngineLinkSapa$ConnectionCheckTask implements Runnable {
    private EngineLinkSapa owner;

    EngineLinkSapa$ConnectionCheckTask(EngineLinkSapa owner) {
        this.owner = owner;
    }

    public void run()
    {
        owner.connectionCheckScheduled = false;
        owner.checkCreateConnectionBridge();

    }
}
