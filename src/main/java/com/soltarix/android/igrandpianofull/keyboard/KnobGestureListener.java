/*
 * Feeds the knob's GestureDetector: a double tap calls notifyDoubleTap, and the other callbacks do
 * nothing beyond their return values.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class KnobGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Knob knob;

    public KnobGestureListener(Knob knob1)
    {
        super();
        knob = knob1;
    }

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector keep tracking the gesture, which double-tap
		// detection depends on.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
        // The knob passes this to its listener as action 1.
        knob.notifyDoubleTap();
        return true;
    }
    
    @Override
    public final boolean onDoubleTapEvent(MotionEvent event)
    {
        return false;
    }
}
