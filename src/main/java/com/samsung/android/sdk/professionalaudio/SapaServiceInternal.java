/*
 * Singleton bridge between Java callers and a native audio service. Most operations build a
 * command object, turn it into JSON, send it through native_sendControlCommand under execute's
 * instance lock, and wrap the returned string in a result object; a few methods send fixed JSON
 * strings instead. Registered processors are kept in mClient, keyed by object id under
 * mClientLock, and each processor's status, message and audio-device-control listeners sit in
 * three maps, each with its own lock. Native code reports events through the static post methods,
 * which queue Messages on EventHandler; the handler finds the listener by client id and calls it
 * on the handler's looper thread.
 */
package com.samsung.android.sdk.professionalaudio;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and built only through getInstance, because the constructor is private.
 */
@SuppressLint({"UseSparseArrays", "UseValueOf"})
final class SapaServiceInternal {

    static final int API_LEVEL = 1;
    static final int RETURN_ERROR = 1;
    static final int RETURN_NOT_SUPPORT = 3;
    // Native calls here report success as 0. getFrameworkVersionCode and isAPILevelAllowed compare
    // against this constant, while register, start and isStarted compare against a literal 0.
    static final int RETURN_OK = 0;
    static final int RETURN_SUPPORT = 2;
    private static final String TAG = "SapaServiceFramework";
    static final String VERSION = "ProfessionalAudio_v2.1.1";
    static final int MAJOR_VERSION_NUMBER = 2;
    static final int MINOR_VERSION_NUMBER = 1;
    static final int PATCH_VERSION_NUMBER = 1;
    // Equals MAJOR * 1000 + MINOR * 100 + PATCH, that is 2000 + 100 + 1 = 2101.
    static final int SDK_VERSION_NUMBER = 2101;
    // Created lazily by getInstance. Volatile so a thread that reads it outside the class lock
    // sees a fully built instance.
    private static volatile SapaServiceInternal mInstance = null;

    // Maps an Integer client id (a processor's object id) to its MessageListener. EventHandler
    // reads it for text and binary message events, always while holding the lock below.
    Map mClientMessageListener = new HashMap();
    Object mClientMessageListenerLock = new Object();

    // Maps a processor's Integer object id to the SapaProcessor. register and unregister use
    // membership in this map to decide whether native client resources exist for a processor, so
    // every access goes through mClientLock.
    private Map mClient = new HashMap();
    private Object mClientLock = new Object();

    // Stays null only when neither the current thread nor the process has a looper; native events
    // are then dropped by the post methods.
    private EventHandler mEventHandler;
    private int mNativeContext;
    // Maps client id to StatusListener, read when a client-killed event arrives; guarded by the
    // lock below.
    Map mClientStatusListener = new HashMap();
    Object mClientStatusListenerLock = new Object();
    // Maps client id to AudioDeviceControlListener, read for audio-device-control events; guarded
    // by the lock below.
    Map mClientAudioDeviceControlListener = new HashMap();
    Object mClientAudioDeviceControlListenerLock = new Object();

    private native static int native_attachService(String value);

    private native static int native_deleteClient(String tag);

    private native static int native_detachService(String packageName, boolean kill);

    private native static int native_isAPILevelAllowed(int value);

    static native int native_isFeatureSupport(int key);

    private native static int native_isServiceAttached();

    private native static String native_sendControlCommand(String command);

    static native String native_getJackClientName(String portName, String clientName, int portId);

    static native int native_getTargetAPILevel();

    static native int native_sendCommand(int id, String command);

    static native ByteBuffer native_request(int id, String command, long timeout, long counter);

    static native int native_sendStream(int id, String clientName, ByteBuffer data, int numData);

    private native static int native_newClient(String tag);

    // Receives a WeakReference to this instance. The static post methods unwrap references of that
    // kind, so the native side can report events without keeping the service alive.
    private native final int native_setup(Object jackService, String tag, int id);

    private native final void native_release(int id);

    // Prefers the looper of the thread that first calls getInstance, so listener callbacks run on
    // that thread; otherwise it falls back to the main looper.
    private SapaServiceInternal() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null)
                mEventHandler = new EventHandler(this, this, looper);
            else {
                mEventHandler = null;
            }
        }
    }

    // Synchronized, so control commands from different threads reach the native side one at a
    // time. The command builds its own result through newResult, and callers cast that result to
    // the subclass matching the command they sent.
    synchronized ApaCommandResult execute(
            ApaCommand localApaCommand) {
        return localApaCommand.newResult(native_sendControlCommand(
                localApaCommand.toJsonString()));
    }

    static int getApiLevel() {
        return API_LEVEL;
    }

    // Highest API level accepted by the framework, falling back to 1.
    static int getFrameworkVersionCode() {
        // Probes from 10 down to 1. For example, if 4 is the highest allowed level, the calls for
        // 10 through 5 fail and 4 is returned; if no level is allowed the loop ends and 1 is
        // returned anyway.
        for (int i = 10; i > 0; i--) {
            if (native_isAPILevelAllowed(i) == RETURN_OK) {
                return i;
            }
        }
        return 1;
    }

    // The class lock makes the null check and the construction one atomic step, so only one
    // instance is ever created.
    static synchronized SapaServiceInternal getInstance() {
        if (mInstance == null) {
            mInstance = new SapaServiceInternal();
        }
        return mInstance;
    }


    static String getVersion() {
        return VERSION;
    }


    static boolean isAPILevelAllowed() {
        return native_isAPILevelAllowed(API_LEVEL) == RETURN_OK;
    }


    private static void postDataEventFromNative(Object object,
                                                int what, int value, int clientId,
                                                ByteBuffer data) {
        // Called from native code; object is the reference that was given to native_setup. The
        // data buffer must not be null, because its capacity is read below.
        if (object == null) {
            return;
        }

        SapaServiceInternal sapaService = null;

        // If object is not a WeakReference, or its referent has been collected, sapaService stays
        // null and the event is dropped.
        if ((object instanceof WeakReference)) {

            object = ((WeakReference) object).get();

            if ((object instanceof SapaServiceInternal)) {
                sapaService = (SapaServiceInternal) object;
            }
        }

        if ((sapaService == null) || (sapaService.mEventHandler == null)) {
            return;
        }
        // Copy the native buffer before handing it to the handler thread.
        ByteBuffer copy = ByteBuffer
                .allocateDirect(data.capacity());
        // put copies the bytes from data's position up to its limit. For a 64-byte native buffer
        // at position 0 with its limit at capacity, all 64 bytes are copied; the flip then sets
        // limit 64 and position 0, so the listener reads from the start.
        copy.put(data);
        ((Buffer) copy).flip();
        // Packs the event code into what, value into arg1, clientId into arg2 and the copied
        // buffer into obj; EventHandler reads arg2 as the client id.
        object = sapaService.mEventHandler.obtainMessage(what,
                value, clientId, copy);
        sapaService.mEventHandler.sendMessage((Message) object);
    }

    // Same unwrapping as postDataEventFromNative, but obj is passed on without a copy. For text
    // message events the handler calls obj.toString(), so obj must not be null for those.
    private static void postEventFromNative(Object object,
                                            int what, int value, int clientId,
                                            Object obj) {
        if (object == null) {
            return;
        }

        SapaServiceInternal sapaService = null;

        if ((object instanceof WeakReference)) {

            object = ((WeakReference) object).get();

            if ((object instanceof SapaServiceInternal)) {
                sapaService = (SapaServiceInternal) object;
            }
        }

        if ((sapaService == null)
                || (sapaService.mEventHandler == null)) {
            return;
        }
        object = sapaService.mEventHandler.obtainMessage(
                what, value, clientId, obj);
        sapaService.mEventHandler
                .sendMessage((Message) object);
    }

    // Builds a JSON array of single-key objects, for example
    // [{"command":"setpowersavingpermissionenabled"},{"clientname":"name"},{"isrunning":"true"},{"isenabled":"false"}].
    // Returns false if building the JSON throws or the service reports failure.
    private boolean setPowerSavingPermissionEnabled(SapaProcessor processor,
                                                    boolean isPermissionEnabled) {
        boolean isSuccess = false;
        String result;
        JSONArray array;
        try {
            array = new JSONArray().put(new JSONObject().put("command", "setpowersavingpermissionenabled")).put(new JSONObject().put("clientname",
                    processor.getName())).put(new JSONObject().put("isrunning", "true"));
            if (isPermissionEnabled) {
                array.put(new JSONObject().put("isenabled", "true"));
            } else {
                array.put(new JSONObject().put("isenabled", "false"));
            }

            // Sent directly rather than through execute, so it does not take the instance lock.
            result = native_sendControlCommand(array.toString());
            isSuccess = new ApaCommandResult(result).result();
        } catch (JSONException e) {

        }
        return isSuccess;
    }


    // Checks that both port names are non-null and non-empty before anything is sent. Throws
    // AndroidRuntimeException for a bad argument and again if the service reports that the connect
    // failed.
    public final void connect(SapaPortConnection link) {

        if (link == null || link.getSourcePortName() == null
                || link.getDestinationPortName() == null
                || link.getSourcePortName().equals("")
                || link.getDestinationPortName().equals("")) {
            throw new
                    AndroidRuntimeException("Error during connect a port connection - invalid parameter");
        }

        ApaCommandResult result = this
                .execute(new ApaConnectCommand().put(link.getSourcePortName(),
                        link.getDestinationPortName()));

        if (result.result()) {

        } else {
            throw new
                    AndroidRuntimeException("Error during connect between "
                    + link.getSourcePortName()
                    + " and "
                    + link.getDestinationPortName());
        }
    }


    // Same checks and failure handling as connect, sending the disconnect command instead.
    public final void disconnect(SapaPortConnection link) {


        if (link == null || link.getSourcePortName() == null
                || link.getDestinationPortName() == null
                || link.getSourcePortName().equals("")
                || link.getDestinationPortName().equals("")) {
            throw new
                    AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }

        ApaCommandResult result = this.execute(new ApaDisconnectCommand().put(link
                .getSourcePortName(), link.getDestinationPortName()));

        if (result.result()) {

        } else {
            throw new
                    AndroidRuntimeException("Error during disconnect between "
                    + link.getSourcePortName()
                    + " and "
                    + link.getDestinationPortName());
        }
    }


    public final void disconnectAllConnection() {

        // The result is ignored, so a failure here raises no error.
        this.execute(new ApaDisconnectAllCommand());
    }


    // Fetches the port list first, then turns each name-pair connection reported by the service
    // into SapaPort objects. The lookup is a linear scan of all ports for every connection.
    public final List getAllConnection() {

        List allConnections = new ArrayList();
        List allPorts = this.getAllPort();

        ApaGetAllConnectionsCommandResult allConnectionResult = (ApaGetAllConnectionsCommandResult) this
                .execute(new ApaGetAllConnectionsCommand());

        if (allConnectionResult.result()) {
            List absOneConnection = allConnectionResult
                    .getConnections();

            if (absOneConnection != null) {
                Iterator connectionIterator = absOneConnection.iterator();

                while (connectionIterator.hasNext()) {
                    ApaGetAllConnectionsCommandResult.OneConnection oneConnection = (ApaGetAllConnectionsCommandResult.OneConnection) connectionIterator
                            .next();
                    String inputName = oneConnection.getInput();
                    String outputName = oneConnection.getOutput();

                    SapaPort inputPort = null;

                    SapaPort outputPort = null;

                    Iterator portIterator = allPorts.iterator();

                    while (portIterator.hasNext()) {
                        SapaPort sapaPort = (SapaPort) portIterator
                                .next();

                        // If several ports share a full name, the last one in the list wins. A
                        // name with no matching port leaves that side null, so a returned
                        // connection may hold null ports.
                        if (sapaPort.getFullName().contentEquals(
                                inputName)) {
                            inputPort = sapaPort;
                        }

                        if (sapaPort.getFullName().contentEquals(outputName)) {
                            outputPort = sapaPort;
                        }
                    }

                    // The matched input port is passed first and the output port second.
                    SapaPortConnection sapaPortConnection = new SapaPortConnection(
                            inputPort, outputPort);
                    allConnections.add(sapaPortConnection);
                }
            }
        }

        return allConnections;
    }

    // Returns null when Sapa holds no context; otherwise returns whatever PluginManager lists.
    final List getAllPlugin() {

        if (Sapa.getContext() != null) {
            PluginManager pluginManager = new PluginManager(Sapa.getContext());
            List pluginList = pluginManager.getPluginList();
            return pluginList;
        }

        return null;
    }

    // Returns an empty list rather than null when the command fails or reports no ports.
    public final List getAllPort() {

        ArrayList arrayList = new ArrayList();
        ApaGetPortsCommandResult portsCommandResult = (ApaGetPortsCommandResult) this
                .execute(new ApaGetPortsCommand());
        if (portsCommandResult.result()) {
            List oneList = portsCommandResult.getPorts();
            Iterator portIterator = null;
            if (oneList != null) {
                portIterator = oneList.iterator();
            }
            if (portIterator != null) {
                while (portIterator.hasNext()) {
                    ApaGetPortsCommandResult.OnePort onePort = (ApaGetPortsCommandResult.OnePort) portIterator
                            .next();
                    SapaPort sapaPort = null;
                    // The type code is 2 for MIDI ports and 1 otherwise, and the direction code is
                    // 1 for input and 2 for output; for example, a MIDI output port becomes
                    // SapaPort(name, 2, 2).
                    if (onePort.isMidiPort()) {
                        sapaPort = new SapaPort(onePort.getPort(), 2,
                                onePort.isInputPort() ? 1 : 2);
                    } else {
                        sapaPort = new SapaPort(onePort.getPort(), 1,
                                onePort.isInputPort() ? 1 : 2);
                    }
                    arrayList.add(sapaPort);
                }
            }
            return arrayList;
        } else {
            return arrayList;
        }
    }


    // Returns null when the service is not attached or the command fails. On success it adds the
    // USB control mode from a second, separate settings command to the parameters.
    public final SapaService.Parameters getParameters() {


        if (this.isStarted() == false) {
            return null;
        } else {

            ApaGetParametersCommandResult result = (ApaGetParametersCommandResult) this
                    .execute(new ApaGetParametersCommand());

            if (result.result()) {
                SapaService.Parameters parameters = result.getParameters();

                if (parameters != null) {
                    SapaService.Settings settings = this.getSettings();

                    if (settings != null) {
                        parameters.setAudioDeviceControlStatus(settings
                                .getUSBControl());

                        // A USB control value that is neither USB_USE_ANDROID nor USB_USE_SAPA
                        // leaves USBAudioControl as the service returned it.
                        if (settings.getUSBControl() == SapaService.Settings.USB_USE_ANDROID) {
                            parameters.setUSBAudioControl(SapaService.Parameters.USB_AUDIO_CONTROL_BY_ANDROID);
                        } else if (settings.getUSBControl() == SapaService.Settings.USB_USE_SAPA) {
                            parameters.setUSBAudioControl(SapaService.Parameters.USB_AUDIO_CONTROL_BY_SAPA);
                        }
                    }
                }

                return parameters;
            } else {

                return null;
            }
        }
    }

    public final SapaService.Settings getSettings() {

        ApaGetSettingsCommandResult result = (ApaGetSettingsCommandResult) this
                .execute(new ApaGetSettingsCommand());

        // A failed command yields null rather than an exception.
        return result.result() ? result.getSettings() : null;
    }


    final boolean isAudioUSBDeviceAttached() {

        return this.execute(
                new ApaIsAudioUsbDeviceAttachedCommand()).result();
    }


    public final boolean isStarted() {
        // The native call returns 0 when the service is attached, and that case is reported as
        // started.
        return native_isServiceAttached() == 0;
    }

    final void printRegisteredClientList() {
        synchronized (mClientLock) {
            Set client = mClient.keySet();
            Iterator clientIterator = client.iterator();

            while (clientIterator.hasNext()) {
                int id = ((Integer) clientIterator.next()).intValue();
                ((SapaProcessor) mClient.get(Integer.valueOf(id))).getName();
            }

        }
    }

    // A null processor is ignored. A processor whose object id is already in mClient is also
    // ignored silently, with no error and no new native client. Unless the processor is a jam
    // monitor, the service must be started first.
    public final void register(SapaProcessor processor, boolean powerSavingEnabled)
            throws InstantiationException {

        if (processor == null) {
            return;
        } else {

            if (!this.isStarted() && processor.isJamMonitor() == false) {
                throw new InstantiationException("SapaService is not started yet");
            }

            synchronized (mClientLock) {
                if (!mClient.containsKey(Integer.valueOf(processor.getObjectId()))) {

                    // Holds the processor name; the same name is later passed to
                    // native_deleteClient when cleaning up.
                    String command = processor.getName();

                    // The first native step. If it fails, nothing has been created yet, so the
                    // method throws without cleanup.
                    if (native_newClient(command) != 0) {
                        throw new InstantiationException("error in createClient : fail to fork new process");
                    }

                    try {
                        // If this fails, the exception leaves the inner try unentered, so only the
                        // outer finally runs and deletes the client; native_release is not called.
                        if (native_setup(new WeakReference(this), command, processor.getObjectId()) != 0) {
                            throw new InstantiationException("fail to connect with the processing module process");
                        }

                        try {
                            processor.incRef();

                            // The listener is stored and the processor is added to mClient only
                            // when init returns true. A false result leaves the processor out of
                            // the map without throwing, and the finally blocks then undo the
                            // native setup.
                            if (processor.init()) {

                                if (processor.getStatusListener() != null) {
                                    this.setClientStatusListener(Integer
                                            .valueOf(processor.getObjectId()),
                                            processor.getStatusListener());
                                }
                                mClient.put(Integer.valueOf(processor.getObjectId()),
                                        processor);
                                // Runs after the processor is in mClient; the returned success
                                // flag is not checked.
                                if (!powerSavingEnabled) {
                                    setPowerSavingPermissionEnabled(processor, false);
                                } else {
                                    setPowerSavingPermissionEnabled(processor, true);
                                }
                            }

                        } finally {
                            // Runs after native_setup has succeeded, whether init returned false
                            // or threw. Release happens before the outer delete, which reverses
                            // the order of setup.
                            if (!mClient.containsKey(Integer.valueOf(processor
                                    .getObjectId()))) {
                                this.native_release(processor.getObjectId());
                            }

                        }
                    } finally {
                        // Remove the native client again if registration did not complete.
                        if (!mClient.containsKey(Integer.valueOf(processor.getObjectId()))) {
                            // The return value is not checked.
                            if (native_deleteClient(command) != 0) {

                            }
                        }
                    }
                }
            }
        }
    }

    final boolean setAudioUSBDeviceAttached(boolean attached) {
        // Returns the service's success flag for the update command.
        return this.execute(
                new ApaUpdateUsbDeviceInfoCommand().setAttached(attached)).result();
    }

    final void setClientAudioDeviceControlListener(Integer clientId,
                                                   SapaProcessor.AudioDeviceControlListener
                                                           listener) {
        synchronized (this.mClientAudioDeviceControlListenerLock) {
            // put replaces any listener already stored for this id. A null listener is stored as
            // null, which EventHandler treats the same as no listener.
            this.mClientAudioDeviceControlListener.put(clientId, listener);
            return;
        }
    }

    final void setClientMessageListener(Integer clientId, SapaProcessor.MessageListener listener) {
        synchronized (this.mClientMessageListenerLock) {
            this.mClientMessageListener.put(clientId, listener);
        }
    }

    final void setClientStatusListener(Integer clientId,
                                       SapaProcessor.StatusListener listener) {
        synchronized (this.mClientStatusListenerLock) {
            this.mClientStatusListener.put(clientId, listener);
            return;
        }
    }


    // Any latency value other than the three constants sends nothing.
    final void setGlobalLatencySettingValueChanged(int latency) {

        if (latency == SapaService.Settings.DEFAULT_LATENCY_HIGH) {
            native_sendControlCommand(
                    "[{\"command\":\"global_latency_setting_value_changed_high\"}]");
        } else if (latency == SapaService.Settings.DEFAULT_LATENCY_MID) {
            native_sendControlCommand(
                    "[{\"command\":\"global_latency_setting_value_changed_mid\"}]");
        } else if (latency == SapaService.Settings.DEFAULT_LATENCY_LOW) {
            native_sendControlCommand(
                    "[{\"command\":\"global_latency_setting_value_changed_low\"}]");
        }
    }


    // Any mode other than USB_USE_ANDROID or USB_USE_SAPA sends nothing.
    final void setGlobalUSBSettingValueChanged(int usbMode) {

        if (usbMode == SapaService.Settings.USB_USE_ANDROID) {
            native_sendControlCommand(
                    "[{\"command\":\"global_usb_setting_value_changed_android\"}]");
        } else if (usbMode == SapaService.Settings.USB_USE_SAPA) {
            native_sendControlCommand(
                    "[{\"command\":\"global_usb_setting_value_changed_sapa\"}]");
        }
    }


    // Enabling power saving pauses the audio path and disabling it resumes the path. The result is
    // always true, whatever the native call returns.
    public final boolean setPowerSavingEnabled(boolean enabled) {

        if (enabled) {
            native_sendControlCommand("[{\"command\":\"pause_audio_path\"}]");
            return true;
        }

        native_sendControlCommand("[{\"command\":\"resume_audio_path\"}]");

        return true;
    }


    public final void setSettings(SapaService.Settings settings) {

        // Like the transport commands below, the result object is discarded.
        this.execute(new ApaSetSettingsCommand(settings));
    }


    public final void setTransportFrame(int frame) {

        this.execute(new ApaSetTransportFrameCommand(frame));
    }


    public final void setTransportPosition(int bar, int beat,
                                           int tick) {

        this.execute(new ApaSetTransportPositionCommand().setBar(bar)
                .setBeat(beat).setTick(tick));
    }


    public final void setTransportTimeout(double timeout) {

        this.execute(new ApaSetTransportTimeoutCommand(timeout));
    }

    // Always returns true, whatever the native call returns.
    final boolean setUseUSBEnabled(boolean value) {

        if (value) {
            native_sendControlCommand(
                    "[{\"command\":\"use_usb_device\"}]");
        } else {
            native_sendControlCommand(
                    "[{\"command\":\"dont_use_usb_device\"}]");
        }

        return true;
    }


    public final void start(int value) {


        // The value is sent as a decimal string, so 3 becomes "3". Any non-zero native result
        // throws.
        if (native_attachService(Integer.toString(value)) != 0) {
            throw new AndroidRuntimeException("Fail to start jack daemon");
        }

    }


    public final void startTransport() {

        this.execute(new ApaStartTransportCommand());
    }


    public final void stop(boolean kill) {

        // Without a context nothing is sent, and the native return value is ignored either way.
        if (Sapa.getContext() != null) {

            native_detachService(Sapa.getContext()
                    .getPackageName(),
                    kill);
        }

    }


    public final void stopTransport() {

        this.execute(new ApaStopTransportCommand());
    }


    // A processor that is not registered is ignored. Removing it from mClient first means a later
    // register for the same id will create a fresh native client.
    public final void unregister(SapaProcessor processor) {

        if (processor == null) {
            return;
        } else {

            synchronized (mClientLock) {
                if (mClient.containsKey(Integer.valueOf(processor.getObjectId()))) {

                    mClient.remove(Integer.valueOf(processor.getObjectId()));
                    processor.decRef();
                    // The name is copied before the native delete runs.
                    String name = new String(processor.getName());
                    // Each call probes the native side up to ten times. For example, with a
                    // framework version of 4 or higher, native_release is skipped and only the
                    // client is deleted.
                    if (getFrameworkVersionCode() < 4) {
                        native_release(processor.getObjectId());
                    }

                    native_deleteClient(name);
                }
            }
        }
    }

    // Holds a strong reference to the service and delivers native events to the per-client
    // listeners on its looper's thread.
    static class EventHandler extends Handler {

        /**
         * Event codes arriving in msg.what, as queued by postEventFromNative and
         * postDataEventFromNative.
         */
        private static final int SAPA_EVENT_MESSAGE = 0;
        private static final int SAPA_EVENT_CLIENT_KILLED = 100;
        private static final int SAPA_EVENT_BINARY_MESSAGE = 1122;
        private static final int SAPA_EVENT_AUDIO_DEVICE_CONTROL = 1123;

        final SapaServiceInternal service;

        public EventHandler(SapaServiceInternal service, SapaServiceInternal outer, Looper looper) {
            super(looper);
            this.service = service;
        }

        /**
         * Each lookup runs while holding the matching listener lock, so the listener callback also
         * runs inside it. Another thread that changes that listener map blocks until the callback
         * returns.
         */
        public void handleMessage(Message msg) {
            int clientId = msg.arg2;
            switch (msg.what) {
                case SAPA_EVENT_CLIENT_KILLED:
                    synchronized (service.mClientStatusListenerLock) {

                        SapaProcessor.StatusListener statusListener = (SapaProcessor.StatusListener) service.mClientStatusListener
                                .get(Integer.valueOf(clientId));
                        if (statusListener != null) {
                            statusListener
                                    .onKilled();
                        }
                        return;
                    }

                case SAPA_EVENT_AUDIO_DEVICE_CONTROL:
                    synchronized (service.mClientAudioDeviceControlListenerLock) {

                        SapaProcessor.AudioDeviceControlListener audioDeviceControlListener = (SapaProcessor.AudioDeviceControlListener) service.mClientAudioDeviceControlListener
                                .get(Integer.valueOf(clientId));
                        if (audioDeviceControlListener != null) {

                            // An arg1 of 0 becomes onControlChanged(1, 0) and any other value, for
                            // example 5, becomes onControlChanged(1, 1).
                            if (msg.arg1 == 0) {
                                audioDeviceControlListener.onControlChanged(1,
                                        0);
                            } else {
                                audioDeviceControlListener.onControlChanged(1,
                                        1);
                            }
                        }
                        return;
                    }
                case SAPA_EVENT_MESSAGE:
                    synchronized (service.mClientMessageListenerLock) {
                        SapaProcessor.MessageListener messageListener = (SapaProcessor.MessageListener) service.mClientMessageListener.get(Integer.valueOf(clientId));

                        if (messageListener != null) {
                            // arg1 carries the event value, and the message text is taken from
                            // obj.toString().
                            messageListener.onMessageReceived(
                                    msg.arg1,
                                    msg.obj.toString());
                        }
                        return;
                    }

                case SAPA_EVENT_BINARY_MESSAGE:
                    synchronized (service.mClientMessageListenerLock) {
                        SapaProcessor.MessageListener listener = (SapaProcessor.MessageListener) service.mClientMessageListener
                                .get(Integer.valueOf(clientId));

                        if (listener != null) {
                            // The buffer is the copy made in postDataEventFromNative, positioned
                            // at 0.
                            listener.onDataReceived(
                                    msg.arg1,
                                    ((ByteBuffer) msg.obj));
                        }
                        return;
                    }
                // Unknown event codes are ignored.
                default:


            }

        }
    }
}
