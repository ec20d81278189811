/*
 * Receives the end of the asynchronous setup started in the GoogleStore constructor. It records
 * whether billing is available from the result code, then drains any requests that were queued in
 * the meantime.
 */
package com.soltarix.android.billing;

import com.soltarix.android.utils.StoreLog;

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
		
		StoreLog.info("PlayStore: setup finished");
		
		// Only a result code of 0 enables billing. While billingAvailable is false, processQueue
		// still moves ids into pendingSkus but submits nothing.
		this.store.billingAvailable = (result.a() == 0);
		
		StoreLog.info("PlayStore: in-app billing " + (this.store.billingAvailable ? "available" : "unavailable"));

		StoreLog.info("PlayStore: IAB is fully set up! ");

		StoreLog.info("--------------------------------");
		
		this.store.processQueue();
	}
}
