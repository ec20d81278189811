/*
 * Keeps the pager's index in step with the selected page and passes each new position to the
 * pager's listener if one is set; scroll events are ignored.
 */
package com.soltarix.android.gallery;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    private GalleryPager pager;

    PageChangeListener(GalleryPager galleryPager) {
        this.pager = galleryPager;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Updated even when there is no listener, so getIndex stays current.
        pager.index = position;
        if (pager.listener != null) {
            pager.listener.updateIndex(pager.index);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
