/*
 * Keeps a map from control id to MidiPopup and links those popups with the engine and the app's
 * parameter bus. register must run before updates arrive, and unregister undoes both
 * registrations. Engine reply 702 carries a control id and its MIDI assignment, which is written
 * to the matching popup; parameter 2012 shows every popup when it is 1 and hides them otherwise;
 * removing an assignment in a popup sends command 701 with the control id.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.util.SparseArray;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.AppEngine.EngineWrapperListener;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.ParamListener;
import com.soltarix.android.igrandpianofull.keyboard.MidiPopup;
import com.soltarix.android.igrandpianofull.keyboard.PopupListener;

public final class MidiAssignController implements EngineWrapperListener, ParamListener, PopupListener {
    public static boolean visible = false;
    private CoreController eventBus = CoreController.getInstance();
    private AppEngine engine = MainApp.getInstance().getEngine();
    /**
     * Keyed by the control id given to bindView; a later bind with the same id replaces the
     * earlier popup.
     */
    private SparseArray views = new SparseArray();

    @Override
    public final void onUpdateParameters(int paramId, float paramValue, float paramValue2) {
        // paramValue holds the control id as a float and is truncated back to int for the lookup.
        if (paramId == 702) {
            AppBuildConfig.trace();
            ((MidiPopup) this.views.get((int) paramValue)).setMidiAssign(paramValue2);
        }
    }

    public final void register() {
        this.eventBus.registerListener(this);
        this.engine.addListener(this);
    }

    @Override
    public final void onParamChanged(int paramId, float paramValue) {
        if (paramId == 2012) {
            for (int i = 0; i < this.views.size(); i++) {
                int keyAt = this.views.keyAt(i);
                MidiPopup midiPopup = (MidiPopup) this.views.get(keyAt);
                if (paramValue == 1.0f) {
                    midiPopup.setVisible(true);
                } else {
                    midiPopup.setVisible(false);
                }
            }
        }
    }

    @Override
    public final void onMidiRemove(int controlId) {
        AppEngine.sendFloat(701, controlId, 0.0f);
    }

    @Override
    public final void onUpdateParameterText(int paramId, String paramText) {
    }

    public final void bindView(MidiPopup popup, int controlId) {
        popup.setListener(this);
        this.views.put(controlId, popup);
    }

    public final void unregister() {
        this.eventBus.unregisterListener(this);
        this.engine.removeListener(this);
    }
}
