/*
 * Stand-in for SapaProcessor.MessageListener of Samsung's professional-audio SDK, which no registry
 * serves: what a processor's engine sends back, as text or as data.
 */
package com.samsung.android.sdk.professionalaudio;

import java.nio.ByteBuffer;

public interface SapaProcessor$MessageListener
{
    void onDataReceived(int type, ByteBuffer data);

    void onMessageReceived(int type, String message);
}
