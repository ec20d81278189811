/*
 * Turns the stored JSON reply of a parameters query into a SapaService.Parameters object. Each
 * element from index 1 on is checked for four optional keys, and every key found is copied into
 * the same Parameters instance. A failed result or a JSON error returns null.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ApaGetParametersCommandResult extends ApaCommandResult
{
    ApaGetParametersCommandResult(String jsonString)
    {
        super(jsonString);
    }

    public final SapaService.Parameters getParameters()
    {
        if(!result())
            return null;
        SapaService.Parameters parameters = new SapaService.Parameters();
        try
        {
            JSONArray jsonarray = (JSONArray)(new JSONTokener(mJsonString)).nextValue();
            int j = jsonarray.length();
            // Keys may appear in any element and in any order; if a key repeats, the later
            // element's value overwrites the earlier one.
            for(int k = 1; k < j; k++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(k);
                if(jsonobject.has("latency"))
                {
                    // latency is read as a string, while the other three keys are read as ints and
                    // fail if their values can't be coerced to a number.
                    parameters.setLatency(jsonobject.getString("latency"));
                }
                if(jsonobject.has("samplerate"))
                {
                    parameters.setSampleRate(jsonobject.getInt("samplerate"));
                }
                if(jsonobject.has("buffersize"))
                {
                    parameters.setBufferSize(jsonobject.getInt("buffersize"));
                }
                if(jsonobject.has("availablesapaprocessorcount"))
                {
                    parameters.setAvailableSapaProcessorCount(jsonobject.getInt("availablesapaprocessorcount"));
                }
            }

            return parameters;
        }
        catch(JSONException jsonexception)
        {
            // After logging, control falls through to return null, so a half-filled Parameters
            // object is never returned.
            jsonexception.printStackTrace();
        }
        return null;
    }
}
