/*
 * Stand-in for SapaConnectionNotSetException of Samsung's professional-audio SDK, which no registry
 * serves: SapaAppService is not connected to the audio connection service, or the call failed.
 */
package com.samsung.android.sdk.professionalaudio.app;

public class SapaConnectionNotSetException extends Exception
{
    public SapaConnectionNotSetException()
    {
        super("Connection to the audio connection service is not set");
    }
}
