/*
 * Supplies the gallery pager with one image fragment per entry of a list that holds either file
 * paths or drawable resource ids, choosing the mode from the type of the first element.
 */
package com.soltarix.android.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class GalleryAdapter extends FragmentStatePagerAdapter {

    private ArrayList imagePaths;
    private ArrayList imageResIds;

    public GalleryAdapter(GalleryPager pager, FragmentManager supportFragmentManager, ArrayList urisOrResourceIds) {
        super(supportFragmentManager);

        // A null or empty list, or one whose first element is a String, goes to imagePaths; an
        // Integer first element goes to imageResIds; any other type sets neither, so the count is
        // 0.
        if (urisOrResourceIds != null && urisOrResourceIds.size() != 0 && !(urisOrResourceIds.get(0) instanceof String)) {
            if (urisOrResourceIds.get(0) instanceof Integer) {
                imageResIds = urisOrResourceIds;
            }
        } else {
            imagePaths = urisOrResourceIds;
        }
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment galleryFragment = null;
        if (imagePaths == null) {
            if (imageResIds != null) {
                galleryFragment= GalleryImageFragment.newResourceInstance((Integer) imageResIds.get(position));
            }
        } else {
            galleryFragment = GalleryImageFragment.newPathInstance((String) imagePaths.get(position));
        }

        return galleryFragment;
    }

    @Override
    public final int getCount() {
        // The count follows whichever list was chosen, and is 0 when neither was set.
        return imagePaths == null ? imageResIds == null ? 0 : imageResIds.size() : imagePaths.size();
    }
}
