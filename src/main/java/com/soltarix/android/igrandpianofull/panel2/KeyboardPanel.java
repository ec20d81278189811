/*
 * Wraps the layout-level keyboard and wires it to the engine. The constructor reads mode parameter
 * 2000 to choose zoom, applies the label setting, installs a KeyEventHandler and restores scroll
 * parameter 2011. onAttach registers, sends request 600, reports the default product's purchase
 * state as 602 and loads defaults 2019. Engine commands 601 set the left or right index, and 203
 * and 204 press and release keys. Parameters 2005, 2007 and 2012 control touch, zoom or width, and
 * the MIDI frame.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.billing.ProductItem;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.core.CoreController;

public final class KeyboardPanel extends BasePanel {

    /**
     * Public because KeyEventHandler, GalleryPanel and MainPanel reach through keyboard.keyboard.
     */
    public com.soltarix.android.igrandpianofull.panel.KeyboardPanel keyboard;
    private boolean compact;

    public KeyboardPanel(Context context, boolean compact) {
        super(context);
        this.compact = compact;

        // Mode 2004 on param 2000 starts the keyboard zoomed in.
        float modeParam = CoreController.getInstance().getFloatParam(2000);
        boolean recording = (modeParam == 2004.0f);
        AppBuildConfig.initialize();

        boolean touchRecOn = recording;

        keyboard = com.soltarix.android.igrandpianofull.panel.KeyboardPanel.create(this, this, this.compact);
        keyboard.keyboard.setZoomedIn(touchRecOn);
        // Key labels preference 1 shows every octave label.
        keyboard.keyboard.setOctaveLabelsVisible(MainApp.getInstance().getSettings().getLabels() == 1);
        keyboard.keyboard.setKeyboardListener(new KeyEventHandler(this));

        // A zoomed-in keyboard neither restores nor, in KeyEventHandler, saves scroll position 2011.
        if (!keyboard.keyboard.isZoomedIn()) {
            keyboard.keyboard.setScrollX((int) CoreController.getInstance().getFloatParam(2011));
        }
    }

    public final void onAttach() {
        engine.addListener(this);
        // The inner keyboard ticks with the engine while attached and is removed in detach.
        engine.addTickListener(keyboard.keyboard);
        controller.registerListener(this);
        engine.sendFloat(600, 0, 0);

        ProductItem defaultProduct = StoreManager.getInstance(getContext()).getDefaultItem();
        // With no default product, 602 is not sent at all.
        if (defaultProduct != null) {
            boolean iapSoundplexPurchased = StoreManager.getInstance(getContext()).isPurchased(defaultProduct.getProductId());
            // Sends 1 if the default product is purchased and 0 otherwise.
            engine.sendFloat(602, iapSoundplexPurchased ? 1 : 0, 0);
        }
        controller.loadDefaults(2019);
    }

    @Override
    public final void onParamChanged(int paramId, float value) {
        if (paramId == 2005) {
            // Touch is enabled only when the value is exactly 1.0.
            keyboard.keyboard.updateTouchEnabled(value == 1.0f);
        } else if (paramId == 2007) {
            // 2010 zooms in. Any other value selects the key width, wide only for 2009.
            if (value == 2010.0f) {
                keyboard.keyboard.setZoomedIn(true);
            } else  {
                // Once 2010 has zoomed the keyboard in, a later width value changes only the width
                // and does not call setZoomedIn(false).
                keyboard.keyboard.setWideKeyboard(value == 2009.0f);
            }
        } else if (paramId == 2012) {
            keyboard.midiFrame.setVisible(value == 1.0f);
        }
    }

    @Override
    public final void onUpdateParameters(int engineCmd, float param1, float param2) {
        if (engineCmd == 601) {
            // For 601, param1 0 sets the left index and 1 the right, taking param2 as the index.
            // Other values of param1 are ignored.
            if (param1 == 0f) {
                keyboard.keyboard.setLeftSideIndex(param2);
            } else if (param1 == 1f) {
                keyboard.keyboard.setRightSideIndex(param2);
            }
        } else if (engineCmd == 204) {
            // param1 is handed straight to the keyboard as the key for release (204) or press
            // (203).
            keyboard.keyboard.releaseKey(param1);
        } else if (engineCmd == 203) {
            keyboard.keyboard.pressKey(param1);
        }
    }

    public final void detach() {
        engine.removeListener(this);
        controller.unregisterListener(this);
        engine.removeTickListener(keyboard.keyboard);
        if (!keyboard.keyboard.isZoomedIn()) {
            isSameInstrument();
        }
    }
}
