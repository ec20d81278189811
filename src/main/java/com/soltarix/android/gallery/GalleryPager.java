/*
 * A view pager for the image gallery that tracks the selected page and reports it to an
 * IndexListener through PageChangeListener; the images are supplied through setImages.
 */
package com.soltarix.android.gallery;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public final class GalleryPager extends ViewPager {

    int index;
    IndexListener listener;
    private GalleryAdapter adapter;

    public GalleryPager(Context context) {
        super(context);
        // FragmentStatePagerAdapter adds its page fragments to the pager's view id, so a pager
        // created in code needs one.
        setId( 101010);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnPageChangeListener(new PageChangeListener(this));
    }

    public final void setImages(FragmentManager supportFragmentManager, ArrayList urisOrResourceIds) {
        adapter = new GalleryAdapter(this, supportFragmentManager, urisOrResourceIds);
        setAdapter(adapter);
    }

    public final int getIndex() {
        // index is 0-based; this returns the 1-based page number, so page 0 gives 1.
        return index + 1;
    }

    public final int getMediaGallerySize() {
        // adapter is set only by setImages, so that must be called first.
        return adapter.getCount();
    }

    public final void setDefaultImage(int resId) {
    }

    public final void setIndex(int index) {
        this.index = index;
        setCurrentItem(index, true);
    }

    public final void setListener(IndexListener listener) {
        this.listener = listener;
    }
}
