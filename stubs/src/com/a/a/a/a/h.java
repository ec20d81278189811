/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: the purchase-finished listener
 * (OnIabPurchaseFinishedListener). Called by the purchase flow of d with the result and, on
 * success, the purchase.
 */
package com.a.a.a.a;

public interface h {

    void a(k result, m purchase);
}
