/*
 * Engine service started by MainActivity through EngineLink; every lifecycle event is passed on to
 * EngineLink, and onBind returns the binder that onCreate created after notifying EngineLink.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltarix.android.enginelink.EngineLink;

public class MainService extends Service {

    private ServiceBinder binder;

    @Override
    public IBinder onBind(Intent intent) {

        EngineLink.getInstance().onServiceBind(this);

        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        EngineLink.getInstance().onServiceCreated(this);

        // Created after EngineLink has been notified; onBind returns this same instance on every
        // bind.
        this.binder = new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {

        EngineLink.getInstance().onServiceDestroyed();


        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        EngineLink.getInstance().onServiceStartCommand(intent, flags, startid, this);

        // The return value comes from Service, so the restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startid);
    }
}
