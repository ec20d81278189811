package com.soltarix.android.usb;

import android.hardware.usb.UsbDevice;

/**
 * Interface for client code that will process an {@link UsbDevice} when attached.
 */
public interface UsbAttachListener {
    /**
     * Called with the device that has just been attached.
     */
    void onDeviceAttached(UsbDevice device);
}
