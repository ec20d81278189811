/*
 * Stand-in for ApaSetTransportFrameCommand of Samsung's professional-audio SDK, which no registry serves:
 * moves the shared transport to a frame.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaSetTransportFrameCommand extends ApaCommand
{

    public ApaSetTransportFrameCommand(int frame)
    {
        super("sync_set_frame");
        try
        {
            mInputs.put((new JSONObject()).put("frame", frame));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }
}
