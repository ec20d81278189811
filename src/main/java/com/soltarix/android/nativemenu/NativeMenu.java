/*
 * Holds the single shared state behind the static API: handler bridge, menu files, update manager,
 * context and audio demo listener. The package's Api and Events implementations read these fields
 * directly. init must run before getApi or getEventsApi, and each call replaces the instance.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

public final class NativeMenu {

    private static NativeMenu instance;

    MenuHandler bridge;
    private NativeMenuApi api = new NativeMenuApiImpl(this);

    MenuFiles files;
    UpdateManager updateManager;
    private NativeMenuEvents events = new NativeMenuEventsImpl(this);

    Context context;
    UpdateCallback updateCallback = new UpdateCallback(this);
    AudioDemoListener demoListener;

    private NativeMenu() { }

    public static NativeMenuApi getApi() {
        return instance.api;
    }

    public static NativeMenuEvents getEventsApi() {
        return instance.events;
    }

    public static void init(final Context context) {
        instance = new NativeMenu();
        instance.context = context;
        instance.files = new MenuFiles(context);
        instance.updateManager = new UpdateManager(context);
    }

}
