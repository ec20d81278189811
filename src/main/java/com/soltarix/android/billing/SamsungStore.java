/*
 * Connects BaseStore to the Samsung IAP helper, using the item group id given at construction and
 * a mode derived from the build configuration. The constructor preloads the catalog from the
 * StoreCache preference written by the inbox and payment listeners, so purchased items appear as
 * selected before any reply arrives. requestInAppPurchases queries the purchase inbox, syncStore
 * queries the available items, and purchase starts a payment. Each reply arrives in its own
 * listener, which updates the catalog and notifies the dispatcher. No queue or busy flag is kept,
 * so every call goes straight to the helper.
 */
package com.soltarix.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.Analytics;
import com.soltarix.android.utils.StoreLog;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * Gestisce le interazioni con il negozio di Samsung
 */
public final class SamsungStore extends BaseStore {

	private String groupId = null;
	
	/**
	 * modalità IAP: 0 commerciale, -1 test fail, 1 test success
	 */
	private int mode = 0;

	private OnPaymentListener paymentListener = new SamsungPaymentListener(this);
	
	private OnGetItemListener itemListener = new SamsungItemListener(this);
	
	private OnGetInboxListener inboxListener = new SamsungInboxListener(this);
	
	/**
	 * 
	 * @param context
	 */
	public SamsungStore(Context context, String appId) {
		super(context);

		this.groupId = appId;
		
		// Commercial mode takes precedence over the test modes, and when no flag is set the mode
		// falls back to 0.
		this.mode = (AppBuildConfig.getInstance().isCommercialMode() ? 0 : (AppBuildConfig.getInstance().isTestFailMode() ? -1 : (AppBuildConfig.getInstance().isTestSuccessMode() ? 1 : 0)));
		
		StoreLog.info("SamsungStore: start connection...");
		
		SharedPreferences cacheFile = this.getContext().getSharedPreferences("StoreCache", Context.MODE_PRIVATE);
		
		//retrive cache buys
		String productsCache = cacheFile.getString("cache", "");
		
		// Cached ids are restored with only their id and the selected flag; price and name wait
		// for a later reply. Splitting "a;;b;" yields a, an empty piece and b, and the empty piece
		// is skipped.
		if (!productsCache.isEmpty()) {
			
			//carica gli articoli in stato acquistato
			String[] items = productsCache.split(";");
			
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					
					if (!items[i].isEmpty()) {
						
						ProductItem product = new ProductItem();
						product.setProductId(items[i]);
						product.markSelected();
						this.storeItem(product);
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.soltarix.android.billing.BaseStore#requestInAppPurchases(java.util.ArrayList)
	 */
	@Override
	public final void requestInAppPurchases(ArrayList productIds) {
		// pendingIds only grows here. Its size sets the page size of both queries, which is at
		// least 30: with 45 ids the request asks for 45.
		if (productIds != null) {
			for (Object id : productIds) {
				if (!this.pendingIds.contains(id)) this.pendingIds.add((String) id);
			}
		}
		
		// The end date is today, formatted as yyyyMMdd in the default locale, while the start date
		// is the fixed 20130101.
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	    Date dt = new Date();
	    String end = simple.format(dt);
		
		StoreLog.info("SamsungStore: start getPurchasedItems ...");
		SamsungIapHelper.getInstance(this.getContext(), this.mode).getItemInboxList(this.groupId, 1, Math.max(30, this.pendingIds.size()), "20130101", end, this.inboxListener);
	}
	
	@Override
	public final void syncStore() {
		StoreLog.info("SamsungStore: start getAvailableItems ...");

		// Uses the same page-size rule as requestInAppPurchases, and passes the store mode both to
		// getInstance and as a query argument.
		SamsungIapHelper.getInstance(this.getContext(), this.mode).getItemList(this.groupId, 1, Math.max(30, this.pendingIds.size()), "10", this.mode, this.itemListener);
	}
	
	/* (non-Javadoc)
	 * @see com.soltarix.android.billing.BaseStore#getStoreId()
	 */
	@Override
	public final String getStoreId() {
		return "S";
	}
	
	/* (non-Javadoc)
	 * @see com.soltarix.android.billing.BaseStore#getStoreInfo()
	 */
	@Override
	public final String getStoreInfo() {
		boolean hasTestApp = AppBuildConfig.getInstance().hasTestApp();
		
		Analytics.getInstance().clear();
		
		Analytics report = Analytics.getInstance();
		AppBuildConfig.getInstance();
		report.addHeader("IN-APP STORE CONFIGURATION", hasTestApp);
		
		Analytics.getInstance().addItem("Store To Connect", "SAMSUNG_STORE");
		
		AppBuildConfig.getInstance();
		String appId = "YOUR_SAMSUNG_ITEM_GROUP_ID";
		boolean groupIdMissing = (appId == null || appId.isEmpty());
		
		Analytics.getInstance().addItemWithValue("Samsung App ID", (groupIdMissing ? "NULL" : appId), (groupIdMissing ? "MISSING" : null));
		
		// Uses the same precedence as the constructor; when no mode flag is set, no mode line is
		// added to the report.
		if (AppBuildConfig.getInstance().isCommercialMode())
		{
			Analytics.getInstance().addItem("Samsung Iap Mode", "Commercial");
		}
		else if (AppBuildConfig.getInstance().isTestFailMode())
		{
			Analytics.getInstance().addItemWithValue("Samsung Iap Mode", "Test Fail", "DEBUG");
		}
		else if (AppBuildConfig.getInstance().isTestSuccessMode())
		{
			Analytics.getInstance().addItemWithValue("Samsung Iap Mode", "Test Success", "DEBUG");
		}
		
		this.reportStatus();
		
		return Analytics.getInstance().buildReport();
	}
	
	/* (non-Javadoc)
	 * @see com.soltarix.android.billing.BaseStore#purchase(java.lang.String)
	 */
	@Override
	public final void purchase(String pid) {
		// Without a bound activity the purchase is dropped after logging, and no dispatcher
		// notification is sent.
		if (this.getActivity() == null) {
			StoreLog.error("SamsungStore: activity not setted!!!");
			return;
		}
		
		StoreLog.info("SamsungStore: try to buy " + pid + "...");
		
		SamsungIapHelper.getInstance(this.getContext(), this.mode).startPayment(this.groupId, pid, true, this.paymentListener);
	}
}
