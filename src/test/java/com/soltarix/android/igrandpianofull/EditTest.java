/*
 * Drives the edit screen through the toolbar's edit button and real touch events, then checks both
 * sides of each control: the views' values and the messages recorded by sent(). editButton toggles
 * the screen and re-reads the ControlPanel and LoadedInstrumentPanel by reflection, so every test
 * calls open() before touching either field. Calling editButton twice closes and rebuilds the
 * screen, which is how the tests check what survives reopening. drag, hold and secondPage add
 * gestures on top of AppTest's tap and touch, and last reads the newest message with a given id.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltarix.android.igrandpianofull.keyboard.Knob;
import com.soltarix.android.igrandpianofull.keyboard.MidiPopup;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.igrandpianofull.keyboard.ValueTooltip;
import com.soltarix.android.igrandpianofull.keyboard.VariationKey;
import com.soltarix.android.igrandpianofull.panel.ControlPanel;
import com.soltarix.android.igrandpianofull.panel.LoadedInstrumentPanel;
import com.soltarix.android.igrandpianofull.panel2.EffectsPanel;
import com.soltarix.android.igrandpianofull.panel2.MainPanel;
import com.soltarix.android.igrandpianofull.panel2.PluginPanel;

import java.util.List;

import org.junit.Test;

/** The edit screen (param 2000 = 2001): knobs, lid, variations, pager, MIDI learn, lock and expand. */
public class EditTest extends AppTest {

    /**
     * Set only while the edit screen shows; after a close it still holds the views of the screen
     * that was closed.
     */
    private ControlPanel controls;
    private LoadedInstrumentPanel panel;

    /** The toolbar's edit button: it opens the edit screen, and closes it when it shows. */
    private void editButton() throws Exception {
        // The edit button is taken to be the PluginPanel's first child, so a change to that
        // panel's child order breaks every test here.
        tap(((ViewGroup) view(PluginPanel.class)).getChildAt(0));
        idle(300);
        // When this tap closed the screen there is no MainPanel, and both fields keep their old
        // views until the next open.
        MainPanel screen = view(MainPanel.class);
        if (screen != null) {
            // Read by reflection because the tests need the panels' knobs and buttons directly;
            // renaming the "controls" field fails here with no compile error.
            controls = (ControlPanel) field(screen, "controls");
            panel = (LoadedInstrumentPanel) field(view(EffectsPanel.class), "controls");
        }
    }

    private void open() throws Exception {
        start();
        editButton();
        // A null panel means the first tap did not open the screen, so this stops the test before
        // it touches a null field.
        assertNotNull(panel);
    }

    /** A finger from the middle of a view, moved by (dx, dy) in ten steps. */
    private void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, matching the coordinate space of events sent to
        // top().
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // All events share the down time, so the view sees one gesture from down to up.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            // Step i moves i tenths of the offset; with dx = -400 the finger is at x - 40, x - 80
            // and so on up to x - 400.
            top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Half a second lets the views and the engine's answers settle before the caller asserts.
        idle(500);
    }

    private void hold(View view, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The hold length is what matters; 1700 ms is used below as a long press for storing a
        // variation and for MIDI learn.
        touch(top(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, millis);
    }

    private static String last(int id) {
        List<String> messages = sent(id);
        // Returns null rather than throwing when nothing with this id was sent, so an assertEquals
        // against it reports the missing message.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The pager's second page: transpose, tuning, release and the variations. */
    private void secondPage() {
        // A 400 px swipe to the left moves the pager one page on.
        drag(panel.controlPanel, -400, 0);
        // The pager settles as it draws, which the host does only for a screenshot.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms give the scroll about a second to finish before the page is
            // read.
            panel.controlPanel.computeScroll();
            idle(50);
        }
        // Fails here rather than later if the swipe did not change page, since knob8 and the
        // variation keys sit on page 1.
        assertEquals(1, panel.controlPanel.getCurrentItem());
    }

    private static String label(MidiPopup popup) {
        return views(popup, TextView.class).get(0).getText().toString();
    }

    @Test
    public void theEditScreenShowsTheEnginesControls() throws Exception {
        open();

        // The screen's opening requests must be among the messages sent, in any order, along with
        // anything else sent before.
        assertTrue(sent().containsAll(java.util.Arrays.asList("500;0;0.0;0", "502;0;0.0;0", "300;0;0.0;0")));
        // The engine's ranges (501, 0..127) and values (503): volume 100, lid 127, ambience 32.
        assertEquals(99, panel.knob1.getControlValueNotNormalize());
        // Allows a difference of 1 for rounding between the engine's value and the knob's range.
        assertEquals(32, panel.knob7.getControlValueNotNormalize(), 1);
        assertEquals(1f, controls.lidView.getControlValue(), 0f);
        // Counts every Knob in the pager, on both pages.
        assertEquals(10, views(panel.controlPanel, Knob.class).size());
        assertTrue(panel.knob1.getDrawable() != null && panel.knob1.isShown());
    }

    @Test
    public void aKnobTurnIsSentAndComesBackWhenTheScreenReopens() throws Exception {
        open();
        drag(panel.knob2, 0, -100);

        // 100 px up is a fifth of the range: from the middle (64) to 0.7 of 0..127.
        assertEquals("504;1;88.0;0", last(504));
        // The knob has sent 0.7 × 127 ≈ 88.9, carried as 88.0; closing and reopening builds new
        // knobs whose value must come from the engine.
        editButton();
        editButton();
        // The reopened knob shows about 88, within 1 of the value the drag sent.
        assertEquals(88, panel.knob2.getControlValueNotNormalize(), 1);
    }

    @Test
    public void aKnobShowsItsPositionWhileTurned() throws Exception {
        open();
        int[] at = new int[2];
        panel.knob2.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The finger goes down 45 px below the knob's top and moves 100 px up in one step, with no
        // pause that would let the engine answer.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 40, at[1] + 45, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] - 55, 0));

        // Up from the middle (frame 32) to the frame of the new value, before the engine answers.
        assertTrue(panel.knob2.getControlValue() > 0.6f);
        // The frame index follows the control value at 64 frames per full turn; a value above 0.6
        // gives a frame of 38 or more.
        assertEquals((int) (panel.knob2.getControlValue() * 64), field(panel.knob2, "lastIndex"));
        // Lifting the finger ends the gesture the test began, so nothing stays pressed.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, at[0] + 40, at[1] - 55, 0));
    }

    @Test
    public void aSliderPlacesAValueWithinItsRange() {
        ValueSlider slider = new ValueSlider(org.robolectric.RuntimeEnvironment.getApplication());
        slider.setRange(20, 120);
        // With range 20..120, the raw value 70 maps to (70 − 20) / 100 = 0.5, and reading it back
        // gives 70 again.
        slider.setControlValueNotNormalize(70);
        assertEquals(0.5f, slider.getControlValue(), 0f);
        assertEquals(70, slider.getControlValueNotNormalize());
    }

    @Test
    public void transposeAndTuningShowTheirValueWhileTurned() throws Exception {
        open();
        secondPage();
        int[] at = new int[2];
        panel.knob8.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 40, at[1] + 45, 0));
        // A 50 px upward move from 45 px below the knob's top.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] - 5, 0));
        idle(200);

        // 50 px up from the middle is 0.6 of the range (76, which comes back as 0.595): transpose
        // -12..12 shows 2.
        ValueTooltip tooltip = view(ValueTooltip.class);
        // The tooltip is looked up while the finger is still down.
        assertNotNull(tooltip);
        // The tooltip's value: 0.595 × 24 − 12 ≈ 2.3, shown as 2.
        assertEquals("2", views(tooltip, TextView.class).get(0).getText().toString());
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, at[0] + 40, at[1] - 5, 0));
        idle(200);
        // The same tooltip instance hides once the finger lifts.
        assertEquals(View.GONE, tooltip.getVisibility());

        // Other knobs have no tooltip.
        drag(panel.knob10, 0, -50);
        // Turning knob10 leaves the tooltip hidden.
        assertEquals(View.GONE, tooltip.getVisibility());
    }

    @Test
    public void theLidSendsControlFive() throws Exception {
        open();
        int[] at = new int[2];
        controls.lidView.getLocationInWindow(at);
        // x = 852 is taken as three quarters of the lid's width, with y at its vertical middle;
        // 127 / 2 = 63.5 gives the 63 checked below.
        touch(top(), 852, at[1] + controls.lidView.getHeight() / 2f, 50);

        // Three quarters of the width is half open: 63 of 0..127.
        assertEquals("504;5;63;", last(504));
    }

    @Test
    public void variationSlotsStoreRecallAndClear() throws Exception {
        open();
        secondPage();
        VariationKey slot = panel.variationB;
        tap(slot);
        // A tap on an empty slot recalls nothing.
        assertTrue(sent(302).isEmpty());

        // A 1.7 s hold stores the current settings in slot 1 (304).
        hold(slot, 1700);
        assertEquals("304;1;0.0;0", last(304));
        tap(slot);
        // Once stored, a plain tap recalls slot 1 (302).
        assertEquals("302;1;0.0;0", last(302));
        drag(slot, 0, -400);
        // A 400 px upward drag clears slot 1 (305).
        assertEquals("305;1;0.0;0", last(305));
        // Cleared: the slot is empty again, and a tap recalls nothing.
        tap(slot);
        // Still exactly the one recall from before the clear.
        assertEquals(1, sent(302).size());
    }

    @Test
    public void thePagerPageIsKeptAcrossReopening() throws Exception {
        open();
        secondPage();
        // The page indicator must be visible on page 1.
        assertEquals(View.VISIBLE, panel.pageIndicator.getVisibility());

        editButton();
        editButton();
        // The rebuilt pager opens on the page it was left on.
        assertEquals(1, panel.controlPanel.getCurrentItem());
    }

    @Test
    public void midiLearnAssignsAControllerToTheHeldKnobAndRemovesIt() throws Exception {
        open();
        tap(controls.learnButton);
        // Turning learn on sends 703 with −1, and every marker shows "---" until a controller is
        // assigned.
        assertEquals("703;-1;0.0;0", last(703));
        assertEquals(View.VISIBLE, panel.marker3.getVisibility());
        assertEquals("---", label(panel.marker3));

        hold(panel.knob3, 1700);
        // The 1.7 s hold on knob3 picks control 2 for learning.
        assertEquals("700;2;0.0;0", last(700));
        // The MIDI controller 21 moves: the engine assigns it to control 2 (702).
        MainApp.getInstance().getEngine().handleMidi(new byte[] {(byte) 0xB0, 21, 100});
        idle(200);
        // The bytes are a MIDI control change on the first channel for controller 21, value 100;
        // only knob3's marker takes the number.
        assertEquals("21.0", label(panel.marker3));
        assertEquals("---", label(panel.marker4));

        // The slider inside the marker removes the assignment (701 for control 2), and the label
        // goes back to "---".
        tap(views(panel.marker3, ValueSlider.class).get(0));
        assertEquals("701;2;0.0;0", last(701));
        assertEquals("---", label(panel.marker3));

        // Learn goes off from the same button, now under the raised knob panel's toggle...
        tap(controls.learnButton);
        // Learn off sends 700 with −1, hides the markers and resets the button to 0.
        assertEquals("700;-1;0.0;0", last(700));
        assertEquals(View.GONE, panel.marker3.getVisibility());
        assertEquals(0f, controls.learnButton.getControlValue(), 0f);
        // ...and from the lid, which then sends no lid value on its touch down.
        tap(controls.learnButton);
        // Learn is on again, and the 700 count before the lid touch is kept to measure what the
        // touch sends.
        int offs = sent(700).size();
        int[] lid = new int[2];
        controls.lidView.getLocationInWindow(lid);
        long down = SystemClock.uptimeMillis();
        // Only a touch down at x = 320 on the lid, with no move or up.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 320, lid[1] + controls.lidView.getHeight() / 2f, 0));
        idle(100);
        // Two 703s, one for each time learn was turned on.
        assertEquals(2, sent(703).size());
        assertEquals(offs + 1, sent(700).size());
        assertEquals("700;-1;0.0;0", last(700));
        // The lid touch sends no lid value: no 504 for control 5 at all.
        assertTrue(sent(504).stream().noneMatch(m -> m.startsWith("504;5;")));
    }
}
