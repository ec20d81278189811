/*
 * Toolbar of mode buttons tied to parameter 2000. A press shows face 1. On release, a selected
 * button other than tooltips sets mode 2003; otherwise edit, metronome or rec sets 2001, 2002 or
 * 2004, and menu refreshes the native menu. updateControls lights only the button that matches the
 * current mode. It registers only with the controller, through attachListeners rather than
 * onAttach.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.ParamListener;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.igrandpianofull.panel.ToolbarPanel;

public final class PluginPanel extends BasePanel implements ParamListener {

    private ToolbarPanel controls;

    public PluginPanel(Context context) {
        super(context);
        controls = ToolbarPanel.create(this, 0, 0, this);
    }

    private void updateControls(float mode) {
        // For example, mode 2002 lights only metronome, and 2003 lights none of them. Menu is
        // always shown off.
        controls.editButton.setControlValue(mode == 2001.0f);
        controls.metronomeButton.setControlValue(mode == 2002.0f);
        controls.recButton.setControlValue(mode == 2004.0f);
        controls.menuButton.setControlValue(false);
    }

    public final void attachListeners() {
        // Re-reads the controller singleton before registering.
        controller = CoreController.getInstance();
        controller.registerListener(this);
    }

    @Override
    public final void onParamChanged(int paramId, float value) {
        if (paramId == 2000) {
            updateControls(value);
        }
    }

    @Override
    public final void onControlTouch(View control, MotionEvent event) {
        // Every control that reports a touch here must be a ValueSlider; any other view type
        // throws ClassCastException.
        ValueSlider vs = (ValueSlider) control;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            vs.setFace(1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Checked first, so releasing any selected button except tooltips sets mode 2003. A
            // tooltips release matches none of the later branches and sets nothing.
            if (vs.isSelected() && !control.equals(controls.tooltipsButton)) {
                controller.setParam(2000, 2003.0f);
            } else if (control.equals(controls.editButton)) {
                controller.setParam(2000, 2001.0f);
            } else if (control.equals(controls.metronomeButton)) {
                controller.setParam(2000, 2002.0f);
            } else if (control.equals(controls.recButton)) {
                controller.setParam(2000, 2004.0f);
            } else if (control.equals(controls.menuButton)) {
                MainApp.getInstance().getLifecycleController().refreshNativeMenu();
            }
        }
    }

    public final void detach() {
        controller.unregisterListener(this);
    }

    public final void setPlugin(boolean plugin) {
        //Show Controls only if its not plugin mode
        controls.recButton.setVisible(!plugin);
        // Refreshes the buttons from the current 2000 value instead of waiting for a change event.
        updateControls(controller.getFloatParam(2000));
    }
}
