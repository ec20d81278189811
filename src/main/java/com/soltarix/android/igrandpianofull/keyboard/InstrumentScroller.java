/*
 * Horizontal strip of instrument tiles that keeps one tile centered, scales tiles by distance from
 * the middle and snaps to the nearest tile when scrolling stops. setInstruments builds one
 * InstrumentTile per EngineMessage inside a LinearLayout padded by half the screen width on both
 * sides. Every scroll, real or simulated by scrollToInstrument, runs onScrollChanged, which
 * rescales tiles, loads or clears tile images and refreshes purchase alpha. onTick, called
 * periodically from outside, drives the view onto anchorInstrument and, once no anchor remains and
 * scrolling has settled, snaps to the closest visible tile.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;
import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.TickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class InstrumentScroller
        extends HorizontalScrollView implements TickListener {
    public InstrumentScroller(Context context) {
        super(context);

        this.context = context;

        // Half the screen width; it pads both ends of the strip so the first and last tile can
        // reach the middle, and edgePadding plus scrollX is taken as the center line in every
        // distance calculation.
        edgePadding = (int) (ScreenMetrics.getInstance(this.context).getScreenWidth() / 2.0f);

        strip = new LinearLayout(context);
        strip.setPadding(edgePadding, 0, edgePadding, 0);

        addView(strip);

        instrumentList = new ArrayList();

        setScrollBarStyle(SCROLLBARS_INSIDE_INSET);

        // The scrollbar stays shown while the strip is empty; setInstruments turns it off once
        // tiles are added.
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);
        setHorizontalScrollBarEnabled(true);

        setHorizontalFadingEdgeEnabled(false);

        setOverScrollMode(OVER_SCROLL_NEVER);

        refreshAlpha();
    }

    private boolean suppressClick = false;

    private OnClickListener clickListener = new InstrumentClickListener(this);

    private Context context;

    /**
     * Scale reached, before the power is applied, by a tile whose center is edgePadding away from
     * the center line.
     */
    private static float edgeScale = 0.85f;

    /**
     * Exponent applied to the linear scale base, turning the 0.85 edge factor into about 0.52.
     */
    private static int curvePower = 4;

    /**
     * Param of the tile chosen through selectIndex, or -1 when none is.
     */
    private int selectedIndex = -1;

    private int edgePadding;

    private ArrayList instrumentList;

    private LinearLayout strip;

    private InstrumentSelectListener selectListener;
    /**
     * Package-visible so InstrumentClickListener can tell a new choice from a repeated click.
     */
    InstrumentTile selectedInstrument;

    private boolean initialized;

    /**
     * Tile that should end up centered; getSelectCenter reports its param, and setInstruments
     * picks a default only while it is null.
     */
    private InstrumentTile pendingInstrument;

    /**
     * Set on every scroll change and cleared by onTick once it has snapped to a tile.
     */
    private boolean scrollPending;

    /**
     * lastScrollTime is stamped in onScrollChanged and onTick copies it into previousScrollTime;
     * finding both equal on a later tick means no scroll happened in between.
     */
    private long lastScrollTime;
    private long previousScrollTime;

    /**
     * Slot range, in fifths of the screen width, for which tile images were last loaded; both
     * start at 0.
     */
    private int lastSlot;
    private int firstSlot;

    /**
     * True when the latest scroll moved right or stayed put; it picks the prefetch margins in
     * updateVisibleRange.
     */
    private boolean movingForward;

    /**
     * Tiles 0 and 1 are alternatives of which updateVisibility keeps one visible, so each measures
     * its distance from the visible one and both get the same scale.
     */
    private void scaleItemsByCenter(int x, int oldx) {
        int scrollX = getScrollX();
        int scrollOffset = (int) (edgePadding + scrollX);

        movingForward = x >= oldx;

        for (int index = 0; index < instrumentList.size(); index++) {
            InstrumentTile tile = (InstrumentTile) instrumentList.get(index);

            int x0 = (int) (tile.getX() + tile.getMeasuredWidth() / 2);

            float diff = Math.abs(scrollOffset - x0);

            if (index == 0 && ((InstrumentTile) instrumentList.get(1)).getVisibility() == View.VISIBLE) {
                InstrumentTile callPanel = (InstrumentTile) instrumentList.get(1);
                diff = Math.abs(scrollOffset - (int) (callPanel.getX() + callPanel.getMeasuredWidth() / 2));
            } else if (index == 1 && ((InstrumentTile) instrumentList.get(0)).getVisibility() == View.VISIBLE) {
                InstrumentTile callPanel = (InstrumentTile) instrumentList.get(0);
                diff = Math.abs(scrollOffset - (int) (callPanel.getX() + callPanel.getMeasuredWidth() / 2));
            }

            // Only tiles within edgePadding plus half their own width are rescaled; the others
            // keep their last scale.
            if (diff < edgePadding + tile.getMeasuredWidth() / 2) {
                // base equals 1 - (1 - edgeScale) * diff / edgePadding. With edgePadding 540 and
                // diff 270: base = 1 - 0.15 * 0.5 = 0.925 and scale = 0.925^4 ≈ 0.73; diff 0 gives
                // 1, and diff 540 gives 0.85^4 ≈ 0.52.
                double base = (diff - edgePadding) / -edgePadding - (diff / -edgePadding) * edgeScale;
                float scale = (float) Math.pow(base, curvePower);
                tile.setScaleX(scale);
                tile.setScaleY(scale);
            }

        }

        updateVisibleRange(x);

        refreshAlpha();
    }

    /**
     * Last scroll mode requested; scrollToAnchor and selectByParam reuse it.
     */
    private boolean smoothScroll;

    /**
     * Tile the view is being moved to; onLayout and onTick keep calling scrollToAnchor until
     * onTick finds the scroll at its target and clears it.
     */
    private InstrumentTile anchorInstrument;

    /**
     * The target puts the tile center on the center line: tile center minus edgePadding. Without
     * smooth the view is not moved here; onScrollChanged runs with pos as the new position, so
     * images load around pos while scaling still measures from the current getScrollX(), and the
     * real move follows when onLayout or onTick calls scrollToAnchor.
     */
    void scrollToInstrument(InstrumentTile tile, boolean smooth) {
        smoothScroll = smooth;
        anchorInstrument = tile;
        int x0 = (int) (tile.getX() + tile.getMeasuredWidth() / 2);
        int pos = x0 - edgePadding;

        if (smooth) {
            smoothScrollTo(pos, 0);
        } else {
            onScrollChanged(pos, 0, getScrollX(), 0);
        }
    }

    // Loads the images of the tiles around the visible range and clears the others.
    private void updateVisibleRange(int x) {
        // Slots are fifths of the screen width, and tile indices are compared directly with slot
        // numbers. With a 1000 px screen and x = 0, slots are 200 wide, leftEdge = 10 / 200 = 0
        // and rightEdge = 1010 / 200 = 5.
        int pos = x + 10;
        int leftEdge = (int) (pos / (ScreenMetrics.getInstance(context).getScreenWidth() / 5f));
        int rightEdge = (int) ((pos + ScreenMetrics.getInstance(context).getScreenWidth())
                / (ScreenMetrics.getInstance(context).getScreenWidth() / 5f));

        // Images are touched only when the slot range changes.
        if (leftEdge != firstSlot || rightEdge != lastSlot) {

            // Moving right widens the range by 1 slot on the left and none on the right, moving
            // left by 2 on each side, and the range spans both old and new slots: moving right
            // from 0..5 to 1..6 loads tiles 0 to 6 and clears the rest.
            int leftPrefetch = movingForward ? 0 : 2;
            int rightPrefetch = movingForward ? 1 : 2;

            int min = Math.max(0, Math.min(firstSlot, leftEdge) - rightPrefetch);
            int max = Math.min(instrumentList.size() - 1, Math.max(lastSlot, rightEdge) + leftPrefetch);

            for (int index = 0; index < instrumentList.size(); index++) {
                if (index < min || index > max) {
                    ((InstrumentTile) instrumentList.get(index)).clearImages();
                } else {
                    ((InstrumentTile) instrumentList.get(index)).loadImages();
                }
            }

            firstSlot = leftEdge;
            lastSlot = rightEdge;
        }
    }

    /**
     * Recomputes the target from the anchor's current position, because layout may have moved the
     * tile since scrollToInstrument.
     */
    private void scrollToAnchor() {
        int x0 = (int) (anchorInstrument.getX() + anchorInstrument.getMeasuredWidth() / 2);
        int pos = x0 - edgePadding;
        if (smoothScroll) {
            smoothScrollTo(pos, 0);
        } else {
            scrollTo(pos, 0);
        }
    }

    /**
     * Run on every scroll change: each tile is fully opaque when StoreManager reports its in-app
     * code as purchased and half transparent otherwise.
     */
    public final void refreshAlpha() {
        ArrayList list = instrumentList;

        for (Iterator iterator = list.iterator();
             iterator.hasNext(); ) {
            InstrumentTile tile = (InstrumentTile) iterator.next();

            String productId = tile.getInAppCode();

            StoreManager manager = StoreManager.getInstance(getContext());

            boolean purchased = manager.isPurchased(productId);

            tile.setAlpha(purchased ? 1.0f : 0.5f);
        }
    }

    /**
     * Matches by exact float equality; each matching tile is scrolled to in turn, so the last
     * match stays pending, using the scroll mode of the previous request.
     */
    public final void selectByParam(float param) {
        ArrayList list = instrumentList;

        for (Iterator iterator = list.iterator();
             iterator.hasNext(); ) {
            InstrumentTile tile = (InstrumentTile) iterator.next();

            if (tile.getParam() == param) {
                pendingInstrument = tile;
                scrollToInstrument(pendingInstrument, smoothScroll);
            }
        }
    }

    /**
     * Shows the tile whose param equals index, makes it selectedInstrument and hides every other
     * tile. notInit is true when a selection already existed, so the first selection scrolls to
     * pendingInstrument instantly and later ones smoothly. Repeating the current index skips the
     * show and hide pass and only repeats the scroll.
     */
    public final void selectIndex(int index) {
        boolean notInit = selectedIndex != -1;
        if (selectedIndex != index) {
            ArrayList list = instrumentList;

            for (Iterator iterator = list.iterator();
                 iterator.hasNext(); ) {
                InstrumentTile tile = (InstrumentTile) iterator.next();

                if (tile.getParam() == index) {
                    if (selectedIndex != -1 && selectedIndex < instrumentList.size()) {
                        InstrumentTile prevTile = (InstrumentTile) instrumentList.get(selectedIndex);
                        prevTile.hide();
                    }

                    if (selectedInstrument != null) {
                        selectedInstrument.hide();
                    }

                    tile.show();

                    selectedInstrument = tile;
                } else {
                    tile.hide();
                }
            }
        }

        selectedIndex = index;

        // With -1 no tile is selected, so selectedInstrument is cleared as well.
        if(selectedIndex == -1)
            selectedInstrument = null;

        if (pendingInstrument != null) {
            scrollToInstrument(pendingInstrument, notInit);
        }
    }

    /**
     * Tiles are appended, so a second call adds to the tiles already present; every tile shares
     * one click listener.
     */
    public final void setInstruments(InstrumentSelectListener listener, List list) {
        selectedIndex = -1;
        selectListener = listener;

        initialized = true;

        for (int index = 0; index < list.size(); index++) {
            EngineMessage instrumentData = (EngineMessage) list.get(index);

            InstrumentTile tile = new InstrumentTile(context, instrumentData);
            tile.setOnClickListener(clickListener);

            strip.addView(tile);
            instrumentList.add(tile);
        }

        // With nothing pending, the default is tile 1 when the specific .stt file exists in the
        // inst folder and tile 0 otherwise, the same tile updateVisibility leaves visible; it is
        // centered without animation.
        if (pendingInstrument == null ) {
            String instFolder = new ContentPaths(context).getInstFolder();
            AppBuildConfig.prepare();
            String newSteinway = instFolder + "/New Steinway iGrand.stt";
            if(new File(newSteinway).exists() ) {
                pendingInstrument = (InstrumentTile) instrumentList.get(1);
            } else {
                pendingInstrument = (InstrumentTile) instrumentList.get(0);
            }
            scrollToInstrument(pendingInstrument, false);
        }

        // Runs the image pass for scroll position 0 unless the stored slot range already matches
        // it.
        updateVisibleRange(0);

        setHorizontalScrollBarEnabled(false);
        requestLayout();
    }

    /**
     * Returns the first tile whose param equals param, or null when none does.
     */
    public final InstrumentTile findByParam(int param) {
        InstrumentTile tile = null;

        for (Iterator iterator = instrumentList.iterator();
             iterator.hasNext(); ) {
            InstrumentTile panel = (InstrumentTile) iterator.next();

            if (panel.getParam() == param) {
                tile = panel;
                break;
            }
        }

        return tile;
    }

    /**
     * Only tiles 0 and 1 change: tile 1 becomes VISIBLE when the specific .stt file exists in the
     * inst folder and tile 0 otherwise, and the other becomes GONE. Creating ContentPaths also
     * creates its folders.
     */
    public final void updateVisibility() {
        ContentPaths contentPaths = new ContentPaths(context);

        for(int i = 0; i < instrumentList.size(); i++) {
            InstrumentTile instrumentTile = (InstrumentTile) instrumentList.get(i);
            if( i == 0 || i == 1 ) {
                String instFolder = contentPaths.getInstFolder();
                AppBuildConfig.prepare();
                String newSteinway = instFolder + "/New Steinway iGrand.stt";
                if(new File(newSteinway).exists()) {
                    instrumentTile.setVisibility(i == 1 ? VISIBLE : GONE);
                } else {
                    instrumentTile.setVisibility(i == 0 ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * True from the first setInstruments call on.
     */
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Param of the pending tile, or -1 when none is pending.
     */
    public final float getSelectCenter() {
        return pendingInstrument == null ? -1.0f : pendingInstrument.getParam();
    }

    public final InstrumentTile getSelectedInstrument() {
        return selectedInstrument;
    }

    /**
     * Tile positions settle only after layout, so each layout pass scrolls again to the anchor set
     * by an earlier scrollToInstrument.
     */
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (anchorInstrument != null) {
            float x0 = anchorInstrument.getX();
            float width = anchorInstrument.getMeasuredWidth();
            int x1 = (int) (x0 + width / 2) - edgePadding;

            scrollToAnchor();

            x0 = getScrollX();
        }
    }

    /**
     * Every scroll, including the simulated one from scrollToInstrument, stamps the time and marks
     * scrolling pending before tiles are rescaled.
     */
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        lastScrollTime = new Date().getTime();
        scrollPending = true;
        scaleItemsByCenter(l, oldl);
        super.onScrollChanged(l, t, oldl, oldt);

    }

    /**
     * While an anchor is set, the view is moved onto it, and the anchor is cleared once the scroll
     * equals a non-zero target. With no anchor, pending scrolling is snapped once two ticks in a
     * row see the same lastScrollTime.
     */
    public final void onTick() {
        if (anchorInstrument != null) {
            float x0 = anchorInstrument.getX() + anchorInstrument.getMeasuredWidth() / 2;

            int x1 = (int) x0 - edgePadding;

            if (getScrollX() != x1 && x1 != -1) {
                scrollToAnchor();
            } else if ((x1 != 0) && (getScrollX() == x1)) {
                anchorInstrument = null;
            }

        } else if (scrollPending) {

            // Example: a scroll at time 100 sets lastScrollTime to 100, the next tick copies it
            // into previousScrollTime, and a following tick with no scroll in between finds both
            // at 100 and snaps.
            if (previousScrollTime - lastScrollTime == 0) {
                // Only shown tiles within 1000 px of the center can win (a hidden tile keeps its
                // last position). If none qualifies, nothing snaps, but the pending flag is still
                // cleared.
                int minX = 1000;

                InstrumentTile minTile = null;

                for (int index = 0; index < instrumentList.size(); index++) {
                    InstrumentTile tile = (InstrumentTile) instrumentList.get(index);
                    if (tile.getVisibility() != VISIBLE) { continue; }
                    float x0 = tile.getX() + tile.getMeasuredWidth() / 2;
                    float dist = Math.abs(edgePadding + getScrollX() - (int) x0);
                    if (dist < minX) {
                        minX = (int) dist;
                        minTile = tile;
                    }
                }

                // The snap sets a new anchor, so the following ticks drive the move;
                // pendingInstrument follows the snapped tile.
                if (minTile != null) {
                    scrollToInstrument(minTile, true);
                    pendingInstrument = minTile;
                }

                scrollPending = false;
            } else {
                previousScrollTime = lastScrollTime;
            }
        }
    }

    /**
     * Hides the previous selection, makes the tile both selected and pending, then notifies the
     * select listener; no scrolling happens here.
     */
    public final void setSelectedInstrument(InstrumentTile tile) {
        if (selectedInstrument != null) {
            selectedInstrument.hide();
        }

        selectedInstrument = tile;

        pendingInstrument = selectedInstrument;

        if (selectListener != null) {
            selectListener.onInstrumentSelected(tile);
        }
    }
}
