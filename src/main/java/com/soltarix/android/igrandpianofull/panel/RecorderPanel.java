/*
 * Builds the recorder panel as a RelativeLayout that a bottom margin, derived from the keyboard
 * width ratio, holds clear of the keyboard. Inside are a full-size background image, a bottom
 * player strip that is hidden right away, and a ListView below a 58 dp top band. The static create
 * fills the fields in one pass and returns the panel with root not yet attached and the list
 * without an adapter.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.MultiImageView;
import com.soltarix.android.utils.Utils;

public final class RecorderPanel extends BasePanel {

    // ---------------------------------------------------------------
    //  公开 widget 引用
    // ---------------------------------------------------------------
    public RelativeLayout root;
    public ListView       listView;

    // ---------------------------------------------------------------
    //  内部 widget 引用
    // ---------------------------------------------------------------
    private RelativeLayout.LayoutParams rootParams;

    private MultiImageView backgroundView;
    private MultiImageView playerStrip;


    // ---------------------------------------------------------------
    //  公开工厂方法
    // ---------------------------------------------------------------
    public static RecorderPanel create(Context context,
                                       ControlListener listener,
                                       float keyboardWidthRatio) {

        RecorderPanel panel = new RecorderPanel();
        panel.context = context;

        // ----- 根 RelativeLayout -----
        panel.root = new RelativeLayout(context);
        panel.rootParams = new RelativeLayout.LayoutParams(
                panel.getScreenWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The base size is the smaller of two conversions of 324: dpToPx and scaleDp.
        float baseSize = Math.min(panel.dpToPx(324.0F), panel.scaleDp(324.0F));
        // The bottom margin is (base - 56 dp) times keyboardWidthRatio, truncated toward zero. A
        // base of 324, a 56 dp value of 56 and a ratio of 0.5 give 162 - 28 = 134, while a ratio
        // of 0 gives no margin.
        int bottomMargin = (int) ((baseSize * keyboardWidthRatio) -
                                    (panel.dpToPx(56.0F) * keyboardWidthRatio));
        panel.rootParams.setMargins(0, 0, 0, bottomMargin);

        panel.root.setLayoutParams(panel.rootParams);

        // Screen width relative to a 1136 reference width, used to scale the player strip's
        // height.
        float screenRatio = (float) panel.getScreenWidth() / 1136.0F;

        // ----- 背景图 -----
        panel.backgroundView = new MultiImageView(panel.root.getContext());

        panel.backgroundView.setBackgroundResource(R.drawable.recorder_background);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                panel.getScreenWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        panel.backgroundView.setLayoutParams(bgParams);
        panel.root.addView(panel.backgroundView);

        // ----- 播放条 -----
        panel.playerStrip = new MultiImageView(panel.root.getContext());
        panel.playerStrip.setId(10203);
        panel.playerStrip.setFaceImage(
                Utils.getDrawableId("player_strip"), 0);
        // The strip height is 123 times screenRatio, rounded: a 1136 px screen gives 123 and a
        // 2272 px screen gives 246.
        RelativeLayout.LayoutParams psParams = new RelativeLayout.LayoutParams(
                panel.getScreenWidth(),
                Math.round(screenRatio * 123.0F));
        psParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.playerStrip.setLayoutParams(psParams);
        panel.root.addView(panel.playerStrip);

        // 构建配置检查（结果未使用）
        AppBuildConfig.isVariantBuild();
        // GONE keeps the strip inside root but gives it no space in layout.
        panel.playerStrip.setVisibility(View.GONE);

        // ----- ListView -----
        panel.listView = new ListView(panel.root.getContext());
        RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        AppBuildConfig.isVariantBuild();
        // The list fills root below a 58 dp top margin; because the strip is GONE, it takes
        // nothing from the list's bottom.
        lvParams.setMargins(0, panel.dpToPx(58.0F), 0, 0);
        panel.listView.setDivider(
                context.getResources().getDrawable(R.drawable.divider_drawable));
        // At least 1 px, so the divider keeps a height even if the converted 1 dp rounds to 0.
        panel.listView.setDividerHeight(
                Math.max(1, panel.dpToPx(1.0F)));
        panel.listView.setLayoutParams(lvParams);
        panel.root.addView(panel.listView);

        // No adapter is set here, so the list has no rows until one is assigned.
        return panel;
    }

}
