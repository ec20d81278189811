/*
 * Singleton picked by init(mode): LINK_MODE records the mode and the instance is replaced, so
 * references taken earlier keep pointing at the old link. The final public methods are the app's
 * surface and only forward to overridable hooks, so local and Sapa links differ in the hooks
 * alone. Replies flow one way: engine thread, onEngineMessage, the replies queue, then poll() on
 * the app's thread, then the MessageListener. setMainListener must be called before
 * startEngineService, because the local create hook calls the main listener at once.
 */
package com.soltarix.android.enginelink;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app's link to its sound engine. Mode 0 drives the engine library (wave3) in this process;
 * SAPA_MODE makes an EngineLinkSapa, which reaches the engine through Samsung's professional-audio
 * processors. Either way the engine's replies arrive on onEngineMessage, on any thread, and
 * poll() hands them to the MessageListener on the caller's thread.
 */
public class EngineLink {

    public static final String TAG = "EngineLink";

    public static final int SAPA_MODE = 1;

    /**
     * Written only by init; onMainActivityCreate passes it to onEngineRequested.
     */
    public static int LINK_MODE = 0;

    private static EngineLink instance = null;

    /**
     * Package-private so the link classes of this package can reach it directly.
     */
    MainListener mainListener;

    private MessageListener messageListener;

    /**
     * Lock-free queue, so engine threads can add replies while poll() drains them on another
     * thread.
     */
    private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<String>();

    public static void init(int mode) {
        LINK_MODE = mode;
        // Each call builds a fresh link; getInstance() returns null before the first call.
        instance = mode == SAPA_MODE ? new EngineLinkSapa() : new EngineLink();
    }

    public static EngineLink getInstance() {
        return instance;
    }

    public final void setMainListener(MainListener listener) {
        mainListener = listener;
    }

    public final void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    final void onEngineMessage(String message) {
        // Only enqueues, so it is cheap on the engine's thread; nothing reaches a listener until
        // poll() runs.
        replies.add(message);
    }

    public final void poll() {
        String message;
        // Drains until the queue is empty, including replies added while the loop runs.
        while ((message = replies.poll()) != null) {
            // With no listener set, drained replies are discarded, not kept for later.
            if (messageListener != null) {
                messageListener.receivedResponse(message);
            }
        }
    }

    public final void send(String message) {
        sendCommand(message);
    }

    public final String query(String message) {
        return queryStringData(message);
    }

    /** The plugin session being edited; null when the app runs standalone. */
    public final String getSession() {
        return getEditingInstanceId();
    }

    public final String getInstanceId() {
        return getEditingInstanceId();
    }

    public final void startEngineService(Activity activity, Intent intent, int controllerId) {
        // The service start is requested before the hook runs; in local mode the hook then reports
        // the engine as requested and standalone.
        activity.startService(intent);
        onMainActivityCreate(activity, intent, controllerId);
    }

    public final boolean handleIntent(Activity activity, Intent intent) {
        return onMainActivityNewIntent(activity, intent);
    }

    public final void onActivityResumed(Activity activity) {
        mainActivityResume(activity);
    }

    public final void onActivityPaused(Activity activity) {
        mainActivityPause(activity);
    }

    public final void onActivityDestroyed(Activity activity) {
        mainActivityDestroy(activity);
    }

    public final void onServiceCreated(Service service) {
        mainServiceCreated(service);
    }

    public final void onServiceBind(Service service) {
        mainServiceBound(service);
    }

    public final void onServiceStartCommand(Intent intent, int flags, int startId, Service service) {
        mainServiceStartCommand(intent, flags, startId, service);
    }

    /**
     * Not final, unlike the other lifecycle entry points, so a subclass can override it; here it
     * does nothing.
     */
    public void onServiceDestroyed() {
    }

    // Hooks. In local mode the engine runs in this process: it is there as soon as it is asked
    // for, as a standalone app, and it needs nothing from the activity or service lifecycle.

    public boolean onMainActivityCreate(Activity activity, Intent intent, int controllerId) {
        // Throws a NullPointerException if setMainListener has not been called.
        mainListener.onEngineRequested(LINK_MODE);
        mainListener.onStandaloneInitialize();
        return true;
    }

    public boolean onMainActivityNewIntent(Activity activity, Intent intent) {
        return true;
    }

    public void mainActivityResume(Activity activity) {
    }

    public void mainActivityPause(Activity activity) {
    }

    public void mainActivityDestroy(Activity activity) {
    }

    public void mainServiceStartCommand(Intent intent, int flags, int startId, Service service) {
    }

    public void mainServiceCreated(Service service) {
    }

    public void mainServiceBound(Service service) {
    }

    public void sendCommand(String message) {
        nativeSendCommand(message);
    }

    public String queryStringData(String message) {
        return nativeQuery(message);
    }

    public void sendQuery(String message) {
        // The reply is dropped; use queryStringData to read it.
        nativeQuery(message);
    }

    public ByteBuffer queryEditingData(String message, int type) {
        String reply = nativeQuery(message);
        // The text reply is handed back as its UTF-8 bytes; a null reply gives null.
        return reply == null ? null : ByteBuffer.wrap(reply.getBytes(StandardCharsets.UTF_8));
    }

    public void requestRefresh() {
        nativeSendCommand("*");
    }

    public boolean hasUsbAudioControl() {
        return false;
    }

    public void onEngineIdle() {
    }

    public String getEditingInstanceId() {
        return null;
    }

    /** Hands a command to the engine library; its replies come back through onEngineMessage. */
    private native void nativeSendCommand(String message);

    /** Asks the engine library for data and returns its answer at once. */
    private native String nativeQuery(String message);

    /**
     * Of these callbacks, the local hooks call only onEngineRequested, then
     * onStandaloneInitialize.
     */
    public interface MainListener {
        void onDefaultsApplied();

        void onEngineRequested(int mode);

        void onPluginInitialize(String configuration);

        void onLinkConnected();

        void onLinkDisconnected();

        void onStandaloneInitialize();

        String onStatusRequested();

        void onHostStarted();

        void onHostStopped();

        void onHostPaused();

        void onHostResumed();

        void onHostFocusGained();

        void onHostFocusLost();
    }

    /**
     * Called from poll(), so it runs on whichever thread calls poll.
     */
    public interface MessageListener {
        void receivedResponse(String message);
    }
}
