/*
 * Parses the stored JSON reply of a port query into OnePort records, each marked as input or
 * output and as MIDI or not. getPorts checks result(), parses mJsonString as an array, and
 * classifies each element from index 1 on by whether it has an "input" key and whether its "type"
 * ends with "midi". A failed result or any JSON error returns null instead of a partial list.
 */
package com.samsung.android.sdk.professionalaudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

final class ApaGetPortsCommandResult extends ApaCommandResult
{
    ApaGetPortsCommandResult(String jsonString)
    {
        super(jsonString);
    }

    public final List getPorts()
    {
        if(!result())
            return null;
        List list = null;
        try
        {
            JSONArray jsonarray = (JSONArray)(new JSONTokener(mJsonString)).nextValue();
            int i = jsonarray.length();
            list = new ArrayList(i);
            // Element 0 never becomes a port, so on success the list holds one entry fewer than
            // the array length.
            for(int j = 1; j < i; j++)
            {
                // An element without an "input" key is treated as an output and must then carry
                // "output", or the whole parse fails with JSONException.
                if(jsonarray.getJSONObject(j).has("input"))
                {
                    String portName = jsonarray.getJSONObject(j).getString("input");
                    String typeName = jsonarray.getJSONObject(j).getString("type");
                    // The suffix test is case-sensitive: a type ending in "midi" counts as MIDI,
                    // while one ending in "MIDI" or "midi port" does not.
                    if(typeName.endsWith("midi"))
                    {
                        ApaGetPortsCommandResult.OnePort port = new ApaGetPortsCommandResult.OnePort(true, true, portName, typeName);
                        list.add(port);
                    } else
                    {
                        ApaGetPortsCommandResult.OnePort port = new ApaGetPortsCommandResult.OnePort(true, false, portName, typeName);
                        list.add(port);
                    }
                } else
                {
                    String portName = jsonarray.getJSONObject(j).getString("output");
                    String typeName = jsonarray.getJSONObject(j).getString("type");
                    if(typeName.endsWith("midi"))
                    {
                        ApaGetPortsCommandResult.OnePort port = new ApaGetPortsCommandResult.OnePort(false, true, portName, typeName);
                        list.add(port);
                    } else
                    {
                        ApaGetPortsCommandResult.OnePort port = new ApaGetPortsCommandResult.OnePort(false, false, portName, typeName);
                        list.add(port);
                    }
                }
            }

            return list;
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return null;
        }
    }

    /**
     * Read-only description of one port: its name and raw type string from the reply, plus the two
     * flags derived in getPorts.
     */
    public static final class OnePort
    {

        private boolean mIsInputPort;
        private String mPortName;
        private String mTypeName;
        /**
         * Derived from the type string's suffix, not read from a separate key in the reply.
         */
        private boolean mIsMidiPort;

        OnePort(boolean isInputPort, boolean isMidiPort, String portName, String typeName)
        {
            mIsInputPort = isInputPort;
            mPortName = portName;
            mTypeName = typeName;
            mIsMidiPort = isMidiPort;
        }

        public final String getPort()
        {
            return mPortName;
        }

        public final String getType()
        {
            return mTypeName;
        }

        public final boolean isInputPort()
        {
            return mIsInputPort;
        }

        public final boolean isMidiPort()
        {
            return mIsMidiPort;
        }
    }
}
