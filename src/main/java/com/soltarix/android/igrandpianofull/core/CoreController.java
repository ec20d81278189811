/*
 * Singleton hub between UI listeners and per-engine parameter stores. selectEngine picks or
 * creates an EngineParameters for a name and replays calls queued while no engine was selected.
 * Writes go to the current engine, which echoes each change back through onParamSet.
 * notifyListeners then forwards it only to weakly held listeners tagged with the current engine's
 * mode. The first getInstance call also builds the static Syncronization, so the static sync
 * methods depend on an instance having been created.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.utils.settings.ModeConfig;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreController implements EngineCallback {
    private boolean defaultMode;
    /**
     * Maps an engine name to its ModeConfig. clearEngine may store null under "standalone", which
     * selectEngine treats as absent and replaces.
     */
    private HashMap engines;
    private ModeConfig currentEngine;

    /**
     * Calls made before any engine is selected, stored as "name;value" strings with value 1 or 0,
     * such as "setupAsPlugin;1". Being copy-on-write, the list lets selectEngine remove entries
     * while it iterates.
     */
    private CopyOnWriteArrayList pendingCalls;
    /**
     * Maps the identity hash of a ParamListener to its ListenerEntry.
     */
    private ConcurrentMap listeners;


    private static Syncronization sync;

    static CoreController instance;

    private CoreController() {
        this.defaultMode = true;
        this.engines = new HashMap();

        this.pendingCalls = new CopyOnWriteArrayList();
        this.listeners = new ConcurrentHashMap();

        // The application instance is passed as the Context, so the connectivity receiver is
        // registered on it.
        sync = new Syncronization(MainApp.getInstance());
        sync.setCallback(new ProgressNotifier(this));
    }

    public final static void syncFile(final String songFile) {
        sync.queueFile(songFile);
    }

    @Override
    public final void onSyncRequest() {
        sync.resumeSync();
    }

    public final void registerListener(final ParamListener listener) {
        if (listener == null) return;

        // Listeners are keyed by identity hash, which stays the same while a View is laid out
        // (its toString() does not). A live entry is kept, together with the engine it was
        // first tagged with.
        ListenerEntry entry = (ListenerEntry) this.listeners.get(System.identityHashCode(listener));

        // If no engine is selected, nothing is stored. A listener registered before selectEngine
        // gets no notifications until it registers again.
        if ((entry == null || entry.listenerRef == null || entry.listenerRef.get() == null) &&
                this.currentEngine != null) {
            entry = new ListenerEntry(this, listener, this.currentEngine.getMode());
            this.listeners.put(System.identityHashCode(listener), entry);
        }
    }

    public final static void dismissSync() {
        sync.dismissDialog();
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public final static CoreController getInstance() {
        if(instance == null) {
            instance = new CoreController();
        }
        return instance;
    }

    private boolean hasEngine() {
        return currentEngine != null;
    }

    /**
     * With no engine, the flag is queued for selectEngine to apply. Otherwise it goes straight to
     * the engine's enabled flag, which isLaunchedFromSapa reads back.
     */
    public final void setLaunchFromSapa(boolean launchFromSapaDevice) {
        if(currentEngine == null) {
            pendingCalls.add("launchFromSapaDevice;" + (launchFromSapaDevice ? 1 : 0));
        } else {
            currentEngine.setEnabled(launchFromSapaDevice);
        }
    }

    public final float getFloatParam(final int identifier) {
        // -1.0 means no engine is selected; the engine also returns -1.0 for ids it does not
        // expose.
        return hasEngine() ? this.currentEngine.getParameter(identifier) : -1.0f;
    }

    @Override
    public final void onParamSet(int param, float value) {
        // Called by EngineParameters after each setParameter and for each value resent by
        // setMode(2019).
        notifyListeners(param, value);
    }

    public final void setParam(int param, float value) {
        if(hasEngine()) currentEngine.setParameter(param, value);
    }

    public final void loadDefaults(final int type) {
        // The type argument is ignored. Mode 2019 makes the engine resend its stored values to
        // listeners.
        if(hasEngine()) currentEngine.setMode(2019);
    }

    public final void unregisterListener(final ParamListener listener) {
        if (listener == null) return;
        ListenerEntry entry;
        // The entry is removed only while its weak reference still points at this exact listener.
        // A cleared reference, or another object with the same identity hash, leaves the map
        // untouched. After a removal the next lookup returns null and the loop ends.
        while(true){
            entry = (ListenerEntry) listeners.get(System.identityHashCode(listener));

            if (entry == null) {
                break;
            }
            if (entry.listenerRef == null || entry.listenerRef.get() != listener) {
                break;
            }

            listeners.remove(System.identityHashCode(listener));
        }
    }

    public final void selectEngine(String engineName) {
        // A null name selects the "standalone" engine.
        engineName = engineName == null ? "standalone" : engineName;

        ModeConfig engine = (ModeConfig) engines.get(engineName);
        if (engine == null) {
            // defaultMode is only ever true, so new engines start enabled and report changes back
            // to this controller.
            engine = new EngineParameters(defaultMode, engineName, this);
            engines.put(engineName, engine);
        }

        currentEngine = engine;
        // Replays queued calls in order now that currentEngine is set, removing each one after it
        // runs. Any entry not named by one of the two flags is parsed as an int id and a float
        // value and written to the engine; a non-numeric id throws NumberFormatException.
        // setupAsPlugin does nothing once an engine is selected, so a replayed setupAsPlugin entry
        // has no effect.
        for (Object next : pendingCalls) {
            String[] paramsString = ((String) next).split(";");

            if (paramsString[0].equalsIgnoreCase("setupAsPlugin")) {
                setupAsPlugin(Float.parseFloat(paramsString[1]) == 1);
            } else if (paramsString[0].equalsIgnoreCase("launchFromSapaDevice")) {
                setLaunchFromSapa(Float.parseFloat(paramsString[1]) == 1);
            } else {
                int param = Integer.parseInt(paramsString[0]);
                float value = Float.parseFloat(paramsString[1]);
                currentEngine.setParameter(param, value);
            }
            pendingCalls.remove(next);
        }
    }

    public final void setupAsPlugin(boolean setupAsPlugin) {
        if(currentEngine == null) {
            pendingCalls.add("setupAsPlugin;" + (setupAsPlugin ? 1 : 0));
        }
    }

    protected final void notifyListeners(int param, float value) {
        // Entries whose listener was collected, or whose engine tag differs from the current mode
        // (ignoring case), are skipped but not removed. With no engine selected, no listener is
        // notified.
        for (final Object id : this.listeners.keySet()) {
            final ListenerEntry entry = (ListenerEntry) this.listeners.get(id);
            if (entry.listenerRef == null || entry.listenerRef.get() == null || this.currentEngine == null ||
                    !entry.engineId.equalsIgnoreCase(this.currentEngine.getMode())) continue;
            ((ParamListener) entry.listenerRef.get()).onParamChanged(param, value);
        }
    }

    public final String getEngineName() {
        return currentEngine == null ? null : currentEngine.getMode();
    }

    /**
     * Expects a selected engine that is an EngineParameters. It calls onSyncRequest, which resumes
     * the sync.
     */
    public final void resetEngine() {
        ((EngineParameters)this.currentEngine).requestSync();
    }

    public final boolean isLaunchedFromSapa() {
        if(currentEngine == null) {
            // Before selection, the last queued launchFromSapaDevice entry answers, as it is the one
            // that selectEngine applies last. With none queued, the result is false.
            boolean launched = false;
            for (final Object next : pendingCalls) {
                String call = (String) next;
                if(call.contains("launchFromSapaDevice")) {
                    String[] args = call.split(";");
                    launched = (Float.parseFloat(args[1]) == 1.0f);
                }
            }
            return launched;
        } else {
            return currentEngine.isEnabled();
        }
    }

    public final boolean isSetupAsPlugin() {
        // Uses the same rule as isLaunchedFromSapa: before selection, the last queued
        // setupAsPlugin value answers. Afterwards the engine's active flag is returned.
        if(currentEngine == null) {
            boolean plugin = false;
            for (final Object next : pendingCalls) {
                String call = (String) next;
                if(call.contains("setupAsPlugin")) {
                    String[] args = call.split(";");
                    plugin = (Float.parseFloat(args[1]) == 1.0f);
                }
            }
            return plugin;
        } else {
            return currentEngine.isActive();
        }
    }

    public final void clearEngine() {
        // Only the standalone engine is discarded, so selecting it again builds fresh values.
        // Other engines keep their stored parameters for a later selectEngine.
        if(currentEngine != null && "standalone".equalsIgnoreCase(currentEngine.getMode())) {
            engines.put("standalone", null);
        }
        currentEngine = null;
    }
}
