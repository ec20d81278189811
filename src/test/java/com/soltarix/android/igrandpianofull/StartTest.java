/*
 * Checks that start() ends on the main screen with the splash gone, that a TickTimer started again
 * after a stop ticks about once per interval, and that ScreenMetrics scales a designed size by the
 * screen's short side.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.panel2.GalleryPanel;
import com.soltarix.android.igrandpianofull.panel2.SplashView;
import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.TickTimer;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheMainScreenAfterTheSplash() {
        start();

        // onAppReady: the splash has run out (2018 = 1) and the plugin container replaced it.
        assertEquals(1f, CoreController.getInstance().getFloatParam(2018), 0f);
        assertNull(view(SplashView.class));
        assertTrue(view(PluginContainer.class).isShown());
        assertTrue(view(GalleryPanel.class).isShown());
        // Both messages must be among those sent during startup, in any order.
        assertTrue(sent().containsAll(java.util.Arrays.asList("100;0;0;null", "400;0;0.0;0")));
    }

    @Test
    public void aTimerStartedAgainTicksOnceAnIntervalAndTellsWhetherItIsStopped() {
        final int[] ticks = new int[1];
        TickListener counter = () -> ticks[0]++;
        TickTimer timer = TickTimer.create(counter, 100L);
        assertTrue(timer.isStopped());
        timer.start();
        assertFalse(timer.isStopped());
        // Stopping at 50 ms, before the first tick, and starting again restarts the count, so 1000
        // ms at 100 ms per tick gives about 10 ticks.
        idle(50);
        timer.stop();
        timer.start();
        idle(1000);
        assertEquals(10, ticks[0], 1);
        timer.stop();
        assertTrue(timer.isStopped());
    }

    @Test
    public void aDesignedSizeScalesByTheScreensShortSide() {
        start();
        // Landscape 1136x640: the design's short side (640) spans the short side below the status bar.
        int bar = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // 640 designed pixels map to 640 minus the status bar height, within one pixel to allow
        // for rounding.
        assertEquals(640 - bar, ScreenMetrics.getInstance(activity).scaleSize(640), 1);
    }
}
