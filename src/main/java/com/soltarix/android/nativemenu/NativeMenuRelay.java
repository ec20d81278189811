/*
 * Lets callers force a menu re-unzip with an update check, or signal readiness, by writing
 * directly into the UpdateManager's prefs, state and callback.
 */
package com.soltarix.android.nativemenu;

/**
 * Provides menu update operations.
 */
public class NativeMenuRelay {

    final UpdateManager manager;

    NativeMenuRelay(final UpdateManager manager) {
        this.manager = manager;
    }

    public void refresh() {
        manager.prefs.setNeedUnzip(true);
        manager.state = 3;
        if (manager.callback != null) {
            manager.callback.checkUpdate();
        }
    }

    public void reload() {
        manager.notifyReady();
    }

}
