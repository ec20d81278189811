package com.soltarix.android.usb;

import android.hardware.usb.UsbDevice;

/**
 * Interface for client code that is notified when an {@link UsbDevice} is detached.
 */
public interface UsbDetachListener {
    /**
     * Called with the device that has just been detached.
     */
    void onDeviceDetached(UsbDevice device);
}
