/*
 * Eight callbacks without arguments or results; an implementation gets no data through them and
 * must keep any state it needs itself.
 */
package com.soltarix.android.igrandpianofull.core;

/**
 * The steps StartupSequence drives once every readiness flag is set.
 */
public interface EngineStateListener {
    void onStartEngine();

    void onLoadInstance();

    void onResetEngine();

    void onLoadFirstInstrument();

    void onStandbyChanged();

    void onProceed();

    void onUpdateStatus();

    void onAppReady();
}
