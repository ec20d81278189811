/*
 * Stand-in for PluginManager of Samsung's professional-audio SDK, which no registry serves: the
 * audio plug-ins installed on the device, as the package names of the apps that offer a plug-in
 * service (a service answering ACTION_PLUGIN).
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PluginManager
{
    static final String ACTION_PLUGIN = "com.samsung.android.sdk.professionalaudio.action.PLUGIN";

    private final Context mContext;

    PluginManager(Context context)
    {
        mContext = context;
    }

    final List getPluginList()
    {
        List list = new ArrayList();
        Iterator iterator = mContext.getPackageManager().queryIntentServices(new Intent(ACTION_PLUGIN), 0).iterator();
        while (iterator.hasNext())
        {
            String packageName = ((ResolveInfo) iterator.next()).serviceInfo.packageName;
            if (!list.contains(packageName))
                list.add(packageName);
        }
        return list;
    }
}
