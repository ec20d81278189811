/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: a product's details
 * (SkuDetails), its sku and its display price.
 */
package com.a.a.a.a;

public final class n {

    private final String sku;

    private final String price;

    n(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public final String a() {
        return sku;
    }

    public final String b() {
        return price;
    }
}
