/*
 * Stand-in for ApaDisconnectCommand of Samsung's professional-audio SDK, which no registry serves:
 * removes the connections named by its pairs (one {"input","output"} pair per put).
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaDisconnectCommand extends ApaCommand
{

    public ApaDisconnectCommand()
    {
        super("disconnect");
    }

    /**
     * The pair is one object, keyed as ApaGetAllConnectionsCommandResult reads connections: the
     * source port under "input", the destination under "output".
     */
    public final ApaDisconnectCommand put(String source, String destination)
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
