package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTest {

    @Test
    public void mainLayoutInflatesWithItsContainer() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null);
        assertTrue(root.findViewById(R.id.container) instanceof RelativeLayout);
    }
}
