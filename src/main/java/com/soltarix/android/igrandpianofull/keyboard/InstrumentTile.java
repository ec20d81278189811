/*
 * Builds a gallery tile for one instrument from an EngineMessage by stacking three image views in
 * a RelativeLayout: a spotlight strip pinned to the bottom, and an icon overlay and a large
 * picture both placed above that strip. The tile is one fifth of the screen wide. show and hide
 * switch the pressed look by revealing the spotlight and letting the icon keep its own colours.
 * loadImages and clearImages decode and drop the bitmaps. The two pairs of calls keep separate
 * flags, and isSelected reports the pressed one.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltarix.android.utils.Utils;
import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.gallery.RecyclingBitmapDrawable;
import com.soltarix.android.gallery.RecyclingImageView;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.utils.ScreenMetrics;

//////////////////////////////////////
// View that shows a gallery tile ///
////////////////////////////////////
public final class InstrumentTile extends RelativeLayout {
    private String pianoName;
    private String inAppCode;
    private int param;
    private int spotlightRes;
    private int iconRes;
    private int iconIndex;
    private int missingImageRes;
    private RecyclingImageView highlightView;
    private RecyclingImageView overlayView;
    private RecyclingImageView imageView;
    private boolean pressed = false;
    /**
     * selected records whether loadImages has set bitmaps, so a repeated load or clear does
     * nothing; it is separate from pressed, which tracks the show and hide look.
     */
    private boolean selected;

    public InstrumentTile(Context context, EngineMessage data) {

        super(context, null);

        param = data.param;
        inAppCode = data.inAppCode;
        pianoName = data.pianoName;

        // images
        spotlightRes = R.drawable.instrument_spotlight;
        iconRes = data.iconRes;
        iconIndex = data.imageRes;

        missingImageRes = R.drawable.gallery_missing_image;

        highlightView = new RecyclingImageView(context);
        // Id 200 is the anchor that overlayView and imageView name in their ABOVE rules, so
        // changing it means changing those rules too.
        highlightView.setId(200);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(toPixels(180), toPixels(44));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        highlightView.setVisibility(INVISIBLE);
        highlightView.setLayoutParams(params);
        addView(highlightView);

        overlayView = new RecyclingImageView(context);
        overlayView.setId(100);
        // setColorFilter with a single colour uses SRC_ATOP, so the icon is painted solid white
        // until show swaps in a transparent filter, which leaves the icon's own colours.
        overlayView.setColorFilter(Color.WHITE);
        params = new RelativeLayout.LayoutParams(toPixels(242), toPixels(36));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ABOVE, 200);
        // Shifts the overlay down by half its own 36 dp height so it overlaps the top edge of the
        // spotlight strip; translation moves only the drawing, not the layout position.
        overlayView.setTranslationY((float)(toPixels(36) / 2));
        overlayView.setLayoutParams(params);
        addView(overlayView);

        imageView = new RecyclingImageView(context);
        addView(imageView);
        // addView gave the image view default parameters from this RelativeLayout, which is why
        // they can be cast to RelativeLayout.LayoutParams here.
        params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        params.width = fifthScreenWidth(context);
        params.height = LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ABOVE, 200);
        imageView.setLayoutParams(params);
        AppBuildConfig.getInstance();
        // Scaling by 1.2 about the view's centre enlarges the drawn picture without changing its
        // measured size, so the picture can extend past its laid-out bounds.
        imageView.setScaleX(1.2f);
        AppBuildConfig.getInstance();
        imageView.setScaleY(1.2f);

        ScreenMetrics.getInstance(context).computeScale();
        setLayoutParams(new RelativeLayout.LayoutParams(
                fifthScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Converts density-independent pixels to screen pixels through the shared ScreenMetrics
     * instance.
     */
    private int toPixels(float dp) {
        return ScreenMetrics.getInstance(getContext()).toPixels(dp);
    }

    /**
     * Gives the width of one tile in whole pixels; for example, a 1080 pixel wide screen gives
     * 216, and the cast drops any fraction.
     */
    private static int fifthScreenWidth(Context context) {
        return (int)(ScreenMetrics.getInstance(context).getScreenWidth() / 5f);
    }

    public final void show() {
        pressed = true;
        highlightView.setVisibility(VISIBLE);
        overlayView.setColorFilter(Color.TRANSPARENT);
    }

    public final void hide() {
        pressed = false;
        overlayView.setColorFilter(Color.WHITE);
        highlightView.setVisibility(INVISIBLE);
    }

    public final void clearImages() {
        if (selected) {
            highlightView.setImageDrawable(null);
            overlayView.setImageDrawable(null);
            imageView.setImageDrawable(null);
            selected = false;
        }
    }

    public final void loadImages() {
        if (!selected) {

            // Each of the three decodes falls back to the missing-image drawable when decoding
            // yields null.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), spotlightRes);
            bitmap = bitmap == null ?
                    BitmapFactory.decodeResource(getResources(), missingImageRes) : bitmap;
            highlightView.setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));

            bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
            bitmap = bitmap == null ?
                    BitmapFactory.decodeResource(getResources(), missingImageRes) : bitmap;
            overlayView.setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));

            // The picture is decoded through Utils.decodeSampledBitmap with the tile width
            // requested for both dimensions, unlike the two decodes above, which use BitmapFactory
            // directly.
            bitmap = Utils.decodeSampledBitmap(getContext(), iconIndex,
                    fifthScreenWidth(getContext()), fifthScreenWidth(getContext()));
            bitmap = bitmap == null ?
                    BitmapFactory.decodeResource(getResources(), missingImageRes) : bitmap;
            imageView.setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));

            selected = true;
        }
    }

    public final String getInAppCode() { return inAppCode; }

    public final int getParam() { return param; }

    public final String getPianoName() {
        return pianoName;
    }

    /**
     * Reports the pressed state set by show and hide, not the loaded-images flag held in selected.
     */
    @Override
    public final boolean isSelected() {
        return pressed;
    }

    /**
     * Replaces the MATCH_PARENT height set in the constructor with a fixed pixel height;
     * requestLayout makes the new size take effect.
     */
    public final void setMaxImageHeight(int h) {
        imageView.getLayoutParams().height = h;
        requestLayout();
    }

}
