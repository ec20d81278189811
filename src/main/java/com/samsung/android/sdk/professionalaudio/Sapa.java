/*
 * Entry point of the professional-audio SDK. initialize checks the device and runtime, loads the
 * native library, and keeps the context in a static weak reference that getContext hands to the
 * rest of the package. isFeatureEnabled answers some feature types from the framework version and
 * passes the rest to a SapaFeature held in a static field. Every Sapa instance shares these static
 * fields, so constructing a new Sapa replaces the shared SapaFeature.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.lang.ref.WeakReference;

public final class Sapa
    implements SsdkInterface
{
    /**
     * Weak so the SDK does not keep the caller's Context alive; getContext returns null once it
     * has been collected.
     */
    private static WeakReference mContext = null;
    private static SapaFeature mFeature = null;
    static final int SUPPORT_RESERVED = 0;
    public static final int SUPPORT_LOW_LATENCY = 1;
    public static final int SUPPORT_MID_LATENCY = 2;
    public static final int SUPPORT_HIGH_LATENCY = 3;
    public static final int SUPPORT_CAPTURE_DEVICE = 4;
    public static final int SUPPORT_DUMMY = 5;
    public static final int SUPPORT_PLAYBACK_DEVICE = 6;
    public static final int SUPPORT_BOOST_MODE = 7;
    public static final int SUPPORT_SAMPLE_RATE_48000 = 8;
    public static final int SUPPORT_SAMPLE_RATE_44100 = 9;
    public static final int SUPPORT_IN_OUT_PORTS = 10;
    public static final int SUPPORT_IDLE_POWER_SAVING_MODE = 11;
	public static final int SUPPORT_INTERNAL_CLIENT = 12;    
    
    /**
     * Set only after every check in initialize passes, so a failed call repeats the usage-log step
     * on the next try.
     */
    static boolean mIsInitialized = false;

    public Sapa()
    {
    	mFeature = new SapaFeature();    
    }

    /**
     * Returns null before a successful initialize, or after the stored context has been
     * garbage-collected.
     */
    static Context getContext()
    {
        Context context;
        if(mContext != null)
            context = (Context)mContext.get();
        else
            context = null;
        return context;
    }

    /**
     * Broadcasts a usage record to the context provider package. If that package is missing or its
     * version code is 1 or less, nothing is sent and no error is raised; otherwise the caller must
     * hold the survey write permission.
     */
    private void insertLog(Context context)
    {
        int i = -1;
        ContentValues contentvalues;
        String appId;
        String feature;
        Intent intent;
        try
        {
            // On NameNotFoundException i stays -1, which the check below treats the same as an old
            // provider.
            i = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
        }catch(PackageManager.NameNotFoundException namenotfoundexception) { }
        
        if(i <= 1)
            return;
        
        i = context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY");
  
        // Any result other than PERMISSION_GRANTED aborts with SecurityException.
        if(i != PackageManager.PERMISSION_GRANTED)
        	throw new SecurityException();
        
        contentvalues = new ContentValues();
        // app_id is this SDK's package name; feature joins the calling app's package and the SDK
        // version code, e.g. "com.example.app#3".
        appId = this.getClass().getPackage().getName();
        feature = (new StringBuilder(String.valueOf(context.getPackageName()))).append("#").append(getVersionCode()).toString();
        contentvalues.put("app_id", appId);
        contentvalues.put("feature", feature);
        intent = new Intent();
        intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
        intent.putExtra("data", contentvalues);
        intent.setPackage("com.samsung.android.providers.context");
        context.sendBroadcast(intent);
    }

    public final int getFrameworkVersionCode()
    {
        return SapaServiceInternal.getFrameworkVersionCode();
    }

    @Override
    public final int getVersionCode()
    {
        return 3;
    }

    @Override
    public final String getVersionName()
    {
        return "2.1.1";
    }

    /**
     * Order matters: the null check, the one-time usage log, the vendor check, the native library
     * load and the API-level check can each throw before any static state changes; only after all
     * of them is the context stored.
     */
    @Override
    public final void initialize(Context context)
        throws SsdkUnsupportedException
    {
    	if(context == null)
            throw new IllegalArgumentException("The context is not vaild parameter");
        
        
        if(!mIsInitialized) {
        	try {
        		// The SecurityException from insertLog is replaced by one whose message names the
        		// missing permission.
        		insertLog(context);        		
            } catch(SecurityException e) {
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");            	
            }        		
        
        }

        if(!SsdkVendorCheck.isSamsungDevice())
            throw new SsdkUnsupportedException((new StringBuilder(String.valueOf(Build.BRAND))).append(" is not supported.").toString(), 0);
        
        try
        {
            // Any failure to load the native library, link error or otherwise, is reported as
            // SsdkUnsupportedException with code 1.
            System.loadLibrary("apa_jni");
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror) {
            throw new SsdkUnsupportedException("Not Support JAM", 1);
        }
        catch(Exception e) {
            throw new SsdkUnsupportedException("Not Support JAM.", 1);
        }
        catch(Throwable e) {
            throw new SsdkUnsupportedException("Not Support JAM", 1);        	
        }

        if(!SapaServiceInternal.isAPILevelAllowed())
            throw new SsdkUnsupportedException("Your sdk version is NOT allowed", 1);

        mIsInitialized = true;  
        // The context is stored only here, so getContext stays null until a full successful
        // initialize.
        mContext = new WeakReference(context);
                
        // Starting the monitor service is best effort: every exception and error is swallowed, so
        // a missing monitor app does not fail initialize.
        try
        {
            ComponentName componentname = new ComponentName("com.samsung.android.sdk.professionalaudio.utility.jammonitor", "com.samsung.android.sdk.professionalaudio.utility.jammonitor.JamMonitorService");
            Intent intent = (new Intent()).setComponent(componentname).setAction("com.samsung.android.sdk.professionalaudio.action.START_MONITOR");
            context.startService(intent);
        }
        catch(Exception e) { }
        catch(Throwable e) { }
    }

    /**
     * type is one of the SUPPORT_ constants. For the three types in the switch, a framework
     * version code at or above its threshold returns true at once; below it, or for any other
     * type, SapaFeature decides. Example: SUPPORT_IDLE_POWER_SAVING_MODE with framework version 2
     * is below 3, so SapaFeature answers.
     */
    @Override
    public final boolean isFeatureEnabled(int type)
    {
        boolean flag = true;
        // Newer framework versions support these features directly
        switch(type)
        {
        default:
            break;

        case SUPPORT_IN_OUT_PORTS:
        	if( getFrameworkVersionCode() >= 2 )
                return flag;
        	break;
        	
        case SUPPORT_IDLE_POWER_SAVING_MODE:
			if( getFrameworkVersionCode() >= 3 )
                return flag;
        	break;

        	case SUPPORT_INTERNAL_CLIENT:
        		if( getFrameworkVersionCode() >= 4 )
                    return flag;
        		break;
        		
        }
        
        // Creates the shared SapaFeature on demand when isFeatureEnabled runs before any Sapa has
        // been constructed.
        if(mFeature == null)
        	mFeature = new SapaFeature();
        
        if(mFeature != null)
        	flag = mFeature.isFeatureEnabled(type);
        else
        	flag = false;

        return flag;
    }
}
