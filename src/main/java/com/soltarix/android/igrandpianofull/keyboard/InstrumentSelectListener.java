/*
 * Notified by InstrumentScroller.setSelectedInstrument with the newly chosen tile.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface InstrumentSelectListener {
    public void onInstrumentSelected(InstrumentTile instrument);
}
