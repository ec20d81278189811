/*
 * Receives tap, long-press and swipe-up gestures from a VariationKey, identified by its variation
 * index.
 */
package com.soltarix.android.igrandpianofull.keyboard;

public interface VariationListener {
    public void onTap(int variationIndex);

    public void onLongPress(int variationIndex);

    public void onSwipeUp(int variationIndex);
}
