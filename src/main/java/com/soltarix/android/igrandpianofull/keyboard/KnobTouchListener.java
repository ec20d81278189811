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
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag;
        // Only the low byte is compared, so pointer-index bits don't affect the checks.
        int i = motionevent.getAction() & 0xff;
        // Down records start time, position and value. The drag is measured against these.
        if (i == 0) {
            knob.pressTime = (new Date()).getTime();
            knob.dragStartY = motionevent.getY();
            knob.startValue = knob.value;
            knob.touchDownX = motionevent.getX();
            knob.touchDownY = motionevent.getY();
            knob.dragMode = -1;
            if (knob.listener != null) {
                KnobListener knoblistener = knob.listener;
                Knob knob2 = knob;
                float f1 = knob.startValue;
                int j1 = motionevent.getAction();
                knoblistener.onKnobTouch(knob2, j1);
            }
        } else
        if (i == 2) {
            float f;
            // The first move sets the drag mode. Any vertical movement claims the gesture, so the
            // parent can no longer intercept it.
            if (knob.dragMode == -1) {
                float f2 = motionevent.getX();
                float f3 = motionevent.getY();
                float f4 = knob.touchDownY;
                if (Math.abs(f3 - f4) > 0F) {
                    knob.getParent().requestDisallowInterceptTouchEvent(true);
                    knob.dragMode = 2;
                } else
                if (Math.abs(f2 - knob.touchDownX) > 0F)
                    knob.dragMode = 1;
            }
            // Dragging up raises the value; 500 px spans the whole 0..1 range. For example, 100 px
            // up from 0.3 gives 0.5. The result is clamped to 0..1.
            float f1 = 0.002F * (motionevent.getY() - knob.dragStartY);
            if (knob.startValue - f1 < 0F)
                f = 0F;
            else
                f = knob.startValue - f1;
            if (f > 1F)
                f = 1F;
            knob.setControlValue(f);
            if (knob.listener != null) {
                KnobListener knoblistener2 = knob.listener;
                Knob knob3 = knob;
                float f5 = knob.value;
                int k1 = motionevent.getAction();
                knoblistener2.onKnobTouch(knob3, k1);
            }
        } else
        if (motionevent.getAction() == 1 || motionevent.getAction() == 3) {
            knob.pressTime = -1L;
            if (knob.listener != null) {
                KnobListener knoblistener3 = knob.listener;
                Knob knob4 = knob;
                float f6 = knob.value;
                int l1 = motionevent.getAction();
                knoblistener3.onKnobTouch(knob4, l1);
            }
            // Release lets the parent intercept touches again.
            knob.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Leaving the view bounds cancels the pending long press.
        if (motionevent.getX() <= 0.0F || motionevent.getX() >= (float)knob.getWidth() || motionevent.getY() <= 0.0F || motionevent.getY() >= (float)knob.getHeight())
            knob.pressTime = -1L;
        // After a long press has fired, this event is consumed instead of being given to the
        // gesture detector, and the flag is cleared.
        if (knob.longPressed) {
            knob.longPressed = false;
            knob.getViewPager().requestDisallowInterceptTouchEvent(false);
            flag = true;
        } else {
            flag = knob.gestureDetector.onTouchEvent(motionevent);
        }
        return flag;
    }
}
