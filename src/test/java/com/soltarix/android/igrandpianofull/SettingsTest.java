/*
 * Tests the settings screen by starting SettingsActivity from the intent that the app's event
 * handler builds for the settings event. It drives the fader and toggles with synthetic touches
 * and checks what reaches the engine, what the panel shows and what the app's settings store. Each
 * screen opened by settings() is added to screens and must be closed through close(), which takes
 * it out again. The toggle test pauses the main activity before opening settings and resumes it
 * afterwards, so the order of these lifecycle calls matters.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.soltarix.android.igrandpianofull.keyboard.KeyboardView;
import com.soltarix.android.igrandpianofull.keyboard.Slider;
import com.soltarix.android.igrandpianofull.loader.AppEventHandler;
import com.soltarix.android.igrandpianofull.panel.SettingsPanel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/** The settings screen, opened as the in-app menu's settings event opens it. */
public class SettingsTest extends AppTest {

    /** The settings screen started with the intent that the menu's settings event gets. */
    private ActivityController<SettingsActivity> settings() {
        // The intent comes from the handler itself, so the screen gets the same extras that the
        // settings event gives it.
        Intent intent = new AppEventHandler().createIntent(activity, "appevent://settings");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Added to screens here; close() removes it again, so the list holds only screens that are
        // still open.
        screens.add(screen.get());
        // Gives the screen's posted startup work 300 ms before the test reads the panel.
        idle(300);
        return screen;
    }

    private void close(ActivityController<SettingsActivity> screen) {
        // Runs the activity all the way down to destroy, and the persistence test relies on the
        // toggles surviving that.
        screen.pause().stop().destroy();
        screens.remove(screen.get());
    }

    private static SettingsPanel panel(ActivityController<SettingsActivity> screen) throws Exception {
        // Reads the private settingsView field by reflection; the cast fails if the field holds
        // any other type.
        return (SettingsPanel) field(screen.get(), "settingsView");
    }

    /** A finger down at (x1, y), moved in steps to x2, then up. */
    private void drag(float x1, float x2, float y) {
        // Every event shares this one down time, which is what makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            // Ten equal steps: with x1 = 100 and x2 = 200, step i moves the finger to 100 + 10 *
            // i, ending exactly at x2 before the up.
            top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0));
        }
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y, 0));
        idle(300);
    }

    private static int value(String message) {
        // Takes the second ';'-separated field, so "220;75;0.0;0" gives 75; it throws if that
        // field is missing or not an integer.
        return Integer.parseInt(message.split(";")[1]);
    }

    @Test
    public void draggingTheFaderSendsTheVelocityAndTheEnginesAnswerIsShownAndStored() throws Exception {
        start();
        SettingsPanel settings = panel(settings());
        Slider fader = settings.velocitySlider;
        assertEquals(0.5f, fader.getLevelValue(), 0f);
        int[] at = new int[2];
        fader.getLocationInWindow(at);
        // The fader's centre in window coordinates, which matches the starting level of 0.5.
        float middle = at[0] + fader.getWidth() / 2f;
        // Counts the 220 messages already sent, so that only the ones from this drag are checked.
        int before = sent(220).size();

        // A quarter of the width to the right moves the level from 0.5 to 0.75, which is velocity
        // 75, with one unit of tolerance for rounding.
        drag(middle, middle + fader.getWidth() / 4f, at[1] + fader.getHeight() / 2f);

        List<String> sent = sent(220).subList(before, sent(220).size());
        int velocity = value(sent.get(sent.size() - 1));
        assertEquals(75, velocity, 1);
        // The level is exactly the velocity over 100, so 75 gives 0.75.
        assertEquals(velocity / 100f, fader.getLevelValue(), 0f);
        assertEquals("" + velocity, settings.velocityValue.getText().toString());
        assertEquals(velocity, MainApp.getInstance().getSettings().getVelocityCurve());

        // Past the end the fader stops at 100; a double tap sets the middle again.
        drag(middle, at[0] + fader.getWidth() * 2f, at[1] + fader.getHeight() / 2f);
        assertEquals("220;100;0.0;0", sent(220).get(sent(220).size() - 1));
        assertEquals(1f, fader.getLevelValue(), 0f);
        // Two taps in a row at the middle make the double tap that resets the fader to 50.
        touch(top(), middle, at[1] + 10, 10);
        touch(top(), middle, at[1] + 10, 10);
        assertEquals("220;50;0.0;0", sent(220).get(sent(220).size() - 1));
        assertEquals("50", settings.velocityValue.getText().toString());
    }

    @Test
    public void bothTogglesPersistAcrossARestartAndTheScreensFollowThem() throws Exception {
        start();
        // The main screen goes to the background while the settings screen shows, as on Android.
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(activity);
        ActivityController<SettingsActivity> screen = settings();
        SettingsPanel settings = panel(screen);
        assertEquals("Ver 1.0 (15H27 1247)", settings.footerLabel.getText().toString());
        assertFalse(settings.keyLabelsToggle.isSelected() || settings.autoSleepToggle.isSelected());

        tap(settings.keyLabelsToggle);
        tap(settings.autoSleepToggle);
        close(screen);
        screen = settings();
        settings = panel(screen);
        assertTrue(settings.keyLabelsToggle.isSelected() && settings.autoSleepToggle.isSelected());
        close(screen);

        // Back on the main screen, the recorder's keyboard is built after the change: every octave
        // label shows; a new main screen lets the screen sleep.
        android.callActivityOnResume(activity);
        touch(activity, 572, 27, 50);
        int labels = 0;
        // Counts views whose class is exactly ImageView (no subclasses) and that carry an Integer
        // tag; with key labels on, 52 are expected.
        for (ImageView view : views(view(KeyboardView.class), ImageView.class)) {
            labels += view.getClass() == ImageView.class && view.getTag() instanceof Integer ? 1 : 0;
        }
        assertEquals(52, labels);
        android.callActivityOnPause(activity);
        // A newly created MainActivity reads the stored auto-sleep choice, so its container does
        // not keep the screen on.
        assertFalse(Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.container).getKeepScreenOn());

        // Both turn off again.
        screen = settings();
        tap(panel(screen).keyLabelsToggle);
        tap(panel(screen).autoSleepToggle);
        close(screen);
        settings = panel(settings());
        assertFalse(settings.keyLabelsToggle.isSelected() || settings.autoSleepToggle.isSelected());
        // With key labels off again, the stored labels value is 0.
        assertEquals(0, MainApp.getInstance().getSettings().getLabels());
    }
}
