/*
 * Completes a purchase started by GoogleStore.processQueue and tells the dispatcher whether it
 * succeeded. The sku passed to purchaseItem comes from the callback's purchase, or from the
 * store's pendingSku when the result code is 7. Afterwards pendingSku is cleared and busy
 * released, then processQueue runs so that queued inventory batches resume.
 */
package com.soltarix.android.billing;


import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.StoreLog;

/**
 * Callback for when a purchase is finished
 */
final class GooglePurchaseListener implements com.a.a.a.a.h {

	private GoogleStore store = null;
	
	/**
	 * 
	 * @param store
	 */
	GooglePurchaseListener(GoogleStore store) {
		super();
		
		this.store = store;
	}
	
	/* (non-Javadoc)
	 * @see com.a.a.a.a.h#a(com.a.a.a.a.k, com.a.a.a.a.m)
	 */
	@Override
	public final void a(com.a.a.a.a.k result, com.a.a.a.a.m purchase) {
		StoreLog.info("PlayStore: finish buy, analyze result..");

		ProductItem product = null;
		
		if (result.c()) {
			//7: l'articolo è già stato acquistato
			if (result.a() == 7) {
				StoreLog.debug("PlayStore: item already purchased: " + store.pendingSku);

				product = this.store.purchaseItem(this.store.pendingSku);

				if (this.store.dispatcher != null)
					this.store.dispatcher.notifyItemChanged(true, product);

				this.store.getContext();
				AppBuildConfig.getInstance();
			}
			else {
				StoreLog.debug("PlayStore: Handle error: " + result);
				
				if (this.store.dispatcher != null)
					this.store.dispatcher.notifyItemChanged(false, (ProductItem) null);
			}
		}
		else {
			// If purchase is null here no notification is sent, but the queue is still unlocked
			// below.
			if (purchase != null) {
				StoreLog.info("PlayStore: buy element: " + purchase.a());

				product = this.store.purchaseItem(purchase.a());

				if (this.store.dispatcher != null)
					this.store.dispatcher.notifyItemChanged(true, product);
			}
		}
		
		//purchase request completed
		this.store.pendingSku = null;	
		
		//unlock process queue
		this.store.busy = false;
		
		this.store.processQueue();
	}
}
