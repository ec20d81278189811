/*
 * Image control that keeps the inherited value as a fraction from 0 to 1 and maps it to the range
 * set by setRange. It can carry a ColorLabelView child, created on first use and placed by
 * RelativeLayout rules. Touches and clicks go to a ControlListener through SliderTouchListener and
 * SliderClickListener.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class ValueSlider extends MultiImageView {
    public ValueSlider(Context context) {
        super(context);
    }

    private float minRange;

    private float maxRange;

    public final void setRange(float min, float max) {
        minRange = min;
        maxRange = max;
    }

    public final float getControlValue() {
        return value;
    }

    /**
     * Maps the fraction into the range and truncates toward zero: min 0, max 127 and value 0.5
     * give 63.5, returned as 63.
     */
    public final int getControlValueNotNormalize() {
        return (int) (minRange + (maxRange - minRange) * value);
    }

    public final View getImage() {
        return imageView;
    }

    /**
     * The label is created and added as a child on the first call with wrap-content size; later
     * calls return the same label.
     */
    public final ColorLabelView getLabel() {
        if (label == null) {
            label = new ColorLabelView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            label.setLayoutParams(params);

            addView(label);
        }

        return label;
    }

    public final float getMaxRange() {
        return maxRange;
    }

    public final float getMinRange() {
        return minRange;
    }

    /**
     * Only an exact value of 1.0 counts as selected.
     */
    public final boolean isSelected() {
        return value == 1.0f;
    }

    private ColorLabelView label;

    /**
     * Inverse of getControlValueNotNormalize: 63.5 in 0..127 becomes 0.5. Equal min and max make
     * the divisor zero, which yields NaN or infinity in float arithmetic.
     */
    public final void setControlValueNotNormalize(float value) {
        setControlValue((value - minRange) / (maxRange - minRange));
    }

    /**
     * Each argument is added as a RelativeLayout rule, and rules add up across calls. getLabel
     * runs first, so label is non-null when the params are set back.
     */
    public final void setGravityLabel(int... gravities) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLabel().getLayoutParams();

        for (int index = 0; index < gravities.length; index++) {
            params.addRule(gravities[index]);
        }

        label.setLayoutParams(params);
    }

    ControlListener listener;

    public final void setListener(ControlListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            setOnTouchListener(new SliderTouchListener(this));
            setOnClickListener(new SliderClickListener(this));
        }
    }

    /**
     * The scale type goes to the inner imageView, not to this view.
     */
    @Override
    public final void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * A disabled slider is also drawn at half opacity.
     */
    public final void setStatusWithAlpha(boolean status) {
        setEnabled(status);
        setAlpha(status ? 1.0f : 0.5f);
    }
}
