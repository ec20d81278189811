package com.soltarix.android.usb;

/**
 * Interface for client code that will receive data sent by an USB device.
 */
public interface UsbDataListener {

    /**
     * Handles data received from the device.
     *
     * @param data data to handle
     */
    void onDataReceived(byte[] data);
}
