package com.soltarix.android.media;

import android.app.Activity;
import android.media.MediaPlayer;

import com.soltarix.android.utils.Analytics;
import com.soltarix.android.utils.TickListener;

public final class PlayerController implements TickListener {

    public static int ERROR_EXCEPTION = -1000;
    public static int ERROR_STOPPED = -1001;

    String dataSource;
    MediaPlayer mediaPlayer;
    boolean playing;
    PlayerCallback listener;
    String TAG = "MediaPlayer";

    /**
     * Call mediaplayer.release() and cleanup all the internal parameters and fire the callback
     */
    final void release() {
        // Callbacks fire only when a player exists; with mediaPlayer null this does nothing, not
        // even notify.
        try {
            if (mediaPlayer != null) {
                // stop() is called only when both the flag and the player say it is playing.
                if (playing && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                playing = false;
                // Clearing dataSource lets the next PrepareTask build a new player, since it only
                // does so when dataSource is null.
                dataSource = null;
                if (listener != null) {
                    listener.onStateChanged(playing, dataSource);
                    listener.onProgress(0);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onStateChanged(false, dataSource);
                listener.onError(e.getMessage(), ERROR_EXCEPTION);
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs release() on the UI thread
     *
     * @param activity instance of the activity (needed to interact with the UI)
     */
    final void releaseOnUiThread(Activity activity) {
        // Posted, not run: the release happens later, after whatever is already queued on the UI
        // thread.
        activity.runOnUiThread(new ReleaseTask(this));
    }

    /**
     * Get all debug info and return it.
     *
     * @return a string with all the media player configuration
     */
    public final String getDebugInfo() {
        // Analytics is shared, so clearing it drops anything added before this report.
        Analytics.getInstance().clear();

        Analytics.getInstance().addHeader("MEDIAPLAYER CONFIGURATION", false);
        Analytics.getInstance().addItem("Current Data Source", dataSource);
        Analytics.getInstance().addItem("Is Playing", "" + playing);

        return Analytics.getInstance().buildReport();
    }

    /**
     * Simple util to call release() and setDataSource always using the current dataSource
     *
     * @param activity instance of the activity (needed for the interaction with the UI)
     */
    public final void reset(Activity activity) {
        // Saved first because release() sets dataSource to null. If nothing was loaded, the null
        // path makes setDataSource report a stop.
        String currentPath = dataSource;
        release();
        setDataSource(activity, currentPath);
    }

    /**
     * Call release if needed and run the setup task
     *
     * @param activity        instance of the activity (needed for the interaction with the UI)
     * @param dataSourcePath the new data source
     */
    public final void setDataSource(Activity activity, String dataSourcePath) {
        // A null or empty path means stop rather than play.
        boolean startPlaying = dataSourcePath!=null&&!dataSourcePath.isEmpty();

        // The release is queued before the prepare task, so on the UI thread it runs first and
        // clears dataSource for the new source.
        if (dataSource != null&&(playing||startPlaying)) {
            releaseOnUiThread(activity);
        }
        activity.runOnUiThread(new PrepareTask(this, dataSourcePath,startPlaying,activity));
    }

    /**
     * Store a reference of the listener for the callback
     *
     * @param listener the callback
     */
    public final void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    private int lastProgress = -1;

    @Override
    public final void onTick() {
        if (mediaPlayer != null && playing) {
            // Fraction played: 30500 of 61000 ms gives 0.5 and currentProgress 50. The listener is
            // called only when the whole percent changes.
            float globalProgress = (float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration();
            int currentProgress = (int)(globalProgress * 100f);
            if (listener != null) {
                // Exactly 1 ends playback, and lastProgress resets so the next source reports its
                // first percent. Nothing happens without a listener.
                if (globalProgress == 1f) {
                    lastProgress = -1;
                    release();
                } else {
                    if (lastProgress != currentProgress) {
                        lastProgress = currentProgress;
                        listener.onProgress(globalProgress);
                    }
                }
            }
        }
    }
}
