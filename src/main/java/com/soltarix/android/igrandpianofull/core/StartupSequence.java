/*
 * Gates engine start on seven readiness flags. Each mark method sets its flag and calls
 * checkReady, which fires whenever it runs with all flags set and a callback attached. reset
 * clears the flags, but only after assets were ready, and then sets the settings flag. Other
 * methods forward startup steps to the EngineStateListener: loadDefaults chooses between loading
 * the first instrument and the screen. proceed chooses between a status update and opening the
 * main screen.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.enginelink.EngineLink;

public final class StartupSequence {
    private boolean dataReady;
    private boolean loadStarted;
    private boolean settingsReady;
    private boolean configReady;
    private boolean needsDefault;
    private boolean wantsSkip;
    private boolean uiReady;
    private boolean assetsReady;
    private boolean cacheReady;
    private boolean engineReady;

    private EngineStateListener callback;

    private void checkReady() {
        // A mark call made while all flags are already set fires again. markCacheReady is the
        // exception, since it returns early once its flag is set.
        if (callback == null || !(configReady && settingsReady &&  cacheReady &&
                dataReady && assetsReady && uiReady && engineReady)) { return; }

        // When needsDefault is set, startEngine runs instead of onStartEngine.
        if (needsDefault) { startEngine(); }
        else { callback.onStartEngine(); }
    }

    public final void markUiReady() {
        uiReady = true;
        checkReady();
    }

    public final void markEngineReady() {
        engineReady = true;
        checkReady();
    }

    public final void clearEngineReady() {
        engineReady = false;
    }

    public final void setNeedsDefault(final boolean value) {
        needsDefault = value;

        // With an EngineLink present but no session, the plugin flag is cleared. Before an engine
        // is selected, this queues "setupAsPlugin;0".
        if (EngineLink.getInstance() != null && EngineLink.getInstance().getSession() == null) {
            CoreController.getInstance().setupAsPlugin(false);
        }
        checkReady();
    }

    public final void setCallback(final EngineStateListener callback) {
        this.callback = callback;
        // Checked here too, since the flags may all be set before a callback is attached.
        checkReady();
    }

    public final void loadDefaults() {
        new StringBuilder(">>>>> CONDITION 2: needLoadDefaultConfiguration =  ").append(AppEngine.getInstance().needsPluginConfig());

        // Needs a callback set. The branch depends on AppEngine's plugin-config flag.
        if (AppEngine.getInstance().needsPluginConfig()) {
            callback.onLoadFirstInstrument();
        } else {
            loadScreen();
        }
    }

    public final void startEngine() {
        callback.onLoadInstance();
    }

    public final void markDataReady(boolean value) {
        // settingsReady is set only by reset.
        dataReady = true;
        checkReady();
    }

    public final void markCacheReady(boolean value) {
        // Repeat calls are ignored while the flag stays set, so only the first one can trigger
        // checkReady.
        if (cacheReady) { return; }
        cacheReady = true;
        checkReady();
    }

    public final void prepareStart() {
    }

    public final void prepareSettings() {
    }

    public final void finishLoad(final boolean b) {
        callback.onResetEngine();
    }

    public final void loadScreen() {
        loadStarted = true;
        if (!loadStarted) { return; }
        callback.onStandbyChanged();
    }

    public final void openMain() {
        callback.onAppReady();
    }

    public final void setSkip(boolean skip) {
        // Stores the choice that proceed reads later, then calls onProceed.
        wantsSkip = skip;
        callback.onProceed();
    }

    public final void proceed() {
        // Without a skip request, the flow goes straight to openMain.
        if (wantsSkip) { callback.onUpdateStatus(); }
        else { openMain(); }
    }

    public final void onSkipChoice(boolean accepted) {
        // A false choice does nothing.
        if (accepted) { loadDefaults(); }
    }

    public final void markAssetsReady(final boolean b) {
        assetsReady = true;
        checkReady();
    }


    public final void prepareConfig() {
    }


    public final void markConfigReady(final boolean b, final boolean b2) {
        configReady = true;
        checkReady();
    }

    public final void reset(final boolean b) {
        // Flags are cleared only if assets were ready, so an earlier reset keeps them. engineReady
        // and needsDefault are never cleared here. settingsReady is set either way, so a reset can
        // itself complete the gate.
        if (assetsReady) {
            dataReady = false;
            configReady = false;
            settingsReady = false;
            cacheReady = false;
            uiReady = false;
            assetsReady = false;
            loadStarted = false;
            wantsSkip = false;
        }
        settingsReady = true;
        checkReady();
    }
}
