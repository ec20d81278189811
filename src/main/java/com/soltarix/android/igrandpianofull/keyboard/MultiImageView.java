/*
 * Shows one image at a time out of a list of drawable resource ids, filling the whole view.
 * setFaceImage builds the list. setControlValue, which maps a fraction onto a list position, or
 * setFace, which takes a position directly, then picks the image shown.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

///////////////////////////////////////////////////////////
// View that shows one of several images, picked by a  ///
// control value                                      ///
/////////////////////////////////////////////////////////
public class MultiImageView extends RelativeLayout {
    protected ImageView imageView;
    protected float value;
    /**
     * Drawable resource ids, one per face, stored as boxed integers.
     */
    private ArrayList images;
    /**
     * Position of the face currently shown; it starts at 0.
     */
    private int face;

    public MultiImageView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(imageView);
        images = new ArrayList();
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setFaceImage(int resId, int index) {
        // An index past the end appends, so the id lands at the end of the list rather than at
        // that index.
        if (images.size() > index) images.set(index, resId);
        else images.add(resId);
        if (index == 0) imageView.setImageResource(resId);
    }

    public void setControlValue(boolean value) {
        setControlValue(value ? 1.0f : 0.0f);
    }

    public void setControlValue(float value) {
        this.value = value;
        // Splits the range 0 to 1 into equal bands, one per image: with 3 images, 0.5 gives 1 and
        // 1.0 gives 3, which the next line clamps to 2.
        int newFace = (int)(images.size() * value);
        newFace = Math.max(0, Math.min(newFace, images.size() - 1));
        // The image is only reset when the face changes; with an empty list the clamp yields 0,
        // which matches the starting face, so the list is not read.
        if (newFace != face) {
            face = newFace;
            imageView.setImageResource((int)(images.get(face)));
        }
    }

    public void setFace(int face) {
        this.face = Math.min(images.size() - 1, face);
        imageView.setImageResource((int)(images.get(this.face)));
    }

    public void setGravityImage(int ... gravity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        for(int g : gravity) {
            params.addRule(g);
        }
        imageView.setLayoutParams(params);
    }

    public void setScaleType(ImageView.ScaleType type) {
        imageView.setScaleType(type);
    }

}
