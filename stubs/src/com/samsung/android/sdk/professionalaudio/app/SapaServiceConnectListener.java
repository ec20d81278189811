/*
 * Stand-in for SapaServiceConnectListener of Samsung's professional-audio SDK, which no registry
 * serves: told when SapaAppService's connection to the audio connection service is set or closed.
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaServiceConnectListener
{
    void onServiceConnected();

    void onServiceDisconnected();
}
