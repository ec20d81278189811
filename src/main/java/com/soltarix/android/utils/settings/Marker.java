/*
 * Empty class with a no-argument constructor and no state or behavior of its own.
 */
package com.soltarix.android.utils.settings;

public class Marker {
	
	public Marker() {
		
	}
    	
}
