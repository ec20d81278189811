/*
 * Base class for Robolectric tests that run the whole app. start() launches MainActivity onto a
 * stack of screens, follow() replays the activity starts and finishes the app requested, and
 * idle() advances the main looper in simulated time. The touch, tap and view helpers act on the
 * top screen, and sent() reads what EngineStandIn recorded. After each test, clearProcess() nulls
 * the listed static fields by reflection so the next test starts fresh.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.enginelink.EngineStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (MainApp, then MainActivity through create/start/resume) on a
 * 1136x640 landscape screen, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w568dp-h320dp-land-xhdpi")
public abstract class AppTest {

    /** The process-wide objects of the app, cleared after each test as a new process would be. */
    private static final String[][] SINGLETONS = {
            {"com.soltarix.android.igrandpianofull.MainApp", "instance"},
            {"com.soltarix.android.igrandpianofull.core.AppEngine", "instance", "link"},
            {"com.soltarix.android.igrandpianofull.core.CoreController", "instance", "sync"},
            {"com.soltarix.android.enginelink.EngineLink", "instance"},
            {"com.soltarix.android.enginelink.EngineStandIn", "instance"},
            {"com.soltarix.android.buildconfiguration.AppBuildConfig", "instance"},
            {"com.soltarix.android.utils.ScreenMetrics", "instance"},
            {"com.soltarix.android.utils.Analytics", "instance"},
            {"com.soltarix.android.billing.StoreManager", "instance"},
            {"com.soltarix.android.nativemenu.NativeMenu", "instance"},
            {"com.soltarix.android.nativemenu.InternalManager", "instance"},
            {"com.soltarix.android.dialog.UpdateChecker", "instance"},
            {"com.soltarix.android.dialogs.CommonDialogs", "instance"},
            {"com.soltarix.android.dialogs.DialogHolder", "dialogManager"},
            {"com.soltarix.android.igrandpianofull.loader.InstrumentLoader", "dialog"},
            {"com.sec.android.iap.lib.helper.SamsungIapHelper", "instance"},
    };

    static {
        // No test reaches the hosts the code names: unless a test or the start command points the
        // app at the stand-in server (igp.baseUrl), the app's server is a closed local port.
        if (System.getProperty("igp.baseUrl") == null) {
            System.setProperty("igp.baseUrl", "http://127.0.0.1:1");
        }
    }

    /**
     * Set by start(); null until then.
     */
    protected MainActivity activity;

    /** Drives the main activity through its lifecycle (pause, resume, destroy). */
    protected ActivityController<MainActivity> lifecycle;

    /** The activity on top of the screen, and those under it. */
    protected final List<Activity> screens = new ArrayList<Activity>();

    /** The lifecycle of each activity that follow() runs. */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<Activity, ActivityController<? extends Activity>>();

    /** Starts the app and waits until its main screen shows. */
    protected MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible in one call.
        lifecycle = Robolectric.buildActivity(MainActivity.class).setup();
        activity = lifecycle.get();
        screens.add(activity);
        controllers.put(activity, lifecycle);
        // Three seconds of simulated time let startup work posted to the main looper run out.
        idle(3000);
        return activity;
    }

    protected Activity top() {
        // Throws IndexOutOfBoundsException while screens is empty, that is, before start().
        return screens.get(screens.size() - 1);
    }

    /**
     * Does what Android does with the activities the app started or finished since the last
     * call: an intent for one of the app's own activities pauses the top one and puts it on top;
     * a finished one is paused and leaves, and the one under it is resumed.
     */
    protected Intent follow() {
        Intent other = null;
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every started intent is
        // handled once, in order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                try {
                    // A class that is not an Activity throws ClassCastException from asSubclass,
                    // which this catch does not handle.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    if (controllers.containsKey(top())) {
                        controllers.get(top()).pause();
                    }
                    // The new activity is built with the intent, so its getIntent() sees the
                    // extras the app sent.
                    ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
                    screens.add(opened.get());
                    controllers.put(opened.get(), opened);
                    idle(500);
                    // Skips the assignment below, so only intents this method could not open are
                    // reported back.
                    continue;
                } catch (ClassNotFoundException e) {
                    // not one of the app's own
                }
            }
            // Only the last such intent is kept; any earlier ones are dropped.
            other = intent;
        }
        // Walks from the top down and stops before index 0, so the first screen is never removed,
        // even when finishing.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).isFinishing()) {
                ActivityController<? extends Activity> finished = controllers.remove(screens.remove(i));
                if (finished != null) {
                    finished.pause();
                    // After the removal, i equals the size only if the finished screen was on top;
                    // only then is the new top resumed, and a finish lower down resumes nothing.
                    if (i == screens.size() && controllers.containsKey(top())) {
                        controllers.get(top()).resume();
                    }
                    // The finished screen is paused first, the one beneath resumed next, and only
                    // then is the finished one stopped and destroyed.
                    finished.stop().destroy();
                    idle(300);
                }
            }
        }
        return other;
    }

    /** Lets the app run for the given time: posted work, timers and the engine's replies. */
    protected static void idle(long millis) {
        // Steps of 50 ms let work posted during one step run in a later one; idle(3000) takes 60
        // steps.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever is already due at the time reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen once, as each display frame does, so that scroll animations run out. */
    protected static void frame(View screen) {
        // The view must be laid out first, since a zero width or height makes createBitmap throw.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The messages the engine received, in order. */
    protected static List<String> sent() {
        // Returns a copy, so messages arriving later do not change a list a test already holds.
        return new ArrayList<String>(EngineStandIn.get().received);
    }

    /** The messages with the given id that the engine received. */
    protected static List<String> sent(int id) {
        List<String> result = new ArrayList<String>();
        for (String message : sent()) {
            // Matching the id with its ";" keeps id 1 from matching a message that starts "12;".
            if (message.startsWith(id + ";")) {
                result.add(message);
            }
        }
        return result;
    }

    /** The shown views of a type under root, in drawing order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth-first, parent before children, which gives the drawing order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    protected <T extends View> T view(Class<T> type) {
        // Searches only the top screen's decor view, so views in separate windows such as dialogs
        // are not found.
        List<T> found = views(top().getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A finger on the screen: down at (x, y), up after holdMillis. */
    protected static void touch(Activity screen, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        // Both events carry the same downTime, which ties them into one gesture.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The real time passes too: long presses are timed with java.util.Date.
        java.util.concurrent.locks.LockSupport.parkNanos(holdMillis * 1000000L);
        // Simulated time then advances by the same amount, so looper-timed handlers see the hold
        // too.
        idle(holdMillis);
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 100 ms lets work posted on release, such as click handling, run.
        idle(100);
    }

    /** A tap on the middle of a view. */
    protected void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which is what dispatchTouchEvent on the
        // activity takes.
        touch(top(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 50);
    }

    /** A field of an object of the app, by name. */
    protected static Object field(Object of, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @After
    public void clearProcess() throws Exception {
        // All listed fields are static, hence set(null, null), and each name after the first in an
        // entry is cleared too; a class or field that cannot be found throws and fails the test.
        for (String[] singleton : SINGLETONS) {
            Class<?> type = Class.forName(singleton[0]);
            for (int i = 1; i < singleton.length; i++) {
                Field field = type.getDeclaredField(singleton[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
