/*
 * Shows one gallery image filling the page, loaded from either a file path or a drawable resource
 * id given in the fragment arguments. onCreateView builds the view, onCreate reads the source from
 * the arguments, and onActivityCreated decodes the bitmap and wraps it in a
 * RecyclingBitmapDrawable so the recycling image view can free it. onDestroy clears the drawable,
 * which drops its use count and lets the bitmap be recycled.
 */
package com.soltarix.android.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.utils.Utils;

public final class GalleryImageFragment extends Fragment {

    private ImageView imageView;
    private String imagePath;
    private int imageResId;

    public static Fragment newResourceInstance(Integer resourceId) {
        Fragment imageFragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putInt("extra_int_image_data", resourceId);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    public static GalleryImageFragment newPathInstance(String imagePath) {
        GalleryImageFragment imageFragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString("extra_string_image_data", imagePath);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relLayout = new RelativeLayout(inflater.getContext());
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // RecyclingImageView reports each drawable it starts or stops showing, which the recycling
        // drawable uses to decide when its bitmap may be freed.
        imageView = new RecyclingImageView(inflater.getContext());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        relLayout.addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return relLayout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() is null, the fragment has no path and resource id 0.
        imagePath = getArguments() != null ? getArguments().getString("extra_string_image_data") : null;
        imageResId = getArguments() != null ? getArguments().getInt("extra_int_image_data") : 0;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bitmap bitmap;
        // A path takes priority; without one, the resource id read from the arguments is decoded.
        if (imagePath != null) {
            bitmap = Utils.decodeMutableBitmap(imagePath);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        }
        // A failed decode leaves the view empty.
        if (bitmap != null) {
            imageView.setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Setting null releases the current drawable; once it has been displayed and no view
            // holds it, its bitmap is recycled.
            imageView.setImageDrawable(null);
        }
    }
}
