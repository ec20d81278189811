/*
 * Touch handling of a VariationKey in two modes chosen by key.full. An empty key starts a press
 * timer for checkLongPress on ACTION_DOWN and resets on ACTION_UP or ACTION_CANCEL. A full key
 * watches for an upward drag longer than 150 units converted by ScreenMetrics and reports it as
 * onSwipeUp. Both modes stop the ViewPager from taking the gesture while the finger is down.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.soltarix.android.utils.ScreenMetrics;

import java.util.Date;

final class VariationTouchListener implements View.OnTouchListener {
    VariationTouchListener(VariationKey key) {
        this.key = key;
    }

    private VariationKey key;

    private float startY;

    public final boolean onTouch(View control, MotionEvent mEvent) {
        if (!key.full) {
            if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
                key.pressStartTime = new Date().getTime();
                key.setFace(2);
                // Blocking interception keeps the ViewPager from paging away while the key is
                // held.
                key.getViewPager().requestDisallowInterceptTouchEvent(true);
            }
            else if (
                    mEvent.getAction() == MotionEvent.ACTION_UP ||
                    mEvent.getAction() == MotionEvent.ACTION_CANCEL)
            {
                key.pressStartTime = -1;
                key.setFace(0);
                key.getViewPager().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            boolean swipeUp, distGranted;

            if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
                startY = mEvent.getY();
                key.getViewPager().requestDisallowInterceptTouchEvent(true);
            } else
            if (mEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // View y grows downward, so a smaller current y means an upward move: from 400 to
                // 200 is up by 200, compared with toPixels(150).
                swipeUp = startY > mEvent.getY();
                distGranted = Math.abs(startY - mEvent.getY()) > ScreenMetrics.getInstance(key.getContext()).toPixels(150.0f);
                if (swipeUp && distGranted) {
                    if (key.variationListener != null) {
                        key.variationListener.onSwipeUp(key.variationIndex);
                        // The move is consumed only when a listener exists, and every later
                        // ACTION_MOVE still past the threshold fires onSwipeUp again.
                        return true;
                    }
                }
            }
            else if (mEvent.getAction() == MotionEvent.ACTION_UP)
            {
                key.getViewPager().requestDisallowInterceptTouchEvent(false);
            }
        }

        // longPressed is set by checkLongPress; the next event after a long press is consumed and
        // paging is allowed again.
        if (key.longPressed) {
            key.longPressed = false;
            key.getViewPager().requestDisallowInterceptTouchEvent(false);
            return true;
        }

        // Returning false lets the view process the event, so a full key can still raise its click
        // and onTap.
        return false;
    }
}
