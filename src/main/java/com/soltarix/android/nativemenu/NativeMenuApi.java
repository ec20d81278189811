/*
 * Interface only, so any rule about call order or threads belongs to its implementation. Menu
 * events come back to the caller through the MenuHandler given to setListener.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;

/**
 * The menu's API: registers the menu, opens IKMenuActivity at an entry point and relays demo
 * playback state to it. setPlaying takes the URL it refers to.
 */
public interface NativeMenuApi
{    
	void setListener(MenuHandler listener);
    boolean isEntryPoint(String action);
	void setPlaying(boolean playing, String url);
	void open(Activity activity, String entryPoint);
	void refresh();
    void setProgress(float progress);
	String getDebugInfo();
	void openShop(Activity activity);
	void openHome(Activity activity);
	void register(Context context);
	void openRegistration(Activity activity);
}
