/*
 * Runs the app in Samsung's professional-audio mode under Robolectric. device() makes the build
 * look like a Samsung device and binds AudioConnectionStandIn as the host's connection service.
 * services() delivers every started-service intent to a single MainService, and open() builds
 * MainActivity with a given intent. Tests either launch standalone or have the host activate a
 * plug-in instance with an optional configuration, then check the link mode, the engine name, the
 * messages sent to the engine and what the host stores. newDevice resets ShadowSapaServiceInternal
 * after each test so that no audio service state carries over.
 */
package com.soltarix.android.igrandpianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.enginelink.EngineLink;
import com.soltarix.android.enginelink.EngineStandIn;
import com.soltarix.android.enginelink.ShadowEngineLink;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.panel.LoadedInstrumentPanel;
import com.soltarix.android.igrandpianofull.panel2.EffectsPanel;
import com.soltarix.android.igrandpianofull.panel2.PluginPanel;
import com.samsung.android.sdk.professionalaudio.SapaService;
import com.samsung.android.sdk.professionalaudio.ShadowSapaServiceInternal;
import com.samsung.android.sdk.professionalaudio.app.AudioConnectionStandIn;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.widgets.FloatingController;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * Samsung's professional-audio mode: on a Samsung device the app reaches its engine through the
 * audio service's processors, as a standalone app or as a plug-in instance that a host activates
 * through the audio connection service.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SapaModeTest extends AppTest {

    /**
     * The application is obtained in device() only after the brand and manufacturer are set, so
     * with the lazy application it is created already seeing a Samsung build.
     */
    private Application app;
    private AudioConnectionStandIn host;
    /**
     * Null until the first MainService intent arrives; later intents reuse it.
     */
    private ServiceController<MainService> service;
    /**
     * Gives each startCommand a new, rising start id, as Android does.
     */
    private int starts = 0;

    /** A Samsung device with the audio service; the app is created on it, the host's connection service bound in. */
    private void device() {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
        app = RuntimeEnvironment.getApplication();
        host = new AudioConnectionStandIn(app);
        // A bind to the host's component returns the host object, so the app talks to it as it
        // would to the real connection service.
        shadowOf(app).setComponentNameAndServiceForBindService(AudioConnectionStandIn.COMPONENT, host);
        // As on Android, a connection that the app unbinds is not told it was disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Does what Android does with the intents that start the app's service: creates it once, hands it each. */
    private void services() {
        Intent intent;
        // Drains every queued start intent, including those a start itself queues before the loop
        // checks again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only intents aimed at MainService are delivered; any others are dropped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainService.class.getName())) {
                // The service is created from the first intent only; later ones are handed to the
                // same instance, as with a started service on Android.
                service = service == null ? Robolectric.buildService(MainService.class, intent).create() : service.withIntent(intent);
                service.startCommand(0, ++starts);
            }
        }
        idle(100);
    }

    /** The app's screen opened with the intent, as Android opens it, until it shows. */
    private void open(Intent intent) {
        // The activity is only created before services() runs, so the service it asked for exists
        // before the activity starts and resumes.
        lifecycle = Robolectric.buildActivity(MainActivity.class, intent).create();
        services();
        lifecycle.start().postCreate(null).resume().visible();
        activity = lifecycle.get();
        // Registered in screens like every other screen the tests follow.
        screens.add(activity);
        // Three seconds let the engine start and the first screen settle.
        idle(3000);
    }

    /** The host activates an instance of the app with a configuration (null: none) and opens its screen. */
    private String plugin(Bundle configuration) throws Exception {
        // The host's record of this app is what activateApp needs; the configuration set on it is
        // what the new instance receives.
        SapaAppInfo info = host.getInstalledAppInfo(app.getPackageName());
        info.setConfiguration(configuration);
        String instance = host.activateApp(info);
        services();
        // The screen is opened with the launch intent the host gives for that instance, as a host
        // would open it.
        open(host.getLaunchIntent(instance));
        return instance;
    }

    private LoadedInstrumentPanel editScreen() throws Exception {
        // Child 0 of the PluginPanel opens the EffectsPanel, whose private controls field holds
        // the knobs.
        tap(((ViewGroup) view(PluginPanel.class)).getChildAt(0));
        idle(300);
        return (LoadedInstrumentPanel) field(view(EffectsPanel.class), "controls");
    }

    @After
    public void newDevice() {
        ShadowSapaServiceInternal.reset();
    }

    @Test
    public void aPluginInstanceStartsInPluginMode() throws Exception {
        device();
        String instance = plugin(null);

        // A plug-in instance uses the Sapa link mode, is set up as a plug-in and takes the host's
        // instance id as its engine name.
        assertEquals(EngineLink.SAPA_MODE, EngineLink.LINK_MODE);
        assertTrue(CoreController.getInstance().isSetupAsPlugin());
        assertEquals(instance, CoreController.getInstance().getEngineName());
        // The engine was started in Sapa mode, through the processor the app reported to the host.
        assertTrue(sent().contains("100;1;0;null"));
        // The host now lists the instance as active for this package, and the floating controller
        // is shown.
        assertEquals(app.getPackageName(), host.getActiveAppInfo(instance).getPackageName());
        assertTrue(view(FloatingController.class) != null);
        assertTrue(view(PluginContainer.class).isShown());
    }

    @Test
    public void aStandaloneLaunchRunsThroughItsOwnProcessor() {
        device();
        open(new Intent(Intent.ACTION_MAIN));

        assertEquals(EngineLink.SAPA_MODE, EngineLink.LINK_MODE);
        // A standalone launch uses the same link mode but is not a plug-in; its engine is named
        // standalone and the host lists no active instance.
        assertFalse(CoreController.getInstance().isSetupAsPlugin());
        assertEquals("standalone", CoreController.getInstance().getEngineName());
        assertTrue(sent().contains("100;1;0;null"));
        assertTrue(host.getAllActiveApp().isEmpty());
        // The jam control is kept invisible when running standalone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.jam_control).getVisibility());
        assertTrue(view(PluginContainer.class).isShown());
    }

    @Test
    public void aScreensCommandReachesTheEngineThroughTheProcessorAndItsReplyShows() throws Exception {
        device();
        plugin(null);
        LoadedInstrumentPanel controls = editScreen();

        // 502 asks for the controls' values; the engine's replies (503) reach the knobs.
        assertTrue(sent().contains("502;0;0.0;0"));
        // The knob shows the engine's value 32, within 1.
        assertEquals(32, controls.knob7.getControlValueNotNormalize(), 1);
    }

    @Test
    public void pausingAPluginSavesItsConfigurationWithTheHost() throws Exception {
        device();
        String instance = plugin(null);
        // Pausing alone must send the 801 query and store its answer with the host.
        lifecycle.pause();

        assertTrue(sent().contains("801;0;0;"));
        Bundle saved = host.getActiveAppInfo(instance).getConfiguration();
        // The string saved under IKPLUGININFO must match what the engine answers now to the same
        // query.
        assertEquals(EngineStandIn.get().query("801;0;0;"), saved.getString("IKPLUGININFO"));
    }

    @Test
    public void aDeactivatedInstanceLeavesTheHostAndTheLastOneStopsTheAudioService() throws Exception {
        device();
        String instance = plugin(null);
        // The screen is torn down fully before the host deactivates the instance.
        lifecycle.pause().stop().destroy();
        host.deactivateApp(instance);
        // Delivers any start intents that the deactivation queued to MainService.
        services();

        assertNull(host.getActiveAppInfo(instance));
        // With the last instance gone, the audio service must no longer be started.
        assertFalse(new SapaService().isStarted());
    }

    @Test
    public void anActivationWithAStoredConfigurationRestoresIt() throws Exception {
        // The configuration an earlier session's engine gave, with the ambience (control 6) at 10.
        EngineStandIn.get().command("504;6;10.0;0", reply -> { });
        Bundle stored = new Bundle();
        // The engine's answer to 801 is kept as the stored configuration.
        stored.putString("IKPLUGININFO", EngineStandIn.get().query("801;0;0;"));
        // The link is reset so the activation below starts on a fresh link.
        ShadowEngineLink.reset();

        device();
        plugin(stored);

        // The first 800 message carries the stored string unchanged after its "800;0;0;" prefix.
        assertEquals("800;0;0;" + stored.getString("IKPLUGININFO"), sent(800).get(0));
        // Restored, the instance loads no first instrument of its own.
        assertTrue(sent(402).isEmpty());
        // The restored ambience shows on knob7 as 10, within 1.
        assertEquals(10, editScreen().knob7.getControlValueNotNormalize(), 1);
    }
}
