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
        } else if (id == 800) {
            configuration(f, replies);
        }
        if (id == 112) {
            // A MIDI controller: the controls learn it or follow it.
            controls(id, f, replies);
        }
    }

    /** Keys, MIDI in and the keyboard's range. */
    private void keyboard(int id, String[] f, Consumer<String> replies) {
        if (id == 600) {
            // The playable range of the keyboard: its lowest and highest keys.
            replies.accept("601;0;9;");
            replies.accept("601;1;96;");
        } else if (id == 200 || id == 111 && number(f[2]) > 0) {
            // A note sounds (touch, or MIDI note-on): its key is shown down.
            replies.accept("203;" + number(f[1]) + ";0;");
        } else if (id == 201 || id == 110 || id == 111) {
            // A note stops (touch release, MIDI note-off or note-on with velocity 0): its key is shown up.
            replies.accept("204;" + number(f[1]) + ";0;");
        }
    }

    /** The demo songs: list, selection, play. */
    private void songs(int id, String[] f, Consumer<String> replies) {
        if (id == 208) {
            replies.accept("210;0;0;" + songList());
        } else if (id == 211) {
            // The selected song; playing goes on with it, as 212 says.
            replies.accept("214;" + number(f[1]) + ";0;");
        } else if (id == 212) {
            // Plays (1) or stops (0) the selected song; with none selected nothing plays.
            replies.accept("215;" + (values.containsKey(211) && number(f[1]) == 1 ? 1 : 0) + ";0;");
        }
    }

    /**
     * The demo songs of the content: each standard MIDI file (.mid) of its inst folder, in name
     * order, with the first track's name as title (else the file's name), its length in bars of
     * its time signatures and in minutes:seconds at its tempi.
     */
    private String songList() {
        JSONArray list = new JSONArray();
        File[] files = new File(contentRoot(), "inst").listFiles((dir, name) -> name.endsWith(".mid"));
        try {
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    try {
                        list.put(song(file).put("id", list.length()));
                    } catch (java.io.IOException | RuntimeException e) {
                        // not a song
                    }
                }
            }
            return new JSONObject().put("demosongs", list).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject song(File file) throws java.io.IOException, JSONException {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        int header = in.getInt(0) == 0x4d546864 ? in.getInt(4) : -1; // "MThd"
        int tracks = in.getShort(10);
        int division = in.getShort(12); // ticks a quarter note
        if (header < 6 || division <= 0) {
            throw new java.io.IOException("not a standard MIDI file: " + file);
        }
        in.position(8 + header);
        String title = file.getName().replaceFirst("\\.[^.]*$", "");
        java.util.TreeMap<Long, Integer> tempi = new java.util.TreeMap<Long, Integer>(); // microseconds a quarter note
        java.util.TreeMap<Long, Integer> bars = new java.util.TreeMap<Long, Integer>(); // ticks a bar
        tempi.put(0L, 500000);
        bars.put(0L, division * 4);
        long end = 0;
        for (int t = 0; t < tracks; t++) {
            in.getInt();
            int next = in.getInt() + in.position();
            long tick = 0;
            int status = 0;
            while (in.position() < next) {
                tick += varLength(in);
                int b = in.get(in.position()) & 0xff;
                if (b >= 0x80) {
                    status = b;
                    in.get();
                }
                if (status == 0xff) {
                    int type = in.get() & 0xff;
                    byte[] data = new byte[varLength(in)];
                    in.get(data);
                    if (type == 0x03 && t == 0 && data.length > 0) {
                        title = new String(data, StandardCharsets.UTF_8);
                    } else if (type == 0x51) {
                        tempi.put(tick, (data[0] & 0xff) << 16 | (data[1] & 0xff) << 8 | data[2] & 0xff);
                    } else if (type == 0x58) {
                        bars.put(tick, division * 4 * data[0] >> data[1]);
                    }
                } else if (status == 0xf0 || status == 0xf7) {
                    in.position(in.position() + varLength(in));
                } else {
                    in.position(in.position() + ((status & 0xe0) == 0xc0 ? 1 : 2));
                }
            }
            end = Math.max(end, tick);
            in.position(next);
        }
        java.util.TreeSet<Long> changes = new java.util.TreeSet<Long>(tempi.keySet());
        changes.addAll(bars.keySet());
        changes.add(end);
        double seconds = 0;
        double measures = 0;
        long at = 0;
        for (long change : changes.subSet(1L, true, end, true)) {
            seconds += (change - at) * (double) tempi.floorEntry(at).getValue() / division / 1e6;
            measures += (change - at) / (double) bars.floorEntry(at).getValue();
            at = change;
        }
        long s = Math.round(seconds);
        return new JSONObject().put("title", title)
                .put("musicalduration", (int) Math.ceil(measures - 1e-6) + " bars")
                .put("absoluteduration", String.format("%d:%02d", s / 60, s % 60));
    }

    private static int varLength(java.nio.ByteBuffer in) {
        int value = 0;
        int b;
        do {
            b = in.get() & 0xff;
            value = value << 7 | b & 0x7f;
        } while (b >= 0x80);
        return value;
    }

    /** The velocity curve. */
    private void velocity(int id, String[] f, Consumer<String> replies) {
        if (id == 220) {
            // The curve the keys now follow, 0 (soft) to 100 (hard).
            replies.accept("221;" + Math.max(0, Math.min(100, number(f[1]))) + ";0;");
        }
    }

    /** The loaded instrument's controls, by id; each goes from 0 to 127. */
    private static final String[] CONTROLS = {"Volume", "Low", "Mid Freq", "Mid", "Hi", "Lid", "Ambience", "Transpose", "Tuning", "Release"};
    private int[] control = {100, 64, 64, 64, 64, 127, 32, 64, 64, 64};
    /** The stored variations A-D (null: empty), the one in use, and each control's MIDI CC (-1: none). */
    private final int[][] variations = new int[4][];
    private int variation = -1;
    private final int[] assigned = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private int learning = -1;

    /** The edit screen: controls, variations, MIDI learn. */
    private void controls(int id, String[] f, Consumer<String> replies) {
        int a = number(f[1]);
        if (id == 500) {
            JSONArray list = new JSONArray();
            try {
                for (int i = 0; i < CONTROLS.length; i++) {
                    list.put(new JSONObject().put("id", i).put("title", CONTROLS[i]).put("min", 0).put("max", 127));
                }
                replies.accept("501;0;0;" + new JSONObject().put("controlslist", list));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else if (id == 504 && a >= 0 && a < control.length) {
            control[a] = number(f[2]);
            replies.accept("503;" + a + ";" + control[a] + ";");
        } else if (id == 304 && a >= 0 && a < 4) {
            // Stores the controls' values as variation a.
            variations[a] = control.clone();
            variation = a;
            replies.accept("301;" + a + ";1;");
        } else if (id == 305 && a >= 0 && a < 4) {
            variations[a] = null;
            variation = variation == a ? -1 : variation;
            replies.accept("301;" + a + ";0;");
        } else if (id == 300) {
            for (int i = 0; i < 4; i++) {
                replies.accept("301;" + i + ";" + (variations[i] == null ? 0 : 1) + ";");
            }
        } else if (id == 302 && a >= 0 && a < 4 && variations[a] != null) {
            // Recalls variation a.
            control = variations[a].clone();
            variation = a;
        } else if (id == 700) {
            // Learn for control a (-1: learn ends).
            learning = a;
        } else if (id == 701 && a >= 0 && a < assigned.length) {
            assigned[a] = -1;
            replies.accept("702;" + a + ";-1;");
        } else if (id == 703) {
            for (int i = 0; i < assigned.length; i++) {
                replies.accept("702;" + i + ";" + assigned[i] + ";");
            }
        } else if (id == 112 && learning >= 0 && learning < assigned.length) {
            // A MIDI controller (CC a) moved while a control learns: it is assigned to that control.
            assigned[learning] = a;
            replies.accept("702;" + learning + ";" + a + ";");
            learning = -1;
        } else if (id == 112) {
            for (int i = 0; i < assigned.length; i++) {
                if (assigned[i] == a) {
                    control[i] = number(f[2]);
                    replies.accept("503;" + i + ";" + control[i] + ";");
                }
            }
        }
        if (id == 502 || id == 302 && variation == a) {
            for (int i = 0; i < control.length; i++) {
                replies.accept("503;" + i + ";" + control[i] + ";");
            }
        }
        if (id == 300 || id >= 302 && id <= 305) {
            replies.accept("303;" + variation + ";0;");
        }
    }

    /**
     * The instruments: list and load. 400 lists them (401), then 404 -1: no load to report, so the
     * gallery centres the instrument it stored (2015). 402 loads the one with that index and
     * answers 404 with it; an index the content lacks gives 404 -1. An instrument whose descriptor
     * names a content file ("file", a file of the content's inst folder, as named in the listing's
     * "orig") that is missing answers 405 with that name (the download prompt), then 404 -1.
     */
    private void instruments(int id, String[] f, Consumer<String> replies) {
        if (id == 400) {
            replies.accept("401;0;0;" + instrumentList());
            replies.accept("404;-1;0;");
        } else if (id == 402) {
            JSONObject instrument = null;
            for (JSONObject each : instrumentsOfContent()) {
                if (each.optInt("index", -1) == number(f[1])) {
                    instrument = each;
                }
            }
            String file = instrument == null ? "" : instrument.optString("file");
            if (instrument == null) {
                replies.accept("404;-1;0;");
            } else if (!file.isEmpty() && !new File(contentRoot(), "inst/" + file).exists()) {
                replies.accept("405;0;0;" + file);
                replies.accept("404;-1;0;");
            } else {
                replies.accept("404;" + number(f[1]) + ";0;");
            }
        }
    }

    /** The messages whose last value belongs to a plug-in configuration: volume, velocity curve, instrument. */
    private static final int[] SETTINGS = {104, 220, 402};
    /** Whether a plug-in configuration was restored (800). */
    private boolean configured = false;

    /**
     * A query, answered at once. 801: the engine's state as a plug-in configuration, the JSON list
     * of the messages that bring it back (the kept settings, then each control's value); 802:
     * whether a configuration was restored.
     */
    public String query(String message) {
        received.add(message);
        int id = number(fields(message)[0]);
        if (id == 802) {
            return "{\"validconfiguration\":" + (configured ? 1 : 0) + "}";
        } else if (id == 801) {
            JSONArray configuration = new JSONArray();
            for (int setting : SETTINGS) {
                if (values.containsKey(setting)) {
                    configuration.put(String.join(";", values.get(setting)));
                }
            }
            for (int i = 0; i < control.length; i++) {
                configuration.put("504;" + i + ";" + control[i] + ";");
            }
            return configuration.toString();
        }
        return "";
    }

    /** 800 restores a plug-in configuration (801's answer): its messages are taken again, as the engine's own. */
    private void configuration(String[] f, Consumer<String> replies) {
        int own = received.size();
        try {
            JSONArray messages = new JSONArray(f[3]);
            for (int i = 0; i < messages.length(); i++) {
                command(messages.getString(i), replies);
            }
            configured = true;
        } catch (JSONException e) {
            // not a configuration: nothing is restored
        }
        received.subList(own, received.size()).clear();
    }

    /** The instruments of the content, in index order: each file of its igr folder describes one. */
    private List<JSONObject> instrumentsOfContent() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        File[] files = new File(contentRoot(), "igr").listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    list.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    // not an instrument
                }
            }
        }
        list.sort((a, b) -> Integer.compare(a.optInt("index"), b.optInt("index")));
        return list;
    }

    private String instrumentList() {
        try {
            return new JSONObject().put("instruments", new JSONArray(instrumentsOfContent())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
