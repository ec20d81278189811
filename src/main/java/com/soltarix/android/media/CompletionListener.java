/*
 * When playback finishes, releases the controller's player on the UI thread of the activity the
 * prepare task was given.
 */
package com.soltarix.android.media;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private PrepareTask task;

    CompletionListener(PrepareTask task) {
        this.task = task;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        task.player.releaseOnUiThread(task.activity);
    }
}
