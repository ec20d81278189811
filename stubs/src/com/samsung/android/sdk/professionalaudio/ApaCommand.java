/*
 * Stand-in for ApaCommand of Samsung's professional-audio SDK, which no registry serves: a control
 * command for the audio service, sent as a JSON array whose element 0 names the command
 * ({"command":name}) and whose later elements are its inputs, one object each.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApaCommand
{
    protected JSONArray mInputs = new JSONArray();

    ApaCommand(String command)
    {
        try
        {
            mInputs.put((new JSONObject()).put("command", command));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    final String toJsonString()
    {
        return mInputs.toString();
    }

    /** The reply of the audio service; commands with a payload in the reply return their own type. */
    ApaCommandResult newResult(String jsonString)
    {
        return new ApaCommandResult(jsonString);
    }
}
