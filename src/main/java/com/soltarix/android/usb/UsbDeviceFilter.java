/*
 * Single-method test; DeviceManager passes its filter list to Utils.findMidiEndpoint, which
 * applies these filters.
 */
package com.soltarix.android.usb;

import android.hardware.usb.UsbDevice;

/**
 * Accepts the USB devices whose interfaces are read even though they are not USB MIDI class
 * compliant (DeviceManager lists the filters).
 */
public interface UsbDeviceFilter {

    boolean accepts(UsbDevice device);
}
