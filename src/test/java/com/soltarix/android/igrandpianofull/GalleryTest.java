/*
 * Finds the main screen's instrument tiles by their param index and checks which are listed,
 * dimmed, selected and centred as instruments are loaded, refused or swapped. tile() renders the
 * screen twice around a short wait before searching, so tiles added by a load or scroll are found.
 * dialogs() reads every dialog shown so far, closed ones included, so a test sees the loading
 * dialog even after the engine closed it. param() reads controller params that the tests compare
 * with the tile state.
 */
package com.soltarix.android.igrandpianofull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentScroller;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentTile;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.igrandpianofull.panel2.InstrumentPanel;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The instrument gallery of the main screen: its tiles, the load and purchase gate, its buttons. */
public class GalleryTest extends AppTest {

    /** The shown tile of the instrument with this index. */
    static InstrumentTile tile(View screen, int index) {
        frame(screen);
        idle(300);
        // Two frames with a wait between them let a layout triggered by the first settle before
        // the search.
        frame(screen);
        for (InstrumentTile tile : views(screen, InstrumentTile.class)) {
            if (tile.getParam() == index) {
                return tile;
            }
        }
        // A missing tile fails the test with its index rather than returning null.
        throw new AssertionError("no tile " + index);
    }

    /** The titles of the dialogs shown so far, and whether each still shows. */
    static List<String> dialogs() {
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every shown dialog must be an AlertDialog, or this cast fails; the suffix shows
            // which of them have closed.
            titles.add(shadowOf((AlertDialog) dialog).getTitle() + (dialog.isShowing() ? "" : " (closed)"));
        }
        return titles;
    }

    private static float param(int id) {
        return CoreController.getInstance().getFloatParam(id);
    }

    @Test
    public void theGalleryListsTheContentsInstrumentsWithTheOtherOfTheFirstPairHidden() {
        start();
        List<Integer> shown = new ArrayList<Integer>();
        for (InstrumentTile tile : views(activity.getWindow().getDecorView(), InstrumentTile.class)) {
            // Only tiles in the view tree are counted, in tree order.
            shown.add(tile.getParam());
        }
        // 0 and 1 are alternatives: 1 only stands for the instrument file that the content lacks.
        assertEquals(java.util.Arrays.asList(0, 2), shown);
        // Tile 2 is found by its index and checked by name.
        assertEquals("Electric Piano", tile(activity.getWindow().getDecorView(), 2).getPianoName());
        // Unpaid instruments are dimmed.
        assertEquals(1f, tile(activity.getWindow().getDecorView(), 0).getAlpha(), 0f);
        // Tile 0 is fully opaque, while tile 2 is at half alpha.
        assertEquals(0.5f, tile(activity.getWindow().getDecorView(), 2).getAlpha(), 0f);
    }

    @Test
    public void aFreeInstrumentLoadsAndItsTileStaysSelected() {
        start();
        int loads = sent(402).size();
        tap(tile(activity.getWindow().getDecorView(), 0));

        // Exactly one more load request, carrying index 0.
        assertEquals(loads + 1, sent(402).size());
        assertEquals("402;0;0.0;0", sent(402).get(loads));
        // The loading dialog showed until the engine's 404 closed it.
        assertEquals(java.util.Arrays.asList("Loading instrument (closed)"), dialogs());
        // The tile is selected after the load, and param 2015 holds the loaded index, 0.
        assertTrue(tile(activity.getWindow().getDecorView(), 0).isSelected());
        assertEquals(0f, param(2015), 0f);
    }

    @Test
    public void onceTheFirstPairSwapsTheGallerySettlesOnTheShownOne() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        // The instrument file that tile 1 stands for arrives; the next load shows 1 in 0's place.
        new File(new ContentPaths(activity).getInstFolder(), "New Steinway iGrand.stt").createNewFile();
        // The file is created before the load so that this load sees it; afterwards tile(screen,
        // 1) must find the tile with index 1.
        tap(tile(screen, 0));
        tile(screen, 1);

        InstrumentScroller scroller = view(InstrumentScroller.class);
        // A 40 px scroll moves off centre; after a second of settling and a frame, the scroller is
        // back on tile 1.
        scroller.scrollBy(40, 0);
        idle(1000);
        frame(screen);
        assertEquals(1f, scroller.getSelectCenter(), 0f);
    }

    @Test
    public void aPaidInstrumentAsksForThePurchaseAndLoadsNothing() {
        start();
        int loads = sent(402).size();
        tap(tile(activity.getWindow().getDecorView(), 2));

        // Only the purchase dialog shows, with no loading dialog.
        assertEquals(java.util.Arrays.asList("In App Purchase"), dialogs());
        // No load request is sent and the tile stays unselected.
        assertEquals(loads, sent(402).size());
        assertFalse(tile(activity.getWindow().getDecorView(), 2).isSelected());
    }

    @Test
    public void leavingKeepsTheCentredInstrumentForTheReturn() {
        start();
        View screen = activity.getWindow().getDecorView();
        tap(tile(screen, 2));
        // Declines the purchase through the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(300);

        touch(activity, 45, 27, 50); // EDIT: the gallery leaves the screen
        touch(activity, 45, 27, 50); // EDIT again: a new gallery comes back
        // After the screen is rebuilt, param 2015 and the new scroller's centre both hold 2, the
        // tile that was centred before leaving.
        assertEquals(2f, param(2015), 0f);
        InstrumentScroller scroller = view(InstrumentScroller.class);
        frame(screen);
        assertEquals(2f, scroller.getSelectCenter(), 0f);
        int[] at = new int[2];
        tile(screen, 2).getLocationInWindow(at);
        // The centred tile's middle sits at x = 568 in the window.
        assertEquals(568, at[0] + tile(screen, 2).getWidth() / 2);
    }

    @Test
    public void lockAndExpandToggleTheirParamsAndTheLearnFrameFollowsMidiLearn() {
        start();
        View gallery = view(InstrumentPanel.class);
        ValueSlider expand = null;
        ValueSlider lock = null;
        for (ValueSlider button : views(gallery, ValueSlider.class)) {
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Buttons left of x = 320 are taken as expand and the rest as lock; if either is
            // missing it stays null and its tap fails.
            if (at[0] < 320) {
                expand = button;
            } else {
                lock = button;
            }
        }
        // Each button shows the param's value as the controller reports it back.
        tap(lock);
        assertEquals(1f, lock.getControlValue(), 0f);
        tap(lock);
        // A second tap on lock returns it to 0, so each tap flips the value.
        assertEquals(0f, lock.getControlValue(), 0f);
        tap(expand);
        assertEquals(1f, expand.getControlValue(), 0f);

        // No learn frame before param 2012 is set.
        assertTrue(views(gallery, ColorLabelView.class).isEmpty());
        CoreController.getInstance().setParam(2012, 1f);
        // Setting 2012 to 1 adds a ColorLabelView reading "ASSIGN CONTROL".
        assertEquals("ASSIGN CONTROL", views(gallery, ColorLabelView.class).get(0).getText().toString());
    }
}
