/*
 * Command named "sync_set_position" that builds a transport position from bar, beat, tick and
 * bar-start tick. Each setter appends a one-key JSON object to the inherited mInputs array and
 * returns this, so calls can be chained before the command is sent, and the call order sets the
 * order of entries.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaSetTransportPositionCommand extends ApaCommand
{

    public ApaSetTransportPositionCommand()
    {
        super("sync_set_position");
    }

    public final ApaSetTransportPositionCommand setBar(int bar)
    {
        try
        {
            // Calling a setter twice appends a second "bar" entry; the first one is not removed.
            mInputs.put((new JSONObject()).put("bar", bar));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }

    public final ApaSetTransportPositionCommand setBarStartTick(double barStartTick)
    {
        try
        {
            // A NaN or infinite value makes JSONObject.put throw; the exception is printed and
            // nothing is appended for that call.
            mInputs.put((new JSONObject()).put("bar_start_tick", barStartTick));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }

    public final ApaSetTransportPositionCommand setBeat(int beat)
    {
        try
        {
            mInputs.put((new JSONObject()).put("beat", beat));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }

    public final ApaSetTransportPositionCommand setTick(int tick)
    {
        try
        {
            mInputs.put((new JSONObject()).put("tick", tick));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }
}
