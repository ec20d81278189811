/*
 * Callback for knob touches, carrying the raw MotionEvent action or 1 for a double tap, and for
 * learn-mode long presses.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface KnobListener {
    void onKnobTouch(Knob knob, int action);
    void onKnobLongPress(int knobId);
}
