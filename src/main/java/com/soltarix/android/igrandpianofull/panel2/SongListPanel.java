/*
 * Shows a keyboard with a song list below it and keeps the list in step with the engine. start()
 * subscribes this panel to the engine and the controller, then sends param 208. Replies arrive as
 * onUpdateParameterText and onUpdateParameters. User actions flow the other way: a chosen song is
 * sent as 211 and a state as 212. The live mode makes a round trip through controller param 2014.
 * stop() must undo start() exactly, or callbacks keep reaching a panel whose fragment is paused.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;

import com.soltarix.android.igrandpianofull.adapter.SongListAdapter;
import com.soltarix.android.igrandpianofull.adapter.SongListListener;
import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.panel.RecorderPanel;
import com.soltarix.android.utils.Utils;

import java.util.ArrayList;

/**
 * Keyboard plus song list. The list mirrors engine state through params 210, 214 and 215.
 */
public final class SongListPanel extends BasePanel implements SongListListener {
    private SongListAdapter adapter;
    private KeyboardPanel keyboardPanel;
    private RecorderPanel listPanel;
    /**
     * Set only from param 215; true only when the engine sent exactly 1.0.
     */
    boolean previewEnabled;
    float selectedId;

    public SongListPanel(Context context) {
        super(context);
        this.engine = AppEngine.getInstance();
        this.keyboardPanel = new KeyboardPanel(getContext(), true);
        this.keyboardPanel.setId(com.soltarix.android.igrandpianofull.panel.KeyboardPanel.keyboardId);
        addView(this.keyboardPanel);
        // The list is sized with the keyboard's scale factor, so the keyboard must be built first.
        this.listPanel = RecorderPanel.create(getContext(), this, this.keyboardPanel.keyboard.keyboard.getScaleFactor());
        addView(this.listPanel.root);
        // The adapter starts with no songs; the list fills only when param 210 arrives.
        this.adapter = new SongListAdapter(getContext(), null, this);
        this.listPanel.listView.setAdapter(this.adapter);
        // The click handler gets this panel, so it reads selectedId as the latest engine update
        // left it.
        this.listPanel.listView.setOnItemClickListener(new ItemClickHandler(this));
    }

    /**
     * Listeners are registered before 208 is sent so that replies coming back through the
     * listeners reach this panel.
     */
    public final void start() {
        this.engine.addListener(this);
        this.controller.registerListener(this);
        this.keyboardPanel.onAttach();
        // Makes sure the engine link exists before the static send.
        AppEngine.getInstance();
        AppEngine.sendFloat(208, 0, 0.0f);
    }

    public final void stop() {
        this.engine.removeListener(this);
        this.controller.unregisterListener(this);
        this.keyboardPanel.detach();
    }

    @Override
    public final void onStateChanged(int state) {
        // The state goes in the integer slot with a value of 0.0.
        AppEngine.sendFloat(212, state, 0.0f);
    }

    @Override
    public final void onParamChanged(int paramId, float paramValue) {
        if (paramId == 2014) {
            // Exactly 1.0 turns the alternate text on; any other value, such as the 0.0 from
            // onModeChanged, turns it off.
            this.adapter.setAlternateText(paramValue == 1.0f);
        }
    }

    @Override
    public final void onSongSelected(long songId) {
        // The id is narrowed to int for the integer slot.
        AppEngine.sendFloat(211, (int) songId, 0.0f);
    }

    /**
     * Stores the mode as param 2014; onParamChanged applies it to the adapter as alternate text.
     */
    @Override
    public final void onModeChanged(boolean live) {
        this.controller.setParam(2014, live ? 1.0f : 0.0f);
    }

    @Override
    public final void onUpdateParameters(int paramId, float paramValue, float paramValue2) {
        boolean enabled = true;
        // 214 is the selected song id. It is kept as a float so ItemClickHandler can compare
        // against it.
        if (paramId == 214) {
            this.selectedId = paramValue;
            // Example: an update of 214 with 3.0 stores 3.0 here and marks song 3 as selected in
            // the adapter.
            this.adapter.setSelectedId(paramValue);
        } else if (paramId == 215) {
            // 215 enables preview only for exactly 1.0; any other value disables it.
            if (paramValue != 1.0f) {
                enabled = false;
            }
            this.previewEnabled = enabled;
            this.adapter.setPreviewEnabled(enabled);
        }
    }

    @Override
    public final void onUpdateParameterText(int paramId, String paramText) {
        // 210 delivers the whole song list as text, which replaces the adapter contents.
        if (paramId == 210) {
            // The whole list is parsed each time, so a new 210 replaces the old list rather than
            // adding to it.
            ArrayList songs = Utils.parseDemoSongs(paramText);
            this.adapter.setSongs(songs);
        }
    }
}
