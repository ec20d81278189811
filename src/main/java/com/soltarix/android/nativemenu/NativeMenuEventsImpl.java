/*
 * Adapts the events interface to the MenuHandler bridge stored in NativeMenu, renaming calls on
 * the way. restorePurchases calls onResume, buy calls showPage, attachListener calls onStart, and
 * onActivityPause calls onFinish. InternalManager uses buy and createIntent. Its openActivity
 * relies on the null intent returned here when no bridge is set.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soltarix.android.nativemenu.structure.IKMenuActivity;

import java.util.HashMap;

/**
 * NativeMenuEvents implementation that forwards every call to the bridge. With no bridge, calls do
 * nothing and the getters return null.
 */
final class NativeMenuEventsImpl implements NativeMenuEvents {

    private NativeMenu nativeMenu;

    NativeMenuEventsImpl(NativeMenu nativeMenu) {
        this.nativeMenu = nativeMenu;
    }

    @Override
    public final HashMap getMenuItems(final Context context) {
        return nativeMenu.bridge != null ? nativeMenu.bridge.getParams(context) : null;
    }

    @Override
    public final void restorePurchases(final Activity activity) {
        if (nativeMenu.bridge != null) nativeMenu.bridge.onResume(activity);
    }

    @Override
    public final void playDemo(Activity activity, String url) {
        if (nativeMenu.bridge != null) nativeMenu.bridge.playDemo(activity, url);
    }

    @Override
    public final void handleActivityResult(Context context, int requestCode, int responseCode, Intent dataIntent) {
        if (nativeMenu.bridge != null)
            nativeMenu.bridge.onActivityResult(context, requestCode, responseCode, dataIntent);
    }

    @Override
    public final void checkPermissions(Context context, String[] permissions) {
        if (nativeMenu.bridge != null) nativeMenu.bridge.requestPermissions(context, permissions);
    }

    @Override
    public final void attachListener(final IKMenuActivity activity, final AudioDemoListener listener) {
        // The listener is stored even with no bridge, so NativeMenuApiImpl can reach it for
        // playback and refresh.
        nativeMenu.demoListener = listener;
        if (nativeMenu.bridge != null) {
            nativeMenu.bridge.onStart(activity);
        }
    }

    @Override
    public final void onActivityPause(final IKMenuActivity activity, final boolean isFinishing) {
        if (nativeMenu.bridge != null) {
            nativeMenu.bridge.onFinish(activity, isFinishing);
        }
    }

    @Override
    public final void buy(Activity activity, String code) {
        // When called from InternalManager.buy, code is the authority of a buyevent or
        // nullbuyevent URI.
        if (nativeMenu.bridge != null) nativeMenu.bridge.showPage(activity, code);
    }

    @Override
    public final Intent createIntent(Activity activity, String code) {
        return nativeMenu.bridge != null ? nativeMenu.bridge.createIntent(activity, code) : null;
    }

}
