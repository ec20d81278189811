/*
 * Handles a tap in the song list by sending the row id to the engine as command 211, then command
 * 212 with 0 when the tapped row is already selected while preview is enabled, and 1 otherwise.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.view.View;
import android.widget.AdapterView;

import com.soltarix.android.igrandpianofull.core.AppEngine;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    private SongListPanel owner;

    ItemClickHandler(SongListPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int demoModeEnabled;
        if (id == this.owner.selectedId && this.owner.previewEnabled) {
            demoModeEnabled = 0;
        } else {
            demoModeEnabled = 1;
        }
        AppEngine.sendFloat(211, (int) id, 0.0f);
        AppEngine.sendFloat(212, demoModeEnabled == 0 ? 0 : 1, 0.0f);
    }
}
