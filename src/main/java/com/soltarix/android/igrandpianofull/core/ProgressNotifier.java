package com.soltarix.android.igrandpianofull.core;

public class ProgressNotifier {
    ProgressNotifier(CoreController outer) { }

    public void reportProgress(final int flag, final float progress) {
        CoreController.instance.notifyListeners(flag, 1.0F);
    }
}
