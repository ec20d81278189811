/*
 * Tests the in-app menu activity reached from the main screen's toolbar. It covers the rows of
 * each page, the footer buttons, going back, the pages and dialogs each row opens, the demo player
 * on the Store page and the notices for events the menu does not handle. Rows are found by walking
 * the visible cells of the page's ListView, whose title TextViews have id 1020, and scrolling half
 * the list's height at a time, since only visible rows exist as views. tap() taps a row or a
 * footer button and then returns any intent started outside the app. Most tests begin with
 * openMenu(), which starts the app first.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltarix.android.billing.ProductItem;
import com.soltarix.android.billing.StoreListener;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.gallery.GalleryPager;
import com.soltarix.android.igrandpianofull.AppTest;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.SettingsActivity;
import com.soltarix.android.igrandpianofull.panel2.TransportPanel;
import com.soltarix.android.nativemenu.structure.IKMenuActivity;
import com.soltarix.android.nativemenu.structure.QuickStartGuideActivity;
import com.soltarix.android.utils.DeveloperDebugActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app menu, opened from the toolbar's MENU button: its pages, events and demo audio. */
public class MenuTest extends AppTest {

    /**
     * Tests that need the demo to play register media info for this source; without it the shadow
     * player fails, which is what aPlayerErrorAsksToTryAgain relies on.
     */
    private static final String BALLAD = "https://www.shop.example/demos/electricpiano_ballad.mp3";

    private IKMenuActivity openMenu() {
        start();
        touch(activity, 1091, 27, 50); // the toolbar's MENU button
        // After follow, top() must be the menu activity, or the cast fails.
        follow();
        return (IKMenuActivity) top();
    }

    /** The titles of the rows of the menu page, scrolled through from its top as a user would. */
    private List<String> rows() {
        List<String> titles = new ArrayList<String>();
        ListView list = fromTop();
        // The do-while reads the visible rows before the first scroll, so a page that cannot
        // scroll is still read once.
        do {
            for (TextView text : views(list, TextView.class)) {
                // A title seen at an earlier scroll position is not added again, so the list keeps
                // the order of first appearance; two rows with the same title would be listed
                // once.
                if (text.getId() == 1020 && !titles.contains(text.getText().toString())) {
                    titles.add(text.getText().toString());
                }
            }
        } while (scrolledOn(list));
        // Scrolls back to the top so that later lookups start from a known position.
        fromTop();
        return titles;
    }

    /** The menu page's list, scrolled back to its top. */
    private ListView fromTop() {
        ListView list = view(ListView.class);
        list.setSelection(0);
        idle(100);
        return list;
    }

    /** Scrolls the list on by half its height; false when it is at its end. */
    private static boolean scrolledOn(ListView list) {
        // canScrollList(1) is false at the bottom, and that ends the loops in rows() and row().
        if (!list.canScrollList(1)) {
            return false;
        }
        // Moving half the height at a time means any row shorter than half the list is fully in
        // view at some step.
        list.scrollListBy(list.getHeight() / 2);
        idle(100);
        return true;
    }

    /**
     * Taps the row with this title, or the footer button when footer is true; returns the intent
     * it started outside the app, if any.
     */
    private Intent tap(String title, boolean footer) {
        if (footer) {
            // Footer buttons are searched for in the whole window, not just in the list.
            for (Button button : views(top().getWindow().getDecorView(), Button.class)) {
                if (title.contentEquals(button.getText())) {
                    tap(button);
                    return follow();
                }
            }
            throw new AssertionError("no " + title + " button");
        }
        tap(row(title));
        return follow();
    }

    /** The list cell of the row with this title, scrolled into full view. */
    private View row(String title) {
        ListView list = fromTop();
        do {
            for (TextView text : views(list, TextView.class)) {
                if (text.getId() == 1020 && title.contentEquals(text.getText())) {
                    View cell = text;
                    // Climbs from the title text up to the list's direct child, which is the row's
                    // cell.
                    while (cell.getParent() != list) {
                        cell = (View) cell.getParent();
                    }
                    // A cell cut off at the bottom of the list is skipped; a later half-height
                    // scroll brings it fully into view.
                    if (cell.getBottom() <= list.getHeight()) {
                        return cell;
                    }
                }
            }
        } while (scrolledOn(list));
        // rows() lists what the page holds, to explain the failure, and leaves the list back at
        // its top.
        throw new AssertionError("no " + title + " in " + rows());
    }

    private ProgressBar demoProgress() {
        // Looked up again on every call, as scrolling can rebind the list's cells.
        return (ProgressBar) row("Electric Piano").findViewById(10300);
    }

    private String title() {
        return top().getActionBar().getTitle().toString();
    }

    private String webPage() {
        return shadowOf(view(WebView.class)).getLastLoadedUrl();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so tests can assert that nothing is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void menuOpensAtHomeAndBackGoesUpThenCloses() {
        IKMenuActivity menu = openMenu();

        assertEquals("Menu", title());
        assertEquals(Arrays.asList("Store", "Help", "Settings", "Account", "Rate this app", "Tell a friend", "Website", "Debug"), rows());
        // The current page's footer button is fully opaque and the others are at half alpha; on
        // the home page Home is at 1 and the second button at 0.5.
        List<Button> footer = views(menu.findViewById(123456), Button.class);
        assertEquals(3, footer.size());
        assertEquals("Home", footer.get(0).getText().toString());
        assertEquals(1f, footer.get(0).getAlpha(), 0f);
        assertEquals(0.5f, footer.get(1).getAlpha(), 0f);

        tap("Help", false);
        assertEquals("Help", title());
        assertEquals(Arrays.asList("Quick start guide", "User manual", "Credits"), rows());
        // Once Help is open, the third footer button becomes fully opaque.
        assertEquals(1f, footer.get(2).getAlpha(), 0f);

        // The first back returns to the Menu page without finishing; the second one finishes the
        // menu.
        menu.onBackPressed();
        idle(300);
        assertEquals("Menu", title());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        idle(300);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpOpensTheGuideGallery() {
        openMenu();
        tap("Help", false);
        tap("Quick start guide", false);

        assertTrue(top() instanceof QuickStartGuideActivity);
        assertEquals("Quick start guide", title());
        GalleryPager pager = view(GalleryPager.class);
        assertEquals(3, pager.getMediaGallerySize());
        pager.setCurrentItem(2);
        idle(500);
        // Selecting item 2 gives an index of 3, so getIndex counts from one.
        assertEquals(3, pager.getIndex());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        openMenu();
        tap("Settings", false);

        assertTrue(top() instanceof SettingsActivity);
        assertEquals("Settings", top().getIntent().getStringExtra("TITLE"));

        // Back twice resumes the main screen as the app's current one: its metronome opens.
        top().onBackPressed();
        follow();
        top().onBackPressed();
        follow();
        // After both backs, the lifecycle controller's activity is the main one again.
        assertSame(activity, MainApp.getInstance().getLifecycleController().getActivity());
        touch(activity, 123, 27, 50);
        assertNotNull(view(TransportPanel.class));
    }

    @Test
    public void debugShowsTheConfigurationReport() {
        openMenu();
        tap("Debug", false);

        assertTrue(top() instanceof DeveloperDebugActivity);
        // The debug page is given as data, not as a URL, so the report is read from the loaded
        // data.
        String report = shadowOf(view(WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(report, report.contains("MEDIAPLAYER CONFIGURATION"));
        assertTrue(report, report.contains("com.soltarix.igrandpianofull.app.zip"));
    }

    @Test
    public void rateAppAsksOnceAndOpensTheRatingPage() {
        openMenu();
        tap("Rate this app", false);

        AlertDialog rate = dialog();
        assertEquals("We really appreciate you taking time to rate or review this App. Thank you!", shadowOf(rate).getMessage().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent browser = follow();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.google.com", browser.getDataString());

        // a reload of the menu data shows the page again, not the dialog
        rate.dismiss();
        // Reloads the menu data; after one rating, the dialog must not come back.
        InternalManager.getInstance().initStore(top());
        idle(300);
        assertNull(dialog());
        assertEquals("Menu", title());
    }

    @Test
    public void tellAFriendOffersTheMailAppsOrSaysThereIsNone() {
        openMenu();
        Intent chooser = tap("Tell a friend", false);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        // With checkActivities on, starting an intent that no activity resolves fails, so tap()
        // returns null and the app shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap("Tell a friend", false));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void websiteRowOpensTheBrowser() {
        openMenu();
        Intent browser = tap("Website", false);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
    }

    @Test
    public void accountShowsTheRegistrationPage() {
        openMenu();
        // Registered once, then no longer: the page is asked for as unregistered.
        new UnzipPreferences(top()).setRegistered(true);
        new UnzipPreferences(top()).setRegistered(false);
        tap("Account", false);

        assertEquals("Account", title());
        assertTrue(webPage(), webPage().contains("/remote_apps_interactions/router.php?R=PRREGGM&A=com.soltarix.android.igrandpianofull"));
        assertTrue(webPage(), webPage().contains("&T=&"));
        // The footer with id 123456 is hidden on this page.
        assertFalse(top().findViewById(123456).isShown());
    }

    @Test
    public void userManualAsksToRegisterFirstThenShowsTheManual() {
        openMenu();
        tap("Help", false);
        tap("User manual", false);

        AlertDialog register = dialog();
        assertEquals("Please register the app in order to view the User Manual", shadowOf(register).getMessage().toString());
        // Yes on the register dialog opens the registration page instead of the manual.
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(webPage(), webPage().contains("R=PRREGGM"));

        // With a username stored, the manual opens without the dialog, and the name goes into U
        // URL-encoded, with the space as %20.
        new UnzipPreferences(top()).setUsername("Jo Pianist");
        top().onBackPressed();
        idle(300);
        tap("Help", false);
        tap("User manual", false);
        assertNull(dialog());
        assertEquals("User manual", title());
        assertTrue(webPage(), webPage().contains("R=USERMAN") && webPage().contains("&U=Jo%20Pianist&"));
    }

    @Test
    public void creditsShowsTheBundledPage() {
        openMenu();
        tap("Help", false);
        tap("Credits", false);

        assertEquals("Credits", title());
        assertTrue(webPage(), webPage().startsWith("file://") && webPage().endsWith("/Menu/menu/Credits.html"));
    }

    @Test
    public void demoPlaysInItsRowAndStops() {
        // MediaInfo takes a duration of 20000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BALLAD), new ShadowMediaPlayer.MediaInfo(20000, 100));
        openMenu();
        // Store is reached through the footer button, not through a row.
        tap("Store", true);
        assertEquals(Arrays.asList("Show Restore", "Electric Piano"), rows());
        // The label with id 600 shows this text before anything has played.
        assertEquals("-.-- -", ((TextView) row("Electric Piano").findViewById(600)).getText().toString());

        tap(row("Electric Piano").findViewById(10270));
        idle(3000);
        int played = demoProgress().getProgress();
        // The progress is bounded rather than exact, because preparing and starting take up part
        // of the 3 s.
        assertTrue("progress " + played, played > 100 && played < 200);

        // A second tap on the same button stops playback and resets the progress to 0.
        tap(row("Electric Piano").findViewById(10270));
        idle(1000);
        assertEquals(0, demoProgress().getProgress());
    }

    @Test
    public void aPlayerErrorAsksToTryAgain() {
        openMenu();
        tap("Store", true);
        // No media info is registered for the source yet, so the shadow player fails and the app
        // shows its error dialog.
        tap(row("Electric Piano").findViewById(10270));

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("MediaPlayer", shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().startsWith("[TBD] Error during execution"));

        // once the source can be played, Yes plays it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BALLAD), new ShadowMediaPlayer.MediaInfo(20000, 100));
        // Because the source is registered before Yes is clicked, the retry plays.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertTrue(demoProgress().getProgress() > 0);
    }

    @Test
    public void restoreRowSynchronizesTheStore() {
        final int[] synced = new int[1];
        StoreListener listener = new StoreListener() {
            public void onItemChanged(ProductItem item) { }
            public void onInventoryChanged() { synced[0]++; }
            public void onAvailableChanged() { }
        };
        openMenu();
        StoreManager.getInstance(top()).addListener(listener);
        tap("Store", true);
        // Counts the syncs already made while the store opened, so only the one from the restore
        // tap is checked.
        int before = synced[0];

        tap("Show Restore", false);
        idle(300);
        assertEquals(before + 1, synced[0]);
        assertEquals("Store", title());
        assertNull(dialog());
    }

    @Test
    public void aResultThatReachesARecreatedMenuBeforeItResumesIsHandedOn() throws Exception {
        IKMenuActivity menu = openMenu();
        // A second menu built from the same intent, created and started but not yet resumed.
        ActivityController<IKMenuActivity> recreated = Robolectric.buildActivity(IKMenuActivity.class, menu.getIntent()).create().start();
        // onActivityResult is protected in Activity, so reflection is used to deliver request code
        // 10001 with a cancelled result before resume.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(recreated.get(), 10001, Activity.RESULT_CANCELED, null);
        recreated.resume();
        // The recreated menu must still be running after it resumes.
        assertFalse(recreated.get().isFinishing());
    }

    @Test
    public void anItemWithoutDescriptionsHasAnEmptyOne() {
        assertEquals("", new MenuItem().getDescription());
    }

    @Test
    public void anEventTheMenuDoesNotManageShowsANotice() {
        Activity menu = openMenu();
        // An appevent the manager does not handle and an unknown scheme each raise their own
        // toast, and neither one closes the menu.
        InternalManager.getInstance().manageEvent("appevent://karaoke");
        assertEquals("AppEvent not managed: appevent://karaoke", ShadowToast.getTextOfLatestToast());
        InternalManager.getInstance().manageEvent("karaoke://songs");
        assertEquals("Scheme event not found: karaoke://songs", ShadowToast.getTextOfLatestToast());
        assertEquals("Menu", title());
        assertFalse(menu.isFinishing());
    }
}
