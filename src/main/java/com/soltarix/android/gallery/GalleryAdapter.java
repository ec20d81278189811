package com.soltarix.android.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.s;

import java.util.ArrayList;

public final class GalleryAdapter extends s {

    private ArrayList imagePaths;
    private ArrayList imageResIds;

    public GalleryAdapter(GalleryPager pager, l supportFragmentManager, ArrayList urisOrResourceIds) {
        super(supportFragmentManager);

        // The first element decides the type. A null, empty or String list is taken as paths and
        // an Integer list as resource ids. Anything else sets neither, giving a count of 0.
        if (urisOrResourceIds != null && urisOrResourceIds.size() != 0 && !(urisOrResourceIds.get(0) instanceof String)) {
            if (urisOrResourceIds.get(0) instanceof Integer) {
                imageResIds = urisOrResourceIds;
            }
        } else {
            imagePaths = urisOrResourceIds;
        }
    }

    @Override
    public final Fragment a(int position) {
        Fragment galleryFragment = null;
        // Elements are cast to the chosen type, so a mixed list fails here.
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
    public final int b() {
        return imagePaths == null ? imageResIds == null ? 0 : imageResIds.size() : imagePaths.size();
    }
}
