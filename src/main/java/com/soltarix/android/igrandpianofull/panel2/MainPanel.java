/*
 * Top-level play screen that stacks a KeyboardPanel, the ControlPanel container and an
 * EffectsPanel in that order, filling its parent. Attach and detach cascade to both child panels.
 * Parameters 2005, 2006 and 2012 are mirrored onto the lock, expand and learn buttons. 2012 also
 * decides whether the effects panel or the controls container is on top. A touch on the lid
 * control maps horizontal position into the lid's range and sends it as 504 for identifier 5.
 * Engine commands 501 and 503 set that control's range and value.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.panel.ControlPanel;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.Utils;

import java.util.ArrayList;

/**
 * Main Panel layout.
 */

public final class MainPanel extends BasePanel {

    private KeyboardPanel keyboardPanel;
    private EffectsPanel effectsPanel;
    private ControlPanel controls;

    public MainPanel(Context context) {
        super(context);
        engine = AppEngine.getInstance();

        keyboardPanel = new KeyboardPanel(getContext(), false);
        addView(keyboardPanel);

        // Only controls.container is added to this panel; the anchor itself is not added here.
        RelativeLayout anchor = new RelativeLayout(getContext());
        keyboardPanel.keyboard.keyboard.getScaleFactor();
        controls = ControlPanel.create(anchor, this);
        addView(controls.container);

        // Added last, so the effects panel starts on top until 2012 reorders the children.
        effectsPanel = new EffectsPanel(getContext());
        addView(effectsPanel);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public final void onAttach() {
        controller.registerListener(this);
        engine.addListener(this);
        effectsPanel.onAttach();
        keyboardPanel.onAttach();
    }

    @Override
    public final void onParamChanged(int paramId, float value) {
        if (paramId == 2005) {
            controls.lockButton.setControlValue(value);
        } else if (paramId == 2006) {
            controls.expandButton.setControlValue(value);
        } else if (paramId == 2012) {
            controls.learnButton.setControlValue(value);
            if (value == 1) {
                // bringToFront moves the view to the end of the child order. With learn on, the
                // effects panel covers the controls; otherwise the controls container covers it.
                effectsPanel.bringToFront();
            } else {
                controls.container.bringToFront();
            }
        }
    }

    @Override
    public final void onControlClick(View control) {
        if (control.equals(controls.learnButton)) {
            // Each button toggles with (v+1)%2. The button shows the new value only when the
            // parameter comes back through onParamChanged.
            controller.setParam(
                    2012,
                    (controls.learnButton.getControlValue() + 1.0f) % 2.0f
            );
        } else if (control.equals(controls.expandButton)) {
            controller.setParam(
                    2006,
                    (controls.expandButton.getControlValue() + 1.0f) % 2.0f
            );
        } else if (control.equals(controls.lockButton)) {
            controller.setParam(
                    2005,
                    (controls.lockButton.getControlValue() + 1.0f) % 2.0f
            );
        }
    }

    @Override
    public final void onControlTouch(View control, MotionEvent event) {
        if (control.equals(controls.lidView)) {
            float width = ScreenMetrics.getInstance(getContext()).getScreenWidth();
            // For width 1000: x = 500 gives 1, x = 750 gives 0.5 and x = 1000 gives 0. The whole
            // left half clamps to 1, and x beyond the width goes negative.
            float focus = Math.min(1f, 2f - event.getX() / (width / 2));
            float range = controls.lidView.getMaxRange() - controls.lidView.getMinRange();
            // For example, range 0..100 with focus 0.5 gives 50. The result is cut to an int.
            int value = (int) ((focus * range) + controls.lidView.getMinRange());

            // While learn is on, a lid touch only turns learn off and sends no value.
            if (controls.learnButton.getControlValue() == 1.0f) {
                controller.setParam(2012, 0.0f);
            } else {
                engine.sendInts(504, 5, value);
            }
        }
    }

    public final void detach() {
        effectsPanel.detach();
        keyboardPanel.detach();
        engine.removeListener(this);
        controller.unregisterListener(this);
    }

    @Override
    public final void onUpdateParameterText(int engineCmd, String data) {
        if (engineCmd == 501) {
            ArrayList<EngineMessage> result = Utils.parseControls(data);
            for (int i = 0; i < result.size(); i++) {
                // Only identifier 5 is used. If it appears more than once, the last entry's range
                // wins.
                if (result.get(i).paramId == 5) {
                    controls.lidView.setRange(result.get(i).minValue, result.get(i).maxValue);
                }
            }
        }
    }

    @Override
    public final void onUpdateParameters(int engineCmd, float param1, float param2) {
        if (engineCmd == 503) {
            if (param1 == 5) {
                // The raw, non-normalized value from the engine is applied to the lid control.
                controls.lidView.setControlValueNotNormalize(param2);
            }
        }
    }
}
