/*
 * In-app purchase modes: two test modes and the commercial mode that StoreInfo sets.
 */
package com.soltarix.android.utils.settings;

public enum IapMode { 
	SAMSUNG_IAP_MODE_TEST_SUCCESS,
	SAMSUNG_IAP_MODE_TEST_FAIL,
	SAMSUNG_IAP_MODE_COMMERCIAL
}
