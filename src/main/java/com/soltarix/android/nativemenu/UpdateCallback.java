/*
 * Lets UpdateManager reach the NativeMenu that owns it, reading the owner's updateManager, bridge
 * and context fields at call time, so those must be set before the manager calls back. On reload
 * InternalManager is reinitialised before the bridge.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

// Callback used as a bridge between UpdateManager and NativeMenu.
// Its job is to forward reload events to the bridge.
public class UpdateCallback {
    final NativeMenu owner;

    UpdateCallback(NativeMenu nativeMenu) {
        this.owner = nativeMenu;
    }

    // Called after the bundled zip has been copied.
    // Delegates to the state manager which unzips if needed or reports ready.
    public void checkUpdate() {
        this.owner.updateManager.checkUpdate();
    }

    // Called when the menu data is ready.
    // Propagates the reload event to both InternalManager and the bridge.
    public void onMenuReload(Context ctx) {
        if (InternalManager.getInstance() != null) {
            InternalManager.getInstance().initStore(ctx);
        }

        if (this.owner.bridge != null) {
            this.owner.bridge.init(ctx);
        }
    }

    // Called when sync finds the local zip up to date.
    // Re-triggers the reload flow with the owner's context.
    public void refresh() {
        this.onMenuReload(this.owner.context);
    }
}
