/*
 * ViewPager that creates and owns its ControlPagerAdapter; addPage appends a ready-made view as
 * the last page.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public final class ControlPager extends ViewPager {
    public ControlPager(Context context) {
        super(context);
        setAdapter(adapter);
    }

    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * setAdapter is called.
     */
    private ControlPagerAdapter adapter = new ControlPagerAdapter(this);

    public final void addPage(View view) {
        adapter.addPage(view);
    }
}
