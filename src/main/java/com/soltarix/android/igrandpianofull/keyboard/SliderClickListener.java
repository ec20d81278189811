/*
 * Forwards clicks on a ValueSlider to its ControlListener, read at click time, and does nothing
 * while that listener is null.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class SliderClickListener implements View.OnClickListener {
    SliderClickListener(ValueSlider slider) {
        control = slider;
    }

    private ValueSlider control;

    public final void onClick(View view) {
        if (control.listener != null) {
            control.listener.onControlClick(view);
        }
    }

}
