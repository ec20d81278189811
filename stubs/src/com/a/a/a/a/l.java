/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: the inventory answered by an
 * inventory query (Inventory), product details and purchases by sku.
 */
package com.a.a.a.a;

import java.util.HashMap;

public final class l {

    final HashMap<String, n> details = new HashMap<String, n>();

    final HashMap<String, m> purchases = new HashMap<String, m>();

    /** The product details of a sku, or null when the store gave none. */
    public final n a(String sku) {
        return details.get(sku);
    }

    /** The purchase of a sku, or null when it is not owned. */
    public final m b(String sku) {
        return purchases.get(sku);
    }
}
