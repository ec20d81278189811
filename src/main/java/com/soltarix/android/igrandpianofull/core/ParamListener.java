/*
 * Receives a parameter id and its new value from CoreController notifications.
 */
package com.soltarix.android.igrandpianofull.core;

public interface ParamListener {
    void onParamChanged(int param, float value);
}
