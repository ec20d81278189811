package com.soltarix.android.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

/**
 * Accepts the USB devices that match a vendor id, product id, class, subclass and protocol, -1
 * matching any value. Class, subclass and protocol match those of the device or of any of its
 * interfaces.
 */
public final class UsbDeviceFilter {

    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final int deviceSubclass;
    private final int deviceProtocol;

    public UsbDeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
    }

    public boolean accepts(UsbDevice device) {
        if ((vendorId != -1 && device.getVendorId() != vendorId)
                || (productId != -1 && device.getProductId() != productId)) {
            return false;
        }
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            final UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(int usbClass, int subclass, int protocol) {
        return (deviceClass == -1 || usbClass == deviceClass)
                && (deviceSubclass == -1 || subclass == deviceSubclass)
                && (deviceProtocol == -1 || protocol == deviceProtocol);
    }
}
