/*
 * Implements the public menu API on top of the shared NativeMenu state. Playback and refresh calls
 * go to the audio demo listener when one is attached. The open methods start IKMenuActivity with
 * an ENTRY_POINT name, which InternalManager.openByName turns into an event. register installs the
 * update callback and starts either a sync or the no-files path, and getDebugInfo builds a text
 * report through Analytics.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.nativemenu.structure.IKMenuActivity;
import com.soltarix.android.utils.Analytics;

/**
 * NativeMenuApi implementation that either forwards to the demo listener or opens IKMenuActivity at
 * a named entry point.
 */
final class NativeMenuApiImpl implements NativeMenuApi {

    private NativeMenu nativeMenu;

    NativeMenuApiImpl(NativeMenu nativeMenu) {
        this.nativeMenu = nativeMenu;
    }

    /**
     * refresh, setProgress and setPlaying do nothing until NativeMenuEventsImpl.attachListener has
     * stored a listener.
     */
    @Override
    public final void refresh() {
        if (nativeMenu.demoListener != null) {
            nativeMenu.demoListener.refreshFragment();
        }
    }

    @Override
    public final void setProgress(float progress) {
        if (nativeMenu.demoListener != null) {
            nativeMenu.demoListener.playAudioDemoProgress(progress);
        }
    }

    @Override
    public final void openRegistration(Activity activity) {
        open(activity, "OPENREG");
    }

    /**
     * The entry point travels as the ENTRY_POINT string extra. OPENREG, OPENSHOP and OPENHOME used
     * by the wrappers are among the names isEntryPoint accepts.
     */
    @Override
    public final void open(Activity activity, String entryPoint) {
        Intent intent = new Intent(activity, IKMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ENTRY_POINT", entryPoint);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public final void register(Context context) {
        // The update callback is installed first, so it is in place whichever path, sync or no
        // menu files, runs next.
        nativeMenu.updateManager.setCallback(nativeMenu.updateCallback);

        if (nativeMenu.files.hasMenuFiles()) {
            // existing menu files: start the sync
            AppBuildConfig.getInstance();
            nativeMenu.updateManager.startSync();
        } else {
            // no menu files yet
            nativeMenu.updateManager.onBundleReady();
        }
    }

    /**
     * The handler becomes the bridge that every NativeMenuEventsImpl call forwards to.
     */
    @Override
    public final void setListener(MenuHandler handler) {
        nativeMenu.bridge = handler;
    }

    @Override
    public final void setPlaying(boolean playing, String url) {
        if (nativeMenu.demoListener != null) {
            nativeMenu.demoListener.playAudioDemoPath(playing, url);
        }
    }

    /**
     * Besides checking the name, this makes sure InternalManager exists, built with the NativeMenu
     * context on the first call.
     */
    @Override
    public final boolean isEntryPoint(String action) {
        InternalManager.initialize(nativeMenu.context);

        // Accepts, ignoring case, the six names that openByName maps; any other string, or null,
        // gives false.
        return "OPENGMSONGBROWSER".equalsIgnoreCase(action)
                || "OPENREG".equalsIgnoreCase(action)
                || "OPENTOOLS".equalsIgnoreCase(action)
                || "OPENSHOP".equalsIgnoreCase(action)
                || "OPENQUICKUSERMANUAL".equalsIgnoreCase(action)
                || "OPENHOME".equalsIgnoreCase(action);
    }

    @Override
    public final String getDebugInfo() {
        // Clears the shared Analytics report first, so each call returns only the items added
        // here.
        Analytics.getInstance().clear();

        Analytics analytics = Analytics.getInstance();
        AppBuildConfig.getInstance();
        analytics.addHeader("NATIVE MENU", false);
        AppBuildConfig.getInstance();
        Analytics.getInstance().addItem("Assets Menu Zip", nativeMenu.files.getZipName());
        Analytics.getInstance().addItem("Package name for update Menu and Store", nativeMenu.context.getPackageName());

        String pcgName = AppBuildConfig.getInstance().getRequestPackageName();
        // The request package name is tagged DEBUG when it differs from the app's own package
        // name.
        Analytics.getInstance().addItemWithValue("Package name for request",
                pcgName,
                (!nativeMenu.context.getPackageName().equals(pcgName)) ? "DEBUG" : null);

        return Analytics.getInstance().buildReport();
    }

    @Override
    public final void openShop(Activity activity) {
        open(activity, "OPENSHOP");
    }

    @Override
    public final void openHome(Activity activity) {
        open(activity, "OPENHOME");
    }

}
