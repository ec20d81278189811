/*
 * Main screen of the app, stepped through engine start-up by StartupSequence callbacks. onCreate
 * starts the engine service through EngineLink, adds a hidden PluginContainer and SplashView to
 * the layout, opens the USB DeviceManager and registers itself as the session callback. The
 * callbacks then move the session forward: onLoadInstance selects the engine, onProceed attaches
 * the container, and onAppReady or onStandbyChanged decide which view is visible. onResume
 * attaches the lifecycle controller and marks the engine ready; shutdownEngine, run from onPause,
 * detaches and clears both. unbindEngine releases USB and the EngineLink binding from onDestroy or
 * the exit dialog.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.dialog.DialogListener;
import com.soltarix.android.dialog.UpdateChecker;
import com.soltarix.android.dialogs.CommonDialogs;
import com.soltarix.android.enginelink.EngineLink;
import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.EngineStateListener;
import com.soltarix.android.igrandpianofull.panel2.SplashView;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.usb.ConnectionListener;
import com.soltarix.android.usb.DeviceManager;

public class MainActivity extends Activity implements DialogListener, ConnectionListener, EngineStateListener {

    private PluginContainer pluginContainer;

    private DeviceManager deviceManager;

    private SplashView splashView;

    /**
     * Shared by onPause and ExitDialogListener; it reverses onResume and onProceed by detaching
     * the container, clearing the activity and clearing the engine-ready state.
     */
    final void shutdownEngine() {

        EngineLink.getInstance().onActivityPaused(MainActivity.this);

        CoreController.dismissSync();

        pluginContainer.detach();

        splashView.pause();

        MainApp.getInstance().getLifecycleController().clearActivity(this);
        MainApp.getInstance().sessionState.clearEngineReady();
        // Sends the stored velocity curve to parameter 220 again, the same value onProceed sends
        // when it attaches.
        MainApp.getInstance().getEngine().sendFloat(220, MainApp.getInstance().getSettings().getVelocityCurve(), 0.0F);
    }

    final void unbindEngine() {

        // Closes the device manager that onCreate opened before EngineLink is told the activity is
        // gone.
        deviceManager.release();
        EngineLink.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void onStartEngine() {
        MainApp.getInstance().sessionState.startEngine();
    }

    @Override
    public void onMidiReceived(byte[] data) {
        AppEngine.getInstance().handleMidi(data);
    }

    @Override
    public void onLoadInstance() {
        String instanceID = EngineLink.getInstance().getInstanceId();
        // The EngineLink instance id picks the engine before the load is marked finished.
        CoreController.getInstance().selectEngine(instanceID);
        MainApp.getInstance().sessionState.finishLoad(true);
    }

    @Override
    public void onStandbyChanged() {

        // Standby only when parameter 2018 is exactly 0: the splash shows, the plugin hides and
        // the session skips; any other value, such as 1, does the reverse.
        boolean isStandby = CoreController.getInstance().getFloatParam(2018) == 0;
        pluginContainer.setVisibility(isStandby ? View.GONE : View.VISIBLE);
        splashView.setVisibility(isStandby ? View.VISIBLE : View.GONE);

        MainApp.getInstance().sessionState.setSkip(isStandby);
    }

    @Override
    public void onResetEngine() {
        CoreController.getInstance().resetEngine();
    }

    @Override
    public void onLoadFirstInstrument() {
        MainApp.getInstance().getEngine().loadFirstInstrument(this);
    }

    @Override
    public void onProceed() {
        // The container registers its engine listeners before the velocity curve is sent and the
        // session proceeds, so the resulting updates reach it.
        pluginContainer.attach();

        MainApp.getInstance().getEngine().sendFloat(220, MainApp.getInstance().getSettings().getVelocityCurve(), 0.0F);

        MainApp.getInstance().sessionState.proceed();

    }

    @Override
    public void onUpdateStatus() {
        splashView.resume();
    }

    @Override
    public void onAppReady() {

        pluginContainer.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.GONE);
        // onResume applies the same plugin flag, so the panel is right whichever of the two runs
        // last.
        pluginContainer.setPlugin(CoreController.getInstance().isSetupAsPlugin());
    }

    @Override
    public void onCloseClicked() {

        UpdateChecker.getInstance().scheduleDialog();

        // The response is saved as the previous status that PluginContainer.attach later passes to
        // fetchVersion.
        MainApp.getInstance().settings.setOldNewsXml(UpdateChecker.getInstance().getResponse());
    }

    @Override
    public void onUrlClicked() {

        String url = UpdateChecker.getInstance().getUrl();
        if ( url != null ) {

            // URLs the native menu recognises open inside it; any other URL goes to the system
            // through an ACTION_VIEW intent.
            if ( !NativeMenu.getApi().isEntryPoint(url) ) {
                try{
                    // the native menu does not handle this url, let the OS handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
                catch (Exception e) {
                    // A failure, such as no app able to open the URL, is printed and ignored, and
                    // the response is still saved below.
                    e.printStackTrace();
                }
            } else {
                NativeMenu.getApi().open(this, url);
            }
        }

        MainApp.getInstance().settings.setOldNewsXml(UpdateChecker.getInstance().getResponse());
    }

    @Override
    public void onBackPressed() {

        // A standalone app asks for confirmation before exiting; in plugin mode Back keeps its
        // default behaviour.
        if ( !CoreController.getInstance().isSetupAsPlugin() ) {
            CommonDialogs.showCloseConfirm(new ExitDialogListener(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Intent intent = new Intent(this, MainService.class);
        // EngineLink starts MainService and is given the jam_control view id.
        EngineLink.getInstance().startEngineService(this, intent, R.id.jam_control);

        RelativeLayout containerView = (RelativeLayout) findViewById(R.id.container);

        // The screen stays on only when auto sleep is turned off in settings.
        containerView.setKeepScreenOn( !MainApp.getInstance().getSettings().isAutoSleep() );

        pluginContainer = new PluginContainer( getBaseContext() );
        // Both views start hidden; onAppReady or onStandbyChanged later shows one of them.
        pluginContainer.setVisibility(View.GONE);
        // setup must run after construction because it builds the child views that attach, detach
        // and setPlugin use.
        pluginContainer.setup();

        containerView.addView(pluginContainer);

        splashView = new SplashView( getBaseContext() );
        splashView.setVisibility(View.GONE);
        splashView.show();

        containerView.addView(splashView);

        deviceManager = new DeviceManager();
        deviceManager.init(getApplicationContext());
        deviceManager.open();
        deviceManager.setListener(this);

        // Registered last because its callbacks dereference pluginContainer and splashView, which
        // must exist by then.
        MainApp.getInstance().sessionState.setCallback(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases USB and the EngineLink binding after the base class has finished destroying the
        // activity.
        unbindEngine();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        setIntent(intent);

        // An intent that EngineLink does not handle closes the activity.
        if ( !EngineLink.getInstance().handleIntent(this,intent) ) {
            finish();
        }
    }

    @Override
    protected void onPause() {

        // Parameter 211 gets 0 before the base pause and shutdownEngine, the same first step as
        // AppLifecycleController.onCallActive.
        MainApp.getInstance().getEngine().sendFloat(211, 0, 0.0F);

        super.onPause();

        shutdownEngine();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( MainApp.getInstance().isBlocked() ) {
            finish();
        }

        final String engineID = EngineLink.getInstance().getInstanceId();
        // The engine is selected again only when the instance id is non-null and matches the
        // current engine name, ignoring case.
        if (engineID != null && engineID.equalsIgnoreCase(CoreController.getInstance().getEngineName())) {
            CoreController.getInstance().selectEngine(EngineLink.getInstance().getInstanceId());
        }

        // The activity is attached before EngineLink hears of the resume and before the engine is
        // marked ready; shutdownEngine undoes these steps.
        MainApp.getInstance().getLifecycleController().setActivity(this);
        EngineLink.getInstance().onActivityResumed(this);

        MainApp.getInstance().sessionState.markEngineReady();

        boolean isPlugin = CoreController.getInstance().isSetupAsPlugin();
        pluginContainer.setPlugin(isPlugin);

        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }
}
