/*
 * Shared base for the app's panels: a RelativeLayout that takes the engine and controller
 * singletons when it is built. It implements the engine, parameter and control listener interfaces
 * with empty bodies, so a subclass overrides only the callbacks it needs. It also keeps the
 * controller's engine name from construction time, for isSameInstrument to compare against later.
 * It adds pixel and screen-width helpers from ScreenMetrics. Nothing is registered here; each
 * subclass adds and removes its own listeners.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.AppEngine.EngineWrapperListener;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.ParamListener;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.utils.ScreenMetrics;

public abstract class BasePanel extends RelativeLayout implements EngineWrapperListener, ParamListener, ControlListener {

    protected AppEngine engine = AppEngine.getInstance();
    protected CoreController controller = CoreController.getInstance();

    /**
     * Read once, when the panel is constructed; isSameInstrument compares the current engine name
     * with this value.
     */
    private String instrumentName = CoreController.getInstance().getEngineName();

    public BasePanel(Context context) {
        super(context);
        // Clears the view id; -1 is the value of View.NO_ID.
        setId(-1);
    }

    /**
     * Converts a baseline size to pixels using the ScreenMetrics singleton for this view's
     * context.
     */
    protected final int toPixels(float baseline) {
        return ScreenMetrics.getInstance(getContext()).toPixels(baseline);
    }

    @Override
    public void onParamChanged(int paramId, float value) {

    }

    @Override
    public void onUpdateParameters(int engineCmd, float param1, float param2) {

    }

    @Override
    public void onUpdateParameterText(int engineCmd, String data) {

    }

    @Override
    public void onControlClick(View control) {

    }

    @Override
    public void onControlTouch(View control, MotionEvent event) {

    }

    /**
     * @return true if the engine name is still the one seen when this panel was created
     */
    protected final boolean isSameInstrument() {
        return instrumentName == CoreController.getInstance().getEngineName();
    }

    protected int getScreenWidth() {
        // Screen width from ScreenMetrics, cut to an int.
        return (int) ScreenMetrics.getInstance(getContext()).getScreenWidth();
    }

    public void setVisible(boolean visibility) {
        // False uses INVISIBLE rather than GONE, so a hidden panel still takes up its layout
        // space.
        setVisibility(visibility? VISIBLE : INVISIBLE);
    }
}
