/*
 * Stand-in for ApaConnectCommand of Samsung's professional-audio SDK, which no registry serves:
 * connects source ports to destination ports (one {"input","output"} pair per put).
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaConnectCommand extends ApaCommand
{

    public ApaConnectCommand()
    {
        super("connect");
    }

    /**
     * The pair is one object, keyed as ApaGetAllConnectionsCommandResult reads connections: the
     * source port under "input", the destination under "output".
     */
    public final ApaConnectCommand put(String source, String destination)
    {
        try
        {
            mInputs.put((new JSONObject()).put("input", source).put("output", destination));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }
}
