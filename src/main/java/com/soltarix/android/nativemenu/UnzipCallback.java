/*
 * Turns UnzipTask's result into UpdateManager calls. Clearing the flag before notifyReady makes a
 * later checkUpdate take the ready path instead of extracting again, while a failed unzip leaves
 * the flag set.
 */
package com.soltarix.android.nativemenu;

/**
 * Receives the result of the unzip task. On success the unzip flag is cleared
 * and the manager reports that the menu is ready; on failure the error is only logged.
 */
public class UnzipCallback {
    final UpdateManager manager;

    UnzipCallback(UpdateManager manager) {
        this.manager = manager;
    }

    public void onUnzipResult(boolean success) {
        if (success) {
            this.manager.prefs.setNeedUnzip(false);
            this.manager.notifyReady();
        } else if (this.manager.callback != null) {
        }
    }
}
