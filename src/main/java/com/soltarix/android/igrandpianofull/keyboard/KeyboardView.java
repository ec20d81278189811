/*
 * Builds and lays out a horizontally scrolling piano keyboard. buildKeys fills one RelativeLayout
 * with PianoKey views from startMidi to endMidi, so resetStart and computeKeyRange must run first.
 * White keys are chained left to right, and black keys are placed by translation from per-octave x
 * tables. Keys are sized in a narrow or a wide mode, or, when zoomed in, scaled by getScaleFactor
 * so the whole range fits the view width. Translucent overlays dim keys outside
 * leftSideIndex..rightSideIndex. onScrollChanged and onTick track scrolling to show or hide the
 * bottom overlay. The overlays only exist after buildKeys, and the listener must be set before the
 * first scroll.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.util.SparseArray;

public class KeyboardView extends HorizontalScrollView implements TickListener {
    /**
     * Indexed by a white key's position in whiteKeyOffsets; buildKeys uses it to build octave
     * label drawable names.
     */
    private static String[] noteNames = {
            "c", "d", "e", "f", "g", "a", "b",
    };
    /**
     * Semitone (midi % 12) of each white key in an octave; a white key's position here, 0 to 6,
     * picks its x within the octave.
     */
    private static  int[] whiteKeyOffsets = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Semitone of each black key; its position here selects the x offset from narrowBlackKeyX or
     * wideBlackKeyX.
     */
    private static  int[] blackKeyOffsets = {1, 3, 6, 8, 10};
    private Context context;
    NoteListener keyboardListener;
    private RelativeLayout keyLayer;
    private RelativeLayout leftOverlay;
    private RelativeLayout rightOverlay;
    private RelativeLayout bottomOverlay;
    RelativeLayout cursorBar;
    private boolean wideKeyboard;
    private int startMidi;
    private int endMidi;
    /**
     * -1 makes setScrollX use half the content width; onLayout reapplies this value after each
     * layout pass.
     */
    private int currentScrollX = -1;
    /**
     * Number of white keys in the range, set by computeKeyRange; multiplied by the white key width
     * it gives contentWidth.
     */
    private int visibleKeys;
    /**
     * Scroll position stored when zooming in; the narrow and wide layouts scroll back to it.
     */
    private int savedScrollX;
    /**
     * Set by onScrollChanged; onTick compares tickScrollX with lastScrollX between ticks to find
     * when scrolling stops.
     */
    private boolean scrolling;
    private int tickScrollX;
    private int lastScrollX;
    /**
     * True once the scroll has stopped moving; onTick then waits 250 ms from idleStartTime before
     * marking it settled.
     */
    private boolean scrollIdle;
    private long idleStartTime = 0;

    boolean collapsed;
    /**
     * Decides bottom overlay visibility when no user scroll is in progress; while true,
     * onScrollChanged does not set userScrolled.
     */
    boolean hideWhenIdle;
    /**
     * contentWidth divided by viewWidth; getScaleFactor returns its inverse.
     */
    private float contentRatio;
    // Black key x offsets within one octave, before screen scaling
    private float[] narrowBlackKeyX = {57.57f, 162.27333f, 333.3f, 431.6067f, 528.56665f};
    /**
     * Same layout as narrowBlackKeyX, used by layoutWideKeys.
     */
    private float[] wideBlackKeyX = {75.41333f, 205.36667f, 422.50665f, 546.4f, 667.6f};
    /**
     * Keys currently held; releaseAllKeys releases and empties it.
     */
    private List activeKeys = new ArrayList();
    /**
     * One label image per white key, tagged with the key's midi id.
     */
    private ArrayList octaveLabels;
    private View.OnTouchListener touchListener = new KeyTouchListener(this);
    /**
     * Every key in ascending midi order, as buildKeys adds them.
     */
    private ArrayList allKeys;
    boolean fitsView;
    MotionEvent lastMotionEvent;
    /**
     * Pointer id to PianoKey, filled by assignPointer and emptied by releaseAllKeys.
     */
    SparseArray keysByPointer = new SparseArray();
    /**
     * Whether the view may scroll by touch; set by updateTouchEnabled and PostLayoutRunnable.
     */
    boolean touchEnabled = true;
    boolean zoomedIn = false;
    int pendingStage = -1;
    /**
     * Midi bounds of the playable range; pressKey ignores notes outside them, and both start at
     * -1.
     */
    float leftSideIndex = -1.0f;
    float rightSideIndex = -1.0f;
    /**
     * Filled in ascending midi order by buildKeys; findKeyAt and the layout methods iterate them.
     */
    ArrayList blackKeys;
    ArrayList whiteKeys;
    int lastIndex;
    /**
     * Both set by updateScaleRatio; PostLayoutRunnable compares them to set fitsView.
     */
    int contentWidth;
    int viewWidth;
    /**
     * False while a scroll is moving, true once it has been still for 250 ms.
     */
    private boolean settled = true;
    /**
     * Latched true by the first horizontal move and cleared when the scroll settles.
     */
    boolean userScrolled = false;

    public KeyboardView(Context context) {
        super(context);
        this.context = context;
        // HorizontalScrollView accepts a single direct child, so keyLayer holds every key, label
        // and overlay.
        keyLayer = new RelativeLayout(context);
        addView(keyLayer);
        octaveLabels = new ArrayList();
        whiteKeys = new ArrayList();
        allKeys = new ArrayList();
        blackKeys = new ArrayList();
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setOnTouchListener(touchListener);
    }

    /**
     * Linear search returning the position of elem or -1. For example, indexIn(whiteKeyOffsets, 5)
     * is 3, and any black key's semitone gives -1, which buildKeys uses to tell key colours apart.
     */
    private static int indexIn(int[] array, int elem) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == elem) {
                return i;
            }
        }
        return -1;
    }

    // Black keys are checked first because they lie on top of the white keys
    static PianoKey findKeyAt(KeyboardView keyboard, MotionEvent event, int pointerIndex) {
        PianoKey key;
        for (int i = keyboard.blackKeys.size() - 1; i >= 0; i--) {
            key = (PianoKey) keyboard.blackKeys.get(i);
            Rect rect = new Rect();
            key.getHitRect(rect);
            // Touch x is relative to the visible area, so adding getScrollX converts it to
            // keyLayer coordinates; y needs no change because the view scrolls only horizontally.
            // Returns null when no key contains the point.
            if (rect.contains((int) event.getX(pointerIndex) + keyboard.getScrollX(), (int) event.getY(pointerIndex))) {
                return key;
            }
        }
        for (int i = keyboard.whiteKeys.size() - 1; i >= 0; i--) {
            key = (PianoKey) keyboard.whiteKeys.get(i);
            Rect rect = new Rect();
            key.getHitRect(rect);
            if (rect.contains((int) event.getX(pointerIndex) + keyboard.getScrollX(), (int) event.getY(pointerIndex))) {
                return key;
            }
        }
        return null;
    }

    int dpToPx(float dp) {
        // Delegates to the ScreenMetrics singleton.
        return ScreenMetrics.getInstance(context).toPixels(dp);
    }

    private void scheduleLayoutCheck() {
        // Posted to run after the pending layout, so fitsView is recomputed from the new sizes.
        keyLayer.post(new PostLayoutRunnable(this));
    }

    /**
     * Reads the view width from the layout params, so they must already be set with a width.
     * Example at scale 1 in narrow mode: 92 × 52 keys = 4784; with a 1196 px view the ratio is 4.0
     * and getScaleFactor returns 0.25.
     */
    final void updateScaleRatio() {
        contentWidth = getWhiteKeyExpandedWidth() * visibleKeys;
        viewWidth = getLayoutParams().width;
        contentRatio = (float)contentWidth /viewWidth;
    }

    private void layoutWideKeys() {
        // Resizes every white key to the wide size; the RIGHT_OF chain from buildKeys then spaces
        // them.
        for (PianoKey p: (ArrayList<PianoKey>)whiteKeys) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();
            params.width = getWhiteKeyExpandedWidth();
            params.height = getWhiteKeyExpandedHeight();
            p.setLayoutParams(params);
            p.setWideKeyboard(true);
        }
        int octaveWidth = whiteKeyOffsets.length * getWhiteKeyExpandedWidth();
        for (int i = 0; i < blackKeys.size(); i++) {
            PianoKey blackKey = (PianoKey) blackKeys.get(i);
            int value = blackKey.getMidiID();
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) blackKey.getLayoutParams();
            params2.width = getBlackKeyExpandedWidth();
            params2.height = getBlackKeyExpandedHeight();
            blackKey.setLayoutParams(params2);
            blackKey.setTranslationY(dpToPx(36.0f));
            blackKey.setWideKeyboard(true);
            // Black keys have no horizontal layout rule, so their x is a translation from the
            // first key's left edge. startPos is the x of the C that opens startMidi's octave. For
            // startMidi 9, position 5 gives (7 − 5)·W − 7·W = −5W.
            int startPos = ((7 - indexIn(whiteKeyOffsets, startMidi % 12)) * getWhiteKeyExpandedWidth()) + (-octaveWidth);
            int whiteIndex = indexIn(blackKeyOffsets, value % 12);
            float xPos = wideBlackKeyX[whiteIndex] * ScreenMetrics.getInstance(context).getScale();
            int octaveOffset = (value / 12 - startMidi / 12) * octaveWidth;
            float totalX = startPos + (xPos + octaveOffset);
            blackKey.setTranslationX(totalX);
            blackKey.setTranslationY(dpToPx(36.0f));
        }
        // Labels follow the key width and sit 15 dp higher.
        for (ImageView imageView : (ArrayList<ImageView>)octaveLabels) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = getWhiteKeyExpandedWidth();
            params.height = dpToPx(56.0f);
            imageView.setTranslationY(-dpToPx(15.0f));
            imageView.setLayoutParams(params);
        }
        // Restores the position stored by setZoomedIn before it scrolled to 0.
        scrollTo(savedScrollX, 0);
        scheduleLayoutCheck();
    }

    private int getBlackKeyExpandedHeight() {
        float scale = ScreenMetrics.getInstance(context).getScale();
        // Sizes are unscaled units times the screen scale; the wide mode gives larger keys, for
        // example 116 against 92 for a white key's width.
        return this.wideKeyboard ? (int) (160.0f * scale) : (int) (164.0f * scale);
    }

    private int getBlackKeyExpandedWidth() {
        float scale = ScreenMetrics.getInstance(context).getScale();
        return this.wideKeyboard ? (int) (66.0f * scale) : (int) (54.0f * scale);
    }

    final int getWhiteKeyExpandedHeight() {
        float scale = ScreenMetrics.getInstance(context).getScale();
        return this.wideKeyboard ? (int) (302.0f * scale) : (int) (302.0f * scale);
    }

    private int getWhiteKeyExpandedWidth() {
        float scale = ScreenMetrics.getInstance(context).getScale();
        return this.wideKeyboard ? (int) (116.0f * scale) : (int) (92.0f * scale);
    }

    private void layoutNarrowKeys() {
        for (PianoKey keyView : (ArrayList<PianoKey>)whiteKeys) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
            params.width = getWhiteKeyExpandedWidth();
            params.height = getWhiteKeyExpandedHeight();
            keyView.setLayoutParams(params);
            keyView.setWideKeyboard(false);
        }
        int keysPerOctave = whiteKeyOffsets.length * getWhiteKeyExpandedWidth();
        for (int i = 0; i < blackKeys.size(); i++) {
            PianoKey blackKey = (PianoKey) blackKeys.get(i);
            int midiID = blackKey.getMidiID();
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) blackKey.getLayoutParams();
            params2.width = getBlackKeyExpandedWidth();
            params2.height = getBlackKeyExpandedHeight();
            blackKey.setLayoutParams(params2);
            blackKey.setTranslationY(dpToPx(36.0f));
            blackKey.setWideKeyboard(false);
            // Same placement as layoutWideKeys with the narrow table. Example at scale 1: W = 92,
            // octave 644, startMidi 9 gives offsetBase −460. Black key 10 takes table entry 4
            // (528.57), so finalX = 68.57, and its 54 px width straddles the A/B boundary at 92.
            int offsetBase = ((7 - indexIn(whiteKeyOffsets, startMidi % 12)) * getWhiteKeyExpandedWidth()) + (-keysPerOctave);
            int whiteIndex = indexIn(blackKeyOffsets, midiID % 12);
            float blackKeyPos = narrowBlackKeyX[whiteIndex] * ScreenMetrics.getInstance(context).getScale();
            int octaveShift = (midiID / 12 - startMidi / 12) * keysPerOctave;
            float finalX = offsetBase + (blackKeyPos + octaveShift);
            blackKey.setTranslationX(finalX);
            blackKey.setTranslationY(dpToPx(36.0f));
        }
        for (ImageView view : (ArrayList<ImageView>)octaveLabels) {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params3.width = getWhiteKeyExpandedWidth();
            params3.height = dpToPx(56.0f);
            view.setTranslationY(-dpToPx(15.0f));
            view.setLayoutParams(params3);
        }
        scrollTo(savedScrollX, 0);
        scheduleLayoutCheck();
    }

    public final void releaseAllKeys() {
        // Releases every held key, then empties both the held list and the pointer map.
        for (PianoKey key : (List<PianoKey>)activeKeys) {
            key.release(false);
        }
        activeKeys.clear();
        keysByPointer.clear();
    }

    public final void releaseKey(float midiValue) {
        // Releases every key whose midi id equals midiValue; unlike pressKey, it does not check
        // the playable range.
        for (int i = allKeys.size() - 1; i >= 0; i--) {
            PianoKey key = (PianoKey) allKeys.get(i);
            if (key.getMidiID() == midiValue) {
                key.release(true);
            }
        }
    }

    public final void assignPointer(int pointerId, float midiValue) {
        // Leaves the map unchanged if no key has that midi id.
        for (int i = allKeys.size() - 1; i >= 0; i--) {
            PianoKey key = (PianoKey) allKeys.get(i);
            if (key.getMidiID() == midiValue) {
                keysByPointer.put(pointerId, key);
            }
        }
    }

    public final void resetStart(int midiID, int relativeOffset) {
        int keyCount = whiteKeyOffsets.length + blackKeyOffsets.length;
        startMidi = 0;
        // Sets startMidi to 9, the semitone of the sixth white key (a in noteNames); call before
        // computeKeyRange and buildKeys.
        startMidi += whiteKeyOffsets[5];
    }

    public final void addActiveKey(PianoKey key) {
        activeKeys.add(key);
    }

    public final void setZoomedIn(boolean zoom) {
        // A repeated call with the same value does nothing.
        if (zoom == zoomedIn) {
            return;
        }
        zoomedIn = zoom;
        if (zoomedIn) {
            // Zooming in always uses narrow positions, then scales everything by getScaleFactor.
            wideKeyboard = false;
            int normalHeight = getKeyHeight();
            int accumulatedWidth = 0;
            for (int idx = 0; idx < whiteKeys.size(); idx++) {
                PianoKey whiteKey = (PianoKey) whiteKeys.get(idx);
                // Widths are taken as differences of truncated running totals so rounding does not
                // pile up. With W × f = 23.3, the totals are 23, 46, 69, 93, giving widths 23, 23,
                // 23, 24.
                int keyPos = (int) (getWhiteKeyExpandedWidth() * getScaleFactor() * (idx + 1));
                RelativeLayout.LayoutParams whiteParams = (RelativeLayout.LayoutParams) whiteKey.getLayoutParams();
                whiteParams.width = keyPos - accumulatedWidth;
                whiteParams.height = normalHeight;
                whiteKey.setLayoutParams(whiteParams);
                whiteKey.setWideKeyboard(false);
                accumulatedWidth = keyPos;
            }
            int startIndex = 7 - indexIn(whiteKeyOffsets, startMidi % 12);
            int octaveTotal = whiteKeyOffsets.length * getWhiteKeyExpandedWidth();
            float baseOffset = ((startIndex * getWhiteKeyExpandedWidth()) + (-octaveTotal)) * getScaleFactor();
            // Picks the black keys out of allKeys and places them with the narrow formula, scaled
            // by the same factor.
            for (int j = 0; j < allKeys.size(); j++) {
                int blackIdx = blackKeys.indexOf(allKeys.get(j));
                if (blackIdx != -1) {
                    PianoKey blackKey = (PianoKey) blackKeys.get(blackIdx);
                    int relIdx = indexIn(blackKeyOffsets, blackKey.getMidiID() % 12);
                    float xPos = (narrowBlackKeyX[relIdx] * ScreenMetrics.getInstance(context).getScale() +
                            ((blackKey.getMidiID() / 12) - (startMidi / 12)) * octaveTotal) * getScaleFactor();
                    float finalX = xPos + baseOffset;
                    float finalY = dpToPx(36.0f) * getScaleFactor();
                    blackKey.setTranslationX(finalX);
                    blackKey.setTranslationY(finalY);
                    RelativeLayout.LayoutParams blackParams = (RelativeLayout.LayoutParams) blackKey.getLayoutParams();
                    blackParams.width = (int) (getBlackKeyExpandedWidth() * getScaleFactor());
                    blackParams.height = (int) (getBlackKeyExpandedHeight() * getScaleFactor());
                    blackKey.setLayoutParams(blackParams);
                    blackKey.setWideKeyboard(false);
                }
            }
            for (ImageView imgView : (ArrayList<ImageView>)octaveLabels) {
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                imgParams.width = (int) (getWhiteKeyExpandedWidth() * getScaleFactor());
                imgParams.height = (int) (dpToPx(56.0f) * getScaleFactor());
                imgView.setTranslationY(-dpToPx(15.0f) * getScaleFactor());
                imgView.setLayoutParams(imgParams);
            }
            // Stores the scroll position for the narrow or wide layout to restore on zoom out.
            savedScrollX = getScrollX();
            scrollTo(0, 0);
            scheduleLayoutCheck();
        } else if (wideKeyboard) {
            layoutWideKeys();
        } else {
            layoutNarrowKeys();
        }
        // Runs for both directions after resizing: the overlays are repositioned from the new key
        // widths, touch is re-evaluated (off while zoomed), and the scroll is restored.
        updateScaleRatio();
        setLeftSideIndex(leftSideIndex);
        setRightSideIndex(rightSideIndex);
        updateTouchEnabled(touchEnabled);
        bottomOverlay.getLayoutParams().width = contentWidth;
        updateBottomOverlay();
        // Stored in currentScrollX so onLayout keeps this position after relayout.
        currentScrollX = zoomedIn ? 0 : savedScrollX;
        setScrollX(currentScrollX);
    }

    // Shown only while touch scrolling is enabled and the keyboard is not zoomed in
    protected final void updateBottomOverlay() {
        // Within that, after a user scroll it stays until onTick marks the scroll settled; with no
        // user scroll it follows hideWhenIdle.
        bottomOverlay.setVisibility(
                (touchEnabled && !zoomedIn && (userScrolled ? !settled : hideWhenIdle)) ? VISIBLE : GONE);
    }

    public final void pressKey(float midi) {
        // Notes outside leftSideIndex..rightSideIndex are ignored; while both are -1, every note
        // is ignored.
        if (midi < leftSideIndex || midi > rightSideIndex) {
            return;
        }
        for (int i = allKeys.size() - 1; i >= 0; i--) {
            PianoKey key = (PianoKey) allKeys.get(i);
            if (key.getMidiID() == midi) {
                key.press();
            }
        }
    }

    public final void computeKeyRange(int startMidi, int keyWidthParam) {
        int keyCount = whiteKeyOffsets.length + blackKeyOffsets.length;
        // endMidi = 12 << 3 + 0 = 96. The white key count is the semitone span less 5 per full
        // octave. With the field startMidi at 9: 87 − 7 × 5 = 52.
        endMidi = keyCount << 3;
        endMidi += whiteKeyOffsets[0];

        visibleKeys = endMidi - this.startMidi;
        visibleKeys -= (visibleKeys / 12) * blackKeyOffsets.length;
    }

    public final void removeActiveKey(PianoKey key) {
        activeKeys.remove(key);
    }

    public void setWideKeyboard(boolean wide) {
        if (wide == wideKeyboard) {
            return;
        }
        // Saved because the layout methods scroll to savedScrollX; it is reapplied at the end.
        int scrollPos = currentScrollX;
        wideKeyboard = wide;
        if (wideKeyboard) {
            layoutWideKeys();
        } else {
            layoutNarrowKeys();
        }
        updateScaleRatio();
        setLeftSideIndex(leftSideIndex);
        setRightSideIndex(rightSideIndex);
        updateTouchEnabled(!touchEnabled);
        updateBottomOverlay();
        bottomOverlay.getLayoutParams().width = contentWidth;
        setScrollX(scrollPos);
    }

    /**
     * Call once, after resetStart and computeKeyRange, since each call adds a new set of keys and
     * overlays.
     */
    public final void buildKeys() {
        updateScaleRatio();
        int prevKeyId = 0;

        int currentMidi;
        for (currentMidi = startMidi; currentMidi <= endMidi; ++currentMidi) {
            int combined = currentMidi % 12;

            PianoKey key;
            RelativeLayout.LayoutParams params;

            if (indexIn(whiteKeyOffsets, combined) != -1) {
                key = new PianoKey(context, getWhiteKeyExpandedWidth(), getWhiteKeyExpandedHeight(), currentMidi, currentMidi == startMidi, currentMidi == endMidi);
                // White key ids are midi + 1000 and black key ids are plain midi, so the two never
                // clash. The first white key has no RIGHT_OF rule and sits at the left edge.
                key.setId(currentMidi + 1000);
                params = new RelativeLayout.LayoutParams(getWhiteKeyExpandedWidth(), getWhiteKeyExpandedHeight());

                if (currentMidi != startMidi) {
                    params.addRule(RelativeLayout.RIGHT_OF, prevKeyId + 1000);
                }

                key.setLayoutParams(params);
                // Added at index 0, so white keys are drawn beneath black keys and overlays added
                // later.
                keyLayer.addView(key, 0);

                int noteIndex = indexIn(whiteKeyOffsets, currentMidi % 12);
                int octave = currentMidi / 12 - 1;
                // For midi 9: octave 9/12 − 1 = −1, which gives "a-1" and then
                // "keyboard_octave_a_1".
                String resourceName = String.format("keyboard_octave_%s", noteNames[noteIndex] + octave).replace("-", "_");
                ImageView octaveImage = new ImageView(context);
                octaveImage.setTag(Integer.valueOf(key.getMidiID()));
                octaveImage.setImageResource(Utils.getDrawableId(resourceName));

                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(key.getLayoutParams().width, dpToPx(56.0f));
                imageParams.addRule(RelativeLayout.ALIGN_BOTTOM, currentMidi + 1000);
                imageParams.addRule(RelativeLayout.ALIGN_LEFT, currentMidi + 1000);

                keyLayer.addView(octaveImage, imageParams);
                octaveLabels.add(octaveImage);
                key.setKeyboard(this);
                whiteKeys.add(key);
                allKeys.add(key);
                prevKeyId = currentMidi;
            } else {
                key = new PianoKey(context, getBlackKeyExpandedWidth(), getBlackKeyExpandedHeight(), currentMidi, currentMidi == startMidi, currentMidi == endMidi);
                key.setId(currentMidi);
                params = new RelativeLayout.LayoutParams(getBlackKeyExpandedWidth(), getBlackKeyExpandedHeight());
                params.addRule(RelativeLayout.ALIGN_TOP, currentMidi - 1);
                key.setKeyboard(this);
                allKeys.add(key);
                blackKeys.add(key);
                keyLayer.addView(key, params);
            }
        }

        leftOverlay = new RelativeLayout(context);
        leftOverlay.setId(1000);
        keyLayer.addView(leftOverlay);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(contentWidth, getWhiteKeyExpandedHeight());
        leftOverlay.setLayoutParams(leftParams);
        // Starting offset only; setLeftSideIndex and setRightSideIndex later place both side
        // overlays from key widths.
        leftOverlay.setTranslationX(-contentWidth / 4 * 3);
        leftOverlay.setTranslationY(dpToPx(36.0f));
        // Translucent black, dimming the keys beneath.
        leftOverlay.setBackgroundColor(Color.parseColor("#AA000000"));
        leftOverlay.setOnClickListener(new LeftSideClickListener(this));

        rightOverlay = new RelativeLayout(context);
        rightOverlay.setId(2000);
        keyLayer.addView(rightOverlay);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(contentWidth, getWhiteKeyExpandedHeight());
        rightParams.addRule(RelativeLayout.ALIGN_TOP, startMidi);
        rightOverlay.setLayoutParams(rightParams);
        rightOverlay.setTranslationX(contentWidth / 4 * 3);
        rightOverlay.setTranslationY(dpToPx(36.0f));
        rightOverlay.setBackgroundColor(Color.parseColor("#AA000000"));
        rightOverlay.setOnClickListener(new RightSideClickListener(this));

        float overlayHeightFactor = 3.5f;
        // With scale 1 and 36 dp as 36 px: (302 − 36) / 3.5 = 76 px.
        int adjustedHeight = (int) ((getWhiteKeyExpandedHeight() - dpToPx(36.0f)) / overlayHeightFactor);

        bottomOverlay = new RelativeLayout(context);
        keyLayer.addView(bottomOverlay);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(contentWidth, adjustedHeight);
        bottomOverlay.setLayoutParams(bottomParams);
        bottomOverlay.setBackgroundColor(Color.parseColor("#AA000000"));
        bottomOverlay.setTranslationY(dpToPx(36.0f));
        bottomOverlay.bringToFront();

        cursorBar = new RelativeLayout(context);
        cursorBar.setTranslationY(dpToPx(36.0f));
        // Full width (-1 is MATCH_PARENT) and the same height as the bottom overlay; brought to
        // front last, so it is drawn above it.
        cursorBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) ((getWhiteKeyExpandedHeight() - dpToPx(36.0f)) / overlayHeightFactor)));
        cursorBar.setBackgroundColor(Color.RED);
        keyLayer.addView(cursorBar);
        cursorBar.bringToFront();

        updateBottomOverlay();
        scheduleLayoutCheck();
        // Black keys get their x positions here; until then they sit at the left edge.
        layoutNarrowKeys();
    }

    public final void updateTouchEnabled(boolean disable) {
        // Touch scrolling is allowed only when the content is wider than the view, the keyboard is
        // not zoomed and the argument is false.
        touchEnabled = !fitsView && !zoomedIn && !disable;
        if (pendingStage == 1) {
            pendingStage = 0;
        }
        if (!touchEnabled) {
            bottomOverlay.setVisibility(GONE);
        }
    }

    public final void setOctaveLabelsVisible(boolean show) {
        for (ImageView img : (ArrayList<ImageView>)octaveLabels) {
            int midi = ((Integer)img.getTag()).intValue();
            // C labels (position 0 in whiteKeyOffsets) stay visible whatever show is.
            boolean isOctaveStart = indexIn(whiteKeyOffsets, midi % 12) == 0;
            int visibility = (show || isOctaveStart) ? VISIBLE : GONE;
            img.setVisibility(visibility);
        }
    }

    public final boolean isZoomedIn() {
        return zoomedIn;
    }

    public int getKeyHeight() {
        // For example, 302 × 0.25 gives 75 px for a zoomed key.
        return (int) (getWhiteKeyExpandedHeight() * getScaleFactor());
    }

    public float getScaleFactor() {
        float factor = contentRatio;
        // A ratio of 0, before updateScaleRatio has run, is treated as 1. A ratio of 4.0 gives
        // 0.25, and content narrower than the view gives a factor above 1.
        return 1.0f / (factor == 0.0f ? 1 : factor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // With touch disabled the view never takes a gesture from its children, so keys receive
        // every touch and nothing scrolls.
        if (!touchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout pass can move the scroll, so the last requested position is put back.
        if (currentScrollX != getScrollX()) {
            setScrollX(currentScrollX);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // userScrolled latches on the first horizontal change and is cleared only by onTick after
        // the scroll settles.
        if (!hideWhenIdle && !userScrolled) {
            userScrolled = l != oldl;
        }
        currentScrollX = l;
        scrolling = true;
        // Called on every change, so the listener must be set before the first scroll.
        keyboardListener.onScrolled(currentScrollX);
    }

    @Override
    public void onTick() {
        // Two states: while scrolling, a tick with no movement since the last one starts the idle
        // timer. A new scroll sets scrolling again through onScrollChanged, which takes this
        // branch first.
        if (scrolling) {
            tickScrollX = getScrollX();
            int scrollDelta = lastScrollX - tickScrollX;
            if (scrollDelta == 0) {
                idleStartTime = new Date().getTime();
                scrolling = false;
                scrollIdle = true;
            } else {
                settled = false;
                lastScrollX = tickScrollX;
            }
        } else if (scrollIdle) {
            int scrollDelta = lastScrollX - tickScrollX;
            if (scrollDelta != 0) {
                scrollIdle = false;
                scrolling = true;
            } else {
                long now = new Date().getTime();
                // After 250 ms still, the scroll counts as settled. lastScrollX becomes -1, so the
                // first tick of a later scroll sees a nonzero delta.
                if (now - idleStartTime > 250L) {
                    settled = true;
                    userScrolled = false;
                    updateBottomOverlay();
                    lastScrollX = -1;
                    scrollIdle = false;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With touch disabled, a down event is not consumed, so the view takes no part in
                // the gesture.
                if (touchEnabled) {
                    return super.onTouchEvent(motionEvent);
                }
                return touchEnabled;
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    public void setKeyboardListener(NoteListener listener) {
        keyboardListener = listener;
    }

    public void setLeftSideIndex(float midi) {
        int totalOffset = 0;
        // Sums the widths of white keys below midi, which is the x where the playable range
        // starts. Black keys add nothing, so a black note starts the range at the next white key.
        for (int i = 0; i < whiteKeys.size(); i++) {
            if (((PianoKey)whiteKeys.get(i)).getMidiID() < midi) {
                int keyWidth = ((PianoKey)whiteKeys.get(i)).getLayoutParams().width;
                totalOffset += keyWidth;
            }
        }
        // The overlay is contentWidth wide and ends at that x. For example, 5 keys of 92 give 460,
        // so it spans −4324 to 460 for a width of 4784.
        int targetIndex = -contentWidth + totalOffset;
        // Zoomed layouts drop the 36 dp vertical offset.
        float translationYFactor = zoomedIn ? 0.0f : 1.0f;
        leftOverlay.setTranslationY(dpToPx(36.0f) * translationYFactor);
        leftOverlay.getLayoutParams().width = contentWidth;
        leftSideIndex = midi;
        leftOverlay.setTranslationX(targetIndex);
    }

    public void setRightSideIndex(float midi) {
        int totalWidth = 0;
        for (int i = 0; i < whiteKeys.size(); i++) {
            // Includes midi itself, so the overlay's left edge falls at the right edge of the last
            // white key in range.
            if (((PianoKey)whiteKeys.get(i)).getMidiID() <= midi) {
                totalWidth += ((PianoKey)whiteKeys.get(i)).getLayoutParams().width;
            }
        }
        float translationYFactor = zoomedIn ? 0.0f : 1.0f;
        rightOverlay.setTranslationY(dpToPx(36.0f) * translationYFactor);
        rightOverlay.getLayoutParams().width = contentWidth;
        rightSideIndex = midi;
        rightOverlay.setTranslationX(totalWidth);
    }

    @Override
    public void setScrollX(int scrollX) {
        // -1 stands for half the content width.
        if (scrollX == -1) {
            scrollX = contentWidth / 2;
        }

        currentScrollX = scrollX;
        super.setScrollX(scrollX);
    }
}
