/*
 * Stand-in for Samsung's audio connection service (the app that the SDK's SapaAppService binds):
 * a binder that keeps the active audio app instances and their app infos, starts an app's service
 * with an instance's state (1 activated, 2 deactivated) as the intent's extras, gives the intent
 * that opens an instance's screen, and tells the registered listeners what changed. A test binds
 * it in the host's place; the test, as the host, activates and deactivates instances through it.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AudioConnectionStandIn extends AudioAppConnectionService.Stub {

    /** The component that SapaAppService binds. */
    public static final ComponentName COMPONENT = new ComponentName("com.samsung.android.sdk.professionalaudio.app.audioconnectionservice",
            "com.samsung.android.sdk.professionalaudio.app.audioconnectionservice.AudioConnectionService");

    private final Context context;
    private final Map<String, RemoteListener> listeners = new HashMap<String, RemoteListener>();
    /** The active instances' app infos, by instance id. */
    private final Map<String, SapaAppInfo> active = new LinkedHashMap<String, SapaAppInfo>();
    private int instances = 0;
    private String transportMaster;

    public AudioConnectionStandIn(Context context) {
        this.context = context;
    }

    /**
     * An app info as the service hands it on: package and instance (null: none), then the given
     * info's caller, port, configuration and actions (none without one), in SapaAppInfo's parcel form.
     */
    private static SapaAppInfo info(String packageName, String instanceId, SapaAppInfo from) {
        Parcel out = Parcel.obtain();
        out.writeString(packageName);
        out.writeInt(instanceId != null ? 1 : 0);
        if (instanceId != null) {
            out.writeString(packageName);
            out.writeString(instanceId);
        }
        if (from != null) {
            Parcel in = Parcel.obtain();
            from.writeToParcel(in, 0);
            in.setDataPosition(0);
            in.readString();
            if (in.readInt() != 0) {
                in.readString();
                in.readString();
            }
            out.appendFrom(in, in.dataPosition(), in.dataAvail());
            in.recycle();
        } else {
            out.writeString(null);
            out.writeString(null);
            out.writeBundle(null);
            out.writeBundle(null);
        }
        out.setDataPosition(0);
        SapaAppInfo info = (SapaAppInfo) SapaAppInfo.CREATOR.createFromParcel(out);
        out.recycle();
        return info;
    }

    /** An app info as another process gets it: a copy, as a binder call or an intent parcels it. */
    private static SapaAppInfo copy(SapaAppInfo info) {
        return info == null ? null : info(info.getPackageName(), info.getApp() != null ? info.getApp().getInstanceId() : null, info);
    }

    /**
     * The intent that starts the instance's app service with its state. The host runs in the app's
     * own process here, so the caller is the app's package.
     */
    private Intent stateIntent(SapaAppInfo info, int state) throws RemoteException {
        try {
            String service = context.getPackageManager().getPackageInfo(info.getPackageName(), PackageManager.GET_SERVICES).services[0].name;
            return new Intent().setComponent(new ComponentName(info.getPackageName(), service))
                    .putExtra(SapaAppInfo.EXTRA_APP_INFO, copy(info)).putExtra(SapaAppInfo.EXTRA_STATE, state)
                    .putExtra("com.samsung.android.sdk.professionalaudio.key.callerpackagename", context.getPackageName())
                    .putExtra("com.samsung.android.sdk.professionalaudio.sapaappinfo.instanceid", info.getApp().getInstanceId());
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            throw new RemoteException(info.getPackageName() + " has no audio app service");
        }
    }

    @Override
    public void addRemoteListener(String packageName, RemoteListener listener) {
        listeners.put(packageName, listener);
    }

    @Override
    public void removeRemoteListener(String packageName) {
        listeners.remove(packageName);
    }

    /** A new instance of the app, with the given info's configuration: its service is started with state 1. */
    @Override
    public String activateApp(SapaAppInfo info) throws RemoteException {
        String instanceId = info.getPackageName() + "." + (++instances);
        SapaAppInfo instance = info(info.getPackageName(), instanceId, info);
        active.put(instanceId, instance);
        context.startService(stateIntent(instance, 1));
        for (RemoteListener listener : new ArrayList<RemoteListener>(listeners.values())) {
            listener.onAppActivated(info.getPackageName(), instanceId);
        }
        return instanceId;
    }

    @Override
    public void addActiveApp(SapaAppInfo info) {
        active.put(info.getApp().getInstanceId(), copy(info));
    }

    @Override
    public SapaAppInfo getActiveAppInfo(String instanceId) {
        return copy(active.get(instanceId));
    }

    @Override
    public void runAction(String packageName, String instanceId, String action) throws RemoteException {
        if (listeners.containsKey(packageName)) {
            listeners.get(packageName).onActionCalled(packageName, instanceId, action);
        }
    }

    @Override
    public void changeAppInfo(String instanceId, SapaAppInfo info) throws RemoteException {
        active.put(instanceId, copy(info));
        for (RemoteListener listener : new ArrayList<RemoteListener>(listeners.values())) {
            listener.onAppChanged(info.getPackageName(), instanceId);
        }
    }

    /** The instance's service is started with state 2; false for an instance that is not active. */
    @Override
    public boolean deactivateApp(String instanceId) throws RemoteException {
        SapaAppInfo info = active.get(instanceId);
        if (info == null) {
            return false;
        }
        context.startService(stateIntent(info, 2));
        for (RemoteListener listener : new ArrayList<RemoteListener>(listeners.values())) {
            listener.onAppDeactivated(info.getPackageName(), instanceId);
        }
        return true;
    }

    @Override
    public void declareBeingTransportMaster(String packageName) throws RemoteException {
        transportMaster = packageName;
        for (RemoteListener listener : new ArrayList<RemoteListener>(listeners.values())) {
            listener.onTransportMasterChanged(packageName);
        }
    }

    @Override
    public List getAllActiveApp() {
        List<SapaAppInfo> apps = new ArrayList<SapaAppInfo>();
        for (SapaAppInfo info : active.values()) {
            apps.add(copy(info));
        }
        return apps;
    }

    /** The audio apps of this device: the app under test. */
    @Override
    public List getAllInstalledApp() {
        return Collections.singletonList(getInstalledAppInfo(context.getPackageName()));
    }

    @Override
    public SapaAppInfo getInstalledAppInfo(String packageName) {
        return info(packageName, null, null);
    }

    /** The app's launch intent with the instance's app info; one with no action for an inactive instance. */
    @Override
    public Intent getLaunchIntent(String instanceId) {
        SapaAppInfo info = active.get(instanceId);
        Intent launch = info == null ? null : context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
        return launch == null ? new Intent() : launch.putExtra(SapaAppInfo.EXTRA_APP_INFO, copy(info));
    }

    @Override
    public String getTransportMaster() {
        return transportMaster;
    }

    @Override
    public void removeFromActiveApps(String instanceId) {
        active.remove(instanceId);
    }
}
