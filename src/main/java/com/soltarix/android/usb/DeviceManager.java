/*
 * Watches USB attach, detach and permission broadcasts, opens one MIDI IN endpoint per device and
 * starts a reader thread for each. Calls go init, then open; release undoes open. Each reader
 * thread turns USB-MIDI packets into MIDI messages, assembling SysEx across packets. It posts
 * every message to the main looper, so the listener is called on the UI thread. inputs, keyed by
 * device name, holds the open devices and is changed only by attach, detach and release, never by
 * a reader thread.
 */
package com.soltarix.android.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.soltarix.android.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the USB MIDI devices that are attached, now or later, and hands each MIDI message they
 * send to the {@link ConnectionListener} on the UI thread, as its raw bytes (status byte first).
 */
public final class DeviceManager implements UsbAttachListener, UsbDetachListener {

    /**
     * Private to this app: the permission intent names this package, and from TIRAMISU on the
     * receiver is registered as not exported.
     */
    private static final String ACTION_USB_PERMISSION = "com.soltarix.android.usb.USB_PERMISSION";

    /** MIDI bytes that a USB-MIDI packet carries, by its Code Index Number (0 = none). */
    private static final int[] MIDI_LENGTHS = {0, 0, 2, 3, 3, 1, 2, 3, 3, 3, 3, 3, 2, 2, 3, 1};

    /**
     * Devices that send USB-MIDI packets on an interface that is not MIDI Streaming would be
     * listed here. None are, so only class-compliant devices are read.
     */
    private final List<UsbDeviceFilter> deviceFilters = new ArrayList<UsbDeviceFilter>();

    /** Open inputs by device name. */
    private final Map<String, MidiInput> inputs = new HashMap<String, MidiInput>();

    /**
     * Posting from reader threads to the main looper is what puts every listener call on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    private UsbManager usbManager;

    /**
     * Read when a posted message runs, not when it was posted, so messages posted before
     * setListener(null) or release are dropped.
     */
    private ConnectionListener listener;

    /**
     * One receiver handles three actions. A detach closes the device, and a plain attach or a
     * granted permission answer opens it. A denied answer does nothing. An intent without a device
     * extra is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                onDeviceDetached(device);
            } else if (!ACTION_USB_PERMISSION.equals(intent.getAction())
                    || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                onDeviceAttached(device);
            }
        }
    };

    /**
     * Must run before open(), which uses both the context and usbManager.
     */
    public void init(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens the devices already attached and watches for those attached or detached later.
     */
    public void open() {
        final IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Devices plugged in before open() send no attach broadcast, so they are opened here;
        // onDeviceAttached skips any already open.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            onDeviceAttached(device);
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stops watching and closes every open device. Messages not yet delivered are dropped.
     */
    public void release() {
        // Android throws IllegalArgumentException for a receiver that was never registered, so
        // release must follow open.
        context.unregisterReceiver(receiver);
        for (MidiInput input : inputs.values()) {
            input.close();
        }
        inputs.clear();
        // Drops the messages readers had posted but the main thread had not yet run.
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * Opens the first MIDI IN endpoint of the device. A device without one is ignored; a device
     * that the app may not open yet gets a permission request, whose grant comes back here.
     */
    @Override
    public void onDeviceAttached(UsbDevice device) {
        // A second attach for an open device, such as an open() listing followed by its broadcast,
        // changes nothing.
        if (inputs.containsKey(device.getDeviceName())) {
            return;
        }
        // Interfaces are tried in order, and the method returns after the first one with a MIDI IN
        // endpoint, whether or not that device ends up open.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            final UsbInterface intf = device.getInterface(i);
            final UsbEndpoint endpoint = Utils.findMidiEndpoint(device, intf, UsbConstants.USB_DIR_IN, deviceFilters);
            if (endpoint == null) {
                continue;
            }
            // Nothing is opened yet; a granted answer comes back as ACTION_USB_PERMISSION and runs
            // this method again.
            if (!usbManager.hasPermission(device)) {
                // The system fills in the device and the answer, so the intent must be mutable.
                final Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
                return;
            }
            // On a null connection the device stays closed, with no retry until another attach or
            // permission broadcast.
            final UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection != null) {
                // Forcing the claim detaches a kernel driver that holds the interface; if the
                // claim still fails, the connection is closed so it is not left open.
                if (connection.claimInterface(intf, true)) {
                    inputs.put(device.getDeviceName(), new MidiInput(connection, intf, endpoint));
                } else {
                    connection.close();
                }
            }
            return;
        }
    }

    @Override
    public void onDeviceDetached(UsbDevice device) {
        // Removing the entry first means a later attach under the same name opens the device
        // afresh; an unknown device is ignored.
        final MidiInput input = inputs.remove(device.getDeviceName());
        if (input != null) {
            input.close();
        }
    }

    private void deliver(final byte[] message) {
        // Posted rather than called, so listener code never runs on a reader thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMidiReceived(message);
                }
            }
        });
    }

    /**
     * Reads one MIDI IN endpoint on its own thread and splits what it reads into MIDI messages.
     */
    private final class MidiInput implements Runnable, UsbDataListener {

        private final UsbDeviceConnection connection;

        private final UsbInterface intf;

        private final UsbEndpoint endpoint;

        private final UsbRequest request = new UsbRequest();

        /**
         * One SysEx buffer per device, so SysEx from two devices is never mixed.
         */
        private final ReusableByteStream sysex = new ReusableByteStream();

        private final Thread thread = new Thread(this, "UsbMidiInput");

        /**
         * Volatile so the loop sees a close() made on another thread.
         */
        private volatile boolean running = true;

        /**
         * Starts reading at once; the caller must already have claimed intf.
         */
        MidiInput(UsbDeviceConnection connection, UsbInterface intf, UsbEndpoint endpoint) {
            this.connection = connection;
            this.intf = intf;
            this.endpoint = endpoint;
            // Bound to the connection and endpoint before the thread starts queueing.
            request.initialize(connection, endpoint);
            thread.start();
        }

        @Override
        public void run() {
            // Sized to one maximum packet of the endpoint; a single transfer may still hold
            // several 4-byte USB-MIDI packets.
            final ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
            while (running) {
                buffer.clear();
                // Blocks this thread until the device has sent a transfer.
                if (!request.queue(buffer, buffer.capacity()) || connection.requestWait() != request) {
                    break;
                }
                // Checked again because close() may have cancelled the request while it waited;
                // data read after that is dropped.
                if (running) {
                    // After the transfer, position() is the number of bytes received, so only
                    // those bytes are passed on.
                    onDataReceived(Arrays.copyOf(buffer.array(), buffer.position()));
                }
            }
        }

        /**
         * Takes USB-MIDI packets of 4 bytes: cable number << 4 | Code Index Number, then up to
         * three MIDI bytes. SysEx comes three bytes a packet (CIN 4) and ends with CIN 5, 6 or 7.
         */
        @Override
        public void onDataReceived(byte[] data) {
            // Trailing bytes that do not fill a 4-byte packet are skipped; a 10-byte transfer
            // yields packets at 0 and 4, and the last 2 bytes are dropped.
            for (int i = 0; i + 4 <= data.length; i += 4) {
                // Only the low nibble is read, so messages from every cable number are merged into
                // one stream.
                final int cin = data[i] & 0x0f;
                final int length = MIDI_LENGTHS[cin];
                // CIN 5 to 7 ends a SysEx only while one is open; with an empty buffer the packet
                // falls to the else branch. Example: a CIN 4 packet writes 3 bytes, then a CIN 6
                // packet adds MIDI_LENGTHS[6] = 2, and the 5 bytes go out as one message.
                if (cin == 4 || (cin >= 5 && cin <= 7 && sysex.size() > 0)) {
                    sysex.write(data, i + 1, length);
                    if (cin != 4) {
                        deliver(sysex.toByteArray());
                        // Cleared after delivery so the next SysEx starts empty.
                        sysex.reset();
                    }
                } else if (length > 0) {
                    // A CIN whose table length is 0, such as CIN 0 or 1, delivers nothing.
                    deliver(Arrays.copyOfRange(data, i + 1, i + 1 + length));
                }
            }
        }

        /**
         * Closing the request also ends a queue() that is still waiting for data.
         */
        void close() {
            // Cleared first so that when requestWait returns after the cancel, the loop exits
            // instead of queueing again.
            running = false;
            request.cancel();
            connection.releaseInterface(intf);
            connection.close();
            request.close();
        }
    }
}
