/*
 * Store choices: three concrete stores, DISABLED, and AUTO_SAMSUNG, which StoreInfo resolves from
 * the installer.
 */
package com.soltarix.android.utils.settings;

public enum StoreType { 
	GOOGLE_STORE, 
	DUMMY_STORE,
	SAMSUNG_STORE, 
	AUTO_SAMSUNG, 
	DISABLED
}
