/*
 * Builds the bottom keyboard area inside a caller-supplied RelativeLayout in one static create
 * call: a background, the keyboard (a StaticKeyboard when compact), a felt strip and a hidden
 * MIDI-assign frame. Sizes come from the screen width and fixed dp figures; in compact mode they
 * are scaled by the keyboard's scale factor once its keys are built. The public keyboard and
 * midiFrame fields let callers drive both afterwards.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.KeyboardView;
import com.soltarix.android.igrandpianofull.keyboard.MultiImageView;
import com.soltarix.android.igrandpianofull.keyboard.StaticKeyboard;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.utils.Utils;

public final class KeyboardPanel extends BasePanel {
	public static int keyboardId = 3000;
	
	private RelativeLayout container;
	private RelativeLayout.LayoutParams params; 
	private ValueSlider background;
	private MultiImageView feltPad;
	
	public KeyboardView keyboard;
	public MultiImageView midiFrame;
	private ControlListener listener;
	private boolean compact;
	
	private int computeHeightSmall(boolean compact) {
		// Height of the keyboard view: the key height when compact, otherwise 312 dp in pixels,
		// since both helpers convert alike.
		return compact ? keyboard.getKeyHeight() : Math.min(dpToPx(312), scaleDp(312));
	}
	
	private int computeHeightLarge(boolean compact) {
		// Full panel height, used for the container, background and frame placement; compact mode
		// again uses the key height.
		return compact ? keyboard.getKeyHeight() : Math.min(dpToPx(324), scaleDp(324));
	}
	
	public static KeyboardPanel create(RelativeLayout container, ControlListener listener, boolean compact) {
		KeyboardPanel panel = new KeyboardPanel();
		
		panel.context = container.getContext();
	    
	    panel.container = container;
	    panel.container.setId(keyboardId);
	    panel.listener = listener;
	    panel.compact = compact;
	    
	    panel.background = new ValueSlider(panel.container.getContext());
	    panel.background.setBackgroundResource(Utils.getDrawableId("keyboard_background"));
	    // Added first, so every later child is drawn over it.
	    panel.container.addView(panel.background);
	    
	    if(panel.compact)
	    	panel.keyboard = new StaticKeyboard(panel.container.getContext());
	    else
	    	panel.keyboard = new KeyboardView(panel.container.getContext());
	    
	    panel.keyboard.resetStart(-1, 5);
	    panel.keyboard.computeKeyRange(7, 0);
	    RelativeLayout.LayoutParams kbdParams = new RelativeLayout.LayoutParams(panel.getScreenWidth() - panel.dpToPx(36), panel.computeHeightSmall(panel.compact));
	    kbdParams.setMargins(panel.dpToPx(18), panel.dpToPx(10), 0, 0);
	    panel.container.addView(panel.keyboard, kbdParams);
	    
	    panel.keyboard.buildKeys();
	    
	    // The scale factor is read only after buildKeys and only in compact mode; full mode keeps
	    // 1.0 so the dp offsets below stay unscaled.
	    float keyboardScale = panel.compact ? panel.keyboard.getScaleFactor() : 1.0f;
	    
	    // Layout is set again after the keys are built so the top margin can use the scale; with
	    // scale 1 it repeats the first params.
	    RelativeLayout.LayoutParams kbdLayoutParams = new RelativeLayout.LayoutParams(panel.getScreenWidth() - panel.dpToPx(36), panel.computeHeightSmall(panel.compact));
	    kbdLayoutParams.setMargins(panel.dpToPx(18), (int)(panel.dpToPx(10) * keyboardScale), 0, 0);
	    panel.keyboard.setLayoutParams(kbdLayoutParams);
	    
	    // The background starts 44 dp (scaled) down and is that much shorter, so its bottom meets
	    // the panel bottom; a 324 dp panel at scale 1 gives a 280 dp strip.
	    RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), (int)(panel.computeHeightLarge(panel.compact) - (panel.dpToPx(44) * keyboardScale)));
	    backgroundParams.setMargins(0, (int)(panel.dpToPx(44) * keyboardScale), 0, 0);
	    panel.background.setLayoutParams(backgroundParams);
	    panel.background.setListener(panel.listener);
	    
	    int width = panel.getScreenWidth();
	    // Felt height follows screen width in a 1136:28 ratio, rounded: 1136 px wide gives 28 px,
	    // 2272 gives 56.
	    int height = Math.round((width/1136f) * 28f);
	    
	    AppBuildConfig.getInstance();
	    int margin = panel.compact ? (int)(keyboardScale * (panel.dpToPx(10) - (height/2) + panel.dpToPx(12))) : (int)(keyboardScale * (panel.dpToPx(10) - (height/2) + panel.dpToPx(40)));
	    
	    panel.feltPad = new MultiImageView(panel.container.getContext());
	    panel.feltPad.setBackgroundResource(Utils.getDrawableId("keyboard_feltro"));
	    RelativeLayout.LayoutParams clothParams = new RelativeLayout.LayoutParams(width, height);
	    clothParams.setMargins(0, margin, 0, 0);
	    panel.feltPad.setLayoutParams(clothParams);
	    panel.container.addView(panel.feltPad);
	    
	    panel.midiFrame = new MultiImageView(panel.container.getContext());
	    panel.midiFrame.setBackgroundResource(R.drawable.background_midi_frame);
	    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(panel.dpToPx(478), panel.dpToPx(240));
	    // Centred across the screen and within the panel height less 36 dp, then shifted down 36
	    // dp; at density 1 and a 324 px panel the top margin is (324 - 36 - 240)/2 = 24, drawn at
	    // 60.
	    frameParams.setMargins((panel.getScreenWidth() - frameParams.width)/2, (panel.computeHeightLarge(panel.compact) - panel.dpToPx(36) - frameParams.height)/2, 0, 0);
	    panel.midiFrame.setTranslationY(panel.dpToPx(36));
	    panel.midiFrame.setLayoutParams(frameParams);
	    AppBuildConfig.getInstance();
	    panel.container.addView(panel.midiFrame);
	    // Hidden until a caller shows it through the public midiFrame field.
	    panel.midiFrame.setVisible(false);
	    
	    ColorLabelView frameTitle = new ColorLabelView(panel.container.getContext());
	    frameTitle.setText("ASSIGN CONTROL");
	    frameTitle.setTextSize(panel.scaleSp(30));
	    frameTitle.setTypeface(null, Typeface.BOLD);
	    frameTitle.setTextColor(panel.context.getResources().getColor(R.color.yellow));
	    frameTitle.setGravity(Gravity.CENTER);
	    frameTitle.setId(9020);
	    frameTitle.setTranslationY(panel.dpToPx(25));
		RelativeLayout.LayoutParams frameTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameTitle.setLayoutParams(frameTitleParams);
		frameTitle.setListener(panel.listener);
		panel.midiFrame.addView(frameTitle);
		
		ColorLabelView frameDescription = new ColorLabelView(panel.container.getContext());
		frameDescription.setText("Press and hold the knob that you want to\nassign to a new MIDI Controller and wait\nfor the knob to highlight. Then move the\ncontrol on your MIDI controller that you\nwant to assign to the knob.");
		frameDescription.setTextSize(panel.scaleSp(20));
		frameDescription.setTextColor(Color.WHITE);
		frameDescription.setGravity(Gravity.CENTER);
		frameDescription.setTranslationY(-panel.dpToPx(35));
		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frameDescription.setLayoutParams(descriptionParams);
		frameDescription.setListener(panel.listener);
		panel.midiFrame.addView(frameDescription);
	    
	    RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), panel.computeHeightLarge(panel.compact));
	    // The container gets the full screen width by the large height, pinned to its parent's
	    // bottom; these params replace any it had.
	    rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    panel.params = rootParams;
	    panel.container.setLayoutParams(panel.params);
		
		return panel;
	}
}
