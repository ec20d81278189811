/*
 * Handles the result of a Samsung payment started by SamsungStore.purchase. On code 0 the item is
 * passed to purchaseItem, its id is appended to the StoreCache preference that the SamsungStore
 * constructor reloads, and the dispatcher is told of the success. Any other outcome notifies
 * failure with no product.
 */
package com.soltarix.android.billing;

import android.content.Context;
import android.content.SharedPreferences;
import com.soltarix.android.utils.StoreLog;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

/*
 * listener di acquisto
 */
final class SamsungPaymentListener implements OnPaymentListener {

	private SamsungStore store = null;
	
	/**
	 * 
	 * @param store
	 */
	SamsungPaymentListener(SamsungStore store) {
		super();
		
		this.store = store;
	}

	@Override
	public final void onPayment(ErrorVo errorListener, PurchaseVo purchase) {
		ProductItem product = null;
		
		if ( errorListener != null && errorListener.getErrorCode() == 0 )
		{
			product = this.store.purchaseItem(purchase.getItemId());

			StoreLog.info("SamsungStore: buy element " + purchase.getItemId() + "...");
			
			//aggiunge l'articolo alla cache degli acquisti
			SharedPreferences cacheFile = this.store.getContext().getSharedPreferences("StoreCache", Context.MODE_PRIVATE);
			
			String productsCache = cacheFile.getString("cache", "");
			
			// The separator goes before the id, so appending x to "a;b;" gives "a;b;;x"; the
			// constructor skips the empty piece when it splits the string.
			productsCache += ";" + purchase.getItemId();
			
			SharedPreferences.Editor cacheWrite = cacheFile.edit();
			cacheWrite.putString("cache", productsCache);
			// commit writes synchronously, so the cache is stored before the dispatcher hears of
			// the purchase.
			cacheWrite.commit();
			
			if (this.store.dispatcher != null)
				this.store.dispatcher.notifyItemChanged(true, product);
		}
		else if (errorListener != null && errorListener.getErrorCode() == 1 )
		{
			StoreLog.error("SamsungStore: Error code " + errorListener.getErrorCode() + " - " + errorListener.getErrorString() + " - " + errorListener.getExtraString());
			
			if (this.store.dispatcher != null)
				this.store.dispatcher.notifyItemChanged(false, (ProductItem) null);
		}
		else
		{
			if (this.store.dispatcher != null)
				this.store.dispatcher.notifyItemChanged(false, (ProductItem) null);
			
			StoreLog.error("SamsungStore: Error code " + errorListener.getErrorCode() + " - " + errorListener.getErrorString() + " - " + errorListener.getExtraString());
		}
		
	}
	
}
