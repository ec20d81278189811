/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: an owned purchase (Purchase).
 * Only its sku is read.
 */
package com.a.a.a.a;

public final class m {

    private final String sku;

    m(String sku) {
        this.sku = sku;
    }

    public final String a() {
        return sku;
    }
}
