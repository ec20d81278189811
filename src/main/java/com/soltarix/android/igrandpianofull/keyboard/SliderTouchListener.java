/*
 * Forwards every touch on a ValueSlider to its ControlListener and returns false, so the view
 * still handles the event and can raise its click.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.MotionEvent;
import android.view.View;

final class SliderTouchListener implements View.OnTouchListener {
    SliderTouchListener(ValueSlider slider) {
        control = slider;
    }

    private ValueSlider control;

    public final boolean onTouch(View view, MotionEvent mEvent) {
        if (control.listener != null) {
            control.listener.onControlTouch(view, mEvent);
        }
        return false;
    }
}
