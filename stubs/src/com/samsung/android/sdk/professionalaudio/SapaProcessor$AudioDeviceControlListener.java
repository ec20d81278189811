/*
 * Stand-in for SapaProcessor.AudioDeviceControlListener of Samsung's professional-audio SDK, which no
 * registry serves: told when control of an audio device (1: USB) changes (0: off, 1: on).
 */
package com.samsung.android.sdk.professionalaudio;

public interface SapaProcessor$AudioDeviceControlListener
{
    void onControlChanged(int device, int state);
}
