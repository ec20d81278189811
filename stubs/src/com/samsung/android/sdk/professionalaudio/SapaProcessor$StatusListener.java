/*
 * Stand-in for SapaProcessor.StatusListener of Samsung's professional-audio SDK, which no registry
 * serves: told when the audio service has killed the processor's client.
 */
package com.samsung.android.sdk.professionalaudio;

public interface SapaProcessor$StatusListener
{
    void onKilled();
}
