/*
 * Stand-in for ApaIsAudioUsbDeviceAttachedCommand of Samsung's professional-audio SDK, which no registry serves:
 * succeeds when a USB audio device is attached.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaIsAudioUsbDeviceAttachedCommand extends ApaCommand
{

    public ApaIsAudioUsbDeviceAttachedCommand()
    {
        super("isaudiousbdeviceattached");
    }
}
