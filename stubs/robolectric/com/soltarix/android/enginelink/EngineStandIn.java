/*
 * Stand-in for the app's sound engine (the native library wave3), which can't be had here. It plays
 * no sound. It keeps the values it is sent and answers each request that a screen waits on with the
 * reply id that screen's code handles, built from those values and from the content folder that
 * messages 101/102 name. Both link modes reach it: local mode through ShadowEngineLink, plug-in mode
 * through the stand-in of Samsung's audio service.
 */
package com.soltarix.android.enginelink;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EngineStandIn {

    private static EngineStandIn instance;

    /** Every command the engine was sent, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** The last fields sent under each message id. */
    private final Map<Integer, String[]> values = new HashMap<Integer, String[]>();

    public static synchronized EngineStandIn get() {
        if (instance == null) {
            instance = new EngineStandIn();
        }
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }

    /** The fields of a message "id;a;b;text": {id, a, b, text}, missing ones empty. */
    static String[] fields(String message) {
        String[] f = Arrays.copyOf(message.split(";", 4), 4);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i] == null ? "" : f[i];
        }
        return f;
    }

    private static int number(String field) {
        return field.isEmpty() ? 0 : (int) Float.parseFloat(field);
    }

    public String lastValue(int id, int field) {
        String[] f = values.get(id);
        return f == null ? null : f[field];
    }

    private String contentRoot() {
        String root = lastValue(101, 3);
        return root == null ? "" : root;
    }

    /** A command; the engine's replies go to the given sink, as the engine sends them. */
    public void command(String message, Consumer<String> replies) {
        received.add(message);
        String[] f = fields(message);
        int id = number(f[0]);
        values.put(id, f);
        if (id >= 110 && id <= 112 || id >= 200 && id <= 204 || id >= 600 && id <= 602) {
            keyboard(id, f, replies);
        } else if (id >= 208 && id <= 215) {
            songs(id, f, replies);
        } else if (id >= 220 && id <= 221) {
            velocity(id, f, replies);
        } else if (id >= 300 && id <= 305 || id >= 500 && id <= 504 || id >= 700 && id <= 703) {
            controls(id, f, replies);
        } else if (id >= 400 && id <= 405) {
            instruments(id, f, replies);
        }
    }

    /** Keys, MIDI in and the keyboard's range. */
    private void keyboard(int id, String[] f, Consumer<String> replies) {
        if (id == 600) {
            // The playable range of the keyboard: its lowest and highest keys.
            replies.accept("601;0;9;");
            replies.accept("601;1;96;");
        }
    }

    /** The demo songs: list, selection, play. */
    private void songs(int id, String[] f, Consumer<String> replies) {
    }

    /** The velocity curve. */
    private void velocity(int id, String[] f, Consumer<String> replies) {
    }

    /** The edit screen: controls, variations, MIDI learn. */
    private void controls(int id, String[] f, Consumer<String> replies) {
    }

    /** The instruments: list and load. */
    private void instruments(int id, String[] f, Consumer<String> replies) {
        if (id == 400) {
            replies.accept("401;0;0;" + instrumentList());
        }
    }

    /** A query, answered at once. */
    public String query(String message) {
        received.add(message);
        int id = number(fields(message)[0]);
        if (id == 802) {
            return "{\"validconfiguration\":" + (values.containsKey(800) ? 1 : 0) + "}";
        } else if (id == 801) {
            String[] last = values.get(800);
            return last == null ? "" : last[3];
        }
        return "";
    }

    /** The instruments of the content: each file of its igr folder describes one, as JSON. */
    private String instrumentList() {
        JSONArray list = new JSONArray();
        File[] files = new File(contentRoot(), "igr").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                try {
                    list.put(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    // not an instrument
                }
            }
        }
        try {
            return new JSONObject().put("instruments", list).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
