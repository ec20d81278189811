/*
 * Receives the id of a MIDI assignment the user asked to remove.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface PopupListener {
    void onMidiRemove(int id);
}
