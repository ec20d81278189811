/*
 * Hands USB-MIDI packet buffers from the main thread to one writer thread through a queue that
 * both sides lock on. The owner must start reader.thread after construction, as
 * UsbInterfaceConnection does, or queued buffers are never written.
 */
package com.soltarix.android.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Writer of one OUT endpoint. A byte[] of USB-MIDI packets sent to {@link #handler} is queued by
 * UsbMessageHandler, which then interrupts the reader; the reader takes the queued buffers on its
 * own thread and writes each one with bulkTransfer, and sleeps while the queue is empty.
 */
final class UsbService {

    /**
     * Shared by the handler and the reader thread, guarded by its own monitor; poll() takes the
     * oldest buffer, so packets leave in the order they were queued.
     */
    final LinkedList<byte[]> queue = new LinkedList<byte[]>();

    final QueueReader reader = new QueueReader();

    final Handler handler = new Handler(Looper.getMainLooper(), new UsbMessageHandler(this));

    private final UsbDeviceConnection connection;

    private final UsbEndpoint endpoint;

    UsbService(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = connection;
        this.endpoint = endpoint;
    }

    final class QueueReader implements Runnable {

        final Thread thread = new Thread(this, "UsbMidiOutput");

        @Override
        public void run() {
            // The loop has no exit, so the thread lives as long as the process.
            while (true) {
                final byte[] data;
                synchronized (queue) {
                    data = queue.poll();
                }
                if (data != null) {
                    // The lock is already released here, so new buffers can be queued while this
                    // blocking transfer runs; the last argument is a 10 ms timeout.
                    connection.bulkTransfer(endpoint, data, data.length, 10);
                } else {
                    try {
                        // A sleep of Long.MAX_VALUE ms ends only through an interrupt, after which
                        // the loop polls again.
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        // UsbMessageHandler queued data
                    }
                }
            }
        }
    }
}
