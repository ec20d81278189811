/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper (IabHelper); Google Play's
 * billing service is not rebuilt here. It answers unpaid, asynchronously on the main looper as
 * the real helper does: setup succeeds, an inventory query finds nothing owned, and a purchase
 * ends cancelled by the user. Only a test's own call to setOwned makes the account own skus:
 * buying one then ends "item already owned" (7), and the inventory reports its purchase only when
 * the purchase's signature verifies with the app's public key, as the real helper checks. Play
 * signs a purchase with the key pair of the app's publisher, which no one here has, so no
 * purchase of this stand-in carries a signature and none verifies.
 */
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class d {

    static final int BILLING_RESPONSE_RESULT_OK = 0;

    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String TAG = "IabHelper";

    /** Skus the account owns; only setOwned (a test's call) puts any here. */
    private static final Set<String> owned = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean debugLog = false;

    /** The app's public key, which each purchase's signature must verify with. */
    private final String base64PublicKey;

    public d(Context context, String base64PublicKey) {
        // The context is not kept, where IabHelper keeps the application context to bind Play's
        // billing service.
        this.base64PublicKey = base64PublicKey;
    }

    /** Test hook: the account owns exactly these skus from now on (no argument: none). */
    public static void setOwned(String... skus) {
        synchronized (owned) {
            owned.clear();
            owned.addAll(Arrays.asList(skus));
        }
    }

    private static boolean isOwned(String sku) {
        synchronized (owned) {
            return owned.contains(sku);
        }
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /** enableDebugLogging. */
    public final void a(boolean enable) {
        debugLog = enable;
    }

    /** startSetup: the billing service is reached. */
    public final void a(final i listener) {
        // Always reports success without binding any service, where IabHelper fails setup when
        // billing is unsupported.
        log("Starting in-app billing setup.");
        handler.post(new Runnable() {
            public void run() {
                listener.a(new k(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** launchPurchaseFlow: an owned sku answers 7, any other purchase ends cancelled. */
    public final void a(Activity activity, final String sku, String itemType, int requestCode, final h listener, String payload) {
        log("Constructing buy intent for " + sku + ", item type: " + itemType);
        // Starts no activity and ignores the request code and payload, where IabHelper launches
        // Play's buy intent.
        final boolean alreadyOwned = isOwned(sku);
        handler.post(new Runnable() {
            public void run() {
                if (alreadyOwned) {
                    listener.a(new k(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
                } else {
                    listener.a(new k(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                }
            }
        });
    }

    /**
     * queryInventoryAsync: owned skus come back with their purchase once its signature verifies;
     * the store gives no prices.
     */
    public final void a(boolean querySkuDetails, List skus, final j listener) {
        final l inventory = new l();
        // Only the listed skus are checked for ownership, where IabHelper reports every owned
        // purchase and uses the listed skus only for details.
        for (Object o : new ArrayList(skus)) {
            String sku = (String) o;
            if (isOwned(sku)) {
                String purchaseData = "{\"productId\":\"" + sku + "\",\"purchaseState\":0}";
                String signature = "";
                if (com.soltarix.android.utils.Utils.a(base64PublicKey, purchaseData, signature)) {
                    inventory.purchases.put(sku, new m(sku));
                } else {
                    log("Purchase signature verification FAILED for sku " + sku + ". Not adding item.");
                }
                if (querySkuDetails) {
                    inventory.details.put(sku, new n(sku, ""));
                }
            }
        }
        log("Querying owned items for " + skus.size() + " skus.");
        handler.post(new Runnable() {
            public void run() {
                listener.a(new k(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** handleActivityResult: this stand-in starts no purchase activity, so no result is its own. */
    public final boolean a(int requestCode, int resultCode, Intent data) {
        // Always false, even for the request code a purchase was started with, for which IabHelper
        // returns true.
        return false;
    }
}
