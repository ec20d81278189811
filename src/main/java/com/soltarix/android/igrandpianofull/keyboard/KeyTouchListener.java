package com.soltarix.android.igrandpianofull.keyboard;

import android.annotation.SuppressLint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Routes keyboard touches. One path turns pointer moves into note-off/note-on pairs. The other
 * path, a touch starting in the upper band, drives the bottom overlay. Both paths then pass the
 * event on to the keyboard's own handler.
 */
final class KeyTouchListener implements View.OnTouchListener {
    private KeyboardView keyboard;
    private int baseValue;
    private int sensitivity;

    KeyTouchListener(KeyboardView keyboard1) {
        keyboard = keyboard1;
        baseValue = 0;
        sensitivity = 100;
    }

    /**
     * Sends noteOff for the pointer's old key and noteOn for its new one, but only when the
     * pointer has crossed to a different key. The parameter i is the view height and is used to
     * scale the velocity.
     */
    private void updateNote(int i, MotionEvent motionevent, int j, int k) {
        PianoKey pianokey = KeyboardView.findKeyAt(keyboard, motionevent, j);
        PianoKey pianokey1 = (PianoKey) keyboard.keysByPointer.get(k);
        float f = (float)i;
        float f1 = motionevent.getY(j);
        // Velocity grows with distance down the view. For example, height 200, y 50 and
        // sensitivity 100 give 25. A y above or below the view is clamped to 0..100.
        int i1 = (int)(f1 / f * (float)sensitivity + 0.0F);
        i1 = Math.min(sensitivity, Math.max(i1, 0));
        (new StringBuilder("vSensitivity = ")).append(i1);
        if (pianokey1 != null && pianokey1 != pianokey && keyboard.keyboardListener != null && pianokey1.getMidiID() >= keyboard.leftSideIndex && pianokey1.getMidiID() <= keyboard.rightSideIndex)
            keyboard.keyboardListener.noteOff(pianokey1.getMidiID());
        if (pianokey1 != pianokey && pianokey != null && keyboard.keyboardListener != null && pianokey.getMidiID() >= keyboard.leftSideIndex && pianokey.getMidiID() <= keyboard.rightSideIndex) {
            // The pointer is mapped to its new key before noteOn, so the next move or release
            // finds the right key.
            keyboard.assignPointer(k, (float) pianokey.getMidiID());
            keyboard.keyboardListener.noteOn(pianokey.getMidiID(), i1);
        }
    }

    @Override
    @SuppressLint("Recycle")
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean handled = true;
        int k = MotionEventCompat.getActionIndex(motionevent);
        // Pointer id of the pointer that caused this action, read from the pointer-index bits of
        // the action.
        int i1 = motionevent.getPointerId(0xff & motionevent.getAction() >> 8);
        int j = MotionEventCompat.getActionMasked(motionevent);
        float f = motionevent.getY();
        // Whether the touch lies in the upper band of the expanded white keys
        boolean flag = f > keyboard.dpToPx(36F) && motionevent.getY() < (keyboard.getWhiteKeyExpandedHeight() - keyboard.dpToPx(36F)) / 3.5F + keyboard.dpToPx(36F);
        keyboard.cursorBar.bringToFront();
        // -1 means this gesture has no stage yet. The first event fixes it, 1 inside the band and
        // 0 elsewhere, until the last pointer lifts.
        if (keyboard.pendingStage == -1) {
            int l3;
            if (flag)
                l3 = 1;
            else
                l3 = 0;
            keyboard.pendingStage = l3;
            keyboard.lastIndex = 0;
        }
        if (keyboard.zoomedIn || !keyboard.touchEnabled || keyboard.pendingStage != 1 || keyboard.collapsed) {
            // For moves, only pointers whose position changed since lastMotionEvent are updated
            // (the first pointer when there is none yet). The count is the smaller of the two
            // events, so index l is valid in both.
            if (!keyboard.touchEnabled && j == 2 || keyboard.zoomedIn && j == 2) {
                int j1;
                if (keyboard.lastMotionEvent != null)
                    j1 = Math.min(keyboard.lastMotionEvent.getPointerCount(), motionevent.getPointerCount());
                else
                    j1 = 1;
                for (int l = 0; l < j1; l++)
                    if (keyboard.lastMotionEvent == null || (keyboard.lastMotionEvent.getX(l) != motionevent.getX(l) || keyboard.lastMotionEvent.getY(l) != motionevent.getY(l))) {
                        int i2 = view.getHeight();
                        int l1 = motionevent.getPointerId(l);
                        updateNote(i2, motionevent, l, l1);
                    }

                // A copy is kept, because the incoming event is reused by the framework after
                // dispatch.
                keyboard.lastMotionEvent = MotionEvent.obtain(motionevent);
            }
            // Codes 5 and 0 are pointer-down and down; 6, 1 and 3 are pointer-up, up and cancel.
            if (j != 5 && j != 0) {
                if (j == 6 || j == 1 || j == 3) {
                    PianoKey pianokey1 = (PianoKey) keyboard.keysByPointer.get(i1);
                    if (pianokey1 != null && keyboard.keyboardListener != null) {
                        keyboard.keyboardListener.noteOff(pianokey1.getMidiID());
                        keyboard.keysByPointer.remove(i1);
                    }
                    // When the last pointer lifts, all gesture state resets, so the next touch
                    // picks its stage again.
                    if (motionevent.getPointerCount() == 1) {
                        keyboard.collapsed = false;
                        keyboard.pendingStage = -1;
                        keyboard.userScrolled = false;
                        keyboard.hideWhenIdle = false;
                        keyboard.releaseAllKeys();
                    }
                }
            } else {
                // Any press sets collapsed, which keeps later events of this gesture on this path.
                keyboard.collapsed = true;
                updateNote(view.getHeight(), motionevent, k, i1);
            }
            if (keyboard.touchEnabled && !keyboard.zoomedIn)
                handled = keyboard.onTouchEvent(motionevent);
            return handled;
        }
        // In the band path, down and move keep the overlay state. Any other action ends the
        // scroll, releases all keys and re-arms the stage decision.
        keyboard.hideWhenIdle = j == 0 || j == 2;
        keyboard.userScrolled = !keyboard.hideWhenIdle;
        keyboard.updateBottomOverlay();
        if (!keyboard.hideWhenIdle) {
            keyboard.pendingStage = -1;
            keyboard.releaseAllKeys();
        }
        if (keyboard.touchEnabled && !keyboard.zoomedIn)
            handled = keyboard.onTouchEvent(motionevent);
        return handled;
    }
}
