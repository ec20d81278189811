/*
 * Holds the process-wide build and store settings the rest of the app reads: which store billing
 * goes through, which edition is installed and which server to use. init(Context) builds the
 * single instance on its first call, and every later init, getInstance, prepare or other accessor
 * returns that same object. The no-argument accessors return null until init(Context) has run.
 * Every store-dependent answer is derived from StoreInfo's isGoogleStore, isSamsungStore and
 * isDummyStore checks.
 */
package com.soltarix.android.buildconfiguration;

import android.content.Context;

import com.soltarix.android.utils.settings.StoreInfo;
import com.soltarix.android.utils.settings.StoreType;

/**
 * The build and store configuration of this app, one object per process, created by init(Context).
 * The edition comes from the package name, the store from the installer (StoreInfo).
 */
public class AppBuildConfig extends StoreInfo {

    private static AppBuildConfig instance = null;

    /** Where the app's server lives; the system property igp.baseUrl points it elsewhere. */
    private static final String BASE_URL = "https://www.shop.example";

    private AppBuildConfig(Context context) {
        super(context);
    }

    public static AppBuildConfig init(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so an Activity passed in
            // is not held for the life of the process.
            instance = new AppBuildConfig(context.getApplicationContext());
        }
        return instance;
    }

    public static AppBuildConfig getInstance() {
        // Null until init(Context) or one of its aliases has run once.
        return instance;
    }

    public static AppBuildConfig getInstance(Context context) {
        return init(context);
    }

    public static AppBuildConfig prepare(Context context) {
        return init(context);
    }

    public static AppBuildConfig init() {
        return instance;
    }

    public static AppBuildConfig prepare() {
        return instance;
    }

    public static AppBuildConfig initialize() {
        return instance;
    }

    public static AppBuildConfig trace() {
        return instance;
    }

    public static AppBuildConfig checkBuild() {
        return instance;
    }

    public static AppBuildConfig verify() {
        return instance;
    }

    /** This build is the grand piano itself, not one of its variants. */
    public static boolean isVariantBuild() {
        return false;
    }

    @Override
    protected StoreType detectStoreType() {
        // Always returns AUTO_SAMSUNG, whatever the device or installer.
        return StoreType.AUTO_SAMSUNG;
    }

    @Override
    public String getPublicKey() {
        return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    }

    @Override
    public String getAppId() {
        return getAppName();
    }

    public final boolean isDebug() {
        // True only when the store is the dummy one.
        return isDummyStore();
    }

    public final String getStoreLabel() {
        // The checks run in order, so if both Google and Samsung answered true the label would be
        // "Google Play". With no store at all the label is "Disabled".
        return isGoogleStore() ? "Google Play" : isSamsungStore() ? "Samsung Apps" : isDummyStore() ? "Dummy" : "Disabled";
    }

    public final String getBuildName() {
        return BuildConfig.BUILD_DATE + " " + BuildConfig.BUILD_TIME;
    }

    public final boolean isBillingEnabled() {
        // Billing is on only for a real store, so it is off for the dummy store as well as for no
        // store.
        return isGoogleStore() || isSamsungStore();
    }

    public final boolean isConfirmPurchaseRequired() {
        return false;
    }

    public final boolean isFreeEdition() {
        // An app name ending in "full" gives false; any other name, including one with "full"
        // elsewhere in it, counts as the free edition.
        return !getAppName().endsWith("full");
    }

    public final boolean hasTestApp() {
        // Exactly the inverse of isCommercialMode.
        return !isCommercialMode();
    }

    public final String getGoogleSkuPrefix() {
        return getPackageName();
    }

    public final String getRequestPackageName() {
        return getPackageName();
    }

    public final String getBaseUrl() {
        // System.getProperty returns BASE_URL whenever igp.baseUrl is not set.
        return System.getProperty("igp.baseUrl", BASE_URL);
    }

    /** Where the instruments' content lives; the same property igp.baseUrl points it elsewhere. */
    public final String getContentUrl() {
        return System.getProperty("igp.baseUrl", "https://downloads.example");
    }
}
