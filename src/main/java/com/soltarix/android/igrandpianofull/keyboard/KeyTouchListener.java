/*
 * Turns touches on the keyboard view into note events, and decides for each gesture whether
 * touches play keys or act as band touches. The first event of a gesture fixes pendingStage from
 * whether it lands in the upper band. After that, events go either to the note branch or to the
 * band branch. The note branch maps pointers to keys through updateNote and keysByPointer. The
 * band branch only sets the hideWhenIdle and userScrolled flags. When touch is enabled and the
 * keyboard is not zoomed in, both branches forward the event to keyboard.onTouchEvent. Lifting the
 * last pointer resets the shared gesture state.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.annotation.SuppressLint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

final class KeyTouchListener implements View.OnTouchListener {
    private KeyboardView keyboard;
    private int baseValue;
    /**
     * Upper bound of the velocity passed to noteOn.
     */
    private int sensitivity;

    KeyTouchListener(KeyboardView keyboard1) {
        keyboard = keyboard1;
        baseValue = 0;
        sensitivity = 100;
    }

    /**
     * Sends noteOff for the pointer's old key and noteOn for its new one, but only when the
     * pointer has crossed to a different key. The view height is used to scale the velocity.
     */
    private void updateNote(int viewHeight, MotionEvent event, int pointerIndex, int pointerId) {
        PianoKey newKey = KeyboardView.findKeyAt(keyboard, event, pointerIndex);
        PianoKey oldKey = (PianoKey) keyboard.keysByPointer.get(pointerId);
        // Velocity grows as the touch moves down the view: y / height * sensitivity, clamped to
        // 0..sensitivity. With a height of 300 and y 150 it is 50; a pointer dragged below the
        // view to y 450 gives 150, clamped to 100.
        int velocity = (int)(event.getY(pointerIndex) / (float)viewHeight * (float)sensitivity);
        velocity = Math.min(sensitivity, Math.max(velocity, 0));
        // The old key is released even when the pointer has left every key (newKey is null). This
        // only happens if a listener is set and the key's MIDI id lies in the inclusive range
        // leftSideIndex..rightSideIndex.
        if (oldKey != null && oldKey != newKey && keyboard.keyboardListener != null && oldKey.getMidiID() >= keyboard.leftSideIndex && oldKey.getMidiID() <= keyboard.rightSideIndex)
            keyboard.keyboardListener.noteOff(oldKey.getMidiID());
        // The new key is assigned to the pointer and sounded only under the same range and
        // listener checks; when they fail, assignPointer is not called.
        if (oldKey != newKey && newKey != null && keyboard.keyboardListener != null && newKey.getMidiID() >= keyboard.leftSideIndex && newKey.getMidiID() <= keyboard.rightSideIndex) {
            keyboard.assignPointer(pointerId, (float) newKey.getMidiID());
            keyboard.keyboardListener.noteOn(newKey.getMidiID(), velocity);
        }
    }

    @Override
    @SuppressLint("Recycle")
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        int actionIndex = MotionEventCompat.getActionIndex(event);
        // The action's pointer index sits in the bits above the low byte: shifting right by 8 and
        // masking one byte gives the same index as actionIndex, and its id follows that pointer
        // across events.
        int pointerId = event.getPointerId(0xff & event.getAction() >> 8);
        int action = MotionEventCompat.getActionMasked(event);
        // Whether the touch lies in the upper band of the expanded white keys
        boolean inBand = event.getY() > keyboard.dpToPx(36F) && event.getY() < (keyboard.getWhiteKeyExpandedHeight() - keyboard.dpToPx(36F)) / 3.5F + keyboard.dpToPx(36F);
        keyboard.cursorBar.bringToFront();
        // pendingStage -1 means no gesture is open. The first event sets it to 1 in the band, else
        // 0, until the last pointer lifts or the band branch resets it. If 36 dp is 72 px and the
        // expanded white keys are 800 px tall, the band runs from 72 to (800 - 72) / 3.5 + 72 =
        // 280 px.
        if (keyboard.pendingStage == -1) {
            keyboard.pendingStage = inBand ? 1 : 0;
            keyboard.lastIndex = 0;
        }
        // Notes play unless all of these hold: touch is enabled, the keyboard is not zoomed, the
        // gesture started in the band and no key was pressed yet. Once a down sets collapsed, the
        // rest of that gesture stays in this branch.
        if (keyboard.zoomedIn || !keyboard.touchEnabled || keyboard.pendingStage != 1 || keyboard.collapsed) {
            // For moves, only pointers whose position changed since lastMotionEvent are updated
            // (the first pointer when there is none yet). The count is the smaller of the two
            // events, so each index is valid in both.
            if (!keyboard.touchEnabled && action == MotionEvent.ACTION_MOVE || keyboard.zoomedIn && action == MotionEvent.ACTION_MOVE) {
                int count;
                if (keyboard.lastMotionEvent != null)
                    count = Math.min(keyboard.lastMotionEvent.getPointerCount(), event.getPointerCount());
                else
                    count = 1;
                for (int index = 0; index < count; index++)
                    if (keyboard.lastMotionEvent == null || (keyboard.lastMotionEvent.getX(index) != event.getX(index) || keyboard.lastMotionEvent.getY(index) != event.getY(index))) {
                        updateNote(view.getHeight(), event, index, event.getPointerId(index));
                    }

                // obtain copies the event because the framework reuses the MotionEvent it passes
                // in; the copy is the baseline for the next move.
                keyboard.lastMotionEvent = MotionEvent.obtain(event);
            }
            // Down and pointer-down press a key; up, pointer-up and cancel release the lifting
            // pointer's key. Moves update notes only in the zoomed or touch-disabled case above.
            if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    PianoKey key = (PianoKey) keyboard.keysByPointer.get(pointerId);
                    // Without a listener the key is neither turned off nor removed from
                    // keysByPointer here.
                    if (key != null && keyboard.keyboardListener != null) {
                        keyboard.keyboardListener.noteOff(key.getMidiID());
                        keyboard.keysByPointer.remove(pointerId);
                    }
                    // On an up event the pointer count still includes the lifting pointer, so 1
                    // means the last finger is leaving: the gesture flags reset and every held key
                    // is released.
                    if (event.getPointerCount() == 1) {
                        keyboard.collapsed = false;
                        keyboard.pendingStage = -1;
                        keyboard.userScrolled = false;
                        keyboard.hideWhenIdle = false;
                        keyboard.releaseAllKeys();
                    }
                }
            } else {
                keyboard.collapsed = true;
                // The pointer is read at actionIndex, the one that just went down, not at index 0.
                updateNote(view.getHeight(), event, actionIndex, pointerId);
            }
            // handled stays true when the event is not forwarded.
            if (keyboard.touchEnabled && !keyboard.zoomedIn)
                handled = keyboard.onTouchEvent(event);
            return handled;
        }
        // In the band, a down or move sets hideWhenIdle and any other action sets userScrolled
        // instead; updateBottomOverlay is called once both are set.
        keyboard.hideWhenIdle = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        keyboard.userScrolled = !keyboard.hideWhenIdle;
        keyboard.updateBottomOverlay();
        // Any action other than down or move ends the band gesture: the next event chooses
        // pendingStage again and held keys are released.
        if (!keyboard.hideWhenIdle) {
            keyboard.pendingStage = -1;
            keyboard.releaseAllKeys();
        }
        if (keyboard.touchEnabled && !keyboard.zoomedIn)
            handled = keyboard.onTouchEvent(event);
        return handled;
    }
}
