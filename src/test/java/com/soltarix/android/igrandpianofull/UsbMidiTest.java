/*
 * Tests the app's USB input with Robolectric's USB shadows: it builds fake devices, lets the app's
 * DeviceManager open them, writes packets into the opened connection and checks the engine
 * messages that result. An audio-class device with subclass 3 is opened, while a HID device is
 * not. A keyboard attached later is opened only after the permission broadcast, and its reader
 * thread ends when the activity is destroyed.
 */
package com.soltarix.android.igrandpianofull;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A USB MIDI keyboard plays the engine; other USB devices are left alone. */
public class UsbMidiTest extends AppTest {

    /** Note on 60 at 100, note off 60, control 64 (sustain) at 127: three USB-MIDI packets. */
    private static final byte[] PLAYED = {0x09, (byte) 0x90, 60, 100, 0x08, (byte) 0x80, 60, 0, 0x0b, (byte) 0xb0, 64, 127};

    private static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A device with one interface of the given class and subclass and a bulk IN endpoint. */
    private static UsbDevice device(String name, int interfaceClass, int subclass) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "port", interfaceClass, subclass, 0);
        intf.setEndpoints(new Parcelable[] {in});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[] {intf});
        return new UsbDevice.Builder(name, 0x0582, 0x0012, 0, 0, 0, "maker", "keyboard", "1.0",
                new UsbConfiguration[] {configuration}, "serial", false, false, true, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // Always answers "serial", the same serial that the builder was given.
                        return "serial";
                    }
                });
    }

    /** The inputs the app's DeviceManager has open, by device name. */
    private Map<?, ?> inputs() throws Exception {
        // Reads two private fields by reflection: the activity's deviceManager, then its inputs
        // map.
        return (Map<?, ?>) field(field(activity, "deviceManager"), "inputs");
    }

    /** The device sends one 64-byte transfer on the connection the app opened to it. */
    private void play(byte[] packets) throws Exception {
        // Pads the 12 bytes with zeros up to 64, the endpoint's maximum packet size set in
        // device().
        byte[] transfer = Arrays.copyOf(packets, 64);
        // Uses the first open input's connection, so one device must already be open.
        shadowOf((UsbDeviceConnection) field(inputs().values().iterator().next(), "connection")).writeIncomingData(transfer);
        long end = System.currentTimeMillis() + 5000;
        // The reader runs on its own thread, so this polls for up to 5 s of wall time until a 112
        // message arrives. The 112 comes from the last packet, so waiting for it also covers the
        // earlier ones; if it never comes, the asserts fail.
        while (sent(112).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void aMidiKeyboardPlaysNotesAndControls() throws Exception {
        // Passing true grants permission at once, so start() can open the device without a
        // request.
        shadowOf(usb()).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_AUDIO, 3), true);
        start();
        play(PLAYED);
        assertEquals(Arrays.asList("111;60;100;"), sent(111));
        assertEquals(Arrays.asList("110;60;0;"), sent(110));
        assertEquals(Arrays.asList("112;64;127;"), sent(112));
    }

    @Test
    public void aDeviceThatIsNotMidiIsIgnored() throws Exception {
        shadowOf(usb()).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_HID, 0), true);
        start();
        assertTrue(inputs().isEmpty());
    }

    @Test
    public void aKeyboardPluggedInLaterPlaysOnceAllowedAndIsReleasedWithTheScreen() throws Exception {
        start();
        UsbDevice keyboard = device("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_AUDIO, 3);
        // Added without permission, so the attach broadcast alone must not open it.
        shadowOf(usb()).addOrUpdateUsbDevice(keyboard, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keyboard));
        idle(100);
        assertTrue("opened without permission", inputs().isEmpty());

        // The user allows it: the system grants and answers the app's request.
        shadowOf(usb()).addOrUpdateUsbDevice(keyboard, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.soltarix.android.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, keyboard).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(100);
        // The thread is taken before destroy so that it can still be joined once the screen is
        // gone.
        Thread reader = (Thread) field(inputs().values().iterator().next(), "thread");
        play(PLAYED);
        assertEquals(Arrays.asList("111;60;100;"), sent(111));

        lifecycle.pause().stop().destroy();
        // Waits at most 3 s; isAlive then shows whether the reader stopped with the activity.
        reader.join(3000);
        assertFalse("reader still running", reader.isAlive());
    }
}
