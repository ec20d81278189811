/*
 * Per-product purchase record: a price copied into MenuItem, and purchased or refunded flags that
 * hide the item.
 */
package com.soltarix.android.nativemenu;

public final class PurchaseState {
    public String price;
    public boolean purchased;
    public boolean refunded;

    public PurchaseState() {
        super();
    }
}
