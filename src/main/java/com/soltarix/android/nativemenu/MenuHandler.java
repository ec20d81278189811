/*
 * Declares, with no default bodies, the hooks a menu implementation must supply, each taking the
 * Activity or Context from the caller.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Callbacks a menu implementation supplies for lifecycle, permissions, activity results and URL
 * navigation.
 */
public interface MenuHandler
{    
    Intent		createIntent(Activity activity, String url);
    void		onStart(Activity activity);
    void		onFinish(Activity activity, boolean finishing);
    void		init(Context context);
    void		onActivityResult(Context context, int requestCode, int resultCode, Intent data);
    void		requestPermissions(Context context, String[] permissions);
    /**
     * Returns a raw HashMap, so this interface fixes neither key nor value types and callers must
     * cast entries.
     */
    HashMap		getParams(Context context);
    void		onResume(Activity activity);
    void		playDemo(Activity activity, String url);
    void		showPage(Activity activity, String url);
}
