/*
 * Shows a rotary control as a drawable frame chosen from a normalized value, and reports touches
 * to a KnobListener. KnobTouchListener writes the package-visible drag fields and the value.
 * KnobGestureListener reports double taps. Callers must poll checkLongPress, which fires a long
 * press only in learn mode, 1500 ms after a down. setRange and the NotNormalize methods convert
 * values to and from a MIDI-style range.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.R;

import java.util.Date;

public final class Knob extends ImageView {
    /**
     * Normalized position; touch drags keep it within 0..1, while setControlValue stores any float
     * it is given.
     */
    float value;
    float startValue;
    float dragStartY;
    KnobListener listener;
    /**
     * Time of the current down in ms, or -1 when no long press is pending.
     */
    long pressTime;
    private float rangeMax;
    private float rangeMin;
    private boolean associationLearn;
    private int knobId;
    float touchDownX;
    float touchDownY;
    /**
     * -1 until the first move decides the direction, then 1 for horizontal and 2 for vertical.
     */
    int dragMode;
    private String imageNamePattern;
    /**
     * Last frame shown; starting at -1 makes the first updateImage always load a frame.
     */
    private int lastIndex;
    private int frameCount;
    GestureDetector gestureDetector;
    /**
     * Set after a long press fires so the touch listener consumes the next event instead of
     * passing it on.
     */
    boolean longPressed;

    public Knob(Context context, int identifier) {
        super(context);
        pressTime = -1L;
        longPressed = false;
        knobId = identifier;
        isInEditMode();
        lastIndex = -1;
        AppBuildConfig.getInstance();
        imageNamePattern = "grandpiano_edit_knob_%02d";
        gestureDetector = new GestureDetector(getContext(), new KnobGestureListener(this));
        frameCount = 64;
        setOnTouchListener(new KnobTouchListener(this));
        updateImage();
    }

    private void updateImage() {
        // The frame index is value * 64, truncated: 0.5 gives frame 32 and 1.0 gives 64. A name
        // with no drawable resolves to 0 and leaves the image unchanged.
        int i = (int) (value * (float) frameCount);
        if (i != lastIndex) {
            lastIndex = i;
            int j = getContext().getResources().getIdentifier(String.format(imageNamePattern, new Object[]{
                    Integer.valueOf(i)
            }), "drawable", getContext().getPackageName());
            if (j > 0) {
                setImageResource(j);
            }
        }
    }

    /**
     * Requires the knob's parent to be a RelativeLayout inside a ViewPager; otherwise the casts
     * throw ClassCastException.
     */
    final ViewPager getViewPager() {
        return (ViewPager)((RelativeLayout)getParent()).getParent();
    }

    protected final void notifyDoubleTap() {
        if (listener != null)
            listener.onKnobTouch(this, 1);
    }

    public final void setRange(float min, float max) {
        rangeMin = min;
        rangeMax = max;
    }

    public final void setLearnMode(boolean learn) {
        associationLearn = learn;
        // Leaving learn mode also clears the animated background; entering it does not start one.
        if (!associationLearn)
            setAssociationLearn(false);
    }

    public final void checkLongPress() {
        // Fires at most once per press: pressTime is cleared and longPressed set, so further
        // polling does nothing until the next down.
        if (pressTime > -1L && associationLearn && (new Date()).getTime() - pressTime >= 1500L) {
            if (listener != null)
                listener.onKnobLongPress(knobId);
            pressTime = -1L;
            longPressed = true;
        }
    }

    public final float getControlValue() {
        return value;
    }

    public final int getControlValueNotNormalize() {
        // With range 0..127, value 0.5 gives 63.5, which is truncated to 63.
        return (int) (rangeMin + value * (rangeMax - rangeMin));
    }

    public final Point getCoordinates() {
        Point point = new Point();
        // Top center of the knob in its parent's coordinates.
        point.x = getLeft() + getWidth() / 2;
        point.y = getTop();
        return point;
    }

    public final int getKnobIdentifier() {
        return knobId;
    }

    public final void setAssociationLearn(boolean learn) {
        if (learn) {
            // The background is an animation drawable that starts at once; resource 0 removes it.
            setBackgroundResource(R.anim.edit_knob);
            ((AnimationDrawable)getBackground()).start();
        } else {
            setBackgroundResource(0);
        }
    }

    public final void setControlValue(float value) {
        this.value = value;
        updateImage();
    }

    public final void setControlValueNotNormalize(float midiValue) {
        float normalized;
        // Maps 0..63 onto 0..0.5 and 64..rangeMax onto 0.5..1, then clamps. With rangeMax 127, an
        // input of 32 gives about 0.254 and 127 gives 1.0.
        if (midiValue <= 63F)
            normalized = midiValue / 63F / 2.0F;
        else
            normalized = 0.5F + (midiValue - 64F) / (rangeMax - 64F) / 2.0F;
        value = Math.max(0.0F, Math.min(normalized, 1.0F));
        updateImage();
    }

    public final void setListener(KnobListener listener) {
        this.listener = listener;
    }
}
