/*
 * Forwards text messages from one processor to the owner's onEngineMessage, but only while that
 * processor is the owner's editing processor; binary data is ignored. The processor field must be
 * set after construction, because while it is null every message is dropped.
 */
package com.soltarix.android.enginelink;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;

import java.nio.ByteBuffer;

class EngineLinkSapa$ProcessorMessageListener implements SapaProcessor.MessageListener {
    private EngineLinkSapa owner;

    public SapaProcessor processor;

    EngineLinkSapa$ProcessorMessageListener(EngineLinkSapa owner) {
        this.owner = owner;
    }

    public void onDataReceived(int dataType, ByteBuffer byteBuffer) {
    }
    public void onMessageReceived(int type, String str) {

        // messages from processors other than the editing one are ignored
        if (processor == null || owner.mEditingProcessor == null || !owner.mEditingProcessor.equals(processor)) {
          String str2 = EngineLink.TAG;
        } else {
            owner.onEngineMessage(str);
        }

    }

}
