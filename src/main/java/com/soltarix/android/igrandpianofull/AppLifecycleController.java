/*
 * Binds the app's shared services to whichever activity is in front and passes device events to
 * the engine. setActivity attaches the two dialog helpers, the store manager, the single store
 * listener and the update checker to an activity; clearActivity detaches the same set and calls
 * the base last. initListeners loads store data, registers the native menu and installs a volume
 * receiver on the application, and volume changes then arrive in onVolumeChanged. initCore and
 * initPreferences set up build configuration, screen scaling, dialogs, the store and URL data.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.soltarix.android.billing.StoreListener;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.dialog.UpdateChecker;
import com.soltarix.android.dialogs.CommonDialogs;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.loader.AppEventHandler;
import com.soltarix.android.igrandpianofull.loader.DialogCallbackDispatcher;
import com.soltarix.android.igrandpianofull.loader.DialogFactory;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.utils.IKBroadcastReceiver;
import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.UrlUtils;
import com.soltarix.android.utils.VolumeListener;
import com.soltarix.android.utils.settings.ActivityBase;
import com.soltarix.android.utils.settings.Preferences;

public final class AppLifecycleController extends ActivityBase implements VolumeListener {

    private AppEventHandler nativeMenuListener;
    /**
     * Null until initListeners runs, so calling reregisterReceiver before that throws a
     * NullPointerException.
     */
    private IKBroadcastReceiver volumeReceiver;

    /**
     * One instance serves every activity, so removeListener in clearActivity removes the same
     * object that setActivity added.
     */
    private StoreListener sessionListener = new SessionListenerImpl(this);

    public AppLifecycleController(Context context, Preferences prefs) {
        super(context, prefs);
    }

    public final void reregisterReceiver() {
        // MainApp.onStandaloneInitialize calls this for Sapa launches, so the receiver re-reads
        // the current volume for the new activity context.
        volumeReceiver.refreshVolume(getContext());

    }

    @Override
    public final void onVolumeChanged(float volume) {


        // Only a standalone launch from Sapa forwards volume; in plugin mode or a normal launch
        // the change is ignored.
        if ( CoreController.getInstance().isLaunchedFromSapa() && !CoreController.getInstance().isSetupAsPlugin() ) {

            // The volume is scaled to 65 percent and truncated, so 1.0 sends 65 and 0.5 sends 32
            // (32.5 truncated) to parameter 104.
            MainApp.getInstance().getEngine().sendFloat(104, (int)(100.0F*volume*0.65F), 0.0F);

        }
    }

    @Override
    public final void setActivity(final Activity activity) {

        // Base bookkeeping runs before the helpers attach; clearActivity does the reverse and
        // calls super last.
        super.setActivity(activity);

        CommonDialogs.attachActivity(activity);
        DialogFactory.attachActivity(activity);

        // binds activity to the store manager
        StoreManager.getInstance(activity).bindActivity(activity);

        // adds as a listener of store changes
        StoreManager.getInstance(activity).addListener(sessionListener);

        UpdateChecker.getInstance().setActivity(activity);
    }

    @Override
    protected final void initCore(Context context) {
        AppBuildConfig.init(context);

        // The scale is computed before scaling is enabled, so later toDp and toPixels calls use
        // the computed factor.
        ScreenMetrics.getInstance(context).computeScale();
        ScreenMetrics.getInstance(context).enableScaling();

        // Kept in a field so refreshNativeMenu can install the same handler again.
        nativeMenuListener = new AppEventHandler();

        NativeMenu.init(context);

        NativeMenu.getApi().setListener( nativeMenuListener );

        // Each dialog helper gets its own dispatcher, and dialogs are dismissed when they close.
        CommonDialogs.setDialogManager(new DialogCallbackDispatcher());
        CommonDialogs.setDismissOnClose(true);

        DialogFactory.setDialogManager(new DialogCallbackDispatcher());
        DialogFactory.setDismissOnClose(true);

        // This needs MainApp.getSettings() to be non-null; MainApp.onCreate creates settings
        // before it constructs this controller.
        StoreManager.getInstance(context).applySettings( MainApp.getInstance().getSettings() );
    }

    @Override
    protected final void initPreferences(Context context, Preferences preferences) {

        UrlUtils.setUserInfo(preferences);

        {
            // Stores the current store item ids; SessionListenerImpl and PluginContainer.attach
            // refresh the same value later.
            UrlUtils.setLastLink( StoreManager.getInstance(context).getItemIds() );

            UrlUtils.setAppId( context.getPackageName() );

            UrlUtils.init( context );

            UrlUtils.setZone( StoreManager.getInstance(context).getStoreId() );

        }

    }

    /**
     * The listener is set again before opening home, so home events reach nativeMenuListener even
     * if another listener was installed since initCore.
     */
    public final void refreshNativeMenu() {
        // subscribe the events
        NativeMenu.getApi().setListener(nativeMenuListener);

        NativeMenu.getApi().openHome(getActivity());
    }


    @Override
    public final void clearActivity(final Activity activity) {

        // Releases in the same order that setActivity attached, so no helper keeps a reference to
        // the departing activity.
        CommonDialogs.releaseActivity(activity);
        DialogFactory.releaseActivity(activity);

        // unbinds the activity from the store
        StoreManager.getInstance(activity).unbindActivity(activity);

        // removes the listener from the store manager
        StoreManager.getInstance(activity).removeListener(sessionListener);

        UpdateChecker.getInstance().clearActivity(activity);

        super.clearActivity(activity);
    }

    @Override
    protected final void initListeners(Context context) {

        // Passes true for the full edition and false for the free edition.
        StoreManager.getInstance(context).loadInformation( !AppBuildConfig.getInstance().isFreeEdition() );

        // subscribes the menu
        NativeMenu.getApi().register(context);

        // register broadcaster to get volume events
        volumeReceiver = new IKBroadcastReceiver(context);

        // The receiver reports changes back to onVolumeChanged on this controller.
        volumeReceiver.setListener(this);

        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // Registered on the application, not an activity, so volume events keep arriving while
        // activities come and go.
        MainApp.getInstance().registerReceiver(volumeReceiver, intentFilter);
    }

    public final void updateMenuIfActive() {

        // With no activity attached, for example between clearActivity and the next setActivity,
        // nothing is opened.
        if ( getActivity() != null ) {
            NativeMenu.getApi().openRegistration( getActivity() );
        }
    }


    @Override
    public final void onCallActive() {

        // A ringing or active phone call sends 0 on both parameters 211 and 212.
        MainApp.getInstance().getEngine().sendFloat( 211, 0, 0.0F );
        MainApp.getInstance().getEngine().sendFloat( 212, 0, 0.0F );
    }
}
