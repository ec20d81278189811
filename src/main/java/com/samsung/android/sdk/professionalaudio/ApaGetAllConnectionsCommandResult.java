/*
 * Parses the stored JSON reply of a connection query into a list of input/output port-name pairs.
 * getConnections first checks result(), then reads mJsonString as a JSON array and builds one
 * OneConnection per element from index 1 onward. A failed result or any JSON parse or type error
 * yields null rather than a partial list.
 */
package com.samsung.android.sdk.professionalaudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

final class ApaGetAllConnectionsCommandResult extends ApaCommandResult
{
    ApaGetAllConnectionsCommandResult(String jsonString)
    {
        super(jsonString);
    }

    public final List getConnections()
    {
        if(!result())
            return null;
        List list = null;
        try
        {
            // Precondition: the reply's top-level value must be a JSON array; any other type makes
            // the cast throw ClassCastException, which is not a JSONException.
            JSONArray jsonarray = (JSONArray)(new JSONTokener(mJsonString)).nextValue();
            int i = jsonarray.length();
            list = new ArrayList(i);
            // Element 0 is skipped, so an array of length 3 gives two connections, from elements 1
            // and 2.
            for(int j = 1; j < i; j++)
            {
                // Each element needs both "input" and "output" keys; one missing key throws
                // JSONException and discards the whole list.
                String input = jsonarray.getJSONObject(j).getString("input");
                String output = jsonarray.getJSONObject(j).getString("output");
                ApaGetAllConnectionsCommandResult.OneConnection connection = new ApaGetAllConnectionsCommandResult.OneConnection(input, output);
                list.add(connection);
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
     * Immutable pair of port names for one connection, set only through the package-private
     * constructor.
     */
    public static final class OneConnection
    {

        private String mInputPortName;
        private String mOutputPortName;

        OneConnection(String inputPortName, String outputPortName)
        {
            mInputPortName = inputPortName;
            mOutputPortName = outputPortName;
        }

        public final String getInput()
        {
            return mInputPortName;
        }

        public final String getOutput()
        {
            return mOutputPortName;
        }
    }
}
