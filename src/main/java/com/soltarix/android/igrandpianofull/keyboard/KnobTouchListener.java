/*
 * Handles raw touches on a Knob: a down records the start values, a move changes the value, and up
 * or cancel ends the press. Each step is reported to the knob's listener. The event then goes to
 * the knob's gesture detector, unless a long press has just fired; in that case the event is
 * consumed.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

final class KnobTouchListener implements View.OnTouchListener {
    private Knob knob;

    KnobTouchListener(Knob knob1) {
        knob = knob1;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Recording the down time arms checkLongPress; the start Y and value are the base for
            // every later move.
            knob.pressTime = (new Date()).getTime();
            knob.dragStartY = event.getY();
            knob.startValue = knob.value;
            knob.touchDownX = event.getX();
            knob.touchDownY = event.getY();
            knob.dragMode = -1;
            if (knob.listener != null)
                knob.listener.onKnobTouch(knob, event.getAction());
        } else
        if (action == MotionEvent.ACTION_MOVE) {
            float newValue;
            // The direction is fixed by the first move that changes position. Vertical is checked
            // first and also asks ancestors not to intercept, so the drag stays with the knob.
            if (knob.dragMode == -1) {
                if (Math.abs(event.getY() - knob.touchDownY) > 0F) {
                    knob.getParent().requestDisallowInterceptTouchEvent(true);
                    knob.dragMode = 2;
                } else
                if (Math.abs(event.getX() - knob.touchDownX) > 0F)
                    knob.dragMode = 1;
            }
            // The value moves 0.002 per pixel from the drag start, upward raising it, and is
            // clamped to 0..1. From 0.5, a drag 100 px down gives 0.3, and 500 px covers the whole
            // range. This runs whatever dragMode is.
            float delta = 0.002F * (event.getY() - knob.dragStartY);
            if (knob.startValue - delta < 0F)
                newValue = 0F;
            else
                newValue = knob.startValue - delta;
            if (newValue > 1F)
                newValue = 1F;
            knob.setControlValue(newValue);
            if (knob.listener != null)
                knob.listener.onKnobTouch(knob, event.getAction());
        } else
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            knob.pressTime = -1L;
            if (knob.listener != null)
                knob.listener.onKnobTouch(knob, event.getAction());
            // Lets ancestors intercept touches again once the press ends.
            knob.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Leaving the knob's bounds cancels any pending long press.
        if (event.getX() <= 0.0F || event.getX() >= (float)knob.getWidth() || event.getY() <= 0.0F || event.getY() >= (float)knob.getHeight())
            knob.pressTime = -1L;
        // After a long press the event skips the detector and the ViewPager may intercept again.
        if (knob.longPressed) {
            knob.longPressed = false;
            knob.getViewPager().requestDisallowInterceptTouchEvent(false);
            handled = true;
        } else {
            handled = knob.gestureDetector.onTouchEvent(event);
        }
        return handled;
    }
}
