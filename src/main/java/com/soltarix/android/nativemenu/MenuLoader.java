/*
 * Builds the in-memory menu tree from the JSON files in the extracted menu directory and answers
 * lookups on it. populate reads Home.json into page items, then Store.json into store categories,
 * restore, in-app and footer items, then purchases_catalog.json to add titles, descriptions,
 * images and audio to in-app items, notifying the listener after each stage and once more with
 * finished true. All nodes live in one map, keyed by action for pages and categories but by
 * product code for in-app items, with parentAction strings linking children to parents.
 * getItemsForCategory filters a parent's children against purchase states and sorts them by the
 * order assigned while loading.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuLoader {
    /**
     * Kept outside itemsByKey and replaced only by loadFooter.
     */
    private ArrayList footerItems;
    /**
     * A later put with an existing key replaces the earlier item, so duplicate actions or codes
     * keep only the last one loaded.
     */
    private HashMap itemsByKey;
    private Context context;
    private MenuFiles files;
    /**
     * Advanced once per created item during populate, recording load order for OrderComparator.
     */
    private int nextOrder;
    private DataChangeListener listener;

    public MenuLoader(Context ctx) {
        this.context = ctx;
        this.itemsByKey = new HashMap();
        this.files = new MenuFiles(ctx);
        // populate runs before setListener can be called, so the first load's notifications reach
        // no listener; only reload can notify one.
        this.populate(ctx);
    }

    /**
     * Each footer entry needs name and action strings, otherwise JSONException leaves through
     * loadStore; an empty action falls back to the store URL, and every footer item is parented to
     * the home page.
     */
    private void loadFooter(JSONObject storeObj) throws JSONException {
        JSONArray footer = storeObj.getJSONArray("footer");
        this.footerItems = new ArrayList();
        int hasStoreLink = 0;
        int i;
        for(i = 0; i < footer.length(); ++i) {
            JSONObject entry = footer.getJSONObject(i);
            MenuItem item = new MenuItem();
            item.title = entry.getString("name");
            item.action = entry.getString("action");
            if(item.action == null || item.action.isEmpty()) {
                item.action = "appurl://store.html";
            }

            item.parentAction = "appevent://home";
            this.footerItems.add(item);
            // Once the flag is 1 it stays 1, because the first branch only runs while it is 0, so
            // one store entry anywhere in the footer is enough.
            if(hasStoreLink == 0 && !"appurl://store.html".equals(item.action)) {
                hasStoreLink = 0;
            }
            else {
                hasStoreLink = 1;
            }
        }

        // No footer entry points to the store: add one in front
        if(hasStoreLink == 0) {
            MenuItem storeItem = new MenuItem();
            storeItem.title = "In-Apps";
            storeItem.action = "appurl://store.html";
            storeItem.parentAction = "appevent://home";
            this.footerItems.add(0, storeItem);
        }
    }

    /**
     * Walks the categories tree depth first: each node gets the next order, an image resolved by
     * getImagePath, an action defaulting to its name and the caller's action as parent, before its
     * own children load with its action as their parent. These items keep the header state and
     * join no subItems list. A failure such as a missing name or image aborts only the remaining
     * siblings at that level, since each recursive call has its own try.
     */
    private void loadCategories(JSONObject catObj, String parentAction) {
        try {
            JSONArray categories = catObj.optJSONArray("categories");
            if(categories != null) {
                for(int i = 0;true;++i) {
                    if(i >= categories.length()) {
                        break;
                    }

                    JSONObject categoryObj = categories.getJSONObject(i);
                    MenuItem item = new MenuItem();
                    item.title = categoryObj.getString("name");
                    item.order = this.nextOrder;
                    item.images.add(this.files.getImagePath(categoryObj.getString("image")));
                    item.action = categoryObj.optString("action", item.title);
                    item.parentAction = parentAction;
                    this.itemsByKey.put(item.action, item);
                    ++this.nextOrder;
                    this.loadCategories(categoryObj, item.action);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyChange(boolean finished) {
        if(this.listener != null) {
            this.listener.notifyDataChange(finished);
        }
    }

    private void initBuildConfig() {
        AppBuildConfig.init();
    }

    // Repopulates itemsByKey from Home.json, Store.json and purchases_catalog.json.
    private void populate(Context ctx) {
        // Restarted at 0 for every load; the home item takes 0 without advancing the counter, so
        // the first category also gets 0.
        this.nextOrder = 0;
        try {
            JSONObject home = MenuLoader.readJson(new MenuFiles(ctx).getMenuDir() + "Home.json");
            if(home != null) {
                MenuItem homeItem = new MenuItem();
                homeItem.title = home.getString("name");
                homeItem.action = "appevent://home";
                homeItem.parentAction = "appevent://closebrowser";
                homeItem.order = this.nextOrder;
                this.itemsByKey.put(homeItem.action, homeItem);
                this.initBuildConfig();
                this.loadCategories(home, homeItem.action);
            }
            else {
                // Without Home.json only a home page titled with the app name exists, so loadStore
                // finds no store category and returns early.
                MenuItem homeItem = new MenuItem();
                homeItem.title = AppBuildConfig.getInstance().getAppName();
                homeItem.action = "appevent://home";
                homeItem.parentAction = "appevent://closebrowser";
                homeItem.order = this.nextOrder;
                this.itemsByKey.put(homeItem.action, homeItem);
                this.initBuildConfig();
            }

            this.notifyChange(false);
            this.loadStore(ctx);
            this.notifyChange(false);
            this.loadPurchases(ctx);
            this.notifyChange(false);
        }
        catch(Exception e) {
            // A JSONException from loadStore or loadPurchases ends loading here and skips the
            // later stages; the finished notification below is still sent.
            e.printStackTrace();
        }

        this.notifyChange(true);
    }

    private void loadSubcategories(JSONObject parent, String parentAction) {
        JSONObject categoryObj;
        MenuItem categoryItem;

        try {
            JSONArray categories = parent.optJSONArray("categories");
            if(categories != null) {
                for(int i = 0;true;++i) {
                    if(i >= categories.length()) {
                        break;
                    }

                    categoryObj = categories.getJSONObject(i);
                    categoryItem = new MenuItem();
                    categoryItem.title = categoryObj.optString("name", null);
                    if(categoryItem.title == null) {
                        categoryItem.title = categoryObj.getString("title");
                    }

                    categoryItem.order = this.nextOrder;
                    categoryItem.images.add(this.files.getImagePath(categoryObj.getString("image")));
                    categoryItem.action = categoryObj.optString("action", "appevent://store-category/"
                            + categoryItem.title);
                    categoryItem.parentAction = parentAction;
                    categoryItem.setStateCategory();
                    // Stored before its in-apps and children, because nested calls look their
                    // parent up by this action.
                    this.itemsByKey.put(categoryItem.action, categoryItem);
                    ++this.nextOrder;
                    JSONArray inapps = categoryObj.optJSONArray("inapps");
                    if(inapps != null) {
                        for(int ii = 0; ii < inapps.length(); ++ii) {
                            String productCode = inapps.getString(ii);
                            MenuItem inAppItem = new MenuItem();
                            inAppItem.productCode = productCode;
                            inAppItem.title = productCode;
                            inAppItem.setStateInApp();
                            // An empty code still yields an item, stored under the empty-string
                            // key with action nullbuyevent, and the code is not added to the
                            // category.
                            if (inAppItem.productCode != null && !inAppItem.productCode.isEmpty()) {
                                inAppItem.action = "buyevent://" + inAppItem.productCode;
                                categoryItem.inAppCodes.add(inAppItem.productCode);
                                this.itemsByKey.put(categoryItem.action, categoryItem);
                            } else {
                                inAppItem.action = "nullbuyevent";

                            }
                            inAppItem.parentAction = categoryItem.action;
                            inAppItem.order = this.nextOrder;
                            this.itemsByKey.put(inAppItem.productCode, inAppItem);
                            ++this.nextOrder;
                        }
                    }

                    ((MenuItem) this.itemsByKey.get(parentAction)).subItems.add(categoryItem);
                    // Nested categories get this category's action as parent, so their subItems
                    // lookup finds this item, already stored; a parent missing from the map throws
                    // NullPointerException, caught below, ending this level.
                    this.loadSubcategories(categoryObj, categoryItem.action);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever Utils.readJsonObject gives for the path; callers treat null as the file
     * being absent.
     */
    private static JSONObject readJson(String path) {
        File file = new File(path);
        if (!file.exists()) {
        }

        JSONObject result = Utils.readJsonObject(path);
        if (result != null) {
        } else {
            result = null;
        }

        return result;
    }

    private void loadStore(Context ctx) throws JSONException {
        JSONObject store = MenuLoader.readJson(new MenuFiles(ctx).getMenuDir() + "Store.json");
        MenuItem restoreItem;
        if (store != null) {
            MenuItem storeItem = (MenuItem)this.itemsByKey.get("appurl://store.html");
            // The store's items hang under the home page's store category; without it there is
            // nothing to hang them on, and the purchases still load.
            if (storeItem == null) {
                return;
            }
            // getBoolean throws when showrestore is missing, which propagates to populate and
            // skips loadPurchases.
            if (store.getBoolean("showrestore")) {
                // Parented to the store page with no product code and restore state, so
                // getItemsForCategory always lists it.
                restoreItem = new MenuItem();
                restoreItem.title = "Show Restore";
                restoreItem.order = this.nextOrder;
                restoreItem.setStateRestore();
                restoreItem.action = "appevent://restoreinapp";
                restoreItem.images.add(this.files.getImagePath("restore_inapp_icon@2x.png"));
                restoreItem.parentAction = storeItem.action;
                this.itemsByKey.put(restoreItem.action, restoreItem);
                ++this.nextOrder;
            }

            this.loadFooter(store);
            this.itemsByKey.put(storeItem.action, storeItem);
            this.loadSubcategories(store, storeItem.action);
            // Top-level inapps hang directly under the store page, and their codes go into the
            // store item's inAppCodes.
            if (store.has("inapps")) {
                JSONArray inapps = store.getJSONArray("inapps");

                for(int i = 0; i < inapps.length(); ++i) {
                    String productCode = inapps.getString(i);
                    MenuItem inAppItem = new MenuItem();
                    inAppItem.title = productCode;
                    inAppItem.order = this.nextOrder;
                    inAppItem.productCode = productCode;
                    inAppItem.setStateInApp();
                    inAppItem.parentAction = storeItem.action;
                    if (inAppItem.productCode != null && !inAppItem.productCode.isEmpty()) {
                        inAppItem.action = "buyevent://" + inAppItem.productCode;
                        storeItem.inAppCodes.add(inAppItem.productCode);
                    } else {
                        inAppItem.action = "nullbuyevent";
                    }

                    this.itemsByKey.put(inAppItem.productCode, inAppItem);
                    ++this.nextOrder;
                }
            }
        }
    }

    /**
     * Each catalog entry needs code, name, descriptions and images, otherwise JSONException stops
     * the remaining entries and propagates. A code already in the map updates that item; an
     * unknown code creates an in-app item without parentAction, which getItemsForCategory never
     * lists.
     */
    private void loadPurchases(Context ctx) throws JSONException {
        String path = new MenuFiles(ctx).getMenuDir() + "purchases_catalog.json";
        File file = new File(path);
        if (!file.exists()) {
        }

        JSONArray arr = Utils.readJsonArray(path);
        if(arr != null) {
        } else {
            arr = null;
        }


        // A null array, as when the catalog could not be read, leaves the items as the store built
        // them.
        if(arr != null) {
            for(int i = 0; i < arr.length(); ++i) {
                JSONObject obj = arr.getJSONObject(i);
                String productCode = obj.getString("code");
                MenuItem item = (MenuItem) (this.itemsByKey.get(productCode));
                if(item == null) {
                    item = new MenuItem();
                    item.productCode = productCode;
                    item.setStateInApp();
                    item.order = this.nextOrder;
                    this.itemsByKey.put(item.productCode, item);
                    ++this.nextOrder;
                }

                item.title = obj.getString("name");
                // Either registration flag swaps the buy action for the account page, while the
                // item keeps its in-app state.
                if (obj.optBoolean("need_registration")) {
                    item.action = "appevent://account";
                } else if (obj.optBoolean("need_hw_registration")) {
                    item.action = "appevent://account";
                }

                // Appended rather than replaced, so descriptions and images add to whatever the
                // item already holds.
                JSONArray descriptions = obj.getJSONArray("descriptions");
                for(int j = 0; j < descriptions.length(); ++j) {
                    String description = descriptions.getString(j);
                    item.descriptions.add(description);
                }

                JSONArray images = obj.getJSONArray("images");
                for(int j = 0; j < images.length(); ++j) {
                    String image = images.getString(j);
                    item.images.add(this.files.getImagePath(image));
                }

                JSONArray audio_tracks = obj.optJSONArray("audio_tracks");
                if (audio_tracks != null) {
                    for (int j = 0; j < audio_tracks.length(); ++j) {
                        // optString returns an empty string for a missing key, never null, so
                        // every track adds one title and one URL and the two lists stay
                        // index-aligned for trackIndex.
                        String title = audio_tracks.getJSONObject(j).optString("title");
                        if (title != null) {
                            item.audioTitles.add(title);
                        }

                        String audio_url = audio_tracks.getJSONObject(j).optString("url");
                        if (audio_url != null) {
                            item.audioUrls.add(audio_url);
                        }
                    }
                }

                this.itemsByKey.put(item.productCode, item);
            }
        }
    }

    /**
     * Scans the map values because in-app items are keyed by code, not action. Map order decides
     * which item wins when several share an action; footer items are checked only after the map,
     * and null comes back when neither holds a match.
     */
    public final MenuItem findItemByAction(String action) {
        if(action != null) {
            int i;
            for(i = 0; i < this.itemsByKey.keySet().size(); ++i) {
                String key = (String)this.itemsByKey.keySet().toArray()[i];
                MenuItem item = (MenuItem)this.itemsByKey.get(key);
                if(item.action != null && item.action.equals(action)) {
                    return item;
                }
            }

            if(this.footerItems != null) {
                Iterator footerIt = this.footerItems.iterator();
                while (footerIt.hasNext()) {
                    MenuItem footerItem = (MenuItem)(footerIt.next());
                    if(footerItem.action != null && footerItem.action.equals(action)) {
                        return footerItem;
                    }
                }

                return null;
            }
        }

        return null;
    }

    public final ArrayList getFooterItems() {
        return this.footerItems;
    }

    public final void reload(Context ctx) {
        this.itemsByKey.clear(); // avoid duplicates
        // footerItems is not cleared, so when Store.json is absent the previous footer stays;
        // nextOrder restarts inside populate.
        this.populate(ctx);
    }

    public final void setListener(DataChangeListener l) {
        this.listener = l;
    }

    // Returns the children of parentAction that are still purchasable (or always shown), sorted by order.
    public final ArrayList getItemsForCategory(String parentAction) {
        // purchaseStates maps product codes to PurchaseState; a code counts as available only when
        // it has a state that is neither purchased nor refunded. Children of parentAction are
        // chosen by kind: header, registration and restore items without a product code are always
        // listed; categories need an available code of their own or of a direct subItem; items
        // with a product code need their own available state and get its price copied in.
        HashMap purchaseStates = NativeMenu.getEventsApi().getMenuItems(this.context);
        ArrayList result = new ArrayList();
        if(parentAction != null) {
            for(int i = 0; i < this.itemsByKey.size(); ++i) {
                String key = (String)this.itemsByKey.keySet().toArray()[i];
                MenuItem item = (MenuItem)this.itemsByKey.get(key);
                if(item.parentAction != null && item.parentAction.equals(parentAction)) {
                    if(item.productCode == null) {
                        if(!item.isHeader() && !item.isRegistrationNeeded() && !item.isRestore()) {
                            if(item.isCategory()) {
                                // A category with no codes and no subItems is never listed.
                                if(item.inAppCodes.size() <= 0 && item.subItems.size() <= 0) {
                                } else {
                                    boolean available = false;
                                    if(item.inAppCodes.size() > 0) {
                                        Iterator codes = item.inAppCodes.iterator();
                                        while(true) {
                                            if(codes.hasNext()) {
                                                PurchaseState state = (PurchaseState)purchaseStates.get((String)codes.next());
                                                if(state == null || state.purchased || state.refunded) {
                                                    continue;
                                                }
                                            }
                                            else {
                                                break;
                                            }

                                            available = true;
                                            break;
                                        }
                                    }

                                    // Only direct subItems are checked, not deeper levels.
                                    // Example: own codes A purchased and B without state both
                                    // fail, but a subItem with unpurchased code C makes the
                                    // category available.
                                    if(!available && item.subItems.size() > 0) {
                                        Iterator subItems = item.subItems.iterator();
                                        subItemsLoop:
                                        while(true) {
                                            if(subItems.hasNext()) {
                                                Iterator subCodes = ((MenuItem)subItems.next()).inAppCodes.iterator();
                                                while(true) {
                                                    if(subCodes.hasNext()) {
                                                        PurchaseState subState = (PurchaseState)purchaseStates.get((String)subCodes.next());
                                                        if(subState == null || subState.purchased || subState.refunded) {
                                                            continue;
                                                        }
                                                    }
                                                    else {
                                                        // A subItem without an available code moves the
                                                        // search on to the next subItem.
                                                        continue subItemsLoop;
                                                    }

                                                    available = true;
                                                    break subItemsLoop;
                                                }
                                            }

                                            break;
                                        }
                                    }

                                    if(!available) {
                                    } else {
                                        result.add(item);
                                    }
                                }
                            }
                            else if(item.isInApp()) {
                                // Reached only by in-app items without a product code; they are
                                // listed when one of their own inAppCodes is available.
                                Iterator codes = item.inAppCodes.iterator();
                                boolean inAppAvailable = false;
                                while(true) {
                                    if(codes.hasNext()) {
                                        PurchaseState state = (PurchaseState)purchaseStates.get((String)codes.next());
                                        if(state == null || state.purchased || state.refunded) {
                                            continue;
                                        }
                                    }
                                    else {
                                        break;
                                    }

                                    inAppAvailable = true;
                                    break;
                                }

                                if(inAppAvailable) {
                                    result.add(item);
                                }
                            }
                        }
                        else {
                            result.add(item);
                        }
                    }
                    else {
                        PurchaseState state = (PurchaseState)purchaseStates.get(item.productCode);
                        if(state != null && !state.purchased && !state.refunded) {
                            // The price is written into the stored item itself, so it keeps the
                            // value from the latest call.
                            item.price = state.price;
                            result.add(item);
                        }
                    }
                }
            }
        }

        // Sorting restores load order, since map iteration order is arbitrary.
        Collections.sort(result, new OrderComparator(this));
        return result;
    }
}
