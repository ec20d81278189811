/*
 * Gesture callbacks for a Slider. A down records the drag start, scrolls turn horizontal distance
 * into a level for the slider's listener, and a double tap asks for a reset to 0.5. It writes the
 * slider's package-visible drag fields directly.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SliderGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private Slider slider;

    public SliderGestureListener(Slider slider1)
    {
        super();
        slider = slider1;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    { 
        // Only reports 0.5 to the listener; the slider redraws only if setLevelValue is called.
        slider.resetLevel();
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            slider.dragStartLevel = slider.currentLevel;
            slider.dragStartX = event.getX();
            // Stops ancestors intercepting so the drag stays with the slider.
            slider.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A fling hands interception back to the ancestors.
        slider.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (e2.getAction() == MotionEvent.ACTION_MOVE)
        {
            // The level is measured from the down position, not summed from distanceX. Start 0.5
            // plus 200 px on an 800 px track gives 0.75, clamped to 0..1. The listener must be
            // set, as it is used here without a null check.
            slider.currentLevel = slider.dragStartLevel + (e2.getX() - slider.dragStartX) / (float)slider.trackLength;
            slider.currentLevel = Math.min(1.0F, Math.max(slider.currentLevel, 0.0F));
            slider.listener.onValueChanged(slider.currentLevel);
        } else
        if (e2.getAction() == MotionEvent.ACTION_UP)
            slider.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event)
    {
    	return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
    	return false;
    }
}
