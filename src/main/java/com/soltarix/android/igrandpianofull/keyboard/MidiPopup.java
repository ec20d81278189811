/*
 * Popup that shows a knob's MIDI controller assignment and offers a remove button. It sizes itself
 * in dp through ScreenMetrics and centers horizontally on a given x. When the button is clicked,
 * it passes its midiId to a PopupListener.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.utils.ScreenMetrics;

public final class MidiPopup extends RelativeLayout implements ControlListener {
    private TextView label;
    private ValueSlider removeButton;
    private int midiId;
    private PopupListener listener;

    public MidiPopup(Context context, int midiId) {
        super(context);
        setBackgroundResource(R.drawable.edit_popup_midi);
        this.midiId = midiId;
        // 198 x 104 dp, drawn 25 dp above its layout position.
        setLayoutParams(new LayoutParams(scaleDp(198), scaleDp(104)));
        setTranslationY(-scaleDp(25));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getContext().getResources().getColor(R.color.yellow));
        label.setTypeface(null, Typeface.BOLD);
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(label);
        removeButton = new ValueSlider(getContext());
        removeButton.setFaceImage(R.drawable.edit_popup_midi_remove, 0);
        LayoutParams layoutparams1 = new LayoutParams(scaleDp(36), scaleDp(40));
        // The button sits at the parent's right edge, centered vertically, then shifted 35 dp left.
        layoutparams1.addRule(ALIGN_PARENT_RIGHT);
        layoutparams1.addRule(CENTER_VERTICAL);
        removeButton.setListener(this);
        removeButton.setTranslationX(scaleDp(-35));
        removeButton.setLayoutParams(layoutparams1);
        addView(removeButton);
    }

    private int scaleDp(int dpIn)
    {
        // Converts dp to pixels through the shared ScreenMetrics instance.
        return ScreenMetrics.getInstance(getContext()).toPixels(dpIn);
    }

    @Override
    public final void onControlClick(View view)
    {
        // Reached through removeButton, the only control that registers this popup as its
        // listener.
        if (listener != null)
            listener.onMidiRemove(midiId);
    }

    @Override
    public final void onControlTouch(View view, MotionEvent motionevent) {}

    public final void setCoordinates(Point point)
    {
        // Centers the popup 12 dp right of point.x. With 2 px per dp the width is 396 px, so
        // point.x 300 gives 300 + 24 - 198 = 126.
        setTranslationX((float)(point.x + scaleDp(12)) - (float)(getLayoutParams().width / 2));
    }

    public final void setListener(PopupListener popuplistener)
    {
        listener = popuplistener;
    }

    public final void setMidiAssign(float controller)
    {
        // -1 means no assignment: the label shows dashes and the remove button is hidden. Other
        // values appear as float text, so 7 shows as 7.0.
        if (controller == -1.0F)
            label.setText("---");
        else
            label.setText("" + controller);
        removeButton.setVisibility(controller != -1.0F ? View.VISIBLE : View.GONE);
    }

    public final void setPosition(int x)
    {
        // Same centering as setCoordinates, but without the 12 dp offset.
        setTranslationX(x - getLayoutParams().width / 2);
    }

    public final void setVisible(boolean visible)
    {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
