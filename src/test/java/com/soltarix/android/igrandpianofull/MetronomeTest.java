/*
 * Drives the metronome screen through the UI and checks it through the panel's private state.
 * open() starts the app, taps the metronome toggle, waits, then keeps the TransportPanel and, by
 * reflection, its MetronomePanel for the test to use. press() sends single raw touch events, so a
 * button can stay held across idle periods until a matching ACTION_UP arrives. Every test calls
 * open() first, because screen and controls stay null until it runs.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.igrandpianofull.panel.MetronomePanel;
import com.soltarix.android.igrandpianofull.panel2.GalleryPanel;
import com.soltarix.android.igrandpianofull.panel2.PluginPanel;
import com.soltarix.android.igrandpianofull.panel2.TransportPanel;


import org.junit.Test;

/** The metronome screen (param 2000 = 2002): reached from the toolbar, its lock and its steppers. */
public class MetronomeTest extends AppTest {

    /**
     * Set by open() and never cleared, so tempo() still reads this panel after the screen has
     * closed, as leavingTheScreenStopsItsTicking relies on.
     */
    private TransportPanel screen;
    private MetronomePanel controls;

    /**
     * Reads the private field directly instead of any shown label, so the value is the stepped
     * tempo itself.
     */
    private int tempo() throws Exception {
        return (Integer) field(screen, "tempo");
    }

    private ValueSlider metronomeButton() {
        // The metronome toggle is taken as the PluginPanel's child at index 1; a change in that
        // panel's child order breaks every test here.
        return (ValueSlider) ((ViewGroup) view(PluginPanel.class)).getChildAt(1);
    }

    private void open() throws Exception {
        start();
        tap(metronomeButton());
        // Lets 300 ms pass so the screen change has happened before the panel is looked up.
        idle(300);
        screen = view(TransportPanel.class);
        assertNotNull(screen);
        controls = (MetronomePanel) field(screen, "controls");
    }

    private void press(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Exactly one event is dispatched, at the view's centre in window coordinates, through the
        // top screen; a DOWN therefore stays held until the test sends the UP itself.
        top().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    @Test
    public void theToolbarOpensTheScreenAndItsLockToggles2005() throws Exception {
        open();
        // Opening the screen must have set parameter 2000 to 2002 on the shared CoreController.
        assertEquals(2002f, CoreController.getInstance().getFloatParam(2000), 0f);
        assertTrue(metronomeButton().isSelected());

        // Each tap flips the lock's selected state, so two taps bring it back to unselected.
        tap(controls.lockButton);
        assertTrue(controls.lockButton.isSelected());
        tap(controls.lockButton);
        assertFalse(controls.lockButton.isSelected());

        // The lit button closes the screen again.
        tap(metronomeButton());
        idle(300);
        assertNull(view(TransportPanel.class));
        assertNotNull(view(GalleryPanel.class));
        assertFalse(metronomeButton().isSelected());
    }

    @Test
    public void aHeldTempoButtonStepsOncePerTickUntilReleaseWithin50To250() throws Exception {
        open();
        press(controls.plusButton, MotionEvent.ACTION_DOWN);
        // After half a second of holding, the tempo has moved but not yet reached 250, so it must
        // lie in 50 to 249.
        idle(500);
        int held = tempo();
        assertTrue(held >= 50 && held < 250);
        // The held button reports control value 1 while down and 0 once released, as checked after
        // the UP below.
        assertEquals(1f, controls.plusButton.getControlValue(), 0f);
        idle(500);
        assertTrue(tempo() > held);

        // Ten more seconds of holding drives the tempo to 250, and it must stop there instead of
        // going past it.
        idle(10000);
        assertEquals(250, tempo());
        press(controls.plusButton, MotionEvent.ACTION_UP);
        assertEquals(0f, controls.plusButton.getControlValue(), 0f);

        // Holding minus for 500 ms moves the tempo down from 250; once released, a further 500 ms
        // must leave it unchanged.
        press(controls.minusButton, MotionEvent.ACTION_DOWN);
        idle(500);
        press(controls.minusButton, MotionEvent.ACTION_UP);
        int released = tempo();
        assertTrue(released < 250);
        idle(500);
        assertEquals(released, tempo());
    }

    @Test
    public void leavingTheScreenStopsItsTicking() throws Exception {
        open();
        press(controls.plusButton, MotionEvent.ACTION_DOWN);
        // The plus button gets no ACTION_UP here, so only closing the screen can stop the
        // stepping.
        idle(300);

        tap(metronomeButton());
        idle(300);
        assertNull(view(TransportPanel.class));
        // The tempo at the moment of leaving must still be the same a second later.
        int left = tempo();
        idle(1000);
        assertEquals(left, tempo());
    }
}
