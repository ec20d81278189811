/*
 * Connects BaseStore to the Google Play billing helper through a single-flight queue. Catalog ids
 * wait in pendingIds, and at most BATCH_SIZE of them move into pendingSkus for each inventory
 * query. A pending purchase sku is submitted ahead of the next query. The busy flag serialises the
 * work: processQueue sets it before each helper call, and the inventory and purchase listeners
 * clear it in their callbacks and call processQueue again, so requests run strictly one after
 * another. Setup starts in the constructor, and nothing is submitted until the setup listener has
 * set billingAvailable.
 */
package com.soltarix.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.Analytics;
import com.soltarix.android.utils.StoreLog;

import java.util.ArrayList;

public final class GoogleStore extends BaseStore {

	/**
	 * request code passed to the purchase flow
	 */
	private static int REQUEST_CODE = 101010;
	
	/**
	 * maximum number of skus in a single inventory query
	 */
	private static int BATCH_SIZE = 20;
	
	private com.a.a.a.a.d billingHelper = null;
	
	/**
	 * Listener that responds to a query for in-app purchases
	 * operation completing.
	 */
	private com.a.a.a.a.j inventoryListener = new GoogleInventoryListener(this);


	/**
	 * Callback for when a purchase is finished
	 */
	private com.a.a.a.a.h purchaseListener = new GooglePurchaseListener(this);	

	/**
	 * sku della richiesta di inventario in corso
	 */
	ArrayList pendingSkus = new ArrayList();
	
	/**
	 * sku da acquistare
	 */
	String pendingSku = null;

	/**
	 * indica se il billing è disponibile
	 */
	boolean billingAvailable;
	
	/**
	 * indica che una transazione con il PlayStore è in corso
	 */
	boolean busy;
	
/**
 * Adds each id, mapped through resolveId, to pendingIds at most once. A null list adds nothing,
 * which lets syncStore simply trigger processQueue for ids already waiting.
 */
private void addSkus(ArrayList includeIds) {

	if (includeIds == null)
		includeIds = new ArrayList();
	
	for (String id : (ArrayList<String>) includeIds) {
		if (!this.pendingIds.contains(resolveId(id)))
			this.pendingIds.add(resolveId(id));
	}
	
	processQueue();
}

final void processQueue() {
	//no new requests while a transaction is running
	if (this.busy) {
		StoreLog.debug("PlayStore: wait the end of the transaction to submit new requests to the store...");

		return;
	}
	
	// A purchase is submitted before any inventory batch. While billing is unavailable, the sku
	// waits in pendingSku and the code falls through to batch building.
	if (this.pendingSku != null && this.billingAvailable) {
		this.busy = true;
		
		this.billingHelper.a(getActivity(), this.pendingSku, "inapp", REQUEST_CODE, this.purchaseListener, "");
		StoreLog.debug("PlayStore: start buy process for item sku: " + this.pendingSku);
		
		return;
	}
	
	//rebuild the queue request
	int skusInBatch = Math.min(BATCH_SIZE - this.pendingSkus.size(), Math.min(this.pendingIds.size(), BATCH_SIZE));
	
	for (int i=0; i<skusInBatch; i++) {
		StoreLog.debug("PlayStore: add " + this.pendingIds.get(i) + " in the request list;");
		this.pendingSkus.add(this.pendingIds.get(i));
	}
	
	//remove from request pool
	for (Object sku : this.pendingSkus)
		this.pendingIds.remove(sku);

	// If billing is unavailable, the batch stays in pendingSkus and is sent by a later call once
	// billing becomes available.
	if (this.pendingSkus.size() > 0 && this.billingAvailable) {
		this.busy = true;
		
		this.billingHelper.a(true, this.pendingSkus, this.inventoryListener);
		StoreLog.debug("PlayStore: start queryInventoryAsync() for " + this.pendingSkus.size() + " in-apps");
	}
	else
		StoreLog.debug("PlayStore: finish requests");
}

/**
 * Initialize Google Billing
 */
public GoogleStore(Context context, String publicKey) {
	super(context);

	StoreLog.info("PlayStore: connection...");
	this.billingHelper = new com.a.a.a.a.d(context, publicKey);
	
	this.billingHelper.a(false);
	
	//start setup. This is asynchronous and the specified listener
	//will be called once setup completes.
	this.billingHelper.a(new GoogleSetupListener(this));
	StoreLog.info("PlayStore: starting setup..."); 
}

/**
 * inoltra il risultato dell'activity al billing helper
 */
@Override
public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	// Every activity result is forwarded whatever its request code, and the helper's boolean is
	// returned unchanged.
	return this.billingHelper.a(requestCode, resultCode, data);
}

@Override
public final void unbindActivity(Activity activity) {
	super.unbindActivity(activity);
}

@Override
public final void requestInAppPurchases(ArrayList productIds) {
	this.addSkus(productIds);
}

/*
 * richiede al PlayStore le informazioni sugli articoli in coda
 */
@Override
public final void syncStore() {
	this.addSkus((ArrayList) null);
}

@Override
public final String getStoreInfo() {
	boolean hasTestApp = AppBuildConfig.getInstance().hasTestApp();
	
	Analytics.getInstance().clear();
	
	Analytics report = Analytics.getInstance();
	AppBuildConfig.getInstance();
	report.addHeader("IN-APP STORE CONFIGURATION", hasTestApp);
	
	Analytics.getInstance().addItem("Store To Connect", "GOOGLE_STORE");
	
	AppBuildConfig.getInstance();
	String publicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	boolean publicKeyMissing = (publicKey == null || publicKey.isEmpty());
	
	Analytics.getInstance().addItemWithValue("Found Google Public Key", String.valueOf(!publicKeyMissing), (publicKeyMissing ? "MISSING" : null));
	
	String skuPrefix = AppBuildConfig.getInstance().getGoogleSkuPrefix();
	
	// The prefix is flagged DEBUG whenever it differs from the application's package name.
	Analytics.getInstance().addItemWithValue("Google Sku Prefix", skuPrefix, (!skuPrefix.equals(getContext().getPackageName()) ? "DEBUG" : null));
	
	this.reportStatus();
	
	return Analytics.getInstance().buildReport();
}

/*
 * Google non usa un prefisso per gli id.
 * 
 * @see com.soltarix.android.billing.BaseStore#getStoreId()
 */
@Override
public final String getStoreId() {
	return "";
}

/* (non-Javadoc)
 * @see com.soltarix.android.billing.BaseStore#purchase(java.lang.String)
 */
@Override
public final void purchase(String pid) {
	// Only one purchase is held at a time: a later call made before submission replaces
	// pendingSku.
	this.pendingSku = this.resolveId(pid);
	
	this.processQueue();
}

}
