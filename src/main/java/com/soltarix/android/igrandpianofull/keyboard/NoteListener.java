/*
 * Receives note presses with a velocity, note releases and keyboard scroll positions.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface NoteListener {
    void noteOn(int midiId, int velocity);
    void noteOff(int midiId);
    void onScrolled(int scrollX);
}
