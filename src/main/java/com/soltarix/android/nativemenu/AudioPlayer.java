package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;

/**
 * Playback control keyed by URL. isPlaying and setPlaying take the URL they refer to.
 */
public interface AudioPlayer
{    
	void setListener(MenuHandler listener);
    boolean isPlaying(String url);
	void setPlaying(boolean playing, String url);
	void play(Activity activity, String url);
	void stop();
    void setProgress(float progress);
	String getCurrentUrl();
	void onPause(Activity activity);
	void onDestroy(Activity activity);
	void release(Context context);
	void bind(Activity activity);
}
