/*
 * Stand-in for SapaAppInfo of Samsung's professional-audio SDK, which no registry serves: what the
 * audio connection service knows of one app instance (its package, instance, the processor client
 * that carries its audio, its saved configuration and the actions it declares). The service hands
 * it to the app in the intents that start or stop an instance, with the instance's state.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;

public final class SapaAppInfo implements Parcelable
{
    /** Intent extra holding the SapaAppInfo. */
    public static final String EXTRA_APP_INFO = "com.samsung.android.sdk.professionalaudio.key.sapaappinfo";
    /** Intent extra holding the instance's state: 1 activated, 2 deactivated. */
    public static final String EXTRA_STATE = "com.samsung.android.sdk.professionalaudio.key.state";

    private String mPackageName;
    private SapaApp mApp;
    private String mCallerPackageName;
    private String mPortName;
    private Bundle mConfiguration;
    /** The declared actions, each under its id. */
    private Bundle mActions;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return new SapaAppInfo(in);
        }

        @Override
        public Object[] newArray(int size)
        {
            return new SapaAppInfo[size];
        }
    };

    private SapaAppInfo(Parcel in)
    {
        mPackageName = in.readString();
        if (in.readInt() != 0)
            mApp = new SapaApp(in.readString(), in.readString());
        mCallerPackageName = in.readString();
        mPortName = in.readString();
        mConfiguration = in.readBundle(getClass().getClassLoader());
        mActions = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mPackageName);
        out.writeInt(mApp != null ? 1 : 0);
        if (mApp != null)
        {
            out.writeString(mApp.getPackageName());
            out.writeString(mApp.getInstanceId());
        }
        out.writeString(mCallerPackageName);
        out.writeString(mPortName);
        out.writeBundle(mConfiguration);
        out.writeBundle(mActions);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /** Null for an intent that does not come from the service. */
    public static SapaAppInfo getAppInfo(Intent intent)
    {
        return (SapaAppInfo) intent.getParcelableExtra(EXTRA_APP_INFO);
    }

    /** 0 when the intent carries no state. */
    public static int getState(Intent intent)
    {
        return intent.getIntExtra(EXTRA_STATE, 0);
    }

    public final String getPackageName()
    {
        return mPackageName;
    }

    public final SapaApp getApp()
    {
        return mApp;
    }

    public final Bundle getConfiguration()
    {
        return mConfiguration;
    }

    public final void setConfiguration(Bundle configuration)
    {
        mConfiguration = configuration;
    }

    /** The action's description, or null when the instance did not declare it. */
    public final Bundle getActionInfo(String action)
    {
        return mActions == null ? null : mActions.getBundle(action);
    }

    /** The processor client whose ports carry this instance's audio. */
    public final void setPortFromSapaProcessor(SapaProcessor processor)
    {
        mPortName = processor.getName();
    }

    public final void putCallerPackageName(String packageName)
    {
        mCallerPackageName = packageName;
    }
}
