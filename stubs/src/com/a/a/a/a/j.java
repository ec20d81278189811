/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: the inventory-query listener
 * (QueryInventoryFinishedListener). Called by d.a(boolean, List, j) with the result and inventory.
 */
package com.a.a.a.a;

public interface j {

    void a(k result, l inventory);
}
