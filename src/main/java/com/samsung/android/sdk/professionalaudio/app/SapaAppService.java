/*
 * Wraps a remote audio connection service, reached by binding an explicit Android bound service,
 * in methods that throw checked exceptions. connect() binds. When the platform calls
 * onServiceConnected, the binder becomes the service interface, mRemoteListener is registered
 * under this app's package name, and the connection listeners are notified. From then on the
 * service pushes install, activation, change and transport-master events through mRemoteListener
 * to the state listeners, and pushes action requests to the action definer. Nearly every public
 * operation first requires isConnectedToRemote() and turns any RemoteException into
 * SapaConnectionNotSetException. disconnect() unregisters the remote listener, unbinds and clears
 * the connection state.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SapaAppService {
    private static final String TAG = "professionalaudioconnection:library:j:SapaAppService ";
    private static final String AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.app.audioconnectionservice";
    /**
     * The class name is the package name plus a suffix; connect() pairs both in a ComponentName so
     * the bind intent is explicit.
     */
    private static final String AUDIO_APP_CONNECTION_SERVICE_FULL_NAME = AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME + ".AudioConnectionService";

    /**
     * Held weakly so this object does not keep the Context alive. Every use checks get() for null,
     * and getPackageName() falls back to an empty string once the Context is cleared.
     */
    private WeakReference mContext;
    /**
     * Set in onServiceConnected and cleared both in onServiceDisconnected and in disconnect();
     * while it is null, isConnectedToRemote() is false.
     */
    AudioAppConnectionService mAudioAppConnectionService;
    private ArrayList mConnectionListeners;
    /**
     * Iterated by the mRemoteListener callbacks; it is filled only through addAppStateListener and
     * emptied through removeAppStateListener.
     */
    ArrayList mStateListeners;
    /**
     * While this is null, onActionCalled drops every action request the service sends.
     */
    SapaActionDefinerInterface mActionDefiner;
    /**
     * True from onServiceConnected until onServiceDisconnected or disconnect().
     * notifyConnectionSet, notifyConnectionClosed and addConnectionListener all read it to decide
     * whether to fire.
     */
    boolean mIsConnected;

    /**
     * Handles the binding to the Audio Connection Service and notifies the
     * connection listeners via {@link SapaAppService#notifyConnectionSet()} and
     * {@link SapaAppService#notifyConnectionClosed()}.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Turns the raw binder into a proxy for the service interface so the remote methods
            // can be called.
            mAudioAppConnectionService = AudioAppConnectionService.Stub.asInterface(service);

            // The remote listener is registered only when the flag was not already set, so a
            // repeated connect callback does not register it twice. A failed registration is
            // ignored, and the connection is still reported as set.
            if (!mIsConnected) {
                try {
                    mAudioAppConnectionService.addRemoteListener(getPackageName(), mRemoteListener);
                } catch (RemoteException e) {
                }
            }
            // The flag must be true before notifyConnectionSet runs, because that method notifies
            // nobody while the flag is false.
            mIsConnected = true;
            notifyConnectionSet();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                // Unregisters this package's listener with the service; a RemoteException here is
                // ignored so that the state below is still cleared.
                mAudioAppConnectionService.removeRemoteListener(getPackageName());
            } catch (RemoteException e) {
            }
            mAudioAppConnectionService = null;
            // The flag is cleared first because notifyConnectionClosed fires only while
            // mIsConnected is false.
            mIsConnected = false;
            notifyConnectionClosed();
        }
    };

    /**
     * Receives callbacks from the service over binder IPC and fans each one out, as a SapaApp, to
     * the local listeners or to the action definer.
     */
    RemoteListener.Stub mRemoteListener = new RemoteListener.Stub() {
        @Override
        public void onAppInstalled(String packageName) {
            // Install and uninstall events carry only a package name, so the SapaApp uses the
            // package name both as package and as instance id. Activation events further down pass
            // the real instance id.
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    ((SapaAppStateListener)iterator.next()).onAppInstalled(new SapaApp(packageName, packageName));
                }
            }
        }

        @Override
        public void onAppUninstalled(String packageName) {
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    ((SapaAppStateListener)iterator.next()).onAppUninstalled(new SapaApp(packageName, packageName));
                }
            }
        }

        @Override
        public void onAppActivated(String packageName, String instanceId) {
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    ((SapaAppStateListener)iterator.next()).onAppActivated(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onAppDeactivated(String packageName, String instanceId) {
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    SapaAppStateListener listener = (SapaAppStateListener) iterator.next();
                    listener.onAppDeactivated(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onAppChanged(String packageName, String instanceId) {
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    ((SapaAppStateListener)iterator.next()).onAppChanged(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onActionCalled(String packageName, String instanceId, String action) {
            if (mActionDefiner != null) {
                // The definer maps the app instance and action name to a Runnable. A null result
                // means the action is ignored.
                Runnable actionDefined = mActionDefiner.getActionDefinition(new SapaApp(packageName, instanceId),action);
                if (actionDefined != null) {
                    // Runs the action on a new thread so the incoming binder call returns without
                    // waiting for the action to finish.
                    new Thread(actionDefined).start();
                } else {
                }
            }
        }

        @Override
        public void onTransportMasterChanged(String packageName) {
            // Like install events, the transport master is identified only by package, so the
            // package name fills both SapaApp fields.
            if (mStateListeners != null) {
                for (Iterator iterator = mStateListeners.iterator(); iterator.hasNext();) {
                    ((SapaAppStateListener)iterator.next()).onTransportMasterChanged(new SapaApp(packageName, packageName));
                }
            }
        }

        @Override
        public void check() { }
    };

    public SapaAppService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Starts disconnected, with empty listener lists and no definer. connect() must succeed,
        // and the service must call back, before any remote operation passes
        // isConnectedToRemote().
        mIsConnected = false;
        mContext = new WeakReference(context);
        mAudioAppConnectionService = null;
        mConnectionListeners = new ArrayList();
        mActionDefiner = null;
        mStateListeners = new ArrayList();
    }

    /**
     * Both parts are needed: the flag says a connect callback arrived, and the reference must
     * still be present after a disconnect.
     */
    private boolean isConnectedToRemote() {
        return mIsConnected && mAudioAppConnectionService != null;
    }

    final void notifyConnectionClosed() {
        if (!mIsConnected && mConnectionListeners != null) {
            for (Iterator iterator = mConnectionListeners.iterator(); iterator.hasNext();) {
                ((SapaServiceConnectListener) iterator.next()).onServiceDisconnected();
            }
        }
    }

    final void notifyConnectionSet() {
        if (mIsConnected && mConnectionListeners != null) {
            for (Iterator iterator = mConnectionListeners.iterator(); iterator.hasNext();) {
                ((SapaServiceConnectListener) iterator.next()).onServiceConnected();
            }
        }
    }

    /**
     * Stamps this app's package name onto the caller's info object as the caller before sending
     * it, so the passed SapaAppInfo is changed. A null or empty instance id from the service
     * becomes an InvalidParameterException. The returned SapaApp pairs the info's package name
     * with the instance id the service issued.
     */
    public final SapaApp activateApp(SapaAppInfo info) throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (mContext != null && mContext.get() != null) {
                info.putCallerPackageName(((Context)mContext.get()).getPackageName());
            }
            String instanceId = mAudioAppConnectionService.activateApp(info);
            if (instanceId == null || instanceId.length() == 0) {
                throw new InvalidParameterException("Application can not be added");
            }
            return new SapaApp(info.getPackageName(), instanceId);
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    public final void addActiveApp(SapaAppInfo info) throws SapaConnectionNotSetException {
        // Input is checked before the connection, so a foreign or null package throws
        // InvalidParameterException even while disconnected. A cleared Context also fails, because
        // only this app may register itself as active.
        if (info == null
                || info.getPackageName() == null
                || mContext == null
                || mContext.get() == null
                || !info.getPackageName().equals(getPackageName())) {
            throw new InvalidParameterException("You can not use addActiveApp method to activate other app");
        }
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            mAudioAppConnectionService.addActiveApp(info);
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }


    public final void addAppStateListener(SapaAppStateListener listener) {
        mStateListeners.add(listener);
    }

    /**
     * A listener added after the connection is already up is told at once, so it does not miss the
     * onServiceConnected it would otherwise never receive.
     */
    public final void addConnectionListener(SapaServiceConnectListener listener) {
        mConnectionListeners.add(listener);
        if (mIsConnected && listener != null) {
            listener.onServiceConnected();
        }
    }

    /**
     * Uses two remote calls: it first fetches the instance's current info and runs the action only
     * if that info declares it. For example, asking for "play" on an instance whose info lacks
     * "play" throws SapaUndeclaredActionException and sends nothing.
     */
    public final void callAction(SapaApp app, String action) throws SapaConnectionNotSetException, SapaUndeclaredActionException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        String appInstance = app.getInstanceId();

        try {
            SapaAppInfo info = mAudioAppConnectionService.getActiveAppInfo(appInstance);
            if (info == null || info.getActionInfo(action) == null) {
                throw new SapaUndeclaredActionException("Action [" + action + "] was not declared on " + appInstance);
            }
            mAudioAppConnectionService.runAction(app.getPackageName(), appInstance, action);
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }

    }

    public final void changeAppInfo(SapaAppInfo info) throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()){
            throw new SapaConnectionNotSetException();
        }
        try{
            // Info for any other package is ignored without an exception; the instance id is taken
            // from info.getApp().
            if(info.getPackageName().equals(getPackageName())) {
                mAudioAppConnectionService.changeAppInfo(info.getApp().getInstanceId(), info);
            }
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Static, so it is shared by every SapaAppService in the process. It counts successful binds:
     * the first connect() raises it from 0 to 1, and any further connect() throws until
     * disconnect() brings it back to 0.
     */
    private static int counter = 0;

    /**
     * Binds to the Audio Connection Service. Connection listeners are notified
     * through {@link #notifyConnectionSet()} once connected and through
     * {@link #notifyConnectionClosed()} on disconnection.
     */
    public final synchronized void connect() {
        if (counter > 0) { // allows only 1 SapaAppService from a package to connect to AudioConnectionService
            throw new UnsupportedOperationException("Only one SapaAppService from a package can be connected to Audio Connection Service");
        }
        Intent intent = new Intent();
        // Targets the service by explicit component, not by action, so exactly that component is
        // bound.
        intent.setComponent(new ComponentName(AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME, AUDIO_APP_CONNECTION_SERVICE_FULL_NAME));
        if (mContext != null) {
            if (mContext.get() != null) {
                // Flag value 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
                // running. The counter rises only on a successful bind; a false return throws, and
                // a cleared Context makes connect() return without binding.
                if (((Context)mContext.get()).bindService(intent, mConnection, 1)) {
                    ++counter;
                } else {
                    throw new RuntimeException("fail to bind service.");
                }
            }
        }
    }

    /**
     * Deactivates an active application.
     * @param application the active application that will be deactivated
     * @throws SapaConnectionNotSetException when the Service fails to call method
     * @throws IllegalAccessException when the application is not responsive or is not active
     * @see com.samsung.android.sdk.professionalaudio.app.SapaAppService#activateApp(SapaAppInfo)
     */
    public final void deactivateApp (SapaApp application) throws SapaConnectionNotSetException, IllegalAccessException {
        if (isConnectedToRemote()) {
            try {
                // A false result from the service means the instance could not be deactivated and
                // is reported as IllegalAccessException; a RemoteException is reported as a lost
                // connection.
                if (!mAudioAppConnectionService.deactivateApp(application.getInstanceId())) {
                    throw new IllegalAccessException("Application " + application.getInstanceId() + " is not responsive or is not active");
                }
            } catch (RemoteException e) {
                if (e.getMessage() != null) {
                    e.getMessage();
                }
                throw new SapaConnectionNotSetException();
            }
        } else {
            throw new SapaConnectionNotSetException();
        }
    }

    public final void declareTransportMaster() throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            // Always declares this app's own package, never another one, as transport master.
            mAudioAppConnectionService.declareBeingTransportMaster(getPackageName());
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Disconnects the application from the Audio Connection Service
     *
     * @see #connect()
     */
    public final synchronized void disconnect() {
        // Unregisters the remote listener before unbinding so the service stops calling back into
        // mRemoteListener.
        if (mAudioAppConnectionService != null) {
            try {
                mAudioAppConnectionService.removeRemoteListener(getPackageName());
            } catch (RemoteException e) {
                if (e.getMessage() != null) {
                    e.getMessage();
                }
            }
        }
        if (counter > 0 && mContext != null && mContext.get() != null) {
            ((Context)mContext.get()).unbindService(mConnection);
        }
        // disconnect() does not call notifyConnectionClosed, so connection listeners hear of a
        // closure only through onServiceDisconnected.
        mAudioAppConnectionService = null;
        mIsConnected = false;
        // Decrements with a floor of zero, so a second disconnect() leaves the shared counter at 0
        // rather than negative.
        counter = counter > 0 ? counter - 1 : 0;
    }

    /**
     * Gets all informations about an active application.
     */
    public final SapaAppInfo getActiveApp(SapaApp app) throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }

        SapaAppInfo sappInfo = null;
        try {
            // Whatever the service returns is passed through, including null, for example when no
            // active instance matches.
            sappInfo = mAudioAppConnectionService.getActiveAppInfo(app.getInstanceId());
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }

        return sappInfo;
    }

    /**
     * Gets a list of active SAPA application instances.
     */
    public final List getAllActiveApp() throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            // Returns the list exactly as the service sent it.
            return mAudioAppConnectionService.getAllActiveApp();
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Gets a list of installed SAPA applications.
     */
    public final List getAllInstalledApp() throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }

        try {
            return mAudioAppConnectionService.getAllInstalledApp();
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Gets informations about an installed application.
     */
    public final SapaAppInfo getInstalledApp(String packageName) throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }

        SapaAppInfo sappInfo = null;
        try {
            sappInfo = mAudioAppConnectionService.getInstalledAppInfo(packageName);
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }

        return sappInfo;
    }

    /**
     * Retrieves the launch intent for an active application.
     * @param application the active application
     * @return the intent of the active application
     * @throws SapaConnectionNotSetException when the service fail to execute
     */
    public final Intent getLaunchIntent(SapaApp application) throws SapaConnectionNotSetException, IllegalAccessException {
        Intent intent;
        if (isConnectedToRemote()) {
            try {
                intent = mAudioAppConnectionService.getLaunchIntent(application.getInstanceId());
                // An intent whose action is null or empty is taken to mean the instance is
                // inactive or unresponsive.
                if(intent.getAction() == null || intent.getAction().length() == 0) {
                    throw new IllegalAccessException("Application " + application.getInstanceId() + " is not responsive or is not active");
                }
                return intent;
            } catch (RemoteException e) {
                if (e.getMessage() != null) {
                    e.getMessage();
                }
                throw new SapaConnectionNotSetException();
            }
        }
        throw new SapaConnectionNotSetException();
    }

    final String getPackageName() {
        // Empty string when the Context has been cleared. Package comparisons in addActiveApp,
        // changeAppInfo and removeFromActiveApps then fail for any real package.
        String packageName = "";
        if (mContext != null && mContext.get() != null) {
            packageName = ((Context)mContext.get()).getPackageName();
        }
        return packageName;
    }

    public final String getTransportMaster() throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }
        String ret;
        try {
            ret = mAudioAppConnectionService.getTransportMaster();
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
        return ret;
    }

    public final void removeActionDefiner() {
        // After this, actions the service requests are dropped in onActionCalled.
        mActionDefiner = null;
    }

    public final void removeAppStateListener(SapaAppStateListener listener) {
        mStateListeners.remove(listener);
    }

    public final void removeConnectionListener(SapaServiceConnectListener listener) {
        mConnectionListeners.remove(listener);
    }

    public final void removeFromActiveApps(SapaApp app) throws SapaConnectionNotSetException {
        if (!isConnectedToRemote()) {
            throw new SapaConnectionNotSetException();
        }

        try {
            // The instance is removed only if the service reports that it belongs to this app's
            // package; unknown or foreign instances are skipped without an exception.
            SapaAppInfo sappInfo = mAudioAppConnectionService.getActiveAppInfo(app.getInstanceId());
            if (sappInfo != null && sappInfo.getPackageName().equals(getPackageName())) {
                mAudioAppConnectionService.removeFromActiveApps(app.getInstanceId());
            }
        } catch (RemoteException e) {
            if (e.getMessage() != null) {
                e.getMessage();
            }
            throw new SapaConnectionNotSetException();
        }
    }

    public final void setActionDefiner(SapaActionDefinerInterface actionDefiner) {
        // Only one definer is held at a time, so setting a new one replaces the previous one.
        mActionDefiner = actionDefiner;
    }
}
