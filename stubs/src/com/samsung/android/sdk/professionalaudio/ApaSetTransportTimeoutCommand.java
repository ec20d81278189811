/*
 * Stand-in for ApaSetTransportTimeoutCommand of Samsung's professional-audio SDK, which no registry serves:
 * sets the shared transport's timeout.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaSetTransportTimeoutCommand extends ApaCommand
{

    public ApaSetTransportTimeoutCommand(double timeout)
    {
        super("sync_set_timeout");
        try
        {
            mInputs.put((new JSONObject()).put("timeout", timeout));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }
}
