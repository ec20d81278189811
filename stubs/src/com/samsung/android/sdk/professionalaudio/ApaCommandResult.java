/*
 * Stand-in for ApaCommandResult of Samsung's professional-audio SDK, which no registry serves: the
 * audio service's reply to a control command, a JSON array whose element 0 holds the outcome
 * ({"result":0} when it succeeded, SapaServiceInternal.RETURN_OK) and whose later elements hold
 * what the command asked for.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

class ApaCommandResult
{
    String mJsonString;

    ApaCommandResult(String jsonString)
    {
        mJsonString = jsonString;
    }

    /** False for no reply, a reply that is not a JSON array, or any outcome but RETURN_OK. */
    final boolean result()
    {
        if(mJsonString == null)
            return false;
        try
        {
            Object value = (new JSONTokener(mJsonString)).nextValue();
            return value instanceof JSONArray
                    && ((JSONArray)value).getJSONObject(0).getInt("result") == SapaServiceInternal.RETURN_OK;
        }
        catch(JSONException jsonexception)
        {
            return false;
        }
    }
}
