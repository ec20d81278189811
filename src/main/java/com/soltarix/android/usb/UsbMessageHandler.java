/*
 * Handler callback that moves byte arrays from messages into the USB service queue and wakes the
 * service's reader thread by interrupting it. Messages that carry anything else are left
 * unhandled.
 */
package com.soltarix.android.usb;

import android.os.Handler;
import android.os.Message;

/**
 * Callback that queues incoming byte data and wakes up the reader thread.
 */
final class UsbMessageHandler implements Handler.Callback {

    private UsbService service;

    UsbMessageHandler(UsbService service) {
        this.service = service;
    }

    @Override
    public final synchronized boolean handleMessage(Message msg) {
        boolean handled = false;
        // Returning false for other payloads lets the Handler's own handleMessage process the
        // message.
        if (msg.obj instanceof byte[]) {
            byte[] data = (byte[]) msg.obj;
            // Locks the queue so this add does not overlap other code that synchronizes on the
            // same queue.
            synchronized (service.queue) {
                service.queue.add(data);
            }
            // The reader thread is interrupted only after the data is in the queue, so when it
            // wakes the new bytes are already there.
            service.reader.thread.interrupt();
            handled = true;
        }

        return handled;
    }
}
