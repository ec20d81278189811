/*
 * Application singleton that holds the preferences, the StartupSequence and the
 * AppLifecycleController, and receives EngineLink events. onCreate creates the session state,
 * stores the instance, loads preferences, starts EngineLink in Sapa mode when the installed Sapa
 * reports version code 2 or higher, loads engine assets and then builds the lifecycle controller.
 * onEngineRequested resets the session and initialises the engine; onPluginInitialize and
 * onStandaloneInitialize mark config and UI ready, with setupAsPlugin called between the two
 * steps. getInstance returns null until onCreate runs.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Application;

import com.soltarix.android.enginelink.EngineLink;
import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.StartupSequence;
import com.soltarix.android.igrandpianofull.storage.PlayerPreferences;
import com.samsung.android.sdk.professionalaudio.Sapa;

/**
 * Main class of the application. Keeps a reference of the most outer aspects of the
 * model, and starts listening for {@link EngineLink} events.
 */
public class MainApp extends Application implements EngineLink.MainListener {

    /**
     * Set in onCreate and never cleared.
     */
    private static MainApp instance = null;

    public PlayerPreferences settings;

    public StartupSequence sessionState;

    /**
     * PluginContainer.attach sets this once it has shown the restore dialog, so the dialog appears
     * at most once per process.
     */
    public boolean promptShown = false;

    private AppLifecycleController lifecycleController;

    /**
     * Filled on the first getEngine call from AppEngine.getInstance.
     */
    private AppEngine engine = null;

    public static MainApp getInstance() {

        return instance;
    }

    /**
     * Any Throwable during initialisation or the version query leaves the result false, so
     * EngineLink then starts in mode 0.
     */
    private boolean checkSapaVersion() {
        boolean isSapaMinimumVersion = false;

        Sapa sapa = new Sapa();

        try {
            sapa.initialize(this);
            int code = sapa.getVersionCode();
            String name = sapa.getVersionName();

            // we need version code 2 at least
            isSapaMinimumVersion = code >= 2;

        } catch (Throwable t) {
            // Error handling
        }

        return isSapaMinimumVersion;
    }

    // EngineLink listeners

    @Override
    public final void onDefaultsApplied() {

        // Clears the need-default flag that onCreate set to true.
        sessionState.setNeedsDefault( false );

    }

    @Override
    public final void onEngineRequested(int mode) {

        // starts the engine, telling it whether it runs in SAPA mode
        sessionState.reset(true);

        // The engine runs in Sapa mode only when mode equals EngineLink.SAPA_MODE.
        AppEngine.getInstance().initialize( this, mode == EngineLink.SAPA_MODE );

    }

    @Override
    public final void onPluginInitialize(String message) {

        // Plugin start marks config ready with a second argument of true; onStandaloneInitialize
        // passes false.
        sessionState.markConfigReady(true, true);

        // plugin mode
        CoreController.getInstance().setupAsPlugin( true );

        sessionState.markUiReady();

        if (message != null && message != null) {
            AppEngine.getInstance().sendMessage(message);
        }

    }

    @Override
    public final void onLinkConnected() {
        // not used here
    }

    @Override
    public final void onLinkDisconnected() {
        // not used here
    }

    @Override
    public final void onStandaloneInitialize() {

        sessionState.markConfigReady( true, false);

        CoreController.getInstance().setupAsPlugin( false );

        sessionState.markUiReady();

        if ( CoreController.getInstance().isLaunchedFromSapa() ) {
            // Only Sapa launches refresh the volume receiver; lifecycleController was created in
            // onCreate, before EngineLink could deliver this event.
            this.lifecycleController.reregisterReceiver();
        }

    }

    @Override
    public final String onStatusRequested() {

        return AppEngine.getInstance().queryStatus();
    }

    @Override
    public final void onHostStarted() {

    }

    @Override
    public final void onHostStopped() {

    }

    @Override
    public final void onHostPaused() {

    }

    @Override
    public final void onHostResumed() {

    }

    @Override
    public final void onHostFocusGained() {

    }

    @Override
    public final void onHostFocusLost() {

    }

    final boolean isBlocked() {
        return false;
    }


    public final AppEngine getEngine() {
        if ( engine == null ) {
            engine = AppEngine.getInstance();
        }

        return engine;
    }

    public final AppLifecycleController getLifecycleController() {
        return lifecycleController;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.sessionState = new StartupSequence();
        // The need-default flag stays true until EngineLink calls onDefaultsApplied.
        this.sessionState.setNeedsDefault(true);

        // Assigned before preferences, EngineLink and assets are set up, so code reached from
        // those steps through getInstance sees this object.
        instance = this;

        this.settings = new PlayerPreferences(this);

        // Mode is SAPA_MODE when the version check passes and 0 otherwise.
        EngineLink.init( checkSapaVersion() ? EngineLink.SAPA_MODE : 0 );
        EngineLink.getInstance().setMainListener(this);

        // now with both engine and context we can load the assets
        getEngine().loadAssets( getAssets(), this );

        // handles activity lifecycle, store and volume changes
        lifecycleController = new AppLifecycleController(this, settings);


    }

    public final PlayerPreferences getSettings() {
        return settings;
    }
}
