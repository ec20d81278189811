/*
 * Passes the on-screen keyboard's note events to the engine: note on goes as ints 200 with note
 * and velocity, and note off as float 201. A scroll stores its X offset in parameter 2011, but
 * only while the keyboard is not zoomed in, so zoomed scrolling never overwrites the saved
 * position.
 */
package com.soltarix.android.igrandpianofull.panel2;

import com.soltarix.android.igrandpianofull.keyboard.NoteListener;

final class KeyEventHandler implements NoteListener {

    private KeyboardPanel panel;

    KeyEventHandler(KeyboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void noteOff(int note) {
        panel.engine.sendFloat(201, note, 0);
    }

    @Override
    public final void noteOn(int note, int velocity) {
        panel.engine.sendInts(200, note, velocity);
    }

    @Override
    public final void onScrolled(int scrollX) {
        if (!panel.keyboard.keyboard.isZoomedIn()) {
            panel.controller.setParam(
                    2011,
                    (float) scrollX
            );
        }
    }
}
