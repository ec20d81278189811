/*
 * Starts the app under Robolectric with native graphics and replays the steps read from the
 * "steps" system property. After each step it prints the view tree, any shown dialogs, any web
 * page and the engine messages sent since the last report. Each step splits into a command word
 * and whitespace-separated arguments, and an unknown word is skipped without a report. The touch
 * helpers build MotionEvents that share one down time and send them to the top activity. shot()
 * and report() both build on roots(), which lists the dialogs first and the activity window last,
 * and printed is the only state kept from one report to the next.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): starts the app under Robolectric, runs the steps given in
 * the system property "steps", writes a screenshot of the screen to target/start.png and prints
 * what the screen shows. Steps, separated by ';': tap X Y | hold X Y MILLIS (target/held.png is
 * the screen while held) | drag X1 Y1 X2 Y2 |
 * fingers X1 Y1 X2 Y2 (two fingers down together, then up) | press TEXT (a shown button or label)
 * | back | pause | resume (the main screen) | call ringing|offhook|idle (a phone call) | volume
 * LEVEL (the volume keys, 0-15) | wait MILLIS | shot NAME (another screenshot, target/NAME.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * How many of sent()'s messages have already been printed; report() prints only the ones after
     * this count.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Robolectric's media player plays a source only when told its length: 20 s for each
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 200));
        start();
        // A device draws a frame after each change; a scroller finishes its scroll only then.
        frame(top().getWindow().getDecorView());
        // An empty property gives one empty step, which falls to default and is skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            // Splits the step into at most two parts, so press keeps the spaces in its text.
            String[] w = step.trim().split("\\s+", 2);
            // A missing argument makes a[i] throw ArrayIndexOutOfBoundsException, and that ends
            // the run.
            String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
            switch (w[0]) {
                case "tap": touch(top(), f(a[0]), f(a[1]), 50); break;
                case "hold": hold(f(a[0]), f(a[1]), (long) f(a[2])); break;
                case "drag": drag(f(a[0]), f(a[1]), f(a[2]), f(a[3])); break;
                case "fingers": fingers(f(a[0]), f(a[1]), f(a[2]), f(a[3])); break;
                case "press": press(w[1]); break;
                case "back": top().onBackPressed(); idle(300); break;
                case "pause": lifecycle.pause(); idle(300); break;
                case "resume": lifecycle.resume(); idle(3000); break;
                case "call": shadowOf((android.telephony.TelephonyManager) top().getSystemService(android.content.Context.TELEPHONY_SERVICE))
                        .setCallState(java.util.Arrays.asList("idle", "ringing", "offhook").indexOf(a[0]), "5550100"); idle(100); break;
                // Sets the music stream directly, then broadcasts the volume-changed action that a
                // volume key press would send.
                case "volume": ((android.media.AudioManager) top().getSystemService(android.content.Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, (int) f(a[0]), 0);
                        top().sendBroadcast(new android.content.Intent("android.media.VOLUME_CHANGED_ACTION")); idle(100); break;
                case "wait": idle((long) f(a[0])); break;
                case "shot": shot(a[0]); break;
                // continue skips follow, the frame and the report for a word that is not a step.
                default: continue;
            }
            // Handles whatever the step started; a non-null result is an intent aimed outside the
            // app.
            android.content.Intent other = follow();
            // Draws another frame after the step so that scrolls can finish before the report.
            frame(top().getWindow().getDecorView());
            System.out.println("> " + step.trim());
            if (other != null) {
                System.out.println("started outside the app: " + other + " " + other.getExtras());
            }
            report();
        }
        // The last screenshot is always written to target/start.png, after all the steps have run.
        shot("start");
        report();
    }

    /**
     * Float.parseFloat accepts both "12" and "12.5"; integer arguments are then cast, which
     * truncates them.
     */
    private static float f(String s) {
        return Float.parseFloat(s);
    }

    /** A finger held on the screen; the screen is shot while it is down, as target/held.png. */
    private void hold(float x, float y, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits in real time and then idles for the same span, so both the wall clock and the
        // queued work have moved on by millis before the shot.
        java.util.concurrent.locks.LockSupport.parkNanos(millis * 1000000L);
        idle(millis);
        // The shot is taken while the finger is still down, before the up event.
        shot("held");
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            idle(20);
            top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        idle(300);
    }

    private void fingers(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // p[0].id stays 0 and p[1].id is set to 1, which gives the two pointers different ids.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = x1; c[0].y = y1; c[1].x = x2; c[1].y = y2;
        // The first down carries only pointer 0 (count 1), even though both arrays hold two
        // entries.
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        // Shifts pointer index 1 into the action so that this down names the second pointer.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, second, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        idle(300);
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pointer 1 lifts first; then ACTION_UP with a count of 1 ends the gesture for pointer 0.
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), up, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        idle(300);
    }

    /** Clicks the shown button or label with this text, in a dialog first. */
    private void press(String text) {
        // Dialog windows come first in roots(), so a matching text in a dialog wins over the same
        // text on the screen beneath it.
        for (View root : roots()) {
            for (TextView view : views(root, TextView.class)) {
                // contentEquals needs the whole text to match, so a partial match does not count.
                if (text.contentEquals(view.getText())) {
                    view.performClick();
                    idle(300);
                    return;
                }
            }
        }
        // Throwing ends the run, so the steps after this one are not played.
        throw new IllegalArgumentException("nothing shown reads " + text);
    }

    /** The window of the top activity, then the dialogs shown over it, newest first. */
    private List<View> roots() {
        List<View> roots = new java.util.ArrayList<View>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from newest to oldest and keeps only those still showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void shot(String name) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        List<View> roots = roots();
        // Starting at size - 2 skips the last root, the activity window that is already drawn, and
        // drawing the oldest dialog first lets newer ones cover it.
        for (int i = roots.size() - 2; i >= 0; i--) {
            View dialog = roots.get(i);
            canvas.save();
            // Centres each dialog: a 400x300 dialog on a 1136x640 screen is drawn from (368, 170).
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private void report() {
        System.out.println("screen: " + top().getClass().getSimpleName());
        List<View> roots = roots();
        // Goes backwards so the activity window prints first, then the dialogs from oldest to
        // newest, each marked as a dialog.
        for (int i = roots.size() - 1; i >= 0; i--) {
            print(roots.get(i), i == roots.size() - 1 ? "  " : "  [dialog] ");
        }
        // Robolectric's WebView draws nothing: the page it was given
        for (WebView web : views(top().getWindow().getDecorView(), WebView.class)) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
            // Replaces each tag with a space so that only the page text is left; when no data was
            // loaded, it prints the last loaded URL instead.
            System.out.println("  web page: " + (data != null ? data.data.replaceAll("<[^>]*>", " ") : shadowOf(web).getLastLoadedUrl()));
        }
        List<String> sent = sent();
        System.out.println("engine received: " + sent.subList(printed, sent.size()));
        // Remembers the count so that the next report starts after these messages.
        printed = sent.size();
    }

    private static void print(View view, String indent) {
        // A hidden or zero-sized view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Prints text only for a TextView with non-empty text, and puts that text in quotes.
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " (" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + ")" + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
