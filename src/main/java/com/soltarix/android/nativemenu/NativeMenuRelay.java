package com.soltarix.android.nativemenu;

/**
 * Provides menu update operations.
 */
public class NativeMenuRelay {

    final UpdateManager menu;

    NativeMenuRelay(final UpdateManager aState) {
        menu = aState;
    }

    /**
     * Marks a refresh as pending and sets notify status 3 before asking the callback, if one is
     * set, to check for an update.
     */
    public void refresh() {
        menu.prefs.setNeedUnzip(true);
        menu.state = 3;
        if (menu.callback != null) {
            menu.callback.checkUpdate();
        }
    }

    public void reload() {
        menu.notifyReady();
    }

}
