package com.soltarix.android.media;

/**
 * onError gets ERROR_STOPPED with a null message for an empty path, or ERROR_EXCEPTION with the
 * exception message.
 */
public interface PlayerCallback {

        /**
         * Called when the audio/video player changes its state
         *
         * @param active    the new state flag
         * @param dataSource the source url of the current audio/video
         */
        void onStateChanged(boolean active, String dataSource);

        /**
         * Called with the progress of the current audio/video play
         *
         *  @param progress  nowPlaying progress between 0 and 1
         */
        void onProgress(float progress);

    /**
     * Called when an error occurs
     *
     * @param message error message
     * @param code error code
     */
    void onError(String message, int code);
}
