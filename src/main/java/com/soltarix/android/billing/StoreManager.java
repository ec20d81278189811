/*
 * Process-wide entry point for billing. The first getInstance call picks one BaseStore subclass
 * from the build configuration and wires it to a shared dispatcher, and every other method
 * forwards to that store. Listeners are held only through weak references, so callers must keep
 * their own reference alive for callbacks to arrive.
 */
package com.soltarix.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.settings.Preferences;

public final class StoreManager {

    private static final int STORE_GOOGLE = 1000;
    private static final int STORE_SAMSUNG = 1001;
    private static final int STORE_DUMMY = 1002;

    private static StoreManager instance;

    /**
     * Built during field initialisation with this manager, before listeners is assigned; the
     * dispatcher tolerates that null list.
     */
    private StoreEventDispatcher dispatcher = new StoreEventDispatcher(this);

    private BaseStore store;

    /**
     * A copy-on-write list lets the dispatcher iterate a snapshot while listeners are added or
     * removed during a callback.
     */
    CopyOnWriteArrayList<WeakReference<StoreListener>> listeners;

    private StoreManager(Context context) {
        // choose the store you want to connect
        int storeMode = AppBuildConfig.getInstance().isDebug() ? STORE_DUMMY : AppBuildConfig.getInstance().isGoogleStore() ? STORE_GOOGLE : AppBuildConfig.getInstance().isSamsungStore() ? STORE_SAMSUNG : STORE_DUMMY;

        if (storeMode == STORE_DUMMY) {
            store = new DummyStore(context);
        } else if (storeMode == STORE_SAMSUNG) {
            AppBuildConfig.getInstance();
            store = new SamsungStore(context, "YOUR_SAMSUNG_ITEM_GROUP_ID");
        } else if (storeMode == STORE_GOOGLE) {
            // Put your Google Play public key below.
            AppBuildConfig.getInstance();
            String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
            store = new GoogleStore(context, base64EncodedPublicKey);

            // Only the Google store gets a prefix. With package name com.example.app, resolveId
            // turns catalog id pro into com.example.app.pro.
            store.setIdPrefix(context.getPackageName());
        }

        store.setDispatcher(dispatcher);

        listeners = new CopyOnWriteArrayList<WeakReference<StoreListener>>();
    }

    public static StoreManager getInstance(Context context) {
        // The instance is created once, and the store keeps the first caller's context; later
        // contexts are ignored.
        if (instance == null) {
            instance = new StoreManager(context);
        }

        return instance;
    }

    public final void synchronize() {
        store.syncStore();
    }

    public final void bindActivity(Activity activity) {
        store.bindActivity(activity);
    }

    public final void addListener(StoreListener listener) {
        listeners.add(new WeakReference<StoreListener>(listener));
    }

    public final void requestInAppPurchases(ArrayList<String> lastPurchasedIDs) {
        store.requestInAppPurchases(lastPurchasedIDs);
    }

    /**
     * Call this after applySettings, since parsing the rules reads the settings for hardware
     * registration.
     */
    public final void loadInformation(boolean sync) {
        store.loadInformation(sync);
    }

    /**
     * Also records the ids as hardware items in the settings, which must have been applied first.
     */
    public final void markOwned(String[] items) {
        store.markOwned(items);
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return store.onActivityResult(requestCode, resultCode, data);
    }

    public final String getStoreInfo() {
        return store.getStoreInfo();
    }

    public final void unbindActivity(Activity activity) {
        store.unbindActivity(activity);
    }

    public final void removeListener(StoreListener listener) {
        WeakReference<StoreListener> listenerRef = null;
        // Scans the whole list and keeps the last matching reference, so a listener added twice
        // loses only one registration per call.
        for (WeakReference<StoreListener> ref : listeners) {
            if (ref != null && ref.get() == listener) {
                listenerRef = ref;
            }
        }

        if (listenerRef != null) {
            listeners.remove(listenerRef);
        }
    }

    public final boolean canUnlock(String id) {
        return store.canUnlock(id);
    }

    public final String getStoreId() {
        return store.getStoreId();
    }

    public final boolean isPurchased(String id) {
        return store.isPurchased(id);
    }

    public final void applySettings(Preferences settings) {
        store.applySettings(settings);
    }

    public final void purchase(String productId) {
        store.purchase(productId);
    }

    public final ProductItem getItem(String id) {
        return store.getItem(id);
    }

    public final String getItemIds() {
        return store.getItemIds();
    }

    public final ArrayList<ProductItem> getPurchasableItems() {
        return store.getPurchasableItems();
    }

    public final ArrayList<ProductItem> getVisibleItems() {
        return store.getVisibleItems();
    }

    public final ProductItem getDefaultItem() {
        return store.getDefaultItem();
    }

}
