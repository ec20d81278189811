/*
 * Wraps the native audio engine as a lazily created singleton: the constructor loads the native
 * library and registers for messages from EngineLink, and static helpers encode outgoing commands
 * as semicolon-joined text. initialize sends the start-up commands in order (100, then 101 from
 * applyConfig, then 102) and starts a 50 ms TickTimer whose onTick polls the link and forwards the
 * tick to registered tick listeners. Replies arriving through receivedResponse are split and
 * dispatched to EngineWrapperListener objects, held as weak references so a registration does not
 * keep a panel alive. MIDI bytes from handleMidi are turned into note and controller commands.
 */
package com.soltarix.android.igrandpianofull.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.enginelink.EngineLink;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.TickTimer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEngine implements EngineLink.MessageListener, TickListener {
    /**
     * Set once by getInstance; link is assigned only in the constructor, so the static send and
     * query helpers need getInstance to have run before them.
     */
    private static AppEngine instance = null;
    private static EngineLink link = null;
    private boolean initialized;
    private boolean localMode;
    private boolean ready;
    /**
     * Both lists hold WeakReference entries; CopyOnWriteArrayList lets a listener add or remove
     * itself while dispatch iterates over a snapshot.
     */
    private CopyOnWriteArrayList listeners;
    private CopyOnWriteArrayList tickListeners;
    private TickTimer timer;

    private native void TweakData1(String str, String str2);

    private native void TweakData2(String str, String str2);

    private native void TweakSapa(String str);

    private AppEngine() {
        // The library must be loaded before the native Tweak methods declared above can be called.
        System.loadLibrary("wave3");
        link = EngineLink.getInstance();
        link.setMessageListener(this);
        this.listeners = new CopyOnWriteArrayList();
        this.tickListeners = new CopyOnWriteArrayList();
    }

    public static AppEngine getInstance() {
        if (instance == null) {
            instance = new AppEngine();
        }
        return instance;
    }

    // Engine messages have the form "id;value1;value2;payload".
    public static void sendFloat(int paramId, int value, float floatValue) {
        // For example sendFloat(402, 1, 0f) sends "402;1;0.0;0".
        link.send(paramId + ";" + value + ";" + floatValue + ";0");
    }

    public static void sendInts(int paramId, int value1, int value2) {
        // The payload is left empty, so sendInts(110, 60, 0) sends "110;60;0;".
        link.send(paramId + ";" + value1 + ";" + value2 + ";");
    }

    private static void sendText(int paramId, int value1, int value2, String text) {
        link.send(paramId + ";" + value1 + ";" + value2 + ";" + text);
    }

    /**
     * When a plugin configuration is needed and the IGR folder is missing or empty (list() gives
     * null or nothing), the startup sequence's loadScreen is never called. Otherwise param 402
     * reports 1 if the instrument file exists and 0 if not.
     */
    public static void loadFirstInstrument(Context context) {
        boolean needsPluginConfig = getInstance().needsPluginConfig();
        if (needsPluginConfig) {
            File file = new File(new ContentPaths(context).getIgrFolder());
            if (file.list() != null && file.list().length > 0) {
                AppBuildConfig.trace();
                File file2 = new File(new ContentPaths(context).getInstFolder() + "/New Steinway iGrand.stt");
                MainApp.getInstance().getEngine();
                sendFloat(402, file2.exists() ? 1 : 0, 0.0f);
                MainApp.getInstance().sessionState.loadScreen();
                return;
            }
            return;
        }
        MainApp.getInstance().sessionState.loadScreen();
    }

    public static String queryStatus() {
        // Returns the reply string to command 801 directly to the caller.
        return link.query("801;0;0;");
    }

    private void applyConfig(boolean reload) {
        ContentPaths contentPaths = new ContentPaths(MainApp.getInstance());
        String contentRoot = contentPaths.getContentRoot();
        // A Sapa launch points command 101 at the content directory and also passes it to the
        // native TweakSapa; otherwise 101 gets the content root. Both paths mark the cache ready.
        if (CoreController.getInstance().isLaunchedFromSapa()) {
            String contentDir = contentPaths.getContentDir();
            AppBuildConfig.trace();
            TweakSapa(contentDir);
            sendText(101, 0, 0, contentDir);
            MainApp.getInstance().sessionState.markCacheReady(true);
        } else {
            sendText(101, 0, 0, contentRoot);
            MainApp.getInstance().sessionState.markCacheReady(true);
        }
        // Only reload passes true, so the session's start and config preparation run after a
        // reload but not during initialize.
        if (reload) {
            MainApp.getInstance().sessionState.prepareStart();
            MainApp.getInstance().sessionState.prepareConfig();
        }
    }

    public final void loadAssets(AssetManager assetManager, Context context) {
    }

    public final void initialize(Context context, boolean localMode) {
        this.localMode = localMode;
        // localMode doubles as the Sapa-launch flag, which applyConfig reads to choose the content
        // path.
        CoreController.getInstance().setLaunchFromSapa(localMode);
        this.ready = true;
        AppBuildConfig.init(context);
        // A null text is concatenated as the word null, so in local mode this sends
        // "100;1;0;null".
        sendText(100, localMode ? 1 : 0, 0, null);
        MainApp.getInstance().sessionState.markDataReady(true);
        if (this.ready) {
            applyConfig(false);
            ContentPaths contentPaths = new ContentPaths(MainApp.getInstance());
            // Local mode sends the fixed path /data/ as command 102; otherwise the app's files
            // root is sent.
            String filesRoot = this.localMode ? "/data/" : contentPaths.getFilesRoot();
            MainApp.getInstance().sessionState.markAssetsReady(true);
            sendText(102, 0, 0, filesRoot);
            // The initialized flag keeps a second initialize call from creating another 50 ms
            // timer.
            if (!this.initialized) {
                this.timer = TickTimer.create(this, 50L);
                this.timer.start();
                this.initialized = true;
            }
        }
    }

    public final void addListener(EngineWrapperListener engineWrapperListener) {
        if (engineWrapperListener != null) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                WeakReference weakReference = (WeakReference) it.next();
                // Duplicates are detected with equals, so the same listener added twice is stored
                // once; cleared references are skipped.
                if (weakReference != null && weakReference.get() != null && ((EngineWrapperListener) weakReference.get()).equals(engineWrapperListener)) {
                    return;
                }
            }
            this.listeners.add(new WeakReference(engineWrapperListener));
        }
    }

    public final void addTickListener(TickListener tickListener) {
        this.tickListeners.add(new WeakReference(tickListener));
    }

    @Override
    public final void receivedResponse(String message) {
        // String.split drops trailing empty strings, so a reply such as "702;3;64;" yields three
        // parts and goes to onUpdateParameters, while "5;0;0;name" yields four and goes to
        // onUpdateParameterText.
        String[] split = message.split(";");
        if (split.length > 0) {
            int paramId = Integer.parseInt(split[0]);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                WeakReference weakReference = (WeakReference) it.next();
                if (weakReference != null && weakReference.get() != null) {
                    if (split.length > 3) {
                        ((EngineWrapperListener) weakReference.get()).onUpdateParameterText(paramId, split[3]);
                    } else {
                        ((EngineWrapperListener) weakReference.get()).onUpdateParameters(paramId, (float) Integer.parseInt(split[1]), (float) Integer.parseInt(split[2]));
                    }
                }
            }
        }
    }

    public final void tweakData(String aData1, String aData2, boolean aMain) {
        // aMain chooses which native entry point receives the two strings.
        if (aMain) {
            TweakData1(aData1, aData2);
        } else {
            TweakData2(aData1, aData2);
        }
    }

    public final void reload(boolean flag) {
        // Reapplies the content path through command 101 and then runs the session's start and
        // config preparation.
        this.applyConfig(true);
    }

    public final void handleMidi(byte[] array) {
        // Only three-byte messages are handled; the low nibble, the MIDI channel, is masked away,
        // so every channel maps to the same commands.
        if (array.length == 3) {
            final byte statusByte = array[0];
            final byte dataByte1 = array[1];
            final byte dataByte2 = array[2];

            // Java sign-extends the byte, so the mask is needed: status 0x90 is byte -112, -112 >>
            // 4 is -7, and -7 & 0xf is 9, a Note On.
            final int statusNibble = (statusByte >> 4) & 0xf;

            // Note Off is sent with velocity 0 rather than the received release velocity; other
            // status types, such as pitch bend, send nothing.
            if (statusNibble == 8) {
                // Note Off
                sendInts(110, dataByte1, 0);
            } else if (statusNibble == 9) {
                // Note On
                sendInts(111, dataByte1, dataByte2);
            } else if (statusNibble == 11) {
                // Control Change
                sendInts(112, dataByte1, dataByte2);
            }
        }
    }

    public final void removeListener(EngineWrapperListener engineWrapperListener) {
        WeakReference weakReference = null;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference weakReference2 = (WeakReference) it.next();
            // Matching is by identity, unlike addListener's equals, and only the last matching
            // entry found is removed.
            if (weakReference2 != null && weakReference2.get() == engineWrapperListener) {
                weakReference = weakReference2;
            }
        }
        if (weakReference != null) {
            this.listeners.remove(weakReference);
        }
    }

    public final void removeTickListener(TickListener tickListener) {
        WeakReference weakReference = null;
        Iterator it = this.tickListeners.iterator();
        while (it.hasNext()) {
            WeakReference weakReference2 = (WeakReference) it.next();
            // Same identity match as removeListener, applied to tick listeners.
            if (weakReference2 != null && weakReference2.get() == tickListener) {
                weakReference = weakReference2;
            }
        }
        if (weakReference != null) {
            this.tickListeners.remove(weakReference);
        }
    }

    public final void sendMessage(String message) {
        // Command 800 carries the message as payload, for example "800;0;0;hello".
        sendText(800, 0, 0, message);
    }

    public final void setSapaData(String path) {
        TweakSapa(path);
    }

    public final boolean needsPluginConfig() {
        boolean result;
        String response = link.query("802;0;0;");
        if (response != null) {
            try {
                // A nonzero validconfiguration means no plugin config is needed; a missing key
                // counts as 0.
                result = new JSONObject(response).optInt("validconfiguration", 0) != 0 ? false : true;
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null reply or unparsable JSON is treated as needing configuration.
        result = true;
        return result;
    }

    @Override
    public void onTick() {
        // The link is polled on every 50 ms tick before the tick is forwarded.
        link.poll();
        Iterator it = this.tickListeners.iterator();
        while (it.hasNext()) {
            WeakReference weakReference = (WeakReference) it.next();
            if (weakReference != null && weakReference.get() != null) {
                ((TickListener) weakReference.get()).onTick();
            }
        }
    }

    /**
     * Callbacks for engine replies: the text form when a reply has a fourth field, the numeric
     * form otherwise, with the two integer fields passed as floats.
     */
    public interface EngineWrapperListener {
        void onUpdateParameterText(int paramId, String text);

        void onUpdateParameters(int paramId, float paramValue, float paramValue2);
    }
}
