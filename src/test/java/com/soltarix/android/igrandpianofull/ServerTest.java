/*
 * Runs the app against a StandInServer that serves files from a temporary folder. The app is
 * pointed at it through the igp.baseUrl system property, to cover menu zip sync, news messages and
 * downloading an instrument's missing content. The server and the app's HTTP clients work on their
 * own threads, so assertions wait through await(), which alternates real sleeps with idle app time
 * until a condition holds. Files placed in the folder are what the server offers, and a nonzero
 * fileError makes file requests fail until it is set back to 0.
 */
package com.soltarix.android.igrandpianofull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltarix.android.dialog.UpdateChecker;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentTile;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;
import com.soltarix.android.nativemenu.MenuFiles;
import com.soltarix.android.nativemenu.structure.IKMenuActivity;
import com.soltarix.android.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app against the stand-in of its server on 127.0.0.1: menu sync, news message, content. */
public class ServerTest extends AppTest {

    private File folder;
    private StandInServer server;
    private String previous;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own empty folder, so nothing one test serves is left for the next.
        folder = Files.createTempDirectory("server").toFile();
        server = new StandInServer(folder, 0);
        // The previous value is kept so stopServer() can put it back.
        previous = System.getProperty("igp.baseUrl");
        System.setProperty("igp.baseUrl", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("igp.baseUrl", previous);
    }

    /**
     * Lets the app run until the condition holds, at most for the given real time: the server and
     * the app's HTTP clients answer on their own threads. The app's clock runs five times as fast.
     */
    private static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round; a round sleeps 50 ms of real time and idles
        // 250 ms of app time, so await(2000, ...) runs at most 40 rounds, about 10 s of app time.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            idle(250);
        }
        // Checked once more after the last round, so a condition that turns true during that round
        // still counts.
        return condition.getAsBoolean();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), UTF_8);
        } catch (Exception e) {
            // Any read failure, such as a missing file, yields null instead of an exception.
            return null;
        }
    }

    /** The app's own menu zip with another home title: a newer menu. */
    private static byte[] newerMenu(String title) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Starts from the menu zip packed in the app's assets, so the result differs from what the
        // app already has only in Home.json.
        try (ZipInputStream in = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets()
                .open("com.soltarix.igrandpianofull.app.zip"));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // readAllBytes on a ZipInputStream reads only up to the end of the current entry.
                byte[] data = in.readAllBytes();
                if (entry.getName().equals("Home.json")) {
                    // Only the name field of Home.json is replaced; every other entry is copied
                    // byte for byte.
                    data = new JSONObject(new String(data, UTF_8)).put("name", title).toString().getBytes(UTF_8);
                }
                // Each new entry carries only the name, so the output stream works out sizes and
                // checksums itself.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        // Read only after the try block has closed the output stream, which is when the zip's
        // directory is written.
        return bytes.toByteArray();
    }

    /** The title the screen on top shows. */
    private String title() {
        // String.valueOf turns a missing title into the text "null" instead of failing.
        return String.valueOf(top().getActionBar().getTitle());
    }

    @Test
    public void aNewerMenuOnTheServerReplacesTheMenuFilesAndTheOpenMenuReloads() throws Exception {
        Files.write(new File(folder, "menu.zip").toPath(), newerMenu("Menu from the server"));
        // The zip can't be had at first: the app keeps the menu it has and asks again.
        server.fileError = 503;
        start();
        // The app's unpacked Home.json; it must keep the bundled title until a newer zip arrives.
        File home = new File(new MenuFiles(activity).getMenuDir(), "Home.json");
        touch(activity, 1091, 27, 50); // MENU
        follow();
        // A condition that is never true turns await into a plain wait of 2 s of real time with
        // the app running.
        await(2000, () -> false); // meanwhile the app asks again, and again gets no zip
        assertTrue(top() instanceof IKMenuActivity);
        assertEquals("Menu", title());
        assertEquals("Menu", new JSONObject(read(home)).getString("name"));

        // Once the server answers again, the app's next request must fetch the zip and the open
        // menu must reload with the new title.
        server.fileError = 0;
        assertTrue(await(10000, () -> "Menu from the server".equals(title())));
        assertEquals("Menu from the server", new JSONObject(read(home)).getString("name"));
    }

    /** The shown dialog with this title (and this first button), once it shows. */
    private static AlertDialog dialog(String title, String... button) throws InterruptedException {
        // Matches only the newest dialog, and only once it is a showing AlertDialog with this
        // title and, if a button is given, this positive button text.
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))
                && (button.length == 0 || button[0].contentEquals(
                        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        // If the dialog never shows, the test fails with the title in its message.
        assertTrue(title + " is not shown", await(10000, shown));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewsMessageShowsOnTheMainScreenAndItsButtonsCloseOrOpenItsPage() throws Exception {
        // Two messages in one response, each with a title, a message, a URL button, a URL and a
        // close button.
        String news = "<expdate>20990101</expdate>"
                + "<title>News</title><message>A first word</message><urlbutton>More</urlbutton><url>https://127.0.0.1/first</url><closebutton>Later</closebutton>"
                + "<title>More news</title><message>A second word</message><urlbutton>Open</urlbutton><url>https://127.0.0.1/second</url><closebutton>Close</closebutton>";
        Files.write(new File(folder, "news.txt").toPath(), news.getBytes(UTF_8));
        start();

        // Close: the message is kept as read and the next one follows.
        dialog("News").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // After the first close the whole response is stored as read, not just the first message.
        assertEquals(news, MainApp.getInstance().getSettings().getOldNewsXml());
        // Closing opens no other screen.
        assertNull(follow());

        // Its URL button opens its page.
        dialog("More news").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The URL button's intent is the one follow() returns; it must be a VIEW of the second
        // message's URL.
        Intent page = follow();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://127.0.0.1/second", page.getDataString());
    }

    @Test
    public void aNewsMessageAlreadyReadDoesNotShowAgain() throws Exception {
        String news = "<expdate>20990101</expdate><title>News</title><message>Read before</message><closebutton>Close</closebutton>";
        Files.write(new File(folder, "news.txt").toPath(), news.getBytes(UTF_8));
        // Marking the exact response as read before start() is what must keep it from showing.
        MainApp.getInstance().getSettings().setOldNewsXml(news);
        start();

        // Waits until the app has fetched the same response, then gives it six more seconds in
        // which no dialog may appear.
        assertTrue(await(10000, () -> news.equals(UpdateChecker.getInstance().getResponse())));
        idle(6000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The stand-in content of the Grand Piano's sound, as the server serves it. */
    private static final String CONTENT = "mobile/igpcontent/standard/content_igp/inst/grandpiano";

    /** Serves the Grand Piano's sound, and takes the app's copy away: its content is missing. */
    private File missingContent() throws Exception {
        // The served file sits under the same relative path as CONTENT inside the server's folder.
        File served = new File(folder, CONTENT);
        served.getParentFile().mkdirs();
        // The content is copied from stubs/server-content, relative to the working directory the
        // tests run in.
        Files.copy(new File("stubs/server-content", CONTENT).toPath(), served.toPath());
        File content = new File(new ContentPaths(activity).getInstFolder(), "Grand Piano.stt");
        // The assertion also proves the app's copy existed before it was removed.
        assertTrue(content.delete());
        return content;
    }

    /** The instrument's tile, once a frame has let the gallery's scrolling settle. */
    private InstrumentTile tile(String name) {
        View screen = activity.getWindow().getDecorView();
        // Drawing the whole window once onto a bitmap of its size lets the gallery's scrolling
        // settle before the tiles are searched.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        for (InstrumentTile tile : views(screen, InstrumentTile.class)) {
            if (name.equals(tile.getPianoName())) {
                return tile;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** The download's progress dialog, once shown. */
    private static Dialog progressDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The progress dialog is the shown dialog that holds the pgrbar_dialog progress bar.
            if (shown.findViewById(R.id.pgrbar_dialog) != null) {
                return shown;
            }
        }
        return null;
    }

    private static long loads() {
        // Counts only 402 messages that start with "402;0;", which these tests take as instrument
        // loads.
        return sent(402).stream().filter(m -> m.startsWith("402;0;")).count();
    }

    @Test
    public void anInstrumentWhoseContentIsMissingIsDownloadedWithProgressAndThenLoads() throws Exception {
        start();
        File content = missingContent();
        // Counted after start(), so loads made while starting up are not included.
        long loads = loads();

        // The engine answers 405: the instrument must be downloaded first.
        tap(tile("Grand Piano"));
        // Confirming the download dialog starts fetching from the server.
        dialog("Download Instrument").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After 2017 the instrument is asked for again, and now it loads.
        assertTrue(await(10000, () -> loads() == loads + 2 && tile("Grand Piano").isSelected()));

        // The downloaded copy must match the served file exactly.
        assertEquals(read(new File(folder, CONTENT)), read(content));
        Dialog progress = progressDialog();
        ProgressBar bar = progress.findViewById(R.id.pgrbar_dialog);
        // The bar ends at its maximum, its text shows 100%, and the dialog has closed.
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(((TextView) progress.findViewById(R.id.txt_action)).getText().toString().contains("100%"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aServerErrorOffersARetryThatDownloadsOnceTheServerAnswers() throws Exception {
        // Set before start(), so the first download attempt fails.
        server.fileError = 503;
        start();
        File content = missingContent();
        long loads = loads();

        tap(tile("Grand Piano"));
        dialog("Download Instrument").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the Retry button tells the error dialog apart from the first dialog, which
        // has the same title.
        AlertDialog retry = dialog("Download Instrument", "Retry");
        // The failed attempt must leave no content file behind.
        assertFalse(content.exists());

        server.fileError = 0;
        // The retry only succeeds because the server answers again; the content must then exist
        // and two more loads must be sent.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(10000, () -> loads() == loads + 2 && content.exists()));
    }
}
