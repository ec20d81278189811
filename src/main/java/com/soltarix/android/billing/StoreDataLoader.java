/*
 * Reads a JSON product catalog and a JSON rules object from paths supplied by StoreFiles and turns
 * their entries into ProductItem objects in the owning store, finding or creating each one,
 * setting its flags and registering it with storeItem. Ids to be queried from the real store are
 * queued with addPending, while free or locally granted ones are dropped with removePending. load
 * parses the catalog first, then each rules section in a fixed order, records a status code per
 * file for the report, and can finally trigger syncPending. setSettings must run before load
 * whenever a rules file is parsed.
 */
package com.soltarix.android.billing;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.soltarix.android.utils.StoreLog;
import com.soltarix.android.utils.Utils;
import com.soltarix.android.utils.settings.Preferences;

public final class StoreDataLoader {

    /**
     * Status codes are 500 unknown, 501 loaded, 502 not found and 503 error, named by statusName.
     * Both files start at 500 until load sets them.
     */
    private static final int STATUS_NOT_FOUND = 502;
    private static final int STATUS_ERROR = 503;
    private String catalogPath;
    private String rulesPath;
    private int rulesStatus = 500;
    private int catalogStatus = 500;
    private Context context;
    private BaseStore store;
    private Preferences settings;

    public StoreDataLoader(Context context, BaseStore store) {
        this.context = context;
        this.store = store;

        // Paths are fixed at construction, so moving the files later needs a new loader.
        this.catalogPath = new StoreFiles(this.context).getCatalogPath();
        this.rulesPath = new StoreFiles(this.context).getRulesPath();
    }

    private static String statusName(int status) {
        // Any code outside 500 to 503 is shown as ???.
        return status == 500 ? "UNKNOWN" : (status == 501 ? "LOADED" : (status == 502 ? "NOT_FOUND" : (status == 503 ? "ERROR" : "???")));
    }

    /**
     * Each node holds a name and an items array. With an empty prefix, {name: pack, items: [a, b]}
     * gives pack the bundled ids a and b and gives each child the alias pack. BaseStore then
     * treats pack as owned once a and b are selected, and treats each child as purchased once pack
     * is. hidePacks also marks the pack as restored, which canUnlock requires.
     */
    private void parseHiddenPacks(JSONArray packs, boolean hidePacks) throws JSONException {
        for (int i = 0; i < packs.length(); i++) {
            JSONObject packNode = packs.getJSONObject(i);
            String bundleId = store.resolveId(packNode.getString("name"));
            ProductItem bundle = store.getItem(bundleId);

            if (bundle == null) {
                bundle = new ProductItem();
                bundle.setProductId(bundleId);
            }

            if (hidePacks) {
                bundle.markRestored();
            }

            // The pack and each of its children are queued for the next store sync.
            store.addPending(bundleId);
            JSONArray child = packNode.getJSONArray("items");

            for (int j = 0; j < child.length(); j++) {
                String id = store.resolveId(child.getString(j));
                ProductItem item = store.getItem(id);
                if (item == null) {
                    item = new ProductItem();
                    item.setProductId(id);
                }

                item.addAlias(bundleId);
                bundle.addBundledId(id);
                store.storeItem(item);
                store.addPending(id);
            }

            store.storeItem(bundle);
        }

    }

    /**
     * Each unlocked_by entry names a main product and the items that unlock it. The main product
     * is marked selected as soon as any listed item is purchased according to store.isPurchased,
     * and missing listed items are created and queued.
     */
    private void parseUnlockedBy(JSONObject rules) throws JSONException {
        JSONArray child = rules.optJSONArray("unlocked_by");
        if (child != null) {
            StoreLog.debug("GenericStore: found \"unlocked_by\" node in " + rulesPath);

            for (int i = 0; i < child.length(); i++) {
                JSONObject relation = child.getJSONObject(i);
                String name = relation.getString("name");
                String mainId = store.resolveId(name);
                ProductItem mainItem = store.getItem(mainId);
                if (mainItem == null) {
                    mainItem = new ProductItem();
                    mainItem.setProductId(mainId);
                    mainItem.setSimpleName(name);
                }

                JSONArray dependencies = relation.getJSONArray("items");

                for (int j = 0; j < dependencies.length(); j++) {
                    String relatedId = dependencies.getString(j);
                    // The related id is kept unresolved; isPurchased and getItem resolve it when
                    // it is read.
                    mainItem.addRelatedId(relatedId);
                    ProductItem relatedItem = store.getItem(relatedId);
                    if (relatedItem == null) {
                        relatedItem = new ProductItem();
                        relatedItem.setProductId(store.resolveId(relatedId));
                        relatedItem.setSimpleName(relatedId);
                        store.storeItem(relatedItem);
                        store.addPending(relatedId);
                    }

                    // Once the main item is selected, the remaining listed items are no longer
                    // checked with isPurchased.
                    if (!mainItem.isSelected()) {
                        boolean isPurchased = store.isPurchased(relatedItem.getProductId());
                        if (isPurchased) {
                            mainItem.markSelected();
                        }
                    }
                }

                store.storeItem(mainItem);
                store.addPending(mainId);
            }

            // à la fin on applique la règle des hidden packs
            parseHiddenPacks(child, false);
        }
    }

    /**
     * Products needing hardware registration are free and marked unavailable, so
     * getPurchasableItems drops them. One counts as selected only when its simple name is among
     * the hardware items saved in settings, which BaseStore.markOwned adds.
     */
    private void parseNeedHwRegistration(JSONObject rules) throws JSONException {
        // This is read before checking for the node, so settings must be non-null whenever a rules
        // file parses.
        ArrayList<String> hardwareItems = settings.getHardwareItems();

        JSONArray child = rules.optJSONArray("need_hw_registration");
        if (child != null) {
            StoreLog.debug("GenericStore: found \"need_hw_registration\" node in " + rulesPath);

            for (int i = 0; i < child.length(); i++) {
                String id = store.resolveId(child.getString(i));
                ProductItem product = store.getItem(id);
                if (product == null) {
                    product = new ProductItem();
                    product.setProductId(id);
                }

                product.setPrice("FREE");
                product.markUnavailable();

                if (hardwareItems.contains(product.getSimpleName())) {
                    product.markSelected();
                }

                StoreLog.info("GenericStore: found element " + product.getProductId() + ", price " + product.getPrice());
                store.storeItem(product);
                // These items are taken off the sync queue, so they are never fetched from the
                // store.
                store.removePending(id);
            }
        }
    }

    /**
     * Products needing registration are free and marked owned. getPurchasableItems excludes them,
     * and isPurchased reports them only while settings hold a username.
     */
    private void parseNeedRegistration(JSONObject rules) throws JSONException {
        JSONArray child = rules.optJSONArray("need_registration");
        if (child != null) {
            StoreLog.debug("GenericStore: found \"need_registration\" node in " + rulesPath);

            for (int i = 0; i < child.length(); i++) {
                String id = store.resolveId(child.getString(i));
                ProductItem product = store.getItem(id);
                if (product == null) {
                    product = new ProductItem();
                    product.setProductId(id);
                }

                product.setPrice("FREE");
                product.markOwned();
                StoreLog.info("GenericStore: found element " + product.getProductId() + ", price " + product.getPrice());
                store.storeItem(product);
                store.removePending(id);
            }
        }
    }

    /**
     * Default products are free and marked pending, which makes isPurchased true, adds them to
     * getOwnedItems and hides them from the visible and purchasable lists. They are taken off the
     * sync queue, but since this runs first, a later section that queues the same id puts it back.
     */
    private void parseDefault(JSONObject rules) throws JSONException {
        JSONArray child = rules.optJSONArray("default");
        if (child != null) {
            StoreLog.debug("GenericStore: found \"default\" node in " + this.rulesPath);

            for (int i = 0; i < child.length(); i++) {
                String id = store.resolveId(child.getString(i));
                ProductItem product = store.getItem(id);

                if (product == null) {
                    product = new ProductItem();
                    product.setProductId(id);
                }

                product.setPrice("FREE");
                product.markPending();
                StoreLog.info("GenericStore: found element " + product.getProductId() + ", price " + product.getPrice());
                store.storeItem(product);
                store.removePending(id);
            }
        }
    }

    public String getCatalogStatus() {
        return statusName(this.catalogStatus);
    }

    public void setSettings(Preferences settings) {
        this.settings = settings;
    }

    /**
     * Parses the catalog, then the rules sections in the order default, full_version_id,
     * need_registration, need_hw_registration, hide_pack_when_buy_a_child, bundles and
     * unlocked_by. With sync set, syncPending then asks the store to sync only if ids are queued.
     */
    public void load(boolean sync) {
        try {
            StoreLog.debug("----------------------------------------");
            JSONArray catalog = null;
            String catalogPath = this.catalogPath;
            // A missing file is only logged; the read is still attempted and decides what happens
            // next.
            if (!new File(catalogPath).exists()) {
                StoreLog.error("GenericStore: " + catalogPath + " not found in menu dir");
            }

            catalog = Utils.readJsonArray(catalogPath);
            // A null catalog leaves catalogStatus unchanged, which is unknown on the first load.
            if (catalog == null) {
                StoreLog.error("GenericStore: Error during FileUtil.readFileToJSON in readJSONArray - " + catalogPath);
                catalog = null;
            } else {
                StoreLog.debug("GenericStore: load JSON at path " + catalogPath + " with success!");
            }

            if (catalog != null) {
                // Parse errors here are caught locally, so the rules are still read. Items stored
                // before the failing entry stay in the store.
                try {
                    for (int i = 0; i < catalog.length(); i++) {
                        JSONObject catalogNode = catalog.getJSONObject(i);
                        // Each catalog node needs a code; a node without one throws and ends the
                        // catalog loop.
                        String id = store.resolveId(catalogNode.getString("code"));
                        ProductItem item = store.getItem(id);
                        if (item == null) {
                            item = new ProductItem();
                            item.setProductId(id);
                        }

                        store.storeItem(item);

                        // Twin codes link interchangeable ids. For {code: pro, twincodes: [pro2]},
                        // pro2 gets alias pro and pro gets pro2 as a bundled id, so purchaseItem
                        // on pro also selects pro2.
                        JSONArray twins = catalogNode.optJSONArray("twincodes");
                        if (twins != null) {
                            for (int j = 0; j < twins.length(); j++) {
                                String twinId = store.resolveId(twins.getString(j));
                                ProductItem twin = store.getItem(twinId);
                                if (twin == null) {
                                    twin = new ProductItem();
                                    twin.setProductId(twinId);
                                }

                                twin.addAlias(id);
                                item.addBundledId(twinId);
                                store.storeItem(twin);
                                store.addPending(twinId);
                            }
                        }

                        store.addPending(id);
                    }

                    this.catalogStatus = 501; // 501 = loaded
                    StoreLog.debug("GenericStore: finish sync purchase_dialog.json");
                } catch (Exception ex) {
                    // The file check tells a malformed file (error) apart from a missing one (not
                    // found).
                    if (new File(this.catalogPath).exists()) {
                        this.catalogStatus = STATUS_ERROR;  // 503 = error
                    } else {
                        this.catalogStatus = STATUS_NOT_FOUND; // 502 = not found
                    }
                }
            }

            JSONObject rules = null;
            String rulesPath = this.rulesPath;
            if (!new File(rulesPath).exists()) {
                StoreLog.error("GenericStore: " + rulesPath + " not found in menu dir");
            }

            rules = Utils.readJsonObject(rulesPath);
            if (rules == null) {
                StoreLog.error("GenericStore: Error during FileUtil.readFileToJSON in readJSON - " + rulesPath);
                rules = null;
            } else {
                StoreLog.debug("GenericStore: load JSON at path " + rulesPath + " with success!");
            }

            if (rules != null) {
                parseDefault(rules);
                // The full version item is marked consumed, which is the flag getDefaultItem looks
                // for; it is not queued for sync.
                String fullVersionId = rules.optString("full_version_id");
                // optString returns an empty string when the node is missing
                if (fullVersionId != null && !fullVersionId.isEmpty()) {
                    StoreLog.debug("GenericStore: found \"full_version_id\" node in " + this.rulesPath);

                    String id = store.resolveId(fullVersionId);
                    // Passing the raw id works because getItem resolves it itself.
                    ProductItem item = store.getItem(fullVersionId);
                    if (item == null) {
                        item = new ProductItem();
                        item.setProductId(id);
                    }

                    item.markConsumed();
                    StoreLog.info("GenericStore: set " + item.getProductId() + " as full version item");
                    store.storeItem(item);
                }

                parseNeedRegistration(rules);
                parseNeedHwRegistration(rules);

                // The same pack parser serves both sections; only packs listed here are marked
                // restored.
                JSONArray hiddenPacks = rules.optJSONArray("hide_pack_when_buy_a_child");
                if (hiddenPacks != null) {
                    StoreLog.debug("GenericStore: found \"hide_pack_when_buy_a_child\" node in " + this.rulesPath);
                    parseHiddenPacks(hiddenPacks, true);
                }

                JSONArray bundles = rules.optJSONArray("bundles");
                if (bundles != null) {
                    StoreLog.debug("GenericStore: found \"bundles\" node in " + this.rulesPath);
                    parseHiddenPacks(bundles, false);
                }

                parseUnlockedBy(rules);

                this.rulesStatus = 501; // 501 = loaded
                StoreLog.debug("GenericStore: finish sync rules.json");
            } else {
                // Unlike the catalog, an unreadable rules file always sets a status here.
                if (new File(this.rulesPath).exists()) {
                    this.rulesStatus = STATUS_ERROR; // 503 = error
                } else {
                    this.rulesStatus = STATUS_NOT_FOUND; // 502 = not found
                }

                StoreLog.error("GenericStore: cannot load " + this.rulesPath + " in loadRulesJSON()");
            }

            StoreLog.debug("----------------------------------------");

            if (sync) {
                StoreLog.info("Autostart syncronize");
                store.syncPending();
            }
        } catch (JSONException e) {
            StoreLog.error("GenericStore: loadInformation() failed");
            e.printStackTrace();
        }
    }

    public String getRulesStatus() {
        return statusName(this.rulesStatus);
    }

    /**
     * True only after a catalog parse completes without an exception.
     */
    public boolean isCatalogLoaded() {
        return this.catalogStatus == 501; // 501 = loaded
    }

    public boolean isRulesLoaded() {
        return this.rulesStatus == 501; // 501 = loaded
    }
}
