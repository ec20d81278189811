/*
 * Stand-in for the obfuscated Google Play in-app billing v3 helper: the setup-finished listener
 * (OnIabSetupFinishedListener). Called by d.a(i) with the setup result.
 */
package com.a.a.a.a;

public interface i {

    void a(k result);
}
