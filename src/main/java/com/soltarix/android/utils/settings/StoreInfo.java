/*
 * Describes how the app is distributed: its name, package, in-app purchase mode and which store to
 * connect to. The constructor resolves the store type from the subclass's detectStoreType and, for
 * the automatic choice, from the installer package; the is... methods then only compare the
 * resolved enums. buildDebugReport writes a summary of this configuration into the shared
 * Analytics singleton and returns its text.
 */
package com.soltarix.android.utils.settings;

import android.content.Context;

import com.soltarix.android.utils.Analytics;

public abstract class StoreInfo {
	private String appName;
	private Context context;
	private StoreType storeType;
	private IapMode iapMode;
	private String packageName;
	private boolean debugMode;
	private String cachedLabel = null;
	
	/**
	 * Field order matters: context must be set before getAppName, which reads it. detectStoreType
	 * runs inside this constructor, before subclass fields are initialized.
	 */
	protected StoreInfo(Context context) {
		iapMode = IapMode.SAMSUNG_IAP_MODE_COMMERCIAL;
		this.context = context;
		// appName is still null here, so the name comes from the last package segment, e.g.
		// "com.example.tuner" gives "tuner".
		this.appName = getAppName();
		this.debugMode = false;
		this.packageName = this.context.getPackageName();
		
		StoreType detected = detectStoreType();
		
		// null means DISABLED, AUTO_SAMSUNG picks the store from the installer, and any other type
		// is kept as it is.
		if ( detected == null ) {
			this.storeType = StoreType.DISABLED;
		} else if ( detected.equals(StoreType.AUTO_SAMSUNG) == true ) {
			String installerName = this.context.getPackageManager().getInstallerPackageName(this.context.getPackageName());
			
			// Only the one installer package compared below maps to GOOGLE_STORE; any other
			// installer, or none at all, maps to SAMSUNG_STORE.
			if ( installerName != null  ) {
				if ( installerName.equals("com.android.vending") == true )
					this.storeType = StoreType.GOOGLE_STORE;
				else
					this.storeType = StoreType.SAMSUNG_STORE;
				}
			else
				this.storeType = StoreType.SAMSUNG_STORE;
		} else
			this.storeType = detected;
		
	}

	protected abstract StoreType detectStoreType();
	public abstract String getPublicKey();
	public abstract String getAppId();

	public final String getAppName() {
		if ( this.appName == null ) {
			//Extract the name
			String cname = context.getPackageName();
			this.appName = cname.substring(cname.lastIndexOf(".") + 1);
		}
		
		return appName;
	}
	
	/**
	 * Lowercases the name and removes spaces, e.g. "My Tuner" becomes "mytuner".
	 */
	public final String getFormattedName() {
		return getAppName().toLowerCase().replace(" ", "");
	}
	
	public final String getPackageName() {
		return packageName;
	}

	/**
	 * Clears the shared Analytics report first, so anything added there earlier is lost. Items are
	 * flagged "DEBUG" when the app name differs from the label, when the package check fails or
	 * when the store is DUMMY_STORE, and "MISSING" when the public key or app id is null.
	 */
	public final String buildDebugReport() {
		// The label is looked up through labelRes, so it is the label's string resource.
		String appLabel = this.context.getString(this.context.getApplicationInfo().labelRes);
		
		//Appname vs application label
		boolean isAppNameValid = this.appName.equals(appLabel) == true;
		
		//Package name vs installed package
		boolean isPackageValid = this.context.getPackageName().equals(this.packageName) == true;
		
		Analytics.getInstance().clear();
		Analytics.getInstance().addHeader("COMMON CONFIGURATION", isAppNameValid);
		Analytics.getInstance().addItemWithValue("Application Name", this.appName, appName.equals(appLabel) == false ? "DEBUG" : null);
		Analytics.getInstance().addItemWithValue("Formatted Name", getFormattedName(), appName.equals(appLabel) == false ? "DEBUG" : null);
		Analytics.getInstance().addItemWithValue("Switch Data To Pubblic Dir", new Boolean(false).toString(), null);
		
		Analytics.getInstance().addItemWithValue("Package Name for request", this.packageName, isPackageValid == false ? "DEBUG" : null);
		
		String googleKey = getPublicKey() == null ? "MISSING" : "FOUND";
		
		Analytics.getInstance().addItemWithValue("Setup Store To Connect", this.storeType.toString(), this.storeType.equals(StoreType.DUMMY_STORE) == true ? "DEBUG" : null);
		Analytics.getInstance().addItemWithValue("Google Public Key", googleKey, getPublicKey() == null ? "MISSING" : null);
		Analytics.getInstance().addItemWithValue("Samsung App Id", getAppId(), getAppId() == null ? "MISSING" : null);
		
		return Analytics.getInstance().buildReport();
	}
	
	public final String getInstallerInfo() {
		String installerName = this.context.getPackageManager().getInstallerPackageName(this.context.getPackageName());
		
		// The platform returns a null installer name for an app not installed through a store,
		// which is reported as developer installed.
		return installerName == null ? "Installer: developer installed" : ("Installer: " + installerName);
	}
	
	public final String getInstalledPackage() {
		return this.context.getPackageName();
	}
	
	public final boolean isGoogleStore() {
		return this.storeType.equals(StoreType.GOOGLE_STORE) == true ? true : false;
	}
	
	public final boolean isSamsungStore() {
		return this.storeType.equals(StoreType.SAMSUNG_STORE) == true ? true : false;
	}
	
	public final boolean isDummyStore() {
		return this.storeType.equals(StoreType.DUMMY_STORE) == true ? true : false;
	}
	
	/**
	 * iapMode is private and assigned only in the constructor, so this returns true and the two
	 * test-mode checks return false.
	 */
	public final boolean isCommercialMode() {
		return this.iapMode.equals(IapMode.SAMSUNG_IAP_MODE_COMMERCIAL) == true ? true : false;
	}
	
	public final boolean isTestFailMode() {
		return this.iapMode.equals(IapMode.SAMSUNG_IAP_MODE_TEST_FAIL) == true ? true : false;
	}
	
	public final boolean isTestSuccessMode() {
		return this.iapMode.equals(IapMode.SAMSUNG_IAP_MODE_TEST_SUCCESS) == true ? true : false;
	}
}
