package com.soltarix.android.billing;

import android.support.v4.view.h;

/**
 * Listener that responds to the setup operation completing.
 */
final class GoogleSetupListener implements com.a.a.a.a.i {
	
	private GoogleStore store = null;
	
	/**
	 * 
	 * @param store
	 */
	GoogleSetupListener(GoogleStore store) {
		super();
		
		this.store = store;
	}
	
	/* (non-Javadoc)
	 * @see com.a.a.a.a.i#a(com.a.a.a.a.k)
	 */
	@Override
	public final void a(com.a.a.a.a.k result) {
		//little lock mechanism
		this.store.busy = false;
		
		h.a("PlayStore: setup finished");
		
		this.store.billingAvailable = (result.a() == 0);
		
		h.a("PlayStore: in-app billing " + (this.store.billingAvailable ? "available" : "unavailable"));

		h.a("PlayStore: IAB is fully set up! ");

		h.a("--------------------------------");
		
		this.store.processQueue();
	}
}
