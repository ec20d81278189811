/*
 * Handles the Samsung inbox reply requested by SamsungStore.requestInAppPurchases. Every returned
 * entry is written into the catalog as a selected item, with its price and name taken from the
 * inbox. The ids are then saved to the StoreCache preferences, which the SamsungStore constructor
 * reads at startup. Finally the dispatcher is notified with the result and the full item list.
 */
package com.soltarix.android.billing;

import android.content.Context;
import android.content.SharedPreferences;
import com.soltarix.android.utils.StoreLog;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

/**
 * definizione del listener dei prodotti acquistati su Samsung
 */
final class SamsungInboxListener implements OnGetInboxListener {

	private SamsungStore store = null;
	
	/**
	 * Nothing clears this list, so each rewrite of the cache also includes ids gathered by earlier
	 * replies to this listener.
	 */
	private ArrayList purchasedIds = null;
	
	/**
	 * 
	 * @param store
	 */
	SamsungInboxListener(SamsungStore store) {
		super();
		
		this.store = store;
		this.purchasedIds = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.sec.android.iap.lib.listener.OnGetInboxListener#onGetItemInbox(com.sec.android.iap.lib.vo.ErrorVo, java.util.ArrayList)
	 */
	@Override
	public final void onGetItemInbox(ErrorVo errorListener, ArrayList inboxList) {
		boolean success = false;
		
		// Success requires a non-null ErrorVo with code 0. An empty list still counts as success
		// and still rewrites the cache.
		if ( errorListener != null  && errorListener.getErrorCode() == 0)
		{
			success = true;
			
			if ( inboxList != null && inboxList.size() > 0 )
			{
				for ( Object inbox : inboxList )
				{
					ProductItem product = this.store.getItem(((InboxVo) inbox).getItemId());

					if (product == null) {
						product = new ProductItem();
					}

					// setProductId also derives a simple name, which the following lines overwrite
					// with the inbox item name.
					product.setProductId(((InboxVo) inbox).getItemId());
					product.setPrice(((InboxVo) inbox).getItemPrice().toString() +" "+ ((InboxVo) inbox).getCurrencyUnit());
					product.setSimpleName(((InboxVo) inbox).getItemName());
					product.markSelected();

					StoreLog.info("SamsungStore: found purchased element " + product.getProductId());

					this.store.storeItem(product);

					this.purchasedIds.add(product.getProductId());
				}
			}
			
			//riscrive la cache degli acquisti
			if (this.purchasedIds != null) {
				
				String productsCache = "";
				
				// Each id is followed by a separator, so ids a and b give "a;b;"; the trailing
				// empty piece is skipped when the constructor splits the string.
				for (Object id : this.purchasedIds)
					productsCache += ((String)id) + ";";
				
				SharedPreferences cacheFile = this.store.getContext().getSharedPreferences("StoreCache", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor cacheWrite = cacheFile.edit();
				cacheWrite.putString("cache", productsCache);
				cacheWrite.commit();
			}
		}
		else
		{
			StoreLog.error("SamsungStore: Error code " + errorListener.getErrorCode() + " - " + errorListener.getErrorString() + " - " + errorListener.getExtraString());
		}
		
		// The notification is sent on both success and error, with the store's whole item list.
		this.store.dispatcher.notifyAvailableChanged(success, this.store.getItems());
	}
	
}
