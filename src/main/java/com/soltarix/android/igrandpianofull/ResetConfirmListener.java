/*
 * On a positive dialog result, asks the store manager for the plugin's host context to request
 * in-app purchases, passing null, then requests a first settings sync with true; any other button
 * does nothing.
 */
package com.soltarix.android.igrandpianofull;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.billing.StoreManager;

final class ResetConfirmListener implements DialogCallback {
	private PluginContainer mPlugin;
	
	ResetConfirmListener(PluginContainer plugin) {
		mPlugin = plugin;
	}

	@Override
	public final void onResult(DialogResult result) {
		if(result.getResult() == DialogButton.POSITIVE) {
			StoreManager.getInstance(mPlugin.hostContext).requestInAppPurchases(null);
			
			MainApp.getInstance().settings.requestFirstSync(true);
		}	
	}
}
