/*
 * Exercises in-app purchasing end to end: which store StoreManager picks, buying and restoring
 * from the shop, and whether a product then counts as purchased. The Samsung store is used by
 * default; the FromPlay application marks Play as the installer so that tests run with @Config
 * switch to it. Ownership is set on SamsungIapHelper and d before start(), and ownNothing clears
 * both after each test so nothing carries over. Menu rows are found by the TextView id 1020 and
 * matched by title, and follow() is called after every step that may open another screen.
 */
package com.soltarix.android.igrandpianofull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.a.a.a.a.d;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.nativemenu.structure.IKMenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Purchases: the store the app picks, buying and restoring in the shop, and what unlocks. */
public class PurchaseTest extends AppTest {

    /** Google Play's product ids carry the package name. */
    private static final String PLAY = "com.soltarix.android.igrandpianofull.";

    /** The app as Google Play installs it. */
    public static class FromPlay extends MainApp {
        @Override
        public void onCreate() {
            // The installer is set before super.onCreate(), so anything MainApp does while being
            // created already sees Play as the installer.
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            super.onCreate();
        }
    }

    @After
    public void ownNothing() {
        // Called with no ids, both helpers are left owning nothing for the next test.
        SamsungIapHelper.setOwned();
        d.setOwned();
    }

    private View screen() {
        // The root of the whole window of whichever screen is on top, main or menu, so views()
        // searches all of it.
        return top().getWindow().getDecorView();
    }

    private StoreManager store() {
        return StoreManager.getInstance(activity);
    }

    /** Taps the instrument's tile, then the purchase dialog's Shop. */
    private void shopFor(int index) {
        tap(GalleryTest.tile(screen(), index));
        // The newest alert dialog is taken to be the purchase dialog that the tile tap just
        // opened; its positive button leads to the shop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        follow();
    }

    /** Opens the menu with the toolbar's MENU button, then its Store page. */
    private void openShop() {
        // A raw touch at window position (1091, 27), where the toolbar's MENU button lies; moving
        // that button breaks openShop().
        touch(activity, 1091, 27, 50);
        follow();
        tapRow("Store");
    }

    /** The titles of the rows the menu page shows. */
    private List<String> rows() {
        List<String> titles = new ArrayList<String>();
        for (TextView text : views(screen(), TextView.class)) {
            // Only text views with id 1020 are row titles; any other text on the page is skipped.
            if (text.getId() == 1020) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    private void tapRow(String title) {
        for (TextView text : views(screen(), TextView.class)) {
            // contentEquals compares the title with the shown CharSequence without converting it
            // first.
            if (text.getId() == 1020 && title.contentEquals(text.getText())) {
                tap(text);
                idle(300);
                follow();
                return;
            }
        }
        // The failure message lists the rows that were shown, to make a missing title easy to
        // diagnose.
        throw new AssertionError("no " + title + " in " + rows());
    }

    @Test
    public void withoutPlayTheSamsungStoreAnswersUnpaidAndTheInstrumentStaysLocked() {
        start();
        // No installer is set in this test, so the Samsung store is the one picked.
        assertTrue(store().getStoreInfo().contains("SAMSUNG_STORE"));
        // Tile 2 is the Electric Piano, whose purchase dialog leads into the shop.
        shopFor(2);
        assertTrue(top() instanceof IKMenuActivity);
        assertEquals("Store", top().getActionBar().getTitle().toString());
        // The free instrument is not for sale.
        assertEquals(Arrays.asList("Show Restore", "Electric Piano"), rows());

        tapRow("Electric Piano"); // the payment ends cancelled
        tapRow("Show Restore"); // the store lists nothing owned

        // Neither the cancelled payment nor the empty restore may close the menu or change its
        // rows.
        assertTrue(top() instanceof IKMenuActivity);
        assertEquals(Arrays.asList("Show Restore", "Electric Piano"), rows());
        assertFalse(store().isPurchased("electricpiano"));
        assertFalse(store().isPurchased("electricpiano_promo"));
    }

    @Test
    public void anOwnedItemBoughtAgainUnlocksWithItsTwin() {
        // Set before start() so the helper already reports the item owned when the shop offers it.
        SamsungIapHelper.setOwned("electricpiano");
        start();
        shopFor(2);
        tapRow("Electric Piano"); // the payment goes through: the menu closes

        // A successful purchase closes the menu and returns to the main screen.
        assertTrue(top() instanceof MainActivity);
        // Buying electricpiano must also unlock its twin product electricpiano_promo.
        assertTrue(store().isPurchased("electricpiano_promo"));
        // Only messages sent after this count is taken are compared; if three 402 messages came
        // before the tap, the sublist starting at 3 holds just the new one.
        int loads = sent(402).size();
        tap(GalleryTest.tile(screen(), 2));
        assertEquals(Arrays.asList("402;2;0.0;0"), sent(402).subList(loads, sent(402).size()));
        // The unlocked tile is drawn at full alpha.
        assertEquals(1f, GalleryTest.tile(screen(), 2).getAlpha(), 0f);

        openShop();
        // Once owned, the Electric Piano row no longer appears; only Show Restore is left.
        assertEquals(Arrays.asList("Show Restore"), rows());
    }

    @Test
    @Config(application = FromPlay.class)
    public void onPlayABuyEndsUnpaidAndTheInstrumentStaysLocked() {
        start();
        shopFor(2);
        tapRow("Electric Piano"); // Play answers the purchase cancelled

        assertTrue(top() instanceof IKMenuActivity);
        assertEquals(Arrays.asList("Show Restore", "Electric Piano"), rows());
        assertFalse(store().isPurchased("electricpiano"));
    }

    @Test
    @Config(application = FromPlay.class)
    public void onPlayAnOwnedBundleStaysLockedWhileItsSignatureDoesNotVerify() {
        // The bundle's id carries the PLAY prefix, as Play product ids include the package name.
        d.setOwned(PLAY + "allpianos");
        start();
        // With FromPlay as the application, the store picked is Google's.
        assertTrue(store().getStoreInfo().contains("GOOGLE_STORE"));

        openShop(); // the menu asks Play for what is owned: no purchase verifies with the app's key

        // The owned bundle unlocks nothing: both rows remain and neither product counts as
        // purchased.
        assertEquals(Arrays.asList("Show Restore", "Electric Piano"), rows());
        assertFalse(store().isPurchased("electricpiano"));
        assertFalse(store().isPurchased("electricpiano_promo"));
    }

    @Test
    public void anInstrumentOfAPackTheCatalogLacksShowsTheStoresNotice() throws Exception {
        // The instrument file is written into the app's files directory before start(), so the
        // gallery shows a tile at index 3 whose pack, organ, is not in the store's catalog.
        File igr = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content_igp/igr");
        igr.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(igr, "organ"))) {
            out.write("{\"index\":3,\"title\":\"Organ\",\"image\":\"organ\",\"pack\":\"organ\"}".getBytes("UTF-8"));
        }
        start();
        int loads = sent(402).size();
        tap(GalleryTest.tile(screen(), 3));

        // The tap must show only the store's toast: no 402 message is sent and no dialog opens.
        assertEquals("organ not found in InAppStore module", ShadowToast.getTextOfLatestToast());
        assertEquals(loads, sent(402).size());
        assertTrue(GalleryTest.dialogs().isEmpty());
    }
}
