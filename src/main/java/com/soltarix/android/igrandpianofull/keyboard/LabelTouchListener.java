/*
 * Forwards every touch on a ColorLabelView to its ControlListener and returns false, so the view
 * still handles the event and can raise its click.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.MotionEvent;
import android.view.View;

final class LabelTouchListener implements View.OnTouchListener {
    LabelTouchListener(ColorLabelView label) {
        this.label = label;
    }

    public final boolean onTouch(View control, MotionEvent mEvent) {
        if (label.listener != null) {
            label.listener.onControlTouch(control, mEvent);
        }
        return false;
    }

    private ColorLabelView label;
}
