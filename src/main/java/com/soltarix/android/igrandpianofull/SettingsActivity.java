/*
 * Settings screen built in code from a SettingsPanel inside a ScrollView. Toggle clicks flip and
 * store the key-label and auto-sleep settings. The velocity slider stores its value locally for
 * Sapa launches and otherwise sends it to engine parameter 220, and engine updates for 221 are
 * written back through applyLevel. onResume and onPause attach and detach the activity with the
 * lifecycle controller and the engine listener.
 */
package com.soltarix.android.igrandpianofull;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.FloatValueListener;
import com.soltarix.android.igrandpianofull.panel.SettingsPanel;
import com.soltarix.android.nativemenu.structure.AbsBaseActivity;

public class SettingsActivity extends AbsBaseActivity implements AppEngine.EngineWrapperListener, FloatValueListener, ControlListener {

    private SettingsPanel settingsView;

    private String getVersionText() {
        String ver = "";

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);

            ver = info.versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package name is not found, the version part of the text is empty.
        return String.format("Ver %s (%s %s)",ver, "15H27", "1247");
    }


    private void applyLevel(float level) {

        // Truncation drops the fraction: 73.9 shows the slider at 0.73, shows the text 73 and
        // stores 73.
        int percent = (int)level;

        settingsView.velocitySlider.setLevelValue(percent/100.f);
        settingsView.velocityValue.setText(""+percent);

        MainApp.getInstance().getSettings().setVelocityCurve(percent);
    }

    @Override
    public final void onValueChanged(float fraction) {

        if ( CoreController.getInstance().isLaunchedFromSapa() ) {
            // The fraction becomes a percentage, so 0.456 gives 45.
            applyLevel( (int) (fraction * 100));
        } else {
            // velocity control - to take place on engine immediately
            MainApp.getInstance().getEngine().sendFloat(220, (int)(fraction*100), 0.0F);
        }

    }

    @Override
    public final void onControlClick(View view) {
        if ( view.equals(settingsView.keyLabelsToggle) ) {

            // The stored value flips between 0 and 1: 0 gives 1, and 1 gives (1+1)%2 = 0.
            int state = (int)((settingsView.keyLabelsToggle.getControlValue() + 1)%2);
            MainApp.getInstance().getSettings().setLabels(state);
            settingsView.keyLabelsToggle.setControlValue(state);

        }
        else if ( view.equals(settingsView.autoSleepToggle) ) {

            int state = (int)((settingsView.autoSleepToggle.getControlValue() + 1)%2);
            // Stored as a boolean; MainActivity.onCreate reads it to decide whether the screen
            // stays on.
            MainApp.getInstance().getSettings().setAutoSleep(state == 1);
            settingsView.autoSleepToggle.setControlValue(state);
        }
    }

    @Override
    public final void onControlTouch(View view, MotionEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout rootLayout = new RelativeLayout( this );

        ScrollView scrollLayout = new ScrollView(this);

        rootLayout.addView( scrollLayout );

        settingsView = SettingsPanel.create(this,0,0,this);

        // listen to the velocity slider
        settingsView.velocitySlider.setListener(this);

        scrollLayout.addView( settingsView.root );

        setContentView(rootLayout);


        settingsView.keyLabelsToggle.setControlValue( MainApp.getInstance().getSettings().getLabels() );
        settingsView.autoSleepToggle.setControlValue( MainApp.getInstance().getSettings().isAutoSleep() );

        int velocityValue = MainApp.getInstance().getSettings().getVelocityCurve();
        settingsView.velocitySlider.setLevelValue( velocityValue / 100.f );
        settingsView.velocityValue.setText(""+velocityValue);


        settingsView.footerLabel.setText(getVersionText());

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes onResume, so the lifecycle controller and the engine no longer refer to this
        // activity.
        MainApp.getInstance().getLifecycleController().clearActivity(this);

        MainApp.getInstance().getEngine().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainApp.getInstance().getLifecycleController().setActivity( this );

        MainApp.getInstance().getEngine().addListener( this );
    }

    @Override
    public void onUpdateParameters(int id, float value, float value2) {

        // Only parameter 221 updates the velocity display and the stored setting.
        if (id == 221) {

            applyLevel( value );

        }

    }

    @Override
    public void onUpdateParameterText(int id, String text) {
        // do nothing
    }
}
