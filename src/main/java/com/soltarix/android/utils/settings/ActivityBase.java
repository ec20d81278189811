/*
 * Base for a helper that keeps the application Context for its whole life but holds the current
 * Activity only weakly. The constructor runs initCore, initPreferences and initListeners in that
 * order, before any subclass constructor body or field initializer has run.
 */
package com.soltarix.android.utils.settings;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ActivityBase {
	private WeakReference activityRef;
	private Context appContext;
	
	public ActivityBase(Context context, Preferences prefs) {
		this.appContext = context;
		
		initCore(context);
		
		initPreferences(context, prefs);
		
	    initListeners(context);
	}
	
	/**
	 * Replaces any earlier reference; being weak, it lets the Activity be collected even if
	 * clearActivity is never called.
	 */
	public void setActivity(Activity act) {
		new StringBuilder("setActivityOnResume ")
			.append(act.toString());
		
		activityRef = new WeakReference(act);
	}
	
	public void clearActivity(Activity act) {
		new StringBuilder("setActivityOnPause ")
			.append(act.toString());
		
		// Null before the first setActivity; once cleared, getActivity returns null.
		if ( activityRef != null )
			activityRef.clear();
	}
	
	public final Activity getActivity() {
		if ( activityRef == null )
			return null;
		
		return (Activity)activityRef.get();
	}
	
	public final Context getContext() {
		return appContext;
	}
	
	protected abstract void initCore(Context context);
	protected abstract void initPreferences(Context context, Preferences prefs);
	protected abstract void initListeners(Context context);
}
