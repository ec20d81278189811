/*
 * Stand-in for RemoteListener of Samsung's professional-audio SDK, which no registry serves: the
 * binder interface through which the audio connection service tells an app about apps, instances,
 * actions and the transport master. Written by hand in the form AIDL gives; like
 * AudioAppConnectionService it is used in the app's own process only.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteListener extends IInterface
{
    void onAppInstalled(String packageName) throws RemoteException;

    void onAppUninstalled(String packageName) throws RemoteException;

    void onAppActivated(String packageName, String instanceId) throws RemoteException;

    void onAppDeactivated(String packageName, String instanceId) throws RemoteException;

    void onAppChanged(String packageName, String instanceId) throws RemoteException;

    void onActionCalled(String packageName, String instanceId, String action) throws RemoteException;

    void onTransportMasterChanged(String packageName) throws RemoteException;

    /** The service's check that the listener is still there. */
    void check() throws RemoteException;

    /**
     * Unlike a Stub that AIDL generates, this one has neither asInterface nor onTransact, so
     * transactions from another process reach none of the listener's methods.
     */
    public static abstract class Stub extends Binder implements RemoteListener
    {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.professionalaudio.app.RemoteListener";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
