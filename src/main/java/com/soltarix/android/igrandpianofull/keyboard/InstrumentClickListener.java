/*
 * On a tile click, a tile other than the current selection becomes selected through
 * setSelectedInstrument, and a repeated click on the selected tile smoothly recenters it. The
 * clicked view must be an InstrumentTile.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class InstrumentClickListener implements View.OnClickListener {
    InstrumentClickListener(InstrumentScroller scroller) {
        owner = scroller;
    }

    private InstrumentScroller owner;

    public final void onClick(View view) {
        InstrumentTile tile = ((InstrumentTile) view);

        if (tile != owner.selectedInstrument) {
            owner.setSelectedInstrument(tile);
        } else {
            owner.scrollToInstrument(tile, true);
        }
    }
}
