/*
 * Command named "updateusbdeviceinfo" that reports whether a USB device is attached, as an integer
 * flag in the inherited mInputs array.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

final class ApaUpdateUsbDeviceInfoCommand extends ApaCommand
{

    public ApaUpdateUsbDeviceInfoCommand()
    {
        super("updateusbdeviceinfo");
    }

    public final ApaUpdateUsbDeviceInfoCommand setAttached(boolean attached)
    {
        try
        {
            // The flag is sent as 1 or 0 rather than as a JSON boolean, and each call appends
            // another entry.
            if(attached)
            {
                mInputs.put((new JSONObject()).put("attached", 1));
            } else
            {
                mInputs.put((new JSONObject()).put("attached", 0));
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return this;
    }
}
