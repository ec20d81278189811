/*
 * Builds, in one static create call, a new RelativeLayout holding the instrument scroller, a
 * hidden MIDI-assign frame and bottom-corner buttons, all exposed through public fields.
 * showLockButton picks the mode: when true the lock and expand buttons are added and the gallery
 * background is hidden; when false the background shows and neither button is added. The shared
 * listener goes to the background, the frame labels and each button.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentScroller;
import com.soltarix.android.igrandpianofull.keyboard.MultiImageView;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.utils.Utils;

public final class MidiPanel extends BasePanel {
	private RelativeLayout.LayoutParams frameParams;
	private ControlListener listener;
	private boolean showControls;
	
	public RelativeLayout root;
	public MultiImageView midiFrame;
	public ValueSlider learnButton;
	public ValueSlider lockButton;
	public ValueSlider expandButton;
	public InstrumentScroller pager;
	private ValueSlider backgroundView;
	
	public static MidiPanel create(Context context, ControlListener listener, boolean showLockButton) {
		MidiPanel panel = new MidiPanel();
		
		panel.context = context;
	    
	    panel.root = new RelativeLayout(context);
	    // Full screen width and parent height, trimmed by the bottom margin below.
	    panel.frameParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
	    // The bottom margin is the 324 dp figure KeyboardPanel uses for its full height, less 46
	    // dp; at density 1 that is 278 px.
	    int margin = Math.min(panel.dpToPx(324), panel.scaleDp(324)) - (panel.dpToPx(46));
	    
	    panel.frameParams.setMargins(0, 0, 0, margin);
	    // Stored as showControls, which is read only within this method.
	    panel.showControls = showLockButton;
	    panel.root.setLayoutParams(panel.frameParams);
	    
	    panel.listener = listener;
		
	    panel.backgroundView = new ValueSlider(panel.root.getContext());
	    // Face 0 is the gallery image, stretched with FIT_XY to the view's bounds.
	    panel.backgroundView.setFaceImage(Utils.getDrawableId("gallery_background"), 0);
	    panel.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
	    panel.backgroundView.setListener(panel.listener);
	    // The background shows only when the corner buttons are not added.
	    panel.backgroundView.setVisible(!panel.showControls);
	    panel.root.addView(panel.backgroundView);
	    
		panel.pager = new InstrumentScroller(panel.root.getContext());
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
		// Starts 54 dp down, the same height ToolbarPanel gives its bar.
		pagerParams.setMargins(0, panel.dpToPx(54), 0, 0);
		panel.pager.setLayoutParams(pagerParams);
		panel.root.addView(panel.pager);
		
		panel.midiFrame = new MultiImageView(panel.root.getContext());
		panel.midiFrame.setBackgroundResource(R.drawable.background_midi_frame);
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(panel.dpToPx(478), panel.dpToPx(240));
		// Centred across the screen; at density 1 on a 1136 px screen the left margin is (1136 -
		// 478)/2 = 329.
		frameParams.setMargins((panel.getScreenWidth() - frameParams.width)/2, 0, 0, 0);
		// Moved down by the same 54 dp as the scroller and hidden until a caller shows it.
		panel.midiFrame.setTranslationY(panel.dpToPx(54));
		panel.midiFrame.setLayoutParams(frameParams);
	    AppBuildConfig.getInstance();
	    panel.midiFrame.setVisible(false);
	    panel.root.addView(panel.midiFrame);
	    
	    ColorLabelView frameTitle = new ColorLabelView(panel.root.getContext());
	    frameTitle.setText("ASSIGN CONTROL");
	    frameTitle.setTextSize(panel.scaleSp(30));
	    frameTitle.setTypeface(null, Typeface.BOLD);
	    frameTitle.setTextColor(panel.context.getResources().getColor(R.color.yellow));
	    frameTitle.setGravity(Gravity.CENTER);
	    frameTitle.setId(9020);
	    // The title sits 25 dp below the frame top, the description 35 dp above its bottom.
	    frameTitle.setTranslationY(panel.dpToPx(25));
		RelativeLayout.LayoutParams frameTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameTitle.setLayoutParams(frameTitleParams);
		frameTitle.setListener(panel.listener);
		panel.midiFrame.addView(frameTitle);
		
		ColorLabelView frameDescription = new ColorLabelView(panel.root.getContext());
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
		
		// margin now becomes the 12 dp inset that each corner button is moved in by.
		margin = panel.dpToPx(12);
		panel.expandButton = new ValueSlider(panel.root.getContext());
		// Faces 0 and 1 are the off and on images.
		panel.expandButton.setFaceImage(Utils.getDrawableId("keyboard_expand_off"), 0);
		panel.expandButton.setFaceImage(Utils.getDrawableId("keyboard_expand_on"), 1);
		RelativeLayout.LayoutParams expandButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
		// Anchored bottom-left, then moved 12 dp right and 12 dp up by translation.
		expandButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		expandButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		panel.expandButton.setLayoutParams(expandButtonParams);
		panel.expandButton.setTranslationX(margin);
		panel.expandButton.setTranslationY(-margin);
		panel.expandButton.setLayoutParams(expandButtonParams);
		panel.expandButton.setListener(panel.listener);
		
		panel.learnButton = new ValueSlider(panel.root.getContext());
		panel.learnButton.setFaceImage(R.drawable.keyboard_learn_off, 0);
		panel.learnButton.setFaceImage(R.drawable.keyboard_learn_on, 1);
		RelativeLayout.LayoutParams learnParams = new RelativeLayout.LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
		// Same bottom-left anchor and 12 dp inset as the expand button.
		learnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		learnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		panel.learnButton.setLayoutParams(learnParams);
		panel.learnButton.setTranslationX(margin);
		panel.learnButton.setTranslationY(-margin);
		panel.learnButton.setLayoutParams(learnParams);
		panel.learnButton.setListener(panel.listener);
		
		panel.lockButton = new ValueSlider(panel.root.getContext());
		panel.lockButton.setFaceImage(Utils.getDrawableId("keyboard_lock_off"), 0);
		panel.lockButton.setFaceImage(Utils.getDrawableId("keyboard_lock_on"), 1);
		RelativeLayout.LayoutParams lockButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
		lockButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Anchored bottom-right and moved 12 dp left and up, mirroring the expand button.
		lockButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		panel.lockButton.setLayoutParams(lockButtonParams);
		panel.lockButton.setTranslationX(-margin);
		panel.lockButton.setTranslationY(-margin);
		panel.lockButton.setListener(panel.listener);
		
		// Added after the frame and scroller, so these draw above them.
		if(panel.showControls) {
			panel.root.addView(panel.lockButton);
	    	AppBuildConfig.getInstance();
	    	panel.root.addView(panel.expandButton);
		}
		
		return panel;
	}
}
