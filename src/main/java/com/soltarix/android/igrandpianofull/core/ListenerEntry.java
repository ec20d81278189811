/*
 * Pairs a weakly held ParamListener with the engine name it was registered under. A collected
 * listener then drops out without being unregistered.
 */
package com.soltarix.android.igrandpianofull.core;

import java.lang.ref.WeakReference;

final class ListenerEntry {
    public String engineId;
    public WeakReference listenerRef;

    public ListenerEntry(CoreController controller, ParamListener listener,
                         String engine) {
        this.listenerRef = new WeakReference((Object) listener);
        this.engineId = engine;
    }
}
