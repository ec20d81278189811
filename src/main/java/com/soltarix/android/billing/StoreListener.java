/*
 * Callbacks a store user receives about item and inventory changes.
 */
package com.soltarix.android.billing;

public interface StoreListener {

    public void onItemChanged(ProductItem item);

    public void onInventoryChanged();

    public void onAvailableChanged();

}
