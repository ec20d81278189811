/*
 * Draws one piano key as an ImageView whose picture depends on its position and state. The
 * constructor picks four drawable ids (normal and wide, each up and down) from the first and last
 * flags, which take priority, or else from the pitch class of the MIDI id. press and release swap
 * between the down and up pictures and, if a KeyboardView was set, call addActiveKey or
 * removeActiveKey on it. setWideKeyboard chooses the normal or wide set and redraws the current
 * state, while onMeasure reports the preferred size within the parent's limits.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soltarix.android.utils.Utils;

///////////////////////////////
// View that shows a key ////
/////////////////////////////
public final class PianoKey extends ImageView {
    /**
     * Owning keyboard set by setKeyboard; while it is null, press and release only change the
     * picture.
     */
    private KeyboardView keyboard;
    /**
     * Preferred size from the constructor, used by onMeasure when the parent does not fix a
     * dimension.
     */
    private int height;
    private int width;
    private int midiId;
    /**
     * Pitch class fixed at construction; calling setMidiID later changes neither it nor the chosen
     * pictures.
     */
    private int noteIndex;
    private int wideUpRes;
    private int wideDownRes;
    private int normalUpRes;
    private int normalDownRes;
    /**
     * The key's own pressed flag, kept apart from View's built-in pressed state and returned by
     * isPressed.
     */
    private boolean pressed = false;
    /**
     * Selects the wide drawable set over the normal one; it stays false until setWideKeyboard is
     * called.
     */
    private boolean wide;

    /**
     * width and height are the preferred size used by onMeasure. No image
     * is set here; the first one appears on press, release or setWideKeyboard.
     */
    public PianoKey(Context context, int width, int height, int midiId, boolean first, boolean last) {

        super(context);

        this.width = width;
        this.height = height;
        setMidiID(midiId);

        // Gives the pitch class in the octave, so 61 gives 1. A negative id gives a negative
        // remainder that matches no branch, which leaves all four resource ids at 0.
        noteIndex = midiId % 12;

        // A key flagged first gets the first-key pictures even if it is also flagged last, and
        // either flag overrides the pitch-class pictures.
        if (first) {
            normalUpRes = Utils.getDrawableId("key_normal_first_up");
            normalDownRes = Utils.getDrawableId("key_normal_first_down");
            wideUpRes = Utils.getDrawableId("key_wide_first_up");
            wideDownRes = Utils.getDrawableId("key_wide_first_down");
        } else if (last) {
            normalUpRes = Utils.getDrawableId("key_normal_last_up");
            normalDownRes = Utils.getDrawableId("key_normal_last_down");
            wideUpRes = Utils.getDrawableId("key_wide_last_up");
            wideDownRes = Utils.getDrawableId("key_wide_last_down");
        } else if (noteIndex == 0) {
            normalUpRes = Utils.getDrawableId("key_normal_c_up");
            normalDownRes = Utils.getDrawableId("key_normal_c_down");
            wideUpRes = Utils.getDrawableId("key_wide_c_up");
            wideDownRes = Utils.getDrawableId("key_wide_c_down");
        } else if (noteIndex == 1) {
            normalUpRes = Utils.getDrawableId("key_normal_csharp_up");
            normalDownRes = Utils.getDrawableId("key_normal_csharp_down");
            wideUpRes = Utils.getDrawableId("key_wide_csharp_up");
            wideDownRes = Utils.getDrawableId("key_wide_csharp_down");
        } else if (noteIndex == 2) {
            normalUpRes = Utils.getDrawableId("key_normal_d_up");
            normalDownRes = Utils.getDrawableId("key_normal_d_down");
            wideUpRes = Utils.getDrawableId("key_wide_d_up");
            wideDownRes = Utils.getDrawableId("key_wide_d_down");
        } else if (noteIndex == 3) {
            normalUpRes = Utils.getDrawableId("key_normal_dsharp_up");
            normalDownRes = Utils.getDrawableId("key_normal_dsharp_down");
            wideUpRes = Utils.getDrawableId("key_wide_dsharp_up");
            wideDownRes = Utils.getDrawableId("key_wide_dsharp_down");
        } else if (noteIndex == 4) {
            normalUpRes = Utils.getDrawableId("key_normal_e_up");
            normalDownRes = Utils.getDrawableId("key_normal_e_down");
            wideUpRes = Utils.getDrawableId("key_wide_e_up");
            wideDownRes = Utils.getDrawableId("key_wide_e_down");
        } else if (noteIndex == 5) {
            normalUpRes = Utils.getDrawableId("key_normal_f_up");
            normalDownRes = Utils.getDrawableId("key_normal_f_down");
            wideUpRes = Utils.getDrawableId("key_wide_f_up");
            wideDownRes = Utils.getDrawableId("key_wide_f_down");
        } else if (noteIndex == 6) {
            normalUpRes = Utils.getDrawableId("key_normal_fsharp_up");
            normalDownRes = Utils.getDrawableId("key_normal_fsharp_down");
            wideUpRes = Utils.getDrawableId("key_wide_fsharp_up");
            wideDownRes = Utils.getDrawableId("key_wide_fsharp_down");
        } else if (noteIndex == 7) {
            normalUpRes = Utils.getDrawableId("key_normal_g_up");
            normalDownRes = Utils.getDrawableId("key_normal_g_down");
            wideUpRes = Utils.getDrawableId("key_wide_g_up");
            wideDownRes = Utils.getDrawableId("key_wide_g_down");
        } else if (noteIndex == 8) {
            normalUpRes = Utils.getDrawableId("key_normal_gsharp_up");
            normalDownRes = Utils.getDrawableId("key_normal_gsharp_down");
            wideUpRes = Utils.getDrawableId("key_wide_gsharp_up");
            wideDownRes = Utils.getDrawableId("key_wide_gsharp_down");
        } else if (noteIndex == 9) {
            normalUpRes = Utils.getDrawableId("key_normal_a_up");
            normalDownRes = Utils.getDrawableId("key_normal_a_down");
            wideUpRes = Utils.getDrawableId("key_wide_a_up");
            wideDownRes = Utils.getDrawableId("key_wide_a_down");
        } else if (noteIndex == 10) {
            normalUpRes = Utils.getDrawableId("key_normal_asharp_up");
            normalDownRes = Utils.getDrawableId("key_normal_asharp_down");
            wideUpRes = Utils.getDrawableId("key_wide_asharp_up");
            wideDownRes = Utils.getDrawableId("key_wide_asharp_down");
        } else if (noteIndex == 11) {
            normalUpRes = Utils.getDrawableId("key_normal_b_up");
            normalDownRes = Utils.getDrawableId("key_normal_b_down");
            wideUpRes = Utils.getDrawableId("key_wide_b_up");
            wideDownRes = Utils.getDrawableId("key_wide_b_down");
        }

    }

    private void showUpImage() {
        if (!wide)
            setImageResource(normalUpRes);
        else
            setImageResource(wideUpRes);
    }

    private void showDownImage() {
        if (!wide)
            setImageResource(normalDownRes);
        else
            setImageResource(wideDownRes);
    }

    /**
     * The picture changes before the keyboard is told, and pressing a key that is already pressed
     * calls addActiveKey again.
     */
    public final void press() {
        pressed = true;
        showDownImage();
        if (keyboard != null)
            keyboard.addActiveKey(this);
    }

    /**
     * With unsetActive false the key stays registered with the keyboard, so a caller can reset the
     * picture without changing the keyboard's active keys.
     */
    public final void release(boolean unsetActive) {
        pressed = false;
        showUpImage();
        if (unsetActive && keyboard != null)
            keyboard.removeActiveKey(this);
    }

    public final int getMidiID() { return midiId; }

    @Override
    public final boolean isPressed() { return pressed; }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the parent's size, AT_MOST caps the preferred size and UNSPECIFIED uses it
        // as is; for example, a preferred width of 60 measures 40 under AT_MOST 40 and 60 under
        // AT_MOST 80.
        int wmode = View.MeasureSpec.getMode(widthMeasureSpec);
        int wsize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hmode = View.MeasureSpec.getMode(heightMeasureSpec);
        int hsize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (wmode == MeasureSpec.EXACTLY) {
            width = wsize;
        } else if (wmode == MeasureSpec.AT_MOST) {
            width = Math.min(this.width, wsize);
        } else {
            width = this.width;
        }
        if (hmode == MeasureSpec.EXACTLY) {
            height = hsize;
        } else if (hmode == MeasureSpec.AT_MOST) {
            height = Math.min(this.height, hsize);
        } else {
            height = this.height;
        }
        setMeasuredDimension(width, height);
    }

    public final void setKeyboard(KeyboardView p) {
        keyboard = p;
    }

    public final void setMidiID(int mid) { midiId = mid; }

    /**
     * Redraws at once, so a key held down while switching keeps its down picture, now taken from
     * the new set.
     */
    public final void setWideKeyboard(boolean wide) {
        this.wide = wide;
        if (isPressed())
            showDownImage();
        else
            showUpImage();
    }

}
