/*
 * Command named "setsettings" that carries a SapaService.Settings as its inputs, appending one
 * single-key JSON object per value to the inherited mInputs array.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaSetSettingsCommand extends ApaCommand
{

    public ApaSetSettingsCommand(SapaService.Settings settings)
    {
        super("setsettings");
        set(settings);
    }

    /**
     * Appends rather than replaces, so calling set twice leaves two pairs of entries in mInputs;
     * settings must be non-null.
     */
    public final ApaSetSettingsCommand set(SapaService.Settings settings)
    {
        try
        {
            mInputs.put((new JSONObject()).put("defaultlatency", settings.getDefaultLatency()));
            mInputs.put((new JSONObject()).put("usbcontrol", settings.getUSBControl()));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }
}
