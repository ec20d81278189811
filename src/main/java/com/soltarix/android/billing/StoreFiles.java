/*
 * Builds the paths of the rules and catalog JSON files under a per-app Menu/menu folder. The
 * folder lies either in internal storage or in a music folder on external storage.
 */
package com.soltarix.android.billing;

import android.content.Context;
import android.os.Environment;

import com.soltarix.android.buildconfiguration.AppBuildConfig;

/**
 * Gestione del percorso dei file del programma
 *
 */
public final class StoreFiles {
	
	private Context context = null;
	
	private boolean useExternalStorage = false;
	
	/**
	 * 
	 * @param context
	 */
	public StoreFiles(Context context) {
		super();
		
		this.context = context;
		
		// Nothing else assigns useExternalStorage, so the paths always lie under the app's
		// internal files directory.
		this.useExternalStorage = false;
		
		AppBuildConfig.getInstance();
	}
	
	private String buildBasePath() {
		
		// Example: with files directory /data/x/files and app name Game, the base path is
		// /data/x/files/Game/Menu/menu/.
		String szPath = (this.useExternalStorage ? (Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MUSIC + "/Private " + AppBuildConfig.getInstance().getAppName() + "/") : (context.getFilesDir().getAbsolutePath() + "/" + AppBuildConfig.getInstance().getAppName() + "/")) + "Menu/";
		
		szPath += "menu/";
		
		return szPath;
	}
	
	public final String getRulesPath() {
		
		return this.buildBasePath() + "rules.json";
	}
	
	public final String getCatalogPath() {
		
		return this.buildBasePath() + "purchases_catalog.json";
	}
}
