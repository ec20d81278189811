/*
 * RelativeLayout that stacks up to five images: a background plus four MultiImageView children
 * added on demand.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.widget.RelativeLayout;

public final class LayeredLayout extends RelativeLayout
{
    private MultiImageView layer1;
    private MultiImageView layer2;
    private MultiImageView layer3;
    private MultiImageView layer4;

	public LayeredLayout(Context context) {
		super(context);
	}

    public final void setLayerImage(int resId, int layer)
    {
        // Layer 0 is the background. Layers 1 to 4 each add a new view on every call, and later
        // views draw above earlier ones. Calling again for the same layer adds another view and
        // the field keeps only the newest. Other numbers are ignored.
        if (layer == 0)
            setBackgroundResource(resId);
        else
        if (layer == 1)
        {
        	layer1 = new MultiImageView(getContext());
        	layer1.setFaceImage(resId, 0);
            addView(layer1);
        } else
        if (layer == 2)
        {
            layer2 = new MultiImageView(getContext());
            layer2.setFaceImage(resId, 0);
            addView(layer2);
        } else
        if (layer == 3)
        {
            layer3 = new MultiImageView(getContext());
            layer3.setFaceImage(resId, 0);
            addView(layer3);
        } else
        if (layer == 4)
        {
            layer4 = new MultiImageView(getContext());
            layer4.setFaceImage(resId, 0);
            addView(layer4);
        }
    }
}
