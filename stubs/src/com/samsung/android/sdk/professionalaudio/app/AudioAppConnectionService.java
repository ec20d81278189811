/*
 * Stand-in for AudioAppConnectionService of Samsung's professional-audio SDK, which no registry
 * serves: the binder interface of Samsung's audio connection service, which keeps the installed and
 * active audio apps, activates and deactivates their instances and passes on their actions. Written
 * by hand in the form AIDL gives. The stand-in is reached in the app's own process only: asInterface
 * hands back the service object that the binder is.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AudioAppConnectionService extends IInterface
{
    void addRemoteListener(String packageName, RemoteListener listener) throws RemoteException;

    void removeRemoteListener(String packageName) throws RemoteException;

    /** The new instance's id; null or empty when the app could not be activated. */
    String activateApp(SapaAppInfo info) throws RemoteException;

    void addActiveApp(SapaAppInfo info) throws RemoteException;

    SapaAppInfo getActiveAppInfo(String instanceId) throws RemoteException;

    void runAction(String packageName, String instanceId, String action) throws RemoteException;

    void changeAppInfo(String instanceId, SapaAppInfo info) throws RemoteException;

    boolean deactivateApp(String instanceId) throws RemoteException;

    void declareBeingTransportMaster(String packageName) throws RemoteException;

    List getAllActiveApp() throws RemoteException;

    List getAllInstalledApp() throws RemoteException;

    SapaAppInfo getInstalledAppInfo(String packageName) throws RemoteException;

    Intent getLaunchIntent(String instanceId) throws RemoteException;

    String getTransportMaster() throws RemoteException;

    void removeFromActiveApps(String instanceId) throws RemoteException;

    public static abstract class Stub extends Binder implements AudioAppConnectionService
    {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.professionalaudio.app.AudioAppConnectionService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static AudioAppConnectionService asInterface(IBinder binder)
        {
            // Unlike the asInterface that AIDL generates, which wraps a binder from another
            // process in a Proxy, this one only looks up a local interface, so it returns null for
            // a binder from another process.
            return binder == null ? null : (AudioAppConnectionService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
