/*
 * PagerAdapter backed by a list of ready-made views, where each page object is the view itself:
 * instantiateItem adds it to the pager, destroyItem removes it, and isViewFromObject compares by
 * identity.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class ControlPagerAdapter extends PagerAdapter {
    ControlPagerAdapter(ControlPager pager) {
        pages = new ArrayList();
    }

    private ArrayList pages;

    /**
     * Appends at position getCount() and notifies the pager; the third page added returns 2.
     */
    public final int addPage(View view) {
        int index = getCount();
        pages.add(index, view);
        notifyDataSetChanged();
        return index;
    }

    /**
     * A view still in the list keeps its index, and one no longer found gets POSITION_NONE so the
     * pager drops it.
     */
    @Override
    public final int getItemPosition(Object object) {
        int index = pages.indexOf(object);

        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup parent, int position) {
        View view = (View) pages.get(position);
        parent.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) pages.get(position));
    }

    /**
     * Identity check works because instantiateItem returns the page view itself.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }
}
