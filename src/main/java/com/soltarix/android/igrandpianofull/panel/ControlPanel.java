/*
 * Builds the piano control panel: a factory sizes the given container, then fills it with a
 * full-width lid slider holding thirty faces and three two-face buttons (expand, learn, lock)
 * along its bottom edge. All four sliders report to the one listener passed to create. The expand
 * and lock faces are looked up by resource name through resolveDrawableId, while the lid and learn
 * faces use compiled ids. create assigns context before anything else, since resolveDrawableId
 * reads resources through it.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

/**
 * The four sliders are public so code holding the panel can reach them directly once create
 * returns.
 */
public final class ControlPanel extends BasePanel {
    public RelativeLayout   container;
    public ValueSlider      lidView;
    public ValueSlider      expandButton;
    public ValueSlider      lockButton;
    public ValueSlider      learnButton;
    
    /**
     * The same object is set on the container, so the panel keeps a handle on the container's size
     * and margins.
     */
    private LayoutParams    layoutParams;
    /**
     * Shared by every slider the panel creates, so one listener receives events from the lid and
     * all three buttons.
     */
    private ControlListener listener;
    
    // Uses whichever of the two drawables exists; if both or neither exist,
    // runs the build configuration check and keeps the preferred one.
    private int resolveDrawableId(String preferred, String fallback) {
        // getIdentifier returns 0 when no drawable has that name, which is what the comparisons
        // below test for.
        int id = context.getResources().getIdentifier(preferred, "drawable", context.getPackageName());
        int legacyId = context.getResources().getIdentifier(fallback, "drawable", context.getPackageName());
        // For example, if only the fallback name exists, id is 0 and legacyId is positive, so the
        // fallback id is returned.
        if ((id == 0) && (legacyId > 0)) {
            return legacyId;
        }
        if ((legacyId == 0) && (id > 0)) {
            return id;
        }
        // Reached when both names exist or neither does; in the second case the returned id is 0.
        AppBuildConfig.verify();
        return id;
    }
    
    /**
     * The container must be non-null, because its context is read at once and it receives all the
     * child views.
     */
    public static ControlPanel create(RelativeLayout container, ControlListener listener) {
        ControlPanel controlPanel = new ControlPanel();
        // panel and controlPanel refer to the same object, so a field set through either is seen
        // through both.
        ControlPanel panel = controlPanel;
        
        controlPanel.context = container.getContext();
        panel.container = container;
        // Takes the smaller of two conversions of 324dp, so the height never exceeds either
        // result.
        int selectorHeight = Math.min(panel.dpToPx(324), panel.scaleDp(324));
        int panelOffset = panel.dpToPx(137);
        int extraMargin = panel.dpToPx(46);
        panel.layoutParams = new LayoutParams(panel.getScreenWidth(), LayoutParams.MATCH_PARENT);
        // When dpToPx wins the min, the bottom margin is dpToPx(324) − dpToPx(46) + dpToPx(137),
        // roughly 415dp, leaving that band below the panel free.
        panel.layoutParams.setMargins(0, 0, 0, (selectorHeight - extraMargin) + panelOffset);
        panel.container.setLayoutParams(panel.layoutParams);
        panel.listener = listener;
        // Faces are indexed 0 to 29, and each index matches its drawable's numeric suffix.
        panel.lidView = new ValueSlider(panel.container.getContext());
        panel.lidView.setScaleType(ScaleType.FIT_XY);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_00, 0);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_01, 1);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_02, 2);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_03, 3);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_04, 4);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_05, 5);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_06, 6);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_07, 7);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_08, 8);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_09, 9);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_10, 10);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_11, 11);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_12, 12);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_13, 13);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_14, 14);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_15, 15);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_16, 16);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_17, 17);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_18, 18);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_19, 19);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_20, 20);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_21, 21);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_22, 22);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_23, 23);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_24, 24);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_25, 25);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_26, 26);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_27, 27);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_28, 28);
        panel.lidView.setFaceImage(R.drawable.grandpiano_edit_panel_lid_29, 29);
        // The lid fills the container with no margins and is added first, so the buttons added
        // later draw over it.
        LayoutParams lidLayoutParams = new LayoutParams(panel.getScreenWidth(), LayoutParams.MATCH_PARENT);
        lidLayoutParams.setMargins(0, 0, 0, 0);
        panel.lidView.setLayoutParams(lidLayoutParams);
        panel.lidView.setListener(panel.listener);
        panel.container.addView(panel.lidView);
        // The 12dp inset is applied with translations rather than margins, so the alignment rules
        // still place each button before it is shifted.
        int buttonsOffset = panel.dpToPx(12);
        panel.expandButton = new ValueSlider(panel.container.getContext());
        // Face 0 is the off image and face 1 the on image; the same order holds for the learn and
        // lock buttons.
        panel.expandButton.setFaceImage(panel.resolveDrawableId("grandpiano_keyboard_expand_off", "electric_keyboard_expand_off"), 0);
        panel.expandButton.setFaceImage(panel.resolveDrawableId("grandpiano_keyboard_expand_on", "electric_keyboard_expand_on"), 1);
        LayoutParams layoutParams = new LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
        // This button sits in the bottom-left corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        panel.expandButton.setLayoutParams(layoutParams);
        panel.expandButton.setTranslationX((float) buttonsOffset);
        panel.expandButton.setTranslationY((float) (-buttonsOffset));
        panel.expandButton.setLayoutParams(layoutParams);
        panel.expandButton.setListener(panel.listener);
        panel.container.addView(panel.expandButton);
        panel.learnButton = new ValueSlider(panel.container.getContext());
        panel.learnButton.setFaceImage(R.drawable.keyboard_learn_off, 0);
        panel.learnButton.setFaceImage(R.drawable.keyboard_learn_on, 1);
        LayoutParams layoutParams2 = new LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
        // Centered horizontally, so the learn button is only lifted by the inset and gets no
        // sideways shift.
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.learnButton.setLayoutParams(layoutParams2);
        panel.learnButton.setTranslationY((float) (-buttonsOffset));
        panel.learnButton.setLayoutParams(layoutParams2);
        panel.learnButton.setListener(panel.listener);
        panel.container.addView(panel.learnButton);
        panel.lockButton = new ValueSlider(panel.container.getContext());
        panel.lockButton.setFaceImage(panel.resolveDrawableId("grandpiano_keyboard_lock_off", "electric_keyboard_lock_off"), 0);
        panel.lockButton.setFaceImage(panel.resolveDrawableId("grandpiano_keyboard_lock_on", "electric_keyboard_lock_on"), 1);
        LayoutParams layoutParams3 = new LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This mirrors the expand button into the bottom-right corner.
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panel.lockButton.setLayoutParams(layoutParams3);
        // A negative X shift moves the button left, inward from the right edge, matching the
        // expand button's inset on the left.
        panel.lockButton.setTranslationX((float) (-buttonsOffset));
        panel.lockButton.setTranslationY((float) (-buttonsOffset));
        panel.lockButton.setListener(panel.listener);
        panel.container.addView(panel.lockButton);
        
        // The returned panel already has its container sized and all four sliders attached and
        // wired to the listener.
        return controlPanel;
    }
}
