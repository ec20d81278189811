/*
 * Callback that receives the raw touches and clicks of ColorLabelView and ValueSlider, together
 * with the control view.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.MotionEvent;
import android.view.View;

public interface ControlListener {
    public void onControlTouch(View control, MotionEvent mEvent);

    public void onControlClick(View control);
}
