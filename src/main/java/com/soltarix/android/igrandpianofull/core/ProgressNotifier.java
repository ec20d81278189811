/*
 * Passes the parameter code on to CoreController's listeners, always with the value 1.0 whatever
 * progress is given.
 */
package com.soltarix.android.igrandpianofull.core;

public class ProgressNotifier {
    ProgressNotifier(CoreController outer) { }

    public void reportProgress(final int param, final float progress) {
        CoreController.instance.notifyListeners(param, 1.0F);
    }
}
