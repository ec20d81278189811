/*
 * Builds the gallery screen from a full-size ValueSlider background, a non-compact KeyboardPanel
 * and an InstrumentPanel. They are added in that order, so each later view draws above the earlier
 * ones. The background's bottom margin is derived from the keyboard's height. onAttach and detach
 * register this panel and pass the call on to both child panels.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.utils.Utils;

public final class GalleryPanel extends BasePanel {

    private KeyboardPanel keyboard;
    private InstrumentPanel instrumentPanel;
    private ValueSlider galleryView;

    public GalleryPanel(Context context) {
        super(context);

        galleryView = new ValueSlider(getContext());
        // The drawable is looked up by resource name at run time.
        galleryView.setFaceImage(Utils.getDrawableId("gallery_background"), 0);
        galleryView.setScaleType(ImageView.ScaleType.FIT_XY);
        galleryView.setListener(this);
        addView(galleryView);

        keyboard = new KeyboardPanel(getContext(), false);
        addView(keyboard);
        LayoutParams galleryViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Keyboard height is the smaller of two conversions of the same 324 baseline units, one by
        // screen metrics and one by the keyboard's own scale.
        int h = Math.min(keyboard.toPixels(324), keyboard.keyboard.scaleDp(324));
        // The bottom margin is h minus 46 baseline units in pixels. For example, h = 648 and
        // toPixels(46) = 92 give a margin of 556 px.
        galleryViewParams.setMargins(0, 0, 0, h - keyboard.toPixels(46));
        galleryView.setLayoutParams(galleryViewParams);

        instrumentPanel = new InstrumentPanel(getContext(), true);
        addView(instrumentPanel);
    }

    public final void onAttach() {
        controller.registerListener(this);
        engine.addListener(this);
        keyboard.onAttach();
        instrumentPanel.onAttach();
    }

    public final void detach() {
        controller.unregisterListener(this);
        engine.removeListener(this);
        keyboard.detach();
        instrumentPanel.detach();
    }
}
