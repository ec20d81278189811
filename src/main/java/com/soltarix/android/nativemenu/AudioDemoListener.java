package com.soltarix.android.nativemenu;

/**
 * Receives demo playback state from NativeMenuApiImpl. Only one listener is held at a time, set
 * through attachListener.
 */
public interface AudioDemoListener {
    /**
     * Play audio demo for path
     *
     * @param aStartPlay Start or Stop the Audio Demo
     * @param aLatestPath Path where Audio Demo is to be played
     */
    void playAudioDemoPath(final boolean aStartPlay, final String aLatestPath);

    /**
     * Reports playback progress
     *
     * @param aProgress Progress to be displayed
     */
    void playAudioDemoProgress(final float aProgress);

    /**
     * Refresh Fragment
     */
    void refreshFragment();
}
