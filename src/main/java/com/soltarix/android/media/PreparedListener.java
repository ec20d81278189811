/*
 * Starts playback once asynchronous preparation finishes, sets the playing flag that progress
 * ticks and release check, and reports the active state again.
 */
package com.soltarix.android.media;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private PrepareTask task;

    PreparedListener(PrepareTask task) {
        this.task = task;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        task.player.mediaPlayer.start();
        task.player.playing = true;
        if (task.player.listener != null) {
            task.player.listener.onStateChanged(true, task.player.dataSource);
        }
    }
}
