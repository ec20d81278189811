/*
 * An image view that tells RecyclingBitmapDrawables, including those nested in layer drawables,
 * when it starts and stops showing them.
 */
package com.soltarix.android.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

public final class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    private static void updateDrawableUsage(Drawable oldDrawable, boolean inUse) {
        if (oldDrawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) oldDrawable).setInUse(inUse);
        } else if (oldDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) oldDrawable;
            int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                updateDrawableUsage(layerDrawable.getDrawable(i), inUse);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Detaching releases the shown drawable, so its bitmap can be recycled.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted before the old one is released, so setting the same drawable
        // again goes +1 then -1 and never reaches zero in between.
        updateDrawableUsage(drawable, true);
        updateDrawableUsage(oldDrawable, false);
    }
}
