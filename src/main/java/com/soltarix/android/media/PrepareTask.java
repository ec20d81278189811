/*
 * Loads a new source into a fresh MediaPlayer, or stops playback, on the UI thread where
 * PlayerController posts it. Preparation is asynchronous: PreparedListener starts playback when
 * the player is ready, and CompletionListener releases it when playback ends.
 */
package com.soltarix.android.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class PrepareTask implements Runnable {

    final PlayerController player;
    private boolean autoPlay;
    private String dataSource;
    final Activity activity;

    PrepareTask(PlayerController controller, String dataSource, boolean autoPlay, Activity activity) {
        this.player = controller;
        this.dataSource = dataSource;
        this.autoPlay = autoPlay;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Loads only when nothing is loaded; when a source is set, the controller posts a
            // release first, which clears dataSource. With autoPlay and a source still set,
            // nothing happens.
            if (autoPlay && (player.dataSource == null)) {
                player.dataSource = dataSource;
                player.mediaPlayer = new MediaPlayer();
                player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.mediaPlayer.setDataSource(dataSource);
                player.mediaPlayer.prepareAsync();
                if (player.listener != null) {
                    // Reports active right away, though playing stays false until preparation
                    // completes.
                    player.listener.onStateChanged(true, player.dataSource);
                }
                player.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
                player.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            } else if (!autoPlay) {
                if (player.listener != null) {
                    player.listener.onStateChanged(false, player.dataSource);
                    player.listener.onError(null, PlayerController.ERROR_STOPPED);
                }
                player.releaseOnUiThread(activity);
            }
        } catch (Exception e) {
            if (player.listener != null) {
                player.listener.onStateChanged(false, player.dataSource);
                player.listener.onError(e.getMessage(), PlayerController.ERROR_EXCEPTION);
            }
            e.printStackTrace();
        }
    }
}
