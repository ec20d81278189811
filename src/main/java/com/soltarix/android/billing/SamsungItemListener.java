/*
 * Applies the Samsung item-list reply requested by SamsungStore.syncStore to the catalog. For each
 * returned item it reuses or creates the ProductItem, sets the price as the amount followed by the
 * currency unit, and stores it. It then reports the outcome and the full item list to the
 * dispatcher, if one is set.
 */
package com.soltarix.android.billing;

import com.soltarix.android.utils.StoreLog;

import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;

/**
 * Listener degli articoli disponibili su Samsung
 */
final class SamsungItemListener implements OnGetItemListener {

	private SamsungStore store = null;
	
	/**
	 * 
	 * @param store
	 */
	SamsungItemListener(SamsungStore store) {
		super();
		
		this.store = store;
	}
	
	@Override
	public final void onGetItem(ErrorVo errorListener, ArrayList itemList) {
		boolean success = false;

		// An error result leaves the catalog untouched but still notifies the dispatcher with
		// success set to false.
		if ( errorListener != null  && errorListener.getErrorCode() == 0)
		{
			success = true;

			if ( itemList != null && itemList.size() > 0  )
			{
				for ( Object itemVo : itemList )
				{
					ProductItem product = this.store.getItem(((ItemVo) itemVo).getItemId());

					if (product == null) {
						product = new ProductItem();
						
						product.setProductId(((ItemVo) itemVo).getItemId());
					}
					
					// Existing entries keep their flags and name; only the price is replaced, for
					// example with "1.99 USD".
					product.setPrice(((ItemVo) itemVo).getItemPrice().toString() +" "+ ((ItemVo) itemVo).getCurrencyUnit());

					StoreLog.info("SamsungStore: found element " + product.getProductId() + ", price " + product.getPrice());

					this.store.storeItem(product);
				}
			}
		}
		else
		{
			StoreLog.error("SamsungStore: Error code " + errorListener.getErrorCode() + " - " + errorListener.getErrorString() + " - " + errorListener.getExtraString());
		}
		
		if (this.store.dispatcher != null)
			this.store.dispatcher.notifyInventoryChanged(success, this.store.getItems());
	}
	
}
