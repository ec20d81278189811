/*
 * Callback interface receiving a changed float value.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface FloatValueListener {
    public void onValueChanged(float value);
}
