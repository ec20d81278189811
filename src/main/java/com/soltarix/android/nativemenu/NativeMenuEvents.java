/*
 * The menu's event side, which IKMenuActivity calls for menu data, demo playback, purchases,
 * permissions and activity results. The app-facing calls sit in NativeMenuApi.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soltarix.android.nativemenu.structure.IKMenuActivity;

import java.util.HashMap;

/**
 * Obtained through NativeMenu.getEventsApi(). IKMenuActivity fetches it on every resume, attaches
 * its audio listener and reports each pause with the finishing flag.
 */
public interface NativeMenuEvents
{
	/**
	 * Returns a raw HashMap, so callers must know its key and value types themselves.
	 */
	public HashMap getMenuItems(Context context); 	
	public void playDemo(Activity activity, String url);
	public Intent createIntent(Activity activity, String url);
    public void buy(Activity activity, String url);
    public void attachListener(final IKMenuActivity activity, final AudioDemoListener listener);
    public void checkPermissions(Context context, String[] permissions);
    public void handleActivityResult(final Context context, int requestCode, int resultCode, Intent data);
    public void onActivityPause(IKMenuActivity iKMenuActivity, boolean finishing);
    public void restorePurchases(Activity activity);
}
