/*
 * Builds the settings page as a RelativeLayout of four full-width sections chained top to bottom
 * by BELOW rules. The sections are velocity curve (title, description, SOFT and HARD labels, a
 * value readout and a slider), key labels (title, toggle, description), auto-sleep (title, toggle,
 * description) and a 70 dp footer. Each of the first three has 20 dp padding and an underline
 * background, with the title at the left, the toggle shifted 300 dp right and the description
 * shifted 450 dp right. The static create builds everything in one pass, and only the two toggles
 * are wired to the ControlListener.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.Slider;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.utils.ScreenMetrics;

public final class SettingsPanel extends BasePanel {

    // ---------------------------------------------------------------
    //  公开 widget 引用
    // ---------------------------------------------------------------
    public RelativeLayout root;
    public Slider         velocitySlider;
    /**
     * Velocity number shown to the left of the slider; create gives it the text 100.
     */
    public ColorLabelView velocityValue;
    public ValueSlider    keyLabelsToggle;
    public ValueSlider    autoSleepToggle;
    /**
     * Footer text; create sets only its size and centering, never its text.
     */
    public ColorLabelView footerLabel;

    // ---------------------------------------------------------------
    //  内部 widget 引用
    // ---------------------------------------------------------------
    private RelativeLayout.LayoutParams rootParams;
    private ControlListener               listener;

    /**
     * Section containers; the BELOW chain between them depends on the ids each one receives in
     * create.
     */
    private RelativeLayout velocitySection;
    private ColorLabelView  velocityTitle;
    private ColorLabelView  velocityDescription;
    private ColorLabelView  softLabel;
    private ColorLabelView  hardLabel;

    private RelativeLayout  keyLabelsSection;
    private ColorLabelView  keyLabelsTitle;
    private ColorLabelView  keyLabelsDescription;

    private RelativeLayout  autoSleepSection;
    private ColorLabelView  autoSleepTitle;
    private ColorLabelView  autoSleepDescription;

    private RelativeLayout  footerSection;

    // ---------------------------------------------------------------
    //  公开工厂方法
    // ---------------------------------------------------------------
    public static SettingsPanel create(Context context,
                                       int contentWidth,
                                       int contentHeight,
                                       ControlListener listener) {

        SettingsPanel panel = new SettingsPanel();
        panel.context = context;

        // ----- 根 RelativeLayout -----
        panel.root = new RelativeLayout(context);
        panel.rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        panel.rootParams.setMargins(0, 0, 0, 0);
        panel.root.setLayoutParams(panel.rootParams);

        panel.listener = listener;

        // ================================================================
        //  1. Velocity Curve Section
        // ================================================================
        panel.velocitySection = new RelativeLayout(panel.root.getContext());
        RelativeLayout.LayoutParams velocitySectionParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Ids 789, 1578, 2367 and 3156 are what the BELOW rules point at. Each id must be set
        // before the next section reads it through getId, because an unset id is View.NO_ID and
        // the rule would then point at no view.
        panel.velocitySection.setId(789);
        panel.velocitySection.setLayoutParams(velocitySectionParams);
        panel.root.addView(panel.velocitySection);

        panel.velocitySection.setBackgroundResource(R.drawable.settings_underline);
        // 20 dp of padding on every side; the margins and positions of the children below are
        // measured inside it.
        panel.velocitySection.setPadding(panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F));

        // ----- title -----
        panel.velocityTitle = new ColorLabelView(panel.root.getContext());
        // The title is 300 dp wide in the section's top-left corner, which sets the column the
        // toggles later clear.
        RelativeLayout.LayoutParams vTitleParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(300),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.velocityTitle.setLayoutParams(vTitleParams);
        panel.velocityTitle.setText("Velocity Curve");
        panel.velocityTitle.setTypeface(null, Typeface.BOLD);
        panel.velocityTitle.setTextSize(panel.scaleSp(30));
        panel.velocitySection.addView(panel.velocityTitle);

        // ----- description -----
        panel.velocityDescription = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams vDescParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(646.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description is 646 dp wide, shifted 450 dp right past the title, and setLines(3)
        // fixes its height at three lines whatever the text length.
        panel.velocityDescription.setTranslationX(panel.dpToPx(450.0F));
        panel.velocityDescription.setLayoutParams(vDescParams);
        panel.velocityDescription.setTextSize(panel.scaleSp(25));
        panel.velocityDescription.setLines(3);
        panel.velocityDescription.setText(
                "Adjust velocity curve to set the touch sensitivity. Higher values deliver a harder touch response.");
        panel.velocitySection.addView(panel.velocityDescription);

        // ----- Slider (SOFT/HARD) -----
        int vSliderWidth = panel.dpToPx(780.0F);
        // 滑条在屏幕内水平居中
        int vSliderMarginLeft = (int) ((ScreenMetrics.getInstance(panel.context)
                .getScreenWidth() - vSliderWidth) / 2.0F);

        // SOFT label
        panel.softLabel = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(100.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // SOFT starts at the slider's left edge.
        softParams.setMargins(vSliderMarginLeft, 0, 0, 0);
        softParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.softLabel.setLayoutParams(softParams);
        panel.softLabel.setTextSize(panel.scaleSp(25));
        panel.softLabel.setText("SOFT");

        // Raised 90 dp from the bottom-aligned position it shares with the slider, so it sits
        // above the slider.
        panel.softLabel.setTranslationY(panel.dpToPx(-90.0F));
        panel.velocitySection.addView(panel.softLabel);

        // HARD label
        panel.hardLabel = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams hardParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(100.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The HARD box starts 680 dp past the slider's left edge and is 100 dp wide, so it ends at
        // 780 dp, the slider's right end. With right gravity the text finishes flush with the
        // slider. In the example it spans 858 to 958, and 958 = 178 + 780.
        hardParams.setMargins(
                vSliderMarginLeft + panel.dpToPx(680), 0, 0, 0);
        hardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.hardLabel.setLayoutParams(hardParams);
        panel.hardLabel.setGravity(Gravity.RIGHT);
        panel.hardLabel.setTextSize(panel.scaleSp(25));
        panel.hardLabel.setText("HARD");

        // Same 90 dp lift as SOFT, keeping both labels on one line above the slider.
        panel.hardLabel.setTranslationY(panel.dpToPx(-90.0F));
        panel.velocitySection.addView(panel.hardLabel);

        // velocity value label（显示当前数值）
        panel.velocityValue = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams valParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(100.0F),
                panel.dpToPx(66.0F));
        // The value box ends 20 dp before the slider, spanning 58 to 158 against a slider starting
        // at 178 in the example. Its 150 dp top margin and 66 dp height match the slider's, so the
        // two line up.
        valParams.setMargins(
                vSliderMarginLeft - panel.dpToPx(120), panel.dpToPx(150.0F), 0, 0);
        valParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.velocityValue.setLayoutParams(valParams);
        panel.velocityValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        panel.velocityValue.setTextSize(panel.scaleSp(25));
        panel.velocityValue.setText("100");
        panel.velocitySection.addView(panel.velocityValue);

        // velocity slider
        panel.velocitySlider = new Slider(panel.root.getContext());
        // 780 dp wide and 66 dp tall; create attaches no listener to it.
        RelativeLayout.LayoutParams velSliderParams = new RelativeLayout.LayoutParams(
                vSliderWidth, panel.dpToPx(66.0F));
        velSliderParams.setMargins(
                vSliderMarginLeft, panel.dpToPx(150.0F), 0, 0);
        velSliderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.velocitySlider.setLayoutParams(velSliderParams);
        panel.velocitySection.addView(panel.velocitySlider);

        // ================================================================
        //  2. Key Labels Section
        // ================================================================
        panel.keyLabelsSection = new RelativeLayout(panel.root.getContext());
        RelativeLayout.LayoutParams keySectionParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.keyLabelsSection.setId(1578);
        // Reads the velocity section's id, which is why setId on that section comes before this
        // line.
        keySectionParams.addRule(RelativeLayout.BELOW, panel.velocitySection.getId());
        panel.keyLabelsSection.setLayoutParams(keySectionParams);
        panel.root.addView(panel.keyLabelsSection);

        panel.keyLabelsSection.setBackgroundResource(R.drawable.settings_underline);
        panel.keyLabelsSection.setPadding(panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F));

        // ValueSlider (Key Labels toggle)
        panel.keyLabelsToggle = new ValueSlider(panel.root.getContext());
        // Id 1200 goes on this toggle; the auto-sleep toggle receives no id.
        panel.keyLabelsToggle.setId(1200);
        RelativeLayout.LayoutParams keyToggleParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(108.0F), panel.dpToPx(62.0F));
        panel.keyLabelsToggle.setLayoutParams(keyToggleParams);
        // Shifted 300 dp right so it starts just past the 300 dp title column and ends before the
        // description at 450 dp.
        panel.keyLabelsToggle.setTranslationX(panel.dpToPx(300.0F));
        panel.keyLabelsToggle.setListener(listener);
        // Face 0 holds the off image and face 1 the on image.
        panel.keyLabelsToggle.setFaceImage(R.drawable.settings_button_off, 0);
        panel.keyLabelsToggle.setFaceImage(R.drawable.settings_button_on, 1);

        // The toggle's own label shows ON in bold white, sized to the toggle's 108 by 62 dp and
        // centered on it.
        panel.keyLabelsToggle.getLabel().setText("ON");
        panel.keyLabelsToggle.getLabel().setTextColor(Color.WHITE);
        panel.keyLabelsToggle.getLabel().setLayoutParams(
                new RelativeLayout.LayoutParams(panel.dpToPx(108.0F), panel.dpToPx(62.0F)));
        panel.keyLabelsToggle.getLabel().setGravity(Gravity.CENTER);
        panel.keyLabelsToggle.getLabel().setTypeface(null, Typeface.BOLD);
        panel.keyLabelsToggle.getLabel().setTextSize(panel.scaleSp(30));
        panel.keyLabelsSection.addView(panel.keyLabelsToggle);

        // title label
        panel.keyLabelsTitle = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams keyTitleParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(300.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.keyLabelsTitle.setLayoutParams(keyTitleParams);
        panel.keyLabelsTitle.setText("Key Labels");
        panel.keyLabelsTitle.setTypeface(null, Typeface.BOLD);
        panel.keyLabelsTitle.setTextSize(panel.scaleSp(30));
        panel.keyLabelsSection.addView(panel.keyLabelsTitle);

        // description label
        panel.keyLabelsDescription = new ColorLabelView(panel.root.getContext());
        RelativeLayout.LayoutParams keyDescParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(646.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.keyLabelsDescription.setTranslationX(panel.dpToPx(450.0F));
        panel.keyLabelsDescription.setLayoutParams(keyDescParams);
        panel.keyLabelsDescription.setLines(3);
        panel.keyLabelsDescription.setTextSize(panel.scaleSp(25));
        panel.keyLabelsDescription.setText(
                "Turn Key Labels on to display note names on all natural keys.");
        panel.keyLabelsSection.addView(panel.keyLabelsDescription);

        // ================================================================
        //  3. Auto-sleep Section
        // ================================================================
        panel.autoSleepSection = new RelativeLayout(panel.root.getContext());
        RelativeLayout.LayoutParams autoSleepMainParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.autoSleepSection.setId(2367);
        // Chains under the key labels section through its id 1578, which was set before this read.
        autoSleepMainParams.addRule(RelativeLayout.BELOW,
                panel.keyLabelsSection.getId());
        panel.autoSleepSection.setLayoutParams(autoSleepMainParams);
        panel.root.addView(panel.autoSleepSection);

        panel.autoSleepSection.setBackgroundResource(R.drawable.settings_underline);
        panel.autoSleepSection.setPadding(panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F), panel.dpToPx(20.0F));

        // title label
        panel.autoSleepTitle = new ColorLabelView(panel.root.getContext());
        panel.autoSleepTitle.setText("Auto-sleep");

        RelativeLayout.LayoutParams autoTitleParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(300.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.autoSleepTitle.setLayoutParams(autoTitleParams);
        panel.autoSleepTitle.setTypeface(null, Typeface.BOLD);
        panel.autoSleepTitle.setTextSize(panel.scaleSp(30));
        panel.autoSleepSection.addView(panel.autoSleepTitle);

        // ValueSlider (Auto-sleep toggle)
        panel.autoSleepToggle = new ValueSlider(panel.root.getContext());
        panel.autoSleepToggle.setListener(listener);
        RelativeLayout.LayoutParams autoToggleParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(108.0F), panel.dpToPx(62.0F));
        panel.autoSleepToggle.setLayoutParams(autoToggleParams);
        panel.autoSleepToggle.setTranslationX(panel.dpToPx(300.0F));
        panel.autoSleepToggle.setFaceImage(R.drawable.settings_button_off, 0);
        panel.autoSleepToggle.setFaceImage(R.drawable.settings_button_on, 1);
        panel.autoSleepToggle.getLabel().setText("ON");
        panel.autoSleepToggle.getLabel().setTextColor(Color.WHITE);
        // Unlike the key labels toggle, whose label has a fixed 108 by 62 dp size, this label
        // fills the toggle through MATCH_PARENT.
        panel.autoSleepToggle.getLabel().setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        panel.autoSleepToggle.getLabel().setGravity(Gravity.CENTER);
        panel.autoSleepToggle.getLabel().setTypeface(null, Typeface.BOLD);
        panel.autoSleepToggle.getLabel().setTextSize(panel.scaleSp(30));
        panel.autoSleepSection.addView(panel.autoSleepToggle);

        // description label
        panel.autoSleepDescription = new ColorLabelView(panel.root.getContext());
        panel.autoSleepDescription.setText(
                "Enable to save battery during long play sessions. Disable it if you hear clicks or pops.");
        RelativeLayout.LayoutParams autoDescParams = new RelativeLayout.LayoutParams(
                panel.dpToPx(646.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.autoSleepDescription.setLayoutParams(autoDescParams);
        // Same 646 dp width, 450 dp shift and three-line height as the other descriptions, so the
        // three sections line up in columns.
        panel.autoSleepDescription.setTranslationX(panel.dpToPx(450.0F));
        panel.autoSleepDescription.setLines(3);
        panel.autoSleepDescription.setTextSize(panel.scaleSp(25));
        panel.autoSleepSection.addView(panel.autoSleepDescription);

        // ================================================================
        //  4. Footer Section
        // ================================================================
        panel.footerSection = new RelativeLayout(panel.root.getContext());
        // The footer has a fixed 70 dp height and, unlike the sections above it, no padding or
        // underline.
        RelativeLayout.LayoutParams footerSectionParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        panel.dpToPx(70));
        panel.footerSection.setId(3156);
        footerSectionParams.addRule(RelativeLayout.BELOW,
                panel.autoSleepSection.getId());
        panel.footerSection.setLayoutParams(footerSectionParams);
        panel.root.addView(panel.footerSection);

        // footer label
        panel.footerLabel = new ColorLabelView(panel.root.getContext());
        // The label fills the footer and centers its text.
        RelativeLayout.LayoutParams footerLblParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                panel.dpToPx(70));
        panel.footerLabel.setLayoutParams(footerLblParams);
        panel.footerLabel.setGravity(Gravity.CENTER);
        panel.footerLabel.setTextSize(panel.scaleSp(25));
        panel.footerSection.addView(panel.footerLabel);

        // root is returned without a parent, so the caller attaches it.
        return panel;
    }

}
