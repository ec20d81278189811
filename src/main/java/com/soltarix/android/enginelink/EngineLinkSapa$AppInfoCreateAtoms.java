/*
 * Holds one pending request to create a processor: the launch intent, the caller package, and an
 * enabled flag that is cleared once the request is handled.
 */
package com.soltarix.android.enginelink;

import android.content.Intent;

class EngineLinkSapa$AppInfoCreateAtoms {
    private EngineLinkSapa owner;

    public boolean enabled = true;
    public Intent intent = null;
    public String callerPackage = null;

    EngineLinkSapa$AppInfoCreateAtoms(EngineLinkSapa owner) {
        this.owner = owner;
    }
}
