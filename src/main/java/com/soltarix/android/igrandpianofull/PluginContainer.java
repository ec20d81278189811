/*
 * View that hosts the engine's plugin interface inside MainActivity. setup must run first: it
 * builds a fragment holder, a PluginPanel and a hidden status label inside this layout. attach,
 * called when the session proceeds, registers for engine and parameter events, shows the fragment
 * for parameter 2000, may show a restore dialog once and starts a version fetch; detach removes
 * those registrations when the activity pauses. After attach, changes to parameter 2000 swap the
 * fragment and text updates with id 0 show the status label.
 */
package com.soltarix.android.igrandpianofull;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.dialog.UpdateChecker;
import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.igrandpianofull.core.ParamListener;
import com.soltarix.android.igrandpianofull.fragments.BaseFragment;
import com.soltarix.android.igrandpianofull.fragments.InstrumentListFragment;
import com.soltarix.android.igrandpianofull.fragments.MetronomeFragment;
import com.soltarix.android.igrandpianofull.fragments.RecorderFragment;
import com.soltarix.android.igrandpianofull.fragments.SoundboardFragment;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.loader.DialogFactory;
import com.soltarix.android.igrandpianofull.panel2.PluginPanel;
import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.UrlUtils;

public final class PluginContainer extends RelativeLayout implements AppEngine.EngineWrapperListener, ParamListener {

    /**
     * Null until setup runs; every child view is built with it.
     */
    Context hostContext;

    /// fragment container for all fragmented views
    private FrameLayout fragmentHolder;

    private ColorLabelView statusLabel;

    private PluginPanel mainView;

    public final Activity getActivity() {
        return MainApp.getInstance().getLifecycleController().getActivity();
    }

    public PluginContainer(Context context) {
        super( context);

    }

    /// selects the right fragment so as to show the selected panel
    private void showFragmentFor(float item) {

        // Float values are compared exactly: 2003 shows the instrument list, 2002 the metronome,
        // 2001 the soundboard and 2004 the recorder; any other value, such as 2000.5, leaves the
        // current fragment in place.
        BaseFragment selectedFragment = null;

        if (item == 2003f) {
            selectedFragment = InstrumentListFragment.newInstance();
        }
        else if (item == 2002f) {
            selectedFragment = MetronomeFragment.newInstance();
        }
        else if (item == 2001f) {
            AppBuildConfig.getInstance();
            selectedFragment = SoundboardFragment.newInstance();
        }
        else if (item == 2004f) {
            selectedFragment = RecorderFragment.newInstance();
        }


        // With no activity attached to the lifecycle controller, for example after onPause, no
        // fragment change is made.
        if (selectedFragment != null && getActivity() != null) {

            FragmentManager fm = getActivity().getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            String tag = "CURRENT_FRAGMENT";

            // replace removes whatever the holder showed before, so it holds one fragment at a
            // time; commit applies the change asynchronously.
            ft.replace(this.fragmentHolder.getId(), selectedFragment, tag).commit();

        }
    }

    private void setupGUI(RelativeLayout mainLayout) {

        // add fragment frame
        fragmentHolder = new FrameLayout(hostContext);
        // A fixed id is needed because showFragmentFor finds the holder by its id.
        fragmentHolder.setId(20500);

        mainLayout.addView(fragmentHolder);
        // fill all available space
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        fragmentHolder.setLayoutParams(plp);

        mainView = new PluginPanel(hostContext);

        // Added after the holder, so the panel is drawn on top of the fragments.
        mainLayout.addView(this.mainView);

        // add label, centered
        statusLabel = new ColorLabelView(hostContext);
        statusLabel.setTextColor(Color.WHITE);
        statusLabel.setVisibility(View.GONE);
        statusLabel.setTextSize(ScreenMetrics.getInstance(hostContext).toDp(25.0F));
        statusLabel.setGravity(Gravity.CENTER);
        // Offsets the label by 600 units converted to pixels by the screen scale.
        statusLabel.setTranslationX(ScreenMetrics.getInstance(hostContext).toPixels(600.0F));

        RelativeLayout.LayoutParams baseLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusLabel.setLayoutParams(baseLp);

        mainLayout.addView(statusLabel);

    }

    public final void setup() {

        // called by MainActivity after construction

        hostContext = this.getContext();

        // This container itself is the parent of all child views.
        setupGUI(this);

    }

    @Override
    public final void onParamChanged(int param, float value) {

        // Every other parameter is ignored here.
        if ( param == 2000 ) {
            showFragmentFor( value );
        }

    }

    public final void attach() {

        // called from MainActivity when the engine proceeds

        MainApp.getInstance().getEngine().addListener( this );

        // subscribe to engine ParamListener events
        CoreController.getInstance().registerListener( this );

        // The panel's listeners are attached before the current fragment is shown.
        mainView.attachListeners();

        // force the panel to update
        showFragmentFor(CoreController.getInstance().getFloatParam(2000));

        // The restore dialog appears only in the free edition, only when the first sync was never
        // requested, and only once per process.
        if ( !MainApp.getInstance().promptShown ) {

            AppBuildConfig appConfig = AppBuildConfig.getInstance();

            if (appConfig.isFreeEdition() ) {
                if ( !MainApp.getInstance().settings.isFirstSyncRequested() ) {

                    ResetConfirmListener listener = new ResetConfirmListener( PluginContainer.this );

                    DialogFactory.createRestoreDialog( listener );

                    MainApp.getInstance().promptShown = true;

                }
            }
        }

        {
            // Item ids are refreshed before the message URL is built from them.
            String sessionIds = StoreManager.getInstance(MainApp.getInstance().getLifecycleController().getContext()).getItemIds();
            UrlUtils.setLastLink(sessionIds);

            UpdateChecker updater = UpdateChecker.getInstance();

            String appCode = UrlUtils.buildMessageUrl();
            // This is the response MainActivity saved when the previous update dialog was closed
            // or its link was followed.
            String previousStatus = MainApp.getInstance().settings.getOldNewsXml();

            updater.fetchVersion( appCode, previousStatus );
        }

    }

    public final void detach() {

        // called when the activity pauses

        mainView.detach();

        // Removes the same two registrations that attach added, so a paused container gets no more
        // engine events.
        MainApp.getInstance().getEngine().removeListener( this );

        // unsubscribe to engine ParamListener events
        CoreController.getInstance().unregisterListener( this );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


    }

    @Override
    public void onUpdateParameterText(int id, String text) {

        // Only text with id 0 is shown; nothing in this class hides the label again.
        if ( id == 0 ) {
            statusLabel.setText( text );
            statusLabel.setVisibility( View.VISIBLE );
        }


    }



    @Override
    public void onUpdateParameters(int id, float value1, float value2) {

    }

    public final void setPlugin(boolean plugin) {
        // Needs setup to have run, because mainView is created there.
        mainView.setPlugin(plugin);
    }
}
