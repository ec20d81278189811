/*
 * Plays the on-screen keyboard with hand-built touch events and checks the note messages, key
 * states, scroll and width that result. fingers() sends one multi-touch event with pointer ids 0,
 * 1, … and keeps one down time per gesture, while keyAt() and velocity() work out the key and
 * velocity a point should give. Expected messages are built from those helpers, so the tests check
 * the mapping from points to notes without fixed MIDI numbers. openMetronome() switches screens,
 * which builds a new KeyboardView and shows what carries over.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.keyboard.KeyboardView;
import com.soltarix.android.igrandpianofull.keyboard.PianoKey;

import java.util.Arrays;

import org.junit.Test;

/** The on-screen keyboard: notes per finger, the engine's range, scrolling, lock, width and labels. */
public class KeyboardTest extends AppTest {

    // Two points low on the keys, below the black keys and the scroll band at their top.
    private static final float X1 = 100, Y1 = 544, X2 = 300, Y2 = 594;

    /**
     * Set only on ACTION_DOWN and reused by every later event, so all events up to the next down
     * belong to one gesture.
     */
    private long downTime;

    /** A touch event of the given fingers (x, y pairs, pointer ids 0, 1, ...) sent to the screen. */
    private void fingers(int action, float... xy) {
        // Odd trailing values are dropped: five floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Sends the full pointer list with every event, as a multi-touch stream needs; precision
        // is 1 and meta state, buttons, device, edge flags, source and flags are all 0.
        top().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        // Each event waits 100 ms so that the engine's answers, such as the key-down notice,
        // arrive before the next step.
        idle(100);
    }

    /** The white key shown under a point of the screen. */
    private static PianoKey keyAt(KeyboardView keyboard, float x, float y) {
        for (PianoKey key : views(keyboard, PianoKey.class)) {
            int[] at = new int[2];
            key.getLocationOnScreen(at);
            // Only keys taller than 200 px count, leaving out shorter keys; x and y are screen
            // coordinates, with the right and bottom edges excluded.
            if (key.getHeight() > 200 && x >= at[0] && x < at[0] + key.getWidth() && y >= at[1] && y < at[1] + key.getHeight()) {
                return key;
            }
        }
        throw new AssertionError("no key at " + x + "," + y);
    }

    /** The velocity the keyboard gives a touch: its height down the keyboard, 0..100. */
    private static int velocity(KeyboardView keyboard, float y) {
        int[] at = new int[2];
        keyboard.getLocationOnScreen(at);
        // Rounds toward zero: a touch 60% of the way down the keyboard gives 60.
        return (int) ((y - at[1]) / keyboard.getHeight() * 100);
    }

    private int shownLabels(KeyboardView keyboard) {
        int shown = 0;
        for (ImageView view : views(keyboard, ImageView.class)) {
            // Counts views whose class is exactly ImageView and whose tag is an Integer;
            // subclasses such as the keys do not count.
            shown += view.getClass() == ImageView.class && view.getTag() instanceof Integer ? 1 : 0;
        }
        return shown;
    }

    private void openMetronome() {
        // The point (123, 27) is the one this test class uses to open the metronome screen.
        touch(top(), 123, 27, 50);
        idle(300);
    }

    @Test
    public void twoFingersSoundTwoKeysEachWithItsOwnVelocityAndReleaseEach() {
        start();
        KeyboardView keyboard = view(KeyboardView.class);
        PianoKey first = keyAt(keyboard, X1, Y1);
        PianoKey second = keyAt(keyboard, X2, Y2);

        fingers(MotionEvent.ACTION_DOWN, X1, Y1);
        // The pointer-down action is shifted to pointer index 1, the second finger.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), X1, Y1, X2, Y2);

        // Each finger sends its own note-on, in finger order, with the velocity of its own y; Y1
        // is higher on the screen than Y2, so it is softer.
        assertEquals(Arrays.asList("200;" + first.getMidiID() + ";" + velocity(keyboard, Y1) + ";",
                "200;" + second.getMidiID() + ";" + velocity(keyboard, Y2) + ";"), sent(200));
        assertTrue(velocity(keyboard, Y1) < velocity(keyboard, Y2));
        // The engine's 203 shows both keys down.
        assertTrue(first.isPressed() && second.isPressed());

        // Lifting pointer index 1 ends only the second note.
        fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), X1, Y1, X2, Y2);
        assertEquals(Arrays.asList("201;" + second.getMidiID() + ";0.0;0"), sent(201));
        assertTrue(first.isPressed() && !second.isPressed());
        fingers(MotionEvent.ACTION_UP, X1, Y1);
        // The last finger's up ends the first note, after the second.
        assertEquals(Arrays.asList("201;" + second.getMidiID() + ";0.0;0", "201;" + first.getMidiID() + ";0.0;0"), sent(201));
        assertFalse(first.isPressed());
    }

    @Test
    public void keysOutsideTheEnginesRangeStaySilent() {
        start();
        KeyboardView keyboard = view(KeyboardView.class);
        int low = keyAt(keyboard, X1, Y1).getMidiID();
        int high = keyAt(keyboard, X2, Y2).getMidiID();
        // The engine narrows the playable range to start above the lower key.
        AppEngine.getInstance().receivedResponse("601;0;" + (low + 1) + ";");

        // Each touch lasts 100 ms; only the upper key sends a note on and a note off.
        touch(top(), X1, Y1, 100);
        touch(top(), X2, Y2, 100);

        assertEquals(Arrays.asList("200;" + high + ";" + velocity(keyboard, Y2) + ";"), sent(200));
        assertEquals(Arrays.asList("201;" + high + ";0.0;0"), sent(201));
    }

    @Test
    public void aDragOnTheTopBandScrollsWithoutNotesAndTheNextScreenKeepsThePlace() {
        start();
        KeyboardView keyboard = view(KeyboardView.class);
        int before = keyboard.getScrollX();

        // y = 384 is in the scroll band at the top of the keys; the finger moves from 500 to 200
        // in 50 px steps.
        fingers(MotionEvent.ACTION_DOWN, 500, 384);
        for (int x = 450; x >= 200; x -= 50) {
            fingers(MotionEvent.ACTION_MOVE, x, 384);
        }
        fingers(MotionEvent.ACTION_UP, 200, 384);
        idle(1000);

        // The 300 px drag scrolls by more than 200 px, and param 2011 holds the new scroll.
        assertTrue(keyboard.getScrollX() > before + 200);
        assertEquals(keyboard.getScrollX(), CoreController.getInstance().getFloatParam(2011), 0f);
        assertTrue(sent(200).isEmpty());

        openMetronome();
        KeyboardView next = view(KeyboardView.class);
        // The metronome screen has a new keyboard, yet it opens at the same scroll.
        assertNotSame(keyboard, next);
        assertEquals(keyboard.getScrollX(), next.getScrollX());
    }

    @Test
    public void whileLockedADragSlidesFromKeyToKeyInsteadOfScrolling() {
        start();
        openMetronome();
        // This touch at (1091, 277) locks the keyboard, as the unchanged scroll below requires.
        touch(top(), 1091, 277, 50);
        KeyboardView keyboard = view(KeyboardView.class);
        int scroll = keyboard.getScrollX();
        float stored = CoreController.getInstance().getFloatParam(2011);
        int from = keyAt(keyboard, X1, Y1).getMidiID();
        int to = keyAt(keyboard, X2, Y1).getMidiID();

        fingers(MotionEvent.ACTION_DOWN, X1, Y1);
        fingers(MotionEvent.ACTION_MOVE, X2, Y1);
        fingers(MotionEvent.ACTION_UP, X2, Y1);
        idle(500);

        // Neither the scroll nor param 2011 moves while locked.
        assertEquals(scroll, keyboard.getScrollX());
        assertEquals(stored, CoreController.getInstance().getFloatParam(2011), 0f);
        int v = velocity(keyboard, Y1);
        // Both notes have the same velocity because the finger stays at Y1; messages sent before
        // the first note on are ignored.
        assertEquals(Arrays.asList("200;" + from + ";" + v + ";", "201;" + from + ";0.0;0", "200;" + to + ";" + v + ";", "201;" + to + ";0.0;0"),
                sent().subList(sent().indexOf("200;" + from + ";" + v + ";"), sent().size()));
    }

    @Test
    public void expandSwitchesTheKeysBetweenNarrowAndWide() {
        start();
        KeyboardView keyboard = view(KeyboardView.class);
        PianoKey key = keyAt(keyboard, X1, Y1);
        // Expand switches the white key width from 92 to 116 px, and a second touch at (45, 323)
        // switches it back.
        assertEquals(92, key.getWidth());

        touch(top(), 45, 323, 50);
        assertEquals(116, key.getWidth());

        touch(top(), 45, 323, 50);
        assertEquals(92, key.getWidth());
    }

    @Test
    public void zoomingOutReturnsToWhereTheKeyboardWas() {
        start();
        KeyboardView keyboard = view(KeyboardView.class);
        keyboard.setScrollX(600);
        keyboard.setZoomedIn(true);
        idle(300);
        // Zooming in moves the scroll to 0, and zooming out restores the 600 it had before.
        assertEquals(0, keyboard.getScrollX());

        keyboard.setZoomedIn(false);
        idle(300);
        assertEquals(600, keyboard.getScrollX());
    }

    @Test
    public void theKeyLabelsPreferenceShowsEveryOctaveLabel() {
        start();
        // Without it, only the eight C keys keep their label.
        assertEquals(8, shownLabels(view(KeyboardView.class)));

        // The setting counts only for a newly built keyboard, so the test switches screens before
        // counting again.
        MainApp.getInstance().getSettings().setLabels(1);
        openMetronome();
        assertEquals(52, shownLabels(view(KeyboardView.class)));
    }
}
