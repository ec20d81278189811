/*
 * Forwards clicks on a ColorLabelView to its ControlListener, read at click time, and does nothing
 * while that listener is null.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class LabelClickListener implements View.OnClickListener {
    LabelClickListener(ColorLabelView label) {
        this.label = label;
    }

    public final void onClick(View control) {
        if (label.listener != null) {
            label.listener.onControlClick(control);
        }
    }

    private ColorLabelView label;
}
