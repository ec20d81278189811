/*
 * Stand-in for the natives of Samsung's apa_jni library that SapaServiceInternal declares
 * (Robolectric shadow): the device's professional-audio service. It keeps whether it runs, its
 * clients (one per SapaProcessor: created, set up under the processor's object id, activated) and
 * answers the control commands the SDK sends; each client's engine is the engine stand-in
 * (EngineStandIn), whose replies come back through SapaServiceInternal.postEventFromNative as the
 * library's own callbacks do. The device has no USB audio device.
 */
package com.samsung.android.sdk.professionalaudio;

import com.soltarix.android.enginelink.EngineStandIn;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SapaServiceInternal.class)
public class ShadowSapaServiceInternal {

    /** The highest API level of the framework on this device. */
    private static final int FRAMEWORK_LEVEL = 4;
    /** How many processor clients the device runs at most. */
    private static final int MAX_CLIENTS = 8;
    private static final String OK = "[{\"result\":0}]";
    private static final String ERROR = "[{\"result\":1}]";

    private static boolean attached;
    /** The clients by name, each with its state: CREATED, then READY once initialized, ACTIVE while its engine runs. */
    private static final int CREATED = 0, READY = 1, ACTIVE = 2;
    private static final Map<String, Integer> clients = new HashMap<String, Integer>();
    /** The clients set up, by object id: their name and the SDK's callback reference. */
    private static final Map<Integer, String> names = new HashMap<Integer, String>();
    private static final Map<Integer, Object> callbacks = new HashMap<Integer, Object>();

    @Implementation
    protected static int native_isAPILevelAllowed(int level) {
        return level <= FRAMEWORK_LEVEL ? SapaServiceInternal.RETURN_OK : SapaServiceInternal.RETURN_ERROR;
    }

    @Implementation
    protected static int native_attachService(String flags) {
        attached = true;
        return SapaServiceInternal.RETURN_OK;
    }

    @Implementation
    protected static int native_isServiceAttached() {
        return attached ? SapaServiceInternal.RETURN_OK : SapaServiceInternal.RETURN_ERROR;
    }

    @Implementation
    protected static int native_detachService(String packageName, boolean kill) {
        attached = false;
        return SapaServiceInternal.RETURN_OK;
    }

    @Implementation
    protected static int native_newClient(String name) {
        if (clients.containsKey(name) || clients.size() >= MAX_CLIENTS) {
            return SapaServiceInternal.RETURN_ERROR;
        }
        clients.put(name, CREATED);
        return SapaServiceInternal.RETURN_OK;
    }

    @Implementation
    protected int native_setup(Object callback, String name, int id) {
        if (!clients.containsKey(name)) {
            return SapaServiceInternal.RETURN_ERROR;
        }
        names.put(id, name);
        callbacks.put(id, callback);
        return SapaServiceInternal.RETURN_OK;
    }

    @Implementation
    protected void native_release(int id) {
        names.remove(id);
        callbacks.remove(id);
    }

    @Implementation
    protected static int native_deleteClient(String name) {
        names.values().remove(name);
        callbacks.keySet().retainAll(names.keySet());
        return clients.remove(name) != null ? SapaServiceInternal.RETURN_OK : SapaServiceInternal.RETURN_ERROR;
    }

    /** A control command: a JSON array, {"command":name} first, then one object per input. */
    @Implementation
    protected static String native_sendControlCommand(String command) {
        try {
            JSONArray in = new JSONArray(command);
            String name = in.getJSONObject(0).getString("command");
            String client = in.length() > 1 ? in.getJSONObject(1).optString("clientname", null) : null;
            if (name.equals("getsettings")) {
                // The device's own settings: mid latency by default, ask before USB audio is used.
                return new JSONArray(OK).put(new JSONObject().put("defaultlatency", 0)).put(new JSONObject().put("usbcontrol", 0)).toString();
            } else if (name.equals("getparameters") && attached) {
                return new JSONArray(OK).put(new JSONObject().put("latency", "mid")).put(new JSONObject().put("samplerate", 48000))
                        .put(new JSONObject().put("buffersize", 480)).put(new JSONObject().put("availablesapaprocessorcount", MAX_CLIENTS - clients.size())).toString();
            } else if (name.equals("initclient") && names.containsValue(client)) {
                clients.put(client, READY);
                return OK;
            } else if ((name.equals("activate") || name.equals("deactivate")) && clients.getOrDefault(client, CREATED) >= READY) {
                clients.put(client, name.equals("activate") ? ACTIVE : READY);
                return OK;
            } else if (name.equals("setpowersavingpermissionenabled") && clients.containsKey(client)) {
                return OK;
            }
        } catch (JSONException e) {
            // not a command
        }
        // Unknown commands, unknown clients, and asking for a USB audio device (there is none).
        return ERROR;
    }

    private static boolean running(int id) {
        return clients.getOrDefault(names.get(id), CREATED) == ACTIVE;
    }

    /** A command to an active client's engine; its replies come back as the library's message events (0). */
    @Implementation
    protected static int native_sendCommand(final int id, String command) {
        final Object callback = callbacks.get(id);
        if (!running(id)) {
            return SapaServiceInternal.RETURN_ERROR;
        }
        EngineStandIn.get().command(command, reply -> ReflectionHelpers.callStaticMethod(SapaServiceInternal.class, "postEventFromNative",
                ClassParameter.from(Object.class, callback), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, id), ClassParameter.from(Object.class, reply)));
        return SapaServiceInternal.RETURN_OK;
    }

    /** A query to an active client's engine, answered at once; null for any other client. */
    @Implementation
    protected static ByteBuffer native_request(int id, String query, long timeout, long counter) {
        if (!running(id)) {
            return null;
        }
        return ByteBuffer.wrap(EngineStandIn.get().query(query).getBytes(StandardCharsets.UTF_8));
    }

    /** The device as after a restart, and the SDK's process-wide state as in a new process. */
    public static void reset() {
        attached = false;
        clients.clear();
        names.clear();
        callbacks.clear();
        ReflectionHelpers.setStaticField(SapaServiceInternal.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Sapa.class, "mContext", null);
        Sapa.mIsInitialized = false;
        SapaService.mInstance = null;
        ReflectionHelpers.setStaticField(com.samsung.android.sdk.professionalaudio.app.SapaAppService.class, "counter", 0);
    }
}
