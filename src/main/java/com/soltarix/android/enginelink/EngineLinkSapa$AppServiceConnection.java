/*
 * Binds the plugin activity to its service. Once the service is connected, the owner works through
 * any queued processor-create requests; on disconnect the owner's stored connection is cleared, so
 * a later destroy does not try to unbind it.
 */
package com.soltarix.android.enginelink;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class EngineLinkSapa$AppServiceConnection implements ServiceConnection {
    private EngineLinkSapa owner;

    EngineLinkSapa$AppServiceConnection(EngineLinkSapa owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        owner.AtomsListCheckForCreate();
    }
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        owner.mAppServiceConnection = null;
    }
}
