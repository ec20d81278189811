package com.soltarix.android.igrandpianofull.panel2;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Forwards page changes to the controller and shows the page indicator only on page 1.
 */
final class PagerListener implements ViewPager.OnPageChangeListener {
    private EffectsPanel host;

    PagerListener(EffectsPanel host) {
        this.host = host;
    }

    /**
     * Stores the page index as controller param 2013.
     */
    @Override
    public final void onPageSelected(int page) {
        this.host.controller.setParam(2013, (float) page);
    }

    /**
     * The indicator is shown only while resting exactly on page 1; any other position or any
     * scroll offset hides it.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        this.host.controls.pageIndicator.setVisibility((position != 1 || offset != 0.0f) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
