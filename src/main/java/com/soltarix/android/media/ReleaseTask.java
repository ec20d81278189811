/*
 * Wraps PlayerController.release so it can be posted to the UI thread.
 */
package com.soltarix.android.media;

final class ReleaseTask implements Runnable {

    private PlayerController player;

    ReleaseTask(PlayerController controller) {
        this.player = controller;
    }

    @Override
    public final void run() {
        player.release();
    }
}
