package com.soltarix.android.gallery;

import android.support.v4.view.S;

final class PageChangeListener implements S {

    private GalleryPager pager;

    PageChangeListener(GalleryPager galleryPager) {
        this.pager = galleryPager;
    }

    @Override
    public final void a(int position, float positionOffset) {
    }

    @Override
    public final void a(int position) {
        // Keeps the pager's index in step with swipes. The listener gets the position counting
        // from 0.
        pager.index = position;
        if (pager.listener != null) {
            pager.listener.updateIndex(pager.index);
        }
    }
}
