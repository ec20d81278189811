/*
 * Lets a parameter store report value changes and request a sync.
 */
package com.soltarix.android.igrandpianofull.core;

public interface EngineCallback {
    void onSyncRequest();
    void onParamSet(int paramId, float value);
}
