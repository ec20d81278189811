package com.soltarix.android.usb;

/**
 * Interface for client code that receives the MIDI messages of the USB MIDI devices that
 * {@link DeviceManager} reads. Called on the UI thread.
 */
public interface ConnectionListener {

    /**
     * Handles one MIDI message.
     *
     * @param data the message's raw bytes, status byte first (a whole SysEx for SysEx)
     */
    void onMidiReceived(byte[] data);
}
