/*
 * Handles the completion callback of an inventory query sent by GoogleStore.processQueue. For
 * every sku in the store's pendingSkus batch, it copies the price and purchase state from the
 * returned inventory into the store's ProductItem catalog. It reads and writes GoogleStore's
 * billingAvailable, busy, pendingSkus and dispatcher fields directly, clearing the batch and
 * releasing busy before it notifies the dispatcher. It always ends by calling processQueue, so the
 * next batch of queued ids, or a waiting purchase, is submitted only after this one has finished.
 */
package com.soltarix.android.billing;

import com.soltarix.android.utils.StoreLog;

/**
 * Listener di aggiornamento dei prodotti acquistabili nel negozio
 */
final class GoogleInventoryListener implements com.a.a.a.a.j {

	private GoogleStore store = null;
	
	/**
	 * 
	 * @param store
	 */
	GoogleInventoryListener(GoogleStore store) {
		super();
		
		this.store = store;
	}

	
	/* (non-Javadoc)
	 * @see com.a.a.a.a.j#a(com.a.a.a.a.k, com.a.a.a.a.l)
	 */
	@Override
	public final void a(com.a.a.a.a.k result, com.a.a.a.a.l inventory) {
		StoreLog.info("PlayStore: finish sync!!!");
		
		// billingAvailable is refreshed from result.b() on every callback, whichever of the two
		// branches below runs.
		this.store.billingAvailable = result.b();
		
		boolean successfully = true;
		
		// On this branch the whole batch is dropped rather than re-queued: processQueue already
		// removed these ids from pendingIds, so they are not asked for again unless they are
		// requested anew.
		if (result.c()) {
			// oh noes, there was a problem.
			this.store.busy = false;
			
			this.store.pendingSkus.clear();
			
			StoreLog.error("PlayStore: Handle error: " + result);

			successfully = false;
		}
		else {
			// update the items with data learned from the inventory
			for (Object o : this.store.pendingSkus) {
				String currentSku = (String)o;

				com.a.a.a.a.n sku = inventory.a(currentSku);
				com.a.a.a.a.m purchase = inventory.b(currentSku);

				if (sku != null) {

					// Reusing the existing catalog entry keeps flags set earlier, such as
					// selected. A new entry gets its simple name from stripPrefix, which replaces
					// the after-last-dot name that setProductId derived.
					ProductItem product = this.store.getItem(sku.a());

					if (product == null) {
						product = new ProductItem();
						product.setProductId(sku.a());
						
						product.setSimpleName(this.store.stripPrefix(product.getProductId()));
					}

					product.setPrice(sku.b().toString());

					StoreLog.info("PlayStore: found element " + product.getProductId() + ", price " + product.getPrice());
					
					// Selection only ever switches on here: an item that is already selected stays
					// selected even if inventory.b returns null for it.
					if (!product.isSelected()) {
						if (purchase != null) {
							product.markSelected();
						}
					}
					
					if (product.isSelected())
						StoreLog.info("PlayStore: found buy element " + product.getProductId() + ", price " + product.getPrice());

					this.store.storeItem(product);
				}
				else
					StoreLog.error(currentSku + " not found");
			}
			
			// The batch is cleared before busy is released so that processQueue below starts from
			// an empty pendingSkus and can fill it with up to BATCH_SIZE new ids.
			this.store.pendingSkus.clear();
			
			this.store.busy = false;
		}
		
		if (this.store.dispatcher != null) {
			
			StoreLog.debug("PlayStore: notify finish sync");
			
			// Both notifications carry the same success flag; on failure they still pass whatever
			// the catalog held before this callback.
			this.store.dispatcher.notifyAvailableChanged(successfully, this.store.getOwnedItems());
			this.store.dispatcher.notifyInventoryChanged(successfully, this.store.getPurchasableItems());
		}
		else
			StoreLog.error("Attention! Listener non set!!!");
		
		//next request!
		this.store.processQueue();
	}
}
