/*
 * Builds the metronome strip as one RelativeLayout placed above the keyboard view. A full-width
 * tick display runs across the top. Along the bottom is a centered row: a tempo grid with its
 * label and plus/minus buttons, a play button, a volume button, and a volume grid with its label
 * and plus/minus buttons. A lock button is pinned to the bottom-right corner. The static create
 * fills a fresh instance in one pass; the row's horizontal placement comes from a running x offset
 * applied as translationX, so its steps must run in order. Each button and the tempo label report
 * to the one ControlListener passed in.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.LayeredLayout;
import com.soltarix.android.igrandpianofull.keyboard.MultiImageView;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

/**
 * create is what fills every field; an instance made with the bare constructor has all widget
 * fields null.
 */
public final class MetronomePanel extends BasePanel {

    // ---------- 公开 widget 引用 ----------
    public RelativeLayout root;
    /**
     * Tempo step buttons: face 0 is set to resource id 0 and face 1 holds the plus or minus image.
     */
    public ValueSlider    plusButton;
    public ValueSlider    minusButton;
    /**
     * Tempo readout with two color slots: slot 0 holds the view's starting text color and slot 1
     * holds #ff9f21.
     */
    public ColorLabelView tempoLabel;
    public ValueSlider    volumePlusButton;
    public ValueSlider    volumeMinusButton;

    /**
     * Kept out of the centered row and pinned to the bottom-right corner; its images are looked up
     * by name when the panel is built.
     */
    public ValueSlider    lockButton;

    // ---------- 内部引用 ----------
    private ControlListener    listener;

    private MultiImageView     tapTempoGrid;
    private ColorLabelView     volumeLabel;
    private MultiImageView     volumeGrid;

    private ValueSlider        volumeButton;
    private RelativeLayout.LayoutParams rootParams;

    private ValueSlider        playButton;
    /**
     * Tick display stacking four images across the full width of the panel.
     */
    private LayeredLayout      tickView;

    // ------------------------------------------------------------------
    //  Resource-ID 工具
    // ------------------------------------------------------------------
    private int resolveDrawable(String grandName, String electricName) {
        // Looks up both names as drawables in the app's own package; getIdentifier yields 0 for a
        // name that does not exist.
        int id = context.getResources().getIdentifier(grandName, "drawable", context.getPackageName());
        int eid = context.getResources().getIdentifier(electricName, "drawable", context.getPackageName());
        // Only the electric name exists, so its id is used.
        if (id == 0 && eid > 0) return eid;
        // Only the grand name exists, so its id is used.
        if (eid == 0 && id > 0) return id;
        // 构建配置检查（结果未使用）
        AppBuildConfig.isVariantBuild();
        // Reached when both names resolve, which gives the grand id, or when neither does, which
        // gives 0.
        return id;
    }

    // ------------------------------------------------------------------
    //  工厂方法
    // ------------------------------------------------------------------
    public static MetronomePanel create(Context context, ControlListener listener) {

        MetronomePanel panel = new MetronomePanel();
        panel.context = context;

        // ----- 根 RelativeLayout -----
        panel.root = new RelativeLayout(context);
        // The width is the screen width and the height fills the parent. The ABOVE rule stacks the
        // panel over the view whose id is KeyboardPanel.keyboardId, and it only takes effect when
        // root is placed in a RelativeLayout that also holds that view.
        panel.rootParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        panel.rootParams.addRule(RelativeLayout.ABOVE, KeyboardPanel.keyboardId);
        panel.root.setLayoutParams(panel.rootParams);

        panel.listener = listener;

        // ------ 公共变量 ------
        int buttonWidth = panel.dpToPx(140);
        int tempoWidth = panel.dpToPx(256);
        int tempoLabelWidth = panel.dpToPx(156);
        int buttonHeight = panel.dpToPx(160);
        int lockButtonMargin = panel.dpToPx(12);
        int buttonMargin = panel.dpToPx(20);
        // Total width of the bottom row: two 256 dp grids, a 140 dp play button, a 140 dp volume
        // button and the three 20 dp gaps between those four pieces, which is 852 dp before
        // conversion.
        int buttonLeftTotal = tempoWidth + tempoWidth + buttonMargin * 3 + buttonWidth * 2;
        // Left edge that centers the row. With one px per dp and a 1136 px wide screen it is (1136
        // - 852) / 2 = 142, and integer division drops an odd leftover pixel. On a screen narrower
        // than the row the value goes negative, and the row runs off both sides.
        int buttonLeft = (int) ((panel.getScreenWidth() - buttonLeftTotal) / 2);
        // The tick height keeps a 1136:250 width-to-height ratio; a 2272 px wide screen gives 500
        // px and a 1136 px screen gives 250 px.
        int imageHeight = Math.round((float) panel.getScreenWidth() / 1136.0F * 250.0F);

        // ------------------ 创建各 widget ------------------

        // 1. TICK（LayeredLayout）
        panel.tickView = new LayeredLayout(panel.root.getContext());
        // Four images fill layer slots 1 to 4 in the order background, LED, flash, mask.
        panel.tickView.setLayerImage(R.drawable.metronome_tick_background, 1);
        panel.tickView.setLayerImage(R.drawable.metronome_tick_led, 2);
        panel.tickView.setLayerImage(R.drawable.metronome_tick_flash, 3);
        panel.tickView.setLayerImage(R.drawable.metronome_tick_mask, 4);
        // Full width at imageHeight with no alignment rule, so the tick display sits at the
        // top-left of root.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), imageHeight);
        panel.tickView.setLayoutParams(imageParams);
        panel.root.addView(panel.tickView);

        // 2. TAP TEMPO 背景
        panel.tapTempoGrid = new MultiImageView(panel.root.getContext());
        panel.tapTempoGrid.setFaceImage(R.drawable.metronome_tap_tempo_grid, 0);
        // First slot of the row. Like every bottom-row widget it is anchored to the bottom edge
        // and shifted sideways only by translationX, so its layout position stays at x = 0.
        RelativeLayout.LayoutParams tapTempoGridParams = new RelativeLayout.LayoutParams(tempoWidth, buttonHeight);
        tapTempoGridParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.tapTempoGrid.setTranslationX((float) buttonLeft);
        panel.tapTempoGrid.setLayoutParams(tapTempoGridParams);
        panel.root.addView(panel.tapTempoGrid);

        // 3. TEMPO 标签
        panel.tempoLabel = new ColorLabelView(panel.root.getContext());
        panel.tempoLabel.setTextSize(panel.scaleSp(45));
        panel.tempoLabel.setGravity(Gravity.CENTER);
        // Slot 0 takes the text color the view starts with, read before anything changes it.
        panel.tempoLabel.addColor(panel.tempoLabel.getTextColors().getDefaultColor(), 0);
        panel.tempoLabel.addColor(Color.parseColor("#ff9f21"), 1);
        // The label is 156 dp by 118 dp, set 12 dp into the grid and lifted 32 dp. That leaves the
        // right part of the 256 dp grid free for the plus and minus buttons.
        RelativeLayout.LayoutParams tempoLabelParams = new RelativeLayout.LayoutParams(tempoLabelWidth, panel.dpToPx(118));
        tempoLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.tempoLabel.setTranslationX((float) (panel.dpToPx(12) + buttonLeft));
        panel.tempoLabel.setTranslationY((float) -panel.dpToPx(32));
        panel.tempoLabel.setLayoutParams(tempoLabelParams);
        panel.tempoLabel.setListener(listener);
        panel.root.addView(panel.tempoLabel);

        // 4. TEMPO+ 按钮
        panel.plusButton = new ValueSlider(panel.root.getContext());
        panel.plusButton.setFaceImage(0, 0);
        panel.plusButton.setFaceImage(R.drawable.metronome_plus, 1);
        // Each step button is 88 dp less 12 dp wide, with both values converted separately, which
        // is 76 dp; it is 59 dp tall.
        RelativeLayout.LayoutParams plusButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(88) - panel.dpToPx(12), panel.dpToPx(59));
        plusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.plusButton.setTranslationX((float) (panel.dpToPx(168) + buttonLeft));
        // Plus sits 168 dp into the grid and 91 dp up, and minus sits 32 dp up. With a 59 dp
        // height the plus button's bottom meets the minus button's top, because 32 + 59 = 91.
        panel.plusButton.setTranslationY((float) -panel.dpToPx(91));
        panel.plusButton.setLayoutParams(plusButtonParams);
        panel.plusButton.setListener(listener);
        panel.root.addView(panel.plusButton);

        // 5. TEMPO- 按钮
        panel.minusButton = new ValueSlider(panel.root.getContext());
        panel.minusButton.setFaceImage(0, 0);
        panel.minusButton.setFaceImage(R.drawable.metronome_minus, 1);
        RelativeLayout.LayoutParams minusButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(88) - panel.dpToPx(12), panel.dpToPx(59));
        minusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.minusButton.setTranslationX((float) (panel.dpToPx(168) + buttonLeft));
        panel.minusButton.setTranslationY(-(float)panel.dpToPx(32));
        panel.minusButton.setLayoutParams(minusButtonParams);
        panel.minusButton.setListener(listener);
        panel.root.addView(panel.minusButton);

        // 6. PLAY/STOP 按钮
        buttonLeft += tempoWidth + buttonMargin;
        panel.playButton = new ValueSlider(panel.root.getContext());
        panel.playButton.setFaceImage(R.drawable.metronome_play_off, 0);
        panel.playButton.setFaceImage(R.drawable.metronome_play_on, 1);
        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.playButton.setTranslationX((float)buttonLeft);
        panel.playButton.setLayoutParams(playButtonParams);
        panel.playButton.setListener(listener);
        panel.root.addView(panel.playButton);

        // 7. VOLUME 按钮（on/off）
        buttonLeft += buttonWidth + buttonMargin;
        panel.volumeButton = new ValueSlider(panel.root.getContext());
        panel.volumeButton.setFaceImage(R.drawable.metronome_volume_off, 0);
        panel.volumeButton.setFaceImage(R.drawable.metronome_volume_on, 1);
        RelativeLayout.LayoutParams volumeButtonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        volumeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.volumeButton.setTranslationX((float)buttonLeft);
        panel.volumeButton.setLayoutParams(volumeButtonParams);
        panel.volumeButton.setListener(listener);
        panel.root.addView(panel.volumeButton);

        // 8. VOLUME 数值背景（grid）
        buttonLeft += buttonWidth + buttonMargin;
        panel.volumeGrid = new MultiImageView(panel.root.getContext());
        panel.volumeGrid.setFaceImage(R.drawable.metronome_volume_grid, 0);
        RelativeLayout.LayoutParams volumeGridParams = new RelativeLayout.LayoutParams(tempoWidth, buttonHeight);
        volumeGridParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.volumeGrid.setTranslationX((float)buttonLeft);
        panel.volumeGrid.setLayoutParams(volumeGridParams);
        panel.root.addView(panel.volumeGrid);

        // 9. Volume+ 按钮
        panel.volumePlusButton = new ValueSlider(panel.root.getContext());
        panel.volumePlusButton.setFaceImage(0, 0);
        panel.volumePlusButton.setFaceImage(R.drawable.metronome_plus, 1);
        RelativeLayout.LayoutParams volumePlusButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(88) - panel.dpToPx(12), panel.dpToPx(59));
        volumePlusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.volumePlusButton.setTranslationX((float)(panel.dpToPx(168) + buttonLeft));
        panel.volumePlusButton.setTranslationY((float)-panel.dpToPx(91));
        panel.volumePlusButton.setLayoutParams(volumePlusButtonParams);
        panel.volumePlusButton.setListener(listener);
        panel.root.addView(panel.volumePlusButton);

        // 10. Volume- 按钮
        panel.volumeMinusButton = new ValueSlider(panel.root.getContext());
        panel.volumeMinusButton.setFaceImage(0, 0);
        panel.volumeMinusButton.setFaceImage(R.drawable.metronome_minus, 1);
        RelativeLayout.LayoutParams volumeMinusButtonParams = new RelativeLayout.LayoutParams(panel.dpToPx(88) - panel.dpToPx(12), panel.dpToPx(59));
        volumeMinusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.volumeMinusButton.setTranslationX((float)(panel.dpToPx(168) + buttonLeft));
        panel.volumeMinusButton.setTranslationY((float)-panel.dpToPx(32));
        panel.volumeMinusButton.setLayoutParams(volumeMinusButtonParams);
        panel.volumeMinusButton.setListener(listener);
        panel.root.addView(panel.volumeMinusButton);

        // 11. VOLUME 数字 Label
        panel.volumeLabel = new ColorLabelView(panel.root.getContext());
        panel.volumeLabel.setTextSize(panel.scaleSp(45));
        panel.volumeLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams volumeLabelParams = new RelativeLayout.LayoutParams(tempoLabelWidth, panel.dpToPx(118));
        volumeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.volumeLabel.setTranslationX((float)(buttonLeft + panel.dpToPx(12)));
        panel.volumeLabel.setTranslationY((float)-panel.dpToPx(32));
        panel.volumeLabel.setLayoutParams(volumeLabelParams);
        panel.root.addView(panel.volumeLabel);

        // 12. 锁键盘按钮（右下角）
        panel.lockButton = new ValueSlider(panel.root.getContext());
        // Face 0 gets the off image and face 1 the on image, each resolved by name through
        // resolveDrawable; if neither name of a pair exists, that face gets id 0.
        panel.lockButton.setFaceImage(panel.resolveDrawable(
                "grandpiano_keyboard_lock_off",
                "electric_keyboard_lock_off"), 0);
        panel.lockButton.setFaceImage(panel.resolveDrawable(
                "grandpiano_keyboard_lock_on",
                "electric_keyboard_lock_on"), 1);
        // 构建配置检查（结果未使用）
        AppBuildConfig.isVariantBuild();
        RelativeLayout.LayoutParams lockButtonParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(66),
                panel.dpToPx(54));
        lockButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchored to root's bottom-right corner instead of using the running offset.
        lockButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panel.lockButton.setLayoutParams(lockButtonParams);
        // Negative translations pull the button 12 dp in from the right edge and 12 dp up from the
        // bottom edge.
        panel.lockButton.setTranslationX(-lockButtonMargin);
        panel.lockButton.setTranslationY(-lockButtonMargin);
        panel.lockButton.setListener(listener);
        panel.root.addView(panel.lockButton);

        // root is not attached to any parent here, so the caller must add it next to the keyboard
        // view for the ABOVE rule to take effect.
        return panel;
    }
}
