package com.soltarix.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.Analytics;
import com.soltarix.android.utils.StoreLog;
import com.soltarix.android.utils.settings.Preferences;

/**
 * Holds the product list and the sync queue shared by all store backends, and evaluates the
 * ownership rules built by StoreDataLoader. Subclasses supply sync, purchase and reporting.
 */
public abstract class BaseStore {

    private Context context;

    private ArrayList<ProductItem> items;

    /**
     * Resolved ids that still need data from the store. addPending never adds the same id twice.
     */
    protected ArrayList<String> pendingIds;

    private Preferences settings;

    private StoreDataLoader loader;

    protected StoreEventDispatcher dispatcher;

    private WeakReference<Activity> activityRef;

    /**
     * alcune librerie di InApp pretendono che l'id del prodotto sia impostato
     * come com.app.id.prodotto e non solo prodotto, quindi usiamo questa stringa
     * per modificare tutti gli id dei prodotti facendo in modo da fornire questo
     * tipo di input
     */
    private String idPrefix = "";

    public BaseStore(Context context) {
        this.pendingIds = new ArrayList<String>();
        this.items = new ArrayList<ProductItem>();

        this.context = context;
        this.loader = new StoreDataLoader(this.context, this);
    }

    /**
     * True only when the item has at least one bundled id and every bundled item exists and is
     * selected. For example, with children A and B, only A selected gives false.
     */
    private boolean areRequirementsMet(ProductItem item) {
        boolean result = false;

        // se non ha dipendenze allora la risposta è false
        if (item.getBundledIds().size() == 0) {
            result = false;
        } else {
            result = true;

            // se ha relazioni si verifica che tutte le relazioni siano state acquistate
            for (String id : item.getBundledIds()) {
                String bundledId = this.resolveId(id);
                ProductItem bundledItem = this.getItem(bundledId);

                if (bundledItem != null) {
                    result = result && bundledItem.isSelected();
                } else {
                    // se una delle dipendenze non è disponibile allora la richiesta
                    // d'acquisto non è soddisfatta
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * @param mainItem: un prodotto presente nella lista degli articoli
     * @return true se almeno uno degli alias del prodotto è stato acquistato
     */
    private boolean isAlternativePurchased(ProductItem mainItem) {
        // si prendono tutti gli alias, cioè le parole chiave con cui il
        // prodotto che si sta processando è anche in vendita
        boolean result = false;

        // Aliases missing from the item list are ignored.
        for (String id : mainItem.getAliases()) {
            String alias = this.resolveId(id);
            ProductItem aliasItem = this.getItem(alias);

            if (aliasItem == null) {
                continue;
            }

            if (aliasItem.isSelected()) {
                result = true;
                break;
            } else if (!aliasItem.getProductId().equalsIgnoreCase(mainItem.getProductId())) {
                // ricorsione sugli alias dell'alias
                if (isAlternativePurchased(aliasItem)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Resolve a product id, used by this class to avoid exceptions for the prefixed
     * Google Play id system
     *
     * @param productId
     */
    public String resolveId(String productId) {
        // An id that already contains the prefix is returned unchanged, so resolving twice is
        // harmless. With prefix "com.app.", "pack1" becomes "com.app.pack1", and "com.app.pack1"
        // stays as it is.
        if (idPrefix != null) {
            // if is already resolved return productId
            if (idPrefix.isEmpty() || productId.contains(idPrefix)) {
                return productId;
            }
        }

        // resolve
        return idPrefix + productId;
    }

    public void syncPending() {
        if (pendingIds != null && pendingIds.size() > 0) {
            syncStore();
        }
    }

    public void bindActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setDispatcher(StoreEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Replaces an equal item at its current position, otherwise appends, so order follows first
     * insertion.
     */
    public void storeItem(ProductItem item) {
        if (items.contains(item)) {
            int index = items.indexOf(item);
            items.set(index, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Apply preferences settings to this store.
     *
     * @param settings
     */
    public void applySettings(Preferences settings) {
        this.settings = settings;
        this.loader.setSettings(settings);
    }

    public abstract void requestInAppPurchases(ArrayList<String> lastPurchasedIDs);

    public void loadInformation(boolean sync) {
        this.loader.load(sync);
    }

    /**
     * Settings must be applied first. All ids are saved as hardware items, including unknown ones,
     * which are only logged. Each known item and everything it bundles gets selected, and
     * listeners are notified per item.
     */
    public void markOwned(String[] productIds) {
        this.settings.addHardwareItems(productIds);

        for (String pid : productIds) {
            String productId = this.resolveId(pid);
            ProductItem item = this.getItem(productId);

            if (item != null) {
                item.markSelected();
                this.storeItem(item);
                this.unlockDependents(item);

                this.dispatcher.notifyItemChanged(true, item);
            } else {
                StoreLog.error("Item " + pid + " not found in Store items list. Please check the Menu.zip");
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    protected Activity getActivity() {
        Activity result = null;
        if (activityRef != null) {
            result = activityRef.get();
        }

        return result;
    }

    /**
     * The id is resolved first, so raw and prefixed ids find the same item. A null id returns
     * null.
     */
    public ProductItem getItem(String id) {
        if (id != null) {
            id = this.resolveId(id);
            for (ProductItem item : this.items) {
                if (item.getProductId().equals(id)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Un prodotto può attivare altri prodotti: quando viene sbloccato, anche i prodotti
     * che contiene vengono sbloccati.
     *
     * @param item
     */
    private void unlockDependents(ProductItem item) {
        // Selects every bundled item and, recursively, the items those bundle.
        for (String id : item.getBundledIds()) {
            String childId = this.resolveId(id);
            ProductItem childItem = this.getItem(childId);

            // lo rendo quindi selezionato
            childItem.markSelected();

            // An item that bundles itself is selected but not recursed into.
            if (!childItem.getProductId().equals(item.getProductId())) {
                this.storeItem(childItem);
                this.unlockDependents(childItem);
            }
        }
    }

    public void unbindActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public Context getContext() {
        return context;
    }

    public void removePending(String id) {
        id = this.resolveId(id);
        if (pendingIds.contains(id)) {
            pendingIds.remove(id);
        }
    }

    public abstract void syncStore();

    public void addPending(String id) {
        id = this.resolveId(id);
        if (!pendingIds.contains(id)) {
            pendingIds.add(id);
        }
    }

    public abstract String getStoreId();

    /**
     * Checked in order: selected, pending state, owned (needs a username), unlocked_by relations,
     * aliases, then bundle rules. An unknown id returns false.
     */
    public boolean isPurchased(String productId) {
        boolean result = false;

        ProductItem item = this.getItem(this.resolveId(productId));
        if (item == null) {
            result = false;
        } else {
            if (item.isSelected()) {
                result = true;
            } else if (item.isPending()) {
                result = true;
            } else if (item.isOwned()) {
                // action is free so check if user is not needing registration
                result = this.settings.getUsername() != null;
            } else {
                AppBuildConfig.getInstance();

                // se alcuni dei relatedId è selezionato allora il concetto di related item viene rispettato
                boolean isRelatedItemSelected = false;
                for (String relatedId : item.getRelatedIds()) {
                    String relatedProductId = this.resolveId(relatedId);
                    ProductItem relatedItem = this.getItem(relatedProductId);

                    if (relatedItem != null && relatedItem.isSelected()) {
                        isRelatedItemSelected = true;
                        break;
                    }
                }

                // if it's related or alternative item, is honoured
                result = isRelatedItemSelected || this.isAlternativePurchased(item);

                if (!result) {
                    // verifico se è sbloccato per le bundle rules
                    result = this.areRequirementsMet(item);
                }
            }
        }

        return result;
    }

    /**
     * Returns a report of the current store configuration
     */
    public abstract String getStoreInfo();

    /**
     * A dot is appended, so "com.app" gives the prefix "com.app.".
     */
    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix + ".";
    }

    public ArrayList<ProductItem> getItems() {
        return items;
    }

    public abstract void purchase(String productId);

    /**
     * Acquista un prodotto atomico: se questo prodotto ha delle dipendenze, queste
     * verranno comunque sbloccate
     *
     * @param productId
     */
    protected ProductItem purchaseItem(String productId) {
        ProductItem item = this.getItem(productId);

        if (item != null) {
            item.markSelected();
            this.storeItem(item);
            this.unlockDependents(item);
        }

        return item;
    }

    /**
     * An item is owned if it is in the pending state, selected, or has all its bundled items
     * selected. Owned-state items are not in this list unless they match one of these.
     */
    public ArrayList<ProductItem> getOwnedItems() {
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();

        for (ProductItem item : this.items) {
            if (item.isPending()) {
                items.add(item);
            } else if (item.isSelected()) {
                items.add(item);
            } else {
                AppBuildConfig.getInstance();
                AppBuildConfig.getInstance();

                // anche i singoli package possono avere delle dipendenze (bundles)
                if (this.areRequirementsMet(item)) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Excludes items that are pending, unavailable, owned or selected, and items whose bundled
     * items are all selected.
     */
    public ArrayList<ProductItem> getPurchasableItems() {
        // ritorna la lista degli oggetti che possono essere acquistati
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();

        for (ProductItem item : this.items) {
            // un elemento è purchasable se non è 'pending', non è unavailable o owned
            boolean isPurchasable = true;

            if (item.isPending()) {
                isPurchasable = false;
            } else if (item.isUnavailable()) {
                isPurchasable = false;
            } else if (item.isOwned()) {
                isPurchasable = false;
            } else {
                // se il prodotto non è stato selezionato si verifica se le sue
                // relazioni sono state acquistate e in caso l'oggetto NON
                // viene aggiunto alla lista
                isPurchasable = !item.isSelected() && !this.areRequirementsMet(item);
            }

            if (isPurchasable) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Only restored items (packs from "hide_pack_when_buy_a_child") can unlock. The result is true
     * when any bundled child is purchased.
     */
    public boolean canUnlock(String id) {
        boolean result = false;

        ProductItem item = this.getItem(this.resolveId(id));
        if (item.isRestored()) {
            for (String relatedId : item.getBundledIds()) {
                String productId = this.resolveId(relatedId);
                result = this.isPurchased(productId);
                if (result) {
                    break;
                }
            }
        }

        return result;
    }

    protected String stripPrefix(String productId) {
        String result = productId;

        if (idPrefix == null || !idPrefix.isEmpty() && result.contains(idPrefix)) {
            result = result.replace(idPrefix, "");
        }

        return result;
    }

    public ArrayList<ProductItem> getVisibleItems() {
        // ritorna la lista degli oggetti visibili all'utente, cioè tutti quelli non 'pending'
        ArrayList<ProductItem> items = new ArrayList<ProductItem>();

        for (ProductItem item : this.items) {
            if (!item.isPending()) {
                items.add(item);
            }
        }

        return items;
    }

    public ProductItem getDefaultItem() {
        // ritorna l'oggetto impostato come full version
        ProductItem result = null;

        for (ProductItem item : this.items) {
            if (item.isConsumed()) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Joins the simple names of owned items with "_", for example A and B give "A_B". The
     * separator added before the first name is cut off.
     */
    public String getItemIds() {
        String ids = "";

        ArrayList<ProductItem> products = this.getOwnedItems();

        if (products != null && products.size() > 0) {
            for (ProductItem product : products) {
                ids += "_" + product.getSimpleName();
            }

            if (ids.length() > 0) {
                ids = ids.substring(1);
            }
        }

        return ids;
    }

    /**
     * Appends to the current Analytics report. The caller clears it and writes the header first.
     */
    public void reportStatus() {
        String storeName = AppBuildConfig.getInstance().getStoreLabel();

        Analytics.getInstance().addItem("Store Connected Label", storeName);

        Analytics.getInstance().addItemWithValue("Internal callbacks from store", dispatcher != null ? "FOUND" : "NOT FOUND", dispatcher == null ? "ERROR" : null);
        Analytics.getInstance().addItemWithValue("Settings setup", settings != null ? "FOUND" : "NOT FOUND", settings == null ? "ERROR" : null);
        Analytics.getInstance().addItemWithValue("rules.json", loader.getRulesStatus(), !loader.isRulesLoaded() ? "ERROR" : null);
        Analytics.getInstance().addItemWithValue("purchases_catalog.json", loader.getCatalogStatus(), !loader.isCatalogLoaded() ? "ERROR" : null);
        AppBuildConfig.getInstance();
    }

}
