package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.panel2.GalleryPanel;
import com.soltarix.android.igrandpianofull.panel2.SplashView;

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
        assertTrue(sent().containsAll(java.util.Arrays.asList("100;0;0;null", "400;0;0.0;0")));
    }
}
