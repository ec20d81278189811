/*
 * Covers the recorder screen opened from the toolbar's rec button. It checks the song list filled
 * from the engine, the duration label that switches units, starting and stopping songs from a row
 * or its preview button, and the compact keyboard. Assertions look at both the shown views and the
 * messages recorded by sent(code), strings such as "211;1;0.0;0". Rows are reached by child index,
 * so every row checked must be laid out in the list.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.android.igrandpianofull.adapter.SongListAdapter;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.igrandpianofull.keyboard.KeyboardView;
import com.soltarix.android.igrandpianofull.keyboard.PianoKey;
import com.soltarix.android.igrandpianofull.keyboard.StaticKeyboard;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The recorder screen: the engine's demo songs, their play state and durations, and its keyboard. */
public class RecorderTest extends AppTest {

    /**
     * Set by openRecorder(); every helper below reads rows from it.
     */
    private ListView list;

    /** Starts the app and taps the toolbar's rec button. */
    private void openRecorder() {
        start();
        // A raw touch at window position (572, 27), where the rec button lies.
        touch(top(), 572, 27, 50);
        idle(300);
        list = view(ListView.class);
    }

    /** The texts of a row: title, then duration. */
    private List<String> row(int i) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : views(list.getChildAt(i), TextView.class)) {
            // Inserting at the front reverses the tree order, in which the duration comes before
            // the title, so the list comes out as title, then duration.
            texts.add(0, text.getText().toString());
        }
        return texts;
    }

    private ValueSlider preview(int i) {
        // The first ValueSlider in a row is taken as its preview button.
        return views(list.getChildAt(i), ValueSlider.class).get(0);
    }

    /** A tap on a row's title; the list reports the click once the press has shown. */
    private void tapRow(int i) {
        // In tree order, index 1 is the title and index 0 the duration label.
        tap(views(list.getChildAt(i), TextView.class).get(1));
        idle(300);
    }

    @Test
    public void songsGivenToANewListShowAtOnce() {
        ArrayList<EngineMessage> songs = new ArrayList<EngineMessage>(Arrays.asList(new EngineMessage(), new EngineMessage()));
        // The count is taken straight after construction, with no notify, so the adapter must show
        // the list it was given at once.
        assertEquals(2, new SongListAdapter(org.robolectric.RuntimeEnvironment.getApplication(), songs, null).getCount());
    }

    @Test
    public void theListShowsTheContentsSongsAndTheDurationLabelSwitchesTheirUnit() {
        openRecorder();

        // Opening the screen sends exactly one 208 message.
        assertEquals(Arrays.asList("208;0;0.0;0"), sent(208));
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList("Little Waltz", "8 bars"), row(0));
        assertEquals(Arrays.asList("Morning Scale", "4 bars"), row(1));

        // Tapping one row's duration label switches every row to minutes and seconds; here both
        // rows run at 2 seconds a bar, so 8 bars shows as 0:16 and 4 bars as 0:08.
        tap(views(list.getChildAt(1), TextView.class).get(0));
        assertEquals(Arrays.asList("Little Waltz", "0:16"), row(0));
        assertEquals(Arrays.asList("Morning Scale", "0:08"), row(1));

        // Tapping any duration label again switches every row back to bars.
        tap(views(list.getChildAt(0), TextView.class).get(0));
        assertEquals(Arrays.asList("Little Waltz", "8 bars"), row(0));
    }

    @Test
    public void tappingARowPlaysItAndTappingThePlayingRowStopsIt() {
        openRecorder();

        // A row tap sends 211 with the row's index and 212 with 1 to start playing, and selects
        // only that row's preview button.
        tapRow(1);
        assertEquals(Arrays.asList("211;1;0.0;0"), sent(211));
        assertEquals(Arrays.asList("212;1;0.0;0"), sent(212));
        assertTrue(preview(1).isSelected());
        assertTrue(!preview(0).isSelected());

        // Moving to another row sends 211 with that row's index and 212 with 1 again, and the
        // selection moves with it.
        tapRow(0);
        assertEquals("212;1;0.0;0", sent(212).get(1));
        assertTrue(preview(0).isSelected() && !preview(1).isSelected());

        tapRow(0);
        // Tapping the playing row sends its index once more, and 212 now carries 0 to stop,
        // leaving no preview button selected.
        assertEquals(Arrays.asList("211;1;0.0;0", "211;0;0.0;0", "211;0;0.0;0"), sent(211));
        assertEquals("212;0;0.0;0", sent(212).get(2));
        assertTrue(!preview(0).isSelected());
    }

    @Test
    public void aRowsPreviewButtonTogglesItsSong() {
        openRecorder();

        // The preview button sends the same pair as a row tap: 211 with its row and 212 with 1.
        tap(preview(0));
        assertEquals(Arrays.asList("211;0;0.0;0"), sent(211));
        assertEquals(Arrays.asList("212;1;0.0;0"), sent(212));
        assertTrue(preview(0).isSelected());

        tap(preview(0));
        // A second tap on the same preview button sends 212 with 0 and clears its selection.
        assertEquals(Arrays.asList("212;1;0.0;0", "212;0;0.0;0"), sent(212));
        assertTrue(!preview(0).isSelected());
    }

    @Test
    public void theCompactKeyboardPlays() {
        openRecorder();
        KeyboardView keyboard = view(StaticKeyboard.class);
        // Key 20 in the keyboard's tree order is used; its MIDI id is read from the key, not
        // assumed.
        PianoKey key = views(keyboard, PianoKey.class).get(20);
        int[] at = new int[2];
        key.getLocationInWindow(at);
        int[] top = new int[2];
        keyboard.getLocationInWindow(top);
        float x = at[0] + key.getWidth() / 2f;
        // Three pixels above the key's bottom edge keeps the touch inside the key, near the
        // keyboard's bottom.
        float y = at[1] + key.getHeight() - 3;

        touch(top(), x, y, 100);

        // The second field is how far down the keyboard the touch lands, as a whole percentage
        // truncated by the int cast; with the keyboard at 100 and 200 high, y 297 gives 197 / 200
        // * 100 = 98.
        assertEquals(Arrays.asList("200;" + key.getMidiID() + ";" + (int) ((y - top[1]) / keyboard.getHeight() * 100) + ";"), sent(200));
        // Lifting the finger sends a single 201 message for the same key.
        assertEquals(Arrays.asList("201;" + key.getMidiID() + ";0.0;0"), sent(201));
    }
}
