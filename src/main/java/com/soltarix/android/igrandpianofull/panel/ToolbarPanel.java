/*
 * Lays out the top toolbar in a caller-supplied RelativeLayout in one static create call: a
 * transparent bar the full screen width and 54 dp tall, with 66 by 54 dp buttons placed by left
 * margins. Edit and metronome sit at the left, record near the middle and menu at the right edge.
 * Each button gets the shared listener and is exposed through a public field.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

public final class ToolbarPanel extends BasePanel {
	private static int containerId = 70890;
	
	private RelativeLayout container;
	private RelativeLayout.LayoutParams containerParams;
	private ControlListener listener;
	
	public ValueSlider editButton;
	public ValueSlider recButton;
	public ValueSlider metronomeButton;
	public ValueSlider tooltipsButton;
	public ValueSlider menuButton;
	
	public static ToolbarPanel create(RelativeLayout container, int width, int height, ControlListener listener) {
		ToolbarPanel panel = new ToolbarPanel();
		
		panel.context = container.getContext();
	    
	    panel.container = container;
	    panel.container.setId(containerId);
	    panel.container.setBackgroundColor(Color.TRANSPARENT);
	    // A bar height of 54 dp matches the button height, so the buttons fill it vertically.
	    panel.containerParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), panel.dpToPx(54));
	    panel.containerParams.setMargins(0, 0, 0, 0);
	    panel.container.setLayoutParams(panel.containerParams);
	    
	    panel.listener = listener;
	    
	    int buttonWidth = 66;
	    int buttonHeight = 54;
	    
	    // Left margin for the middle button: screen width less 24 dp and half a button width,
	    // halved; at density 1 on a 1136 px screen, (1136 - 24 - 33)/2 = 539.
	    int buttonSpace = (panel.getScreenWidth() - panel.dpToPx(24) - panel.dpToPx(buttonWidth)/2)/(2);
	    // The 12 dp inset from the left edge, reused as the gap between the two left buttons.
	    int margin = panel.dpToPx(12);
	    
	    panel.editButton = new ValueSlider(panel.container.getContext());
		panel.editButton.setFaceImage(R.drawable.actionbar_edit_off, 0);
		// Faces 0 and 1 are the off and on images; the menu button gets only face 0.
		panel.editButton.setFaceImage(R.drawable.actionbar_edit_on, 1);
		RelativeLayout.LayoutParams dispEditParams = new RelativeLayout.LayoutParams(panel.dpToPx(buttonWidth), panel.dpToPx(buttonHeight));
		dispEditParams.setMargins(margin, 0, 0, 0);
		panel.editButton.setLayoutParams(dispEditParams);
		panel.editButton.setListener(panel.listener);
		panel.container.addView(panel.editButton);
	    
		panel.metronomeButton = new ValueSlider(panel.container.getContext());
		panel.metronomeButton.setFaceImage(R.drawable.actionbar_metronome_off, 0);
		panel.metronomeButton.setFaceImage(R.drawable.actionbar_metronome_on, 1);
		// At density 1 the metronome's left margin below is 12*2 + 66 = 90 px.
		RelativeLayout.LayoutParams dispMetronomeParams = new RelativeLayout.LayoutParams(panel.dpToPx(buttonWidth), panel.dpToPx(buttonHeight));
		// Right of edit, one 12 dp gap after it.
		dispMetronomeParams.setMargins(margin * 2 + panel.dpToPx(buttonWidth), 0, 0, 0);
		panel.metronomeButton.setLayoutParams(dispMetronomeParams);
		panel.metronomeButton.setListener(panel.listener);
		panel.container.addView(panel.metronomeButton);
		
		panel.recButton = new ValueSlider(panel.container.getContext());
		panel.recButton.setFaceImage(R.drawable.actionbar_rec_off, 0);
		panel.recButton.setFaceImage(R.drawable.actionbar_rec_on, 1);
		RelativeLayout.LayoutParams dispRecParams = new RelativeLayout.LayoutParams(panel.dpToPx(buttonWidth), panel.dpToPx(buttonHeight));
		// Each button is placed only by a left margin from the container's left edge, so none
		// depends on another's id or position.
		dispRecParams.setMargins(buttonSpace, 0, 0, 0);
		panel.recButton.setLayoutParams(dispRecParams);
		panel.recButton.setListener(panel.listener);
		panel.container.addView(panel.recButton);
		
		panel.tooltipsButton = new ValueSlider(panel.container.getContext());
		panel.tooltipsButton.setFaceImage(R.drawable.actionbar_tooltips_off, 0);
		panel.tooltipsButton.setFaceImage(R.drawable.actionbar_tooltips_on, 1);
		RelativeLayout.LayoutParams dispTooltipsParams = new RelativeLayout.LayoutParams(panel.dpToPx(buttonWidth), panel.dpToPx(buttonHeight));
		dispTooltipsParams.setMargins(buttonSpace, 0, 0, 0);
		panel.tooltipsButton.setLayoutParams(dispTooltipsParams);
		panel.tooltipsButton.setListener(panel.listener);
		
		panel.menuButton = new ValueSlider(panel.container.getContext());
		panel.menuButton.setFaceImage(R.drawable.actionbar_menu_off, 0);
		RelativeLayout.LayoutParams dispMenuParams = new RelativeLayout.LayoutParams(panel.dpToPx(buttonWidth), panel.dpToPx(buttonHeight));
		// Puts the menu button's right edge 12 dp in from the screen edge; at density 1 on 1136 px
		// the margin is 1136 - 78 = 1058.
		dispMenuParams.setMargins(panel.getScreenWidth() - panel.dpToPx(buttonWidth + 12), 0, 0, 0);
		panel.menuButton.setLayoutParams(dispMenuParams);
		panel.menuButton.setListener(panel.listener);
		panel.container.addView(panel.menuButton);
		
		return panel;
	}
}
