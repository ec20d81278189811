/*
 * Simulates a billing store with no backend. Requested or pending ids become catalog items with a
 * fixed price, purchases are marked locally through purchaseItem, and results reach listeners
 * through the dispatcher inherited from BaseStore.
 */
package com.soltarix.android.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.Analytics;
import com.soltarix.android.utils.StoreLog;

public final class DummyStore extends BaseStore {

    public DummyStore(Context context) {
        super(context);

        StoreLog.info("DummyStore: start simulation store...");
    }

    /**
     * Drains pendingIds into the item list. Ids already known are only repriced, and unknown ids
     * become new items whose simple name and product id are the raw id.
     */
    private void syncItems() {
        // renew items
        for (String id : pendingIds) {
            ProductItem p = getItem(id);

            if (p == null) {
                p = new ProductItem();
                p.setSimpleName(id);
                p.setProductId(id);
                getItems().add(p);
            }

            p.setPrice("€ 0,01");

            StoreLog.info("DummyStore: found element " + p.getProductId() + ", price " + p.getPrice());

            storeItem(p);
        }

        // Clearing here means a later syncPending call does nothing until new ids are queued.
        pendingIds.clear();

        StoreLog.info("DummyStore: finish sync in-app purchases");

        // The dispatcher is set only through setDispatcher, so without it the sync finishes
        // without notifying anyone.
        if (dispatcher != null) {
            dispatcher.notifyInventoryChanged(true, getPurchasableItems());
            dispatcher.notifyAvailableChanged(true, getOwnedItems());
        }
    }

    @Override
    public final void requestInAppPurchases(ArrayList<String> lastPurchasedIDs) {
        // Ids are added raw, not passed through resolveId as addPending does, and duplicates are
        // skipped.
        if (lastPurchasedIDs != null) {
            for (String id : lastPurchasedIDs) {
                if (!pendingIds.contains(id)) {
                    pendingIds.add(id);
                }
            }
        }

        syncItems();
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public final void syncStore() {
        syncItems();
    }

    @Override
    public final String getStoreId() {
        return "";
    }

    @Override
    public final String getStoreInfo() {
        boolean buildDebug = AppBuildConfig.getInstance().isDebug();

        // Clearing first makes the returned report hold only this header, this store's line and
        // the entries reportStatus appends.
        Analytics.getInstance().clear();
        Analytics report = Analytics.getInstance();
        AppBuildConfig.getInstance();
        report.addHeader("IN-APP STORE CONFIGURATION", buildDebug);

        Analytics.getInstance().addItemWithValue("Store To Connect", "DUMMY_STORE", "DEBUG");

        reportStatus();

        return Analytics.getInstance().buildReport();
    }

    @Override
    public final void purchase(String productId) {
        // purchaseItem returns null for an unknown id, and that null is still sent to listeners.
        ProductItem product = purchaseItem(productId);

        if (dispatcher != null) {
            dispatcher.notifyItemChanged(true, product);
        }
    }
}
