/*
 * Text label that stores a list of colors and shows one of them as its text color, chosen by list
 * position; touches and clicks go on to a ControlListener through LabelTouchListener and
 * LabelClickListener.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;

public final class ColorLabelView extends TextView {
    public ColorLabelView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        colors = new ArrayList();
    }

    /**
     * The color is always appended, and index only decides whether it is applied now, so a call
     * with index 0 makes its color the visible one.
     */
    public final void addColor(int color, int index) {
        colors.add(color);

        if (index == 0) {
            setTextColor(color);
        }
    }

    /**
     * index is a list position; a value beyond the colors added so far throws
     * IndexOutOfBoundsException.
     */
    public final void setControlValue(int index) {
        setTextColor((Integer) colors.get(index));
    }

    ControlListener listener;

    /**
     * Handlers are installed only for a non-null listener, and they read the field on each event,
     * so a later setListener call takes effect at once.
     */
    public final void setListener(ControlListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            setOnTouchListener(new LabelTouchListener(this));
            setOnClickListener(new LabelClickListener(this));
        }
    }

    private ArrayList colors;
}
