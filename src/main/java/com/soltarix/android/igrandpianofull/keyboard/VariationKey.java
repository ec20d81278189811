/*
 * Key of a variation bar with three faces: 0 empty, 1 selected, 2 full. Its touch and click
 * listeners are installed at construction and read the package-visible fields directly.
 * checkLongPress must be polled from outside; it fires onLongPress after 1500 ms of holding and
 * sets longPressed so the touch listener consumes the next event. getViewPager expects the key to
 * sit in a RelativeLayout directly inside a ViewPager.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import java.util.Date;

public final class VariationKey extends MultiImageView {
    public VariationKey(Context context) {
        super(context);

        setOnTouchListener(new VariationTouchListener(this));
        setOnClickListener(new VariationClickListener(this));
    }

    int variationIndex;

    VariationListener variationListener;

    final ViewPager getViewPager() {
        return (ViewPager) ((RelativeLayout) getParent()).getParent();
    }

    /**
     * Time of the current press in milliseconds, or -1 when no press is being timed.
     */
    long pressStartTime = -1;

    /**
     * Pressed at 10000 and polled at 11500, the key fires; resetting pressStartTime makes it fire
     * only once per press.
     */
    public final void checkLongPress() {
        if (pressStartTime > -1 && new Date().getTime() - pressStartTime >= 1500) {
            if (variationListener != null) {
                variationListener.onLongPress(variationIndex);
            }

            pressStartTime = -1;
            longPressed = true;
        }
    }

    boolean full;

    public final void setFull(boolean full) {
        this.full = full;

        setFace(this.full ? 2 : 0);
    }

    boolean longPressed;

    /**
     * The selected face wins; deselecting returns to the full or empty face.
     */
    public final void setSelect(boolean select) {
        setFace(select ? 1 : (full ? 2 : 0));
    }

    public final void setVariationIndex(int index) {
        variationIndex = index;
    }

    public final void setVariationListener(VariationListener listener) {
        variationListener = listener;
    }
}
