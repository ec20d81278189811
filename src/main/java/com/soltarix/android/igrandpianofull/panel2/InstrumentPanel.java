/*
 * Instrument picker built on MidiPanel's pager. onAttach sends request 400. The first non-empty
 * 401 text fills the pager, and later 401s only refresh visibility. 404 reports the engine's
 * selected index, and 405 opens a download dialog for the selected tile. Tapping a tile loads it
 * through InstrumentLoader and stores its param in selectedParam and in parameter 2015. detach
 * writes the pager centre back to 2015 only while the engine name is unchanged. The learn, lock
 * and expand buttons mirror parameters 2012, 2005 and 2006.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.View;

import com.soltarix.android.igrandpianofull.core.ParamListener;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentSelectListener;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentTile;
import com.soltarix.android.igrandpianofull.loader.DialogFactory;
import com.soltarix.android.igrandpianofull.loader.InstrumentLoader;
import com.soltarix.android.igrandpianofull.panel.MidiPanel;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.utils.Utils;

import java.util.ArrayList;

/**
 * Instrument picker. selectedParam starts at 0 and is set to -1 once the engine confirms a
 * selection with 404.
 */
public final class InstrumentPanel extends BasePanel
		implements ParamListener, InstrumentSelectListener {

	private MidiPanel controls;
	/**
	 * Passed to MidiPanel.create and never changed in this class.
	 */
	private boolean selectionEnabled = true;
	private int selectedParam;

	public InstrumentPanel(Context context, boolean isPortrait) {
		super(context);

		controls = MidiPanel.create(getContext(), this, selectionEnabled);
		addView(controls.root);
	}

	public final void onAttach() {
		controller.registerListener(this);
		engine.addListener(this);
		// The pager ticks with the engine while attached and is removed again in detach.
		engine.addTickListener(controls.pager);

		engine.sendFloat(400, 0, 0);
        controls.pager.refreshAlpha();
	}

	@Override
	public final void onParamChanged(int paramId, float paramValue) {
		switch (paramId) {
			case 2017:
				// Reloads the last tile the user chose, with the flag set to true. This is skipped
				// once a 404 with a real index has set selectedParam to -1.
				if (selectedParam != -1) {
					InstrumentLoader.loadInstrument(
							getContext(),
							controls.pager.findByParam(selectedParam),
							true);
				}
				break;
			case 2012:
				controls.learnButton.setControlValue(paramValue);
				// The MIDI frame is shown only when the value is exactly 1.0.
				controls.midiFrame.setVisible(paramValue == 1.0f);
				break;
			case 2005:
				controls.lockButton.setControlValue(paramValue);
				break;
			case 2006:
				controls.expandButton.setControlValue(paramValue);
				break;
			case 2015:
				// 2015 is accepted here but changes nothing on screen.
				break;
		}
	}

	@Override
	public final void onControlClick(View control) {
		if (control.equals(controls.learnButton)) {
			// Each button toggles with (v+1)%2, so 0 becomes 1 and 1 becomes 0. The button updates
			// when the parameter comes back.
			controller.setParam(
					2012,
					(controls.learnButton.getControlValue() + 1.0f) % 2.0f
			);
		} else if (control.equals(controls.lockButton)) {
			controller.setParam(
					2005,
					(controls.lockButton.getControlValue() + 1.0f) % 2.0f
			);
		} else if (control.equals(controls.expandButton)) {
			controller.setParam(
					2006,
					(controls.expandButton.getControlValue() + 1.0f) % 2.0f
			);
		}
	}

	@Override
	public final void onInstrumentSelected(InstrumentTile tile) {
		boolean result = InstrumentLoader.loadInstrument(getContext(), tile, false);

		// On a failed load the pager selection is cleared. On success the tile's param becomes
		// both selectedParam and param 2015.
		if (!result) {
            controls.pager.selectIndex(-1);
		} else {
			selectedParam = tile.getParam();
			controller.setParam(2015, tile.getParam());
		}
	}

	public final void detach() {
        // A centre of -1 or less means nothing to save. It is also skipped once the engine name
        // differs from the one seen at construction.
        float selected = controls.pager.getSelectCenter();
		if (selected > -1 && isSameInstrument()) {
			controller.setParam(2015, selected);
		}
		engine.removeTickListener(controls.pager);
		controller.unregisterListener(this);
		engine.removeListener(this);
	}

	@Override
	public final void onUpdateParameterText(int engineCmd, String data) {
		if (engineCmd == 401) {
            // Only the first usable 401 builds the pager. Later ones just refresh visibility.
            if (!controls.pager.isInitialized()) {
				ArrayList instruments = Utils.parseInstruments(getContext(), data);
				// An empty list leaves the pager uninitialized, so the next 401 is parsed again.
				if (instruments.size() > 0) {
					controls.pager.setInstruments(this, instruments);
					controls.pager.updateVisibility();
					// Loads defaults for 2019 only when isLaunchedFromSapa is true and the pager
					// was just filled.
					if (CoreController.getInstance().isLaunchedFromSapa()) {
						CoreController.getInstance()
								.loadDefaults(2019);
					}
				}
			} else {
                controls.pager.updateVisibility();
			}
		} else if (engineCmd == 405) {
			// The dialog takes the selected tile's name, and the raw 405 text goes to the confirm
			// listener. The tile is hidden straight after the dialog is created.
			DialogFactory.createDownloadDialog(
                    controls.pager.getSelectedInstrument().getPianoName(),
                    new DownloadConfirmListener(this, data)
            );
            controls.pager.getSelectedInstrument().hide();
		}
	}

	@Override
	public final void onUpdateParameters(int engineCmd, float param1, float param2) {
		switch (engineCmd) {
			case 404:
				// Any 404 ends the loader dialog before the pager is updated.
				InstrumentLoader.dismissDialog();
                // The index is cut from the float, and -1 clears the pager selection.
                controls.pager.selectIndex((int) param1);
				// Any real index clears selectedParam. -1 instead restores the pager centre from
				// 2015.
				if (param1 != -1) {
					selectedParam = -1;
				}
				if (param1 == -1) {
					// For example, param1 = -1 re-centres the pager on the tile whose param
					// matches the stored 2015 value.
					float selected = controller.getFloatParam(2015);
                    controls.pager.selectByParam(selected);
				} else {
					// With no selected instrument the pager centre is left as it is.
					if (controls.pager.getSelectedInstrument() != null) {
                        controls.pager.selectByParam(
                                (float) controls.pager.getSelectedInstrument().getParam());
					}
				}
                controls.pager.updateVisibility();
				break;
		}
	}
}
