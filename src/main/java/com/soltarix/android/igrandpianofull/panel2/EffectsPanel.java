/*
 * Drives the effects page: ten knobs, their MIDI markers and four variation slots, all built by
 * LoadedInstrumentPanel and kept in step with the engine through numeric commands. onAttach
 * registers the listeners and sends requests 500, 502 and 300. Text 501 sets knob ranges, 503 sets
 * knob values, 301 marks slots as filled and 303 selects a slot. Knob moves go back as 504 and
 * slot gestures as 302, 304 or 305. A knob long press sends 700 and turns on association
 * highlighting. Parameter 2012 sets learn mode on every knob. onTick polls every knob and slot for
 * long presses, and detach must remove each listener that onAttach added.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.igrandpianofull.keyboard.Knob;
import com.soltarix.android.igrandpianofull.keyboard.KnobListener;
import com.soltarix.android.igrandpianofull.keyboard.ValueTooltip;
import com.soltarix.android.igrandpianofull.keyboard.VariationListener;
import com.soltarix.android.igrandpianofull.panel.LoadedInstrumentPanel;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.Utils;

import java.util.ArrayList;

public final class EffectsPanel extends BasePanel
        implements VariationListener, KnobListener, TickListener {

    /**
     * Package-private holder of the views built by LoadedInstrumentPanel.create.
     */
    LoadedInstrumentPanel controls;
    private boolean variationOn;
    /**
     * The ten knobs in fixed order; every lookup by identifier walks this list.
     */
    private ArrayList<Knob> knobs;
    /**
     * Created on the first ACTION_DOWN on knob8 or knob9 and added to the parent layout, then
     * reused.
     */
    private ValueTooltip popup;
    /**
     * Ties each marker view to a knob identifier; register and unregister follow onAttach and
     * detach.
     */
    private MidiAssignController associationMap;
    /**
     * Identifier from the last knob long press; only knobs with this identifier get
     * association-learn highlighting.
     */
    private int selectedKnobId;

    public EffectsPanel(final Context context) {
        super(context);
        engine = AppEngine.getInstance();
        associationMap = new MidiAssignController();

        controls = LoadedInstrumentPanel.create(this, this);

        knobs = new ArrayList<Knob>();
        knobs.add(controls.knob1);
        knobs.add(controls.knob2);
        knobs.add(controls.knob3);
        knobs.add(controls.knob4);
        knobs.add(controls.knob5);
        knobs.add(controls.knob6);
        knobs.add(controls.knob7);
        knobs.add(controls.knob8);
        knobs.add(controls.knob9);
        knobs.add(controls.knob10);

        for (Knob knob : knobs) {
            knob.setListener(this);
        }

        // Each marker is bound to the identifier read from the knob with the same number, so
        // marker N follows knob N.
        associationMap.bindView(controls.marker1, controls.knob1.getKnobIdentifier());
        associationMap.bindView(controls.marker2, controls.knob2.getKnobIdentifier());
        associationMap.bindView(controls.marker3, controls.knob3.getKnobIdentifier());
        associationMap.bindView(controls.marker4, controls.knob4.getKnobIdentifier());
        associationMap.bindView(controls.marker5, controls.knob5.getKnobIdentifier());
        associationMap.bindView(controls.marker6, controls.knob6.getKnobIdentifier());
        associationMap.bindView(controls.marker7, controls.knob7.getKnobIdentifier());
        associationMap.bindView(controls.marker8, controls.knob8.getKnobIdentifier());
        associationMap.bindView(controls.marker9, controls.knob9.getKnobIdentifier());
        associationMap.bindView(controls.marker10, controls.knob10.getKnobIdentifier());

        controls.variationA.setVariationListener(this);
        controls.variationB.setVariationListener(this);
        controls.variationC.setVariationListener(this);
        controls.variationD.setVariationListener(this);

        controls.controlPanel.setOnPageChangeListener(new PagerListener(this));
    }

    /**
     * Does nothing until the tooltip has been created by a touch on knob8 or knob9.
     */
    private void updatePopup(float value, int min, int max) {
        if (popup != null) {
            popup.updateValue(value, min, max);
        }
    }

    public final void onAttach() {
        // The listeners are added before the requests below, so replies the engine posts back
        // through them can reach this panel.
        engine.addListener(this);
        controller.registerListener(this);
        engine.addTickListener(this);

        associationMap.register();

        engine.sendFloat(500, 0, 0);
        engine.sendFloat(502, 0, 0);
        engine.sendFloat(300, 0, 0);
    }

    @Override
    public final void onParamChanged(int paramId, float value) {
        if (paramId == 2012) {
            // Only exactly 1.0 counts as on; any other value, for example 0.5, turns learn mode
            // off on all knobs.
            variationOn = (value == 1.0f);
            controls.toggleButton.setControlValue(value);
            for (Knob knob : knobs) {
                knob.setLearnMode(variationOn);
            }
        } else if (paramId == 2013) {
            // The value is cut to a page index, so 2.7 selects page 2.
            controls.controlPanel.setCurrentItem((int) value);
        }
    }

    @Override
    public final void onControlClick(View control) {
        if (control.equals(controls.toggleButton)) {
            // Toggles between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0. The UI updates when 2012 comes
            // back through onParamChanged.
            controller.setParam(
                    2012,
                    (controls.toggleButton.getControlValue() + 1.0f) % 2.0f
            );
        }
    }

    @Override
    public final void onControlTouch(View control, MotionEvent event) {
    }

    @Override
    public final void onKnobTouch(Knob knob, int action) {
        // The raw, non-normalized knob value is what goes to the engine.
        float float_val = knob.getControlValueNotNormalize();
        if (knob.equals(controls.knob8) || knob.equals(controls.knob9)) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (popup == null) {
                    popup = new ValueTooltip(getContext(), LoadedInstrumentPanel.layoutId);
                    ((RelativeLayout) this.getParent()).addView(popup);
                }
                popup.setCoordinates(knob.getCoordinates());
                // While learn mode is on, the tooltip is placed but kept hidden.
                popup.setVisibility(variationOn ? View.GONE : View.VISIBLE);
            } else if (action == MotionEvent.ACTION_UP) {
                // Release hides the tooltip. Other actions, such as moves, leave its visibility as
                // it is.
                popup.setVisibility(View.GONE);
            }
            // Sent for every action, down, move and up alike, so the engine follows the knob
            // continuously.
            engine.sendFloat(504, knob.getKnobIdentifier(), float_val);
        } else {
            engine.sendFloat(504, knob.getKnobIdentifier(), float_val);
        }
    }

    public final void detach() {
        controller.unregisterListener(this);
        engine.removeListener(this);
        engine.removeTickListener(this);
        associationMap.unregister();
    }

    @Override
    public final void onTap(int position) {
        engine.sendFloat(302, position, 0);
    }

    @Override
    public final void onLongPress(int position) {
        engine.sendFloat(304, position, 0);
    }

    @Override
    public final void onSwipeUp(int position) {
        engine.sendFloat(305, position, 0);
    }

    @Override
    public final void onKnobLongPress(int parameter) {
        // Stored so the highlight below and later association work refer to the same knob.
        selectedKnobId = parameter;
        engine.sendFloat(700, selectedKnobId, 0);

        for (Knob knob : knobs) {
            // Highlights only knobs whose identifier matches and clears the highlight on all the
            // others.
            knob.setAssociationLearn(knob.getKnobIdentifier() == selectedKnobId);
        }
    }

    @Override
    public final void onTick() {
        // On each engine tick every knob and slot runs its long-press check.
        for (Knob knob : knobs) {
            knob.checkLongPress();
        }
        controls.variationA.checkLongPress();
        controls.variationB.checkLongPress();
        controls.variationC.checkLongPress();
        controls.variationD.checkLongPress();
    }

    @Override
    public final void onUpdateParameterText(int engineCmd, String data) {
        if (engineCmd == 501) {
            // Each parsed entry sets the range of the first knob with the same identifier. Entries
            // that match no knob are ignored.
            ArrayList<EngineMessage> list = Utils.parseControls(data);
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i).paramId;
                for (Knob knob : knobs) {
                    if (id == knob.getKnobIdentifier()) {
                        knob.setRange(list.get(i).minValue, list.get(i).maxValue);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdateParameters(int engineCmd, float param1, float param2) {
        // For 503, param1 is the knob identifier and param2 the raw value. The tooltip shows the
        // normalized value.
        if (engineCmd == 503) {
            for (Knob knob : knobs) {
                if (param1 == knob.getKnobIdentifier()) {
                    knob.setControlValueNotNormalize(param2);

                    // Identifier 7 shows its tooltip over -12..12 and identifier 8 over -50..50.
                    // Other knobs leave the tooltip alone.
                    if (param1 == 7) {
                        updatePopup(knob.getControlValue(), -12, 12);
                    } else if (param1 == 8) {
                        updatePopup(knob.getControlValue(), -50, 50);
                    }
                    break;
                }
            }
        } else if (engineCmd == 301) {
            // For 301, param1 picks slot 0 to 3 and param2 equal to 1 marks it full. Any other
            // index is ignored.
            if (param1 == 0) { // LIST INDEX
                controls.variationA.setFull(param2 == 1); // ON WHEN 1
            } else if (param1 == 1) {
                controls.variationB.setFull(param2 == 1);
            } else if (param1 == 2) {
                controls.variationC.setFull(param2 == 1);
            } else if (param1 == 3) {
                controls.variationD.setFull(param2 == 1);
            }
        } else if (engineCmd == 303) {
            // Exactly one slot is selected when param1 is 0 to 3. Any other value, such as -1,
            // deselects all four.
            controls.variationA.setSelect(param1 == 0);
            controls.variationB.setSelect(param1 == 1);
            controls.variationC.setSelect(param1 == 2);
            controls.variationD.setSelect(param1 == 3);
        }
    }
}
