/*
 * Converts the stored JSON reply of a settings query into SapaService.Settings, copying
 * "defaultlatency" and "usbcontrol" from any element at index 1 or later. A failed result or a
 * JSON error yields null.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ApaGetSettingsCommandResult extends ApaCommandResult
{
    ApaGetSettingsCommandResult(String jsonString)
    {
        super(jsonString);
    }

    /**
     * Builds a fresh result from another JSON string; it neither reads nor changes this instance.
     */
    final ApaCommandResult newResult(String jsonString)
    {
        return new ApaGetSettingsCommandResult(jsonString);
    }

    public final SapaService.Settings getSettings()
    {
        if(!result())
            return null;
        SapaService.Settings settings = new SapaService.Settings();
        try
        {
            JSONArray jsonarray = (JSONArray)(new JSONTokener(mJsonString)).nextValue();
            int j = jsonarray.length();
            // A key absent from every element leaves that setting as the new Settings object holds
            // it by default; a repeated key keeps the last value.
            for(int k = 1; k < j; k++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(k);
                if(jsonobject.has("defaultlatency"))
                {
                    settings.setDefaultLatency(jsonobject.getInt("defaultlatency"));
                }
                if(jsonobject.has("usbcontrol"))
                {
                    settings.setUSBControl(jsonobject.getInt("usbcontrol"));
                }
            }

            return settings;
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return null;
    }
}
