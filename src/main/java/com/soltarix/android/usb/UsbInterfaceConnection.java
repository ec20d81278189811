/*
 * Claims the given interface, forcing off any kernel driver bound to it, then builds a UsbService
 * for the OUT endpoint and starts its writer thread, which then runs on its own.
 */
package com.soltarix.android.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * Output connection to one interface of a USB MIDI device: claims the interface and starts the
 * {@link UsbService} that writes to its OUT endpoint.
 */
public final class UsbInterfaceConnection {

    private final UsbService service;

    public UsbInterfaceConnection(UsbDevice device, UsbDeviceConnection connection, UsbInterface intf, UsbEndpoint outEndpoint) {
        connection.claimInterface(intf, true);
        this.service = new UsbService(connection, outEndpoint);
        // Daemon status must be set before start(), or Thread throws IllegalThreadStateException,
        // and it keeps this writer from holding the process alive.
        this.service.reader.thread.setDaemon(true);
        this.service.reader.thread.start();
    }
}
