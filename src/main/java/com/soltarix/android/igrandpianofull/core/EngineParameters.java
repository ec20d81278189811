/*
 * Parameter store for one named engine, keyed by numeric ids. setParameter stores a value and
 * applies cross-effects between screen, expanded, keyboard layout and learn mode. It then reports
 * the change through the EngineCallback. setMode(2019) replays the stored values, and requestSync
 * forwards a sync request to the same callback.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.utils.settings.ModeConfig;

public final class EngineParameters extends ModeConfig {

    /**
     * Returned as the mode string that CoreController compares with listener tags.
     */
    private String engineName;
    private boolean awake;
    private float screen;
    private float scrollX;
    private boolean expanded;
    private boolean locked;
    private float editPage;
    private float keyboardLayout;
    private float alternateText;
    private float instrument;
    private float learnMode;

    private EngineCallback listener;

    public EngineParameters(boolean enabled, String engineName,
                            EngineCallback listener)  {
        super(enabled);
        this.engineName = engineName;
        // scrollX and instrument start at -1.0 and screen at 2003.0. The other floats start at 0.
        this.scrollX = -1.0f;
        this.screen = 2003.0f;
        this.instrument = -1.0f;
        this.awake = false;
        this.listener = listener;
    }

    @Override
    public final float getParameter(int param)  {
        // Only ids 2018, 2000, 2011 and 2015 are readable. Any other id returns -1.0.
        if (param == 2018)   {
            return awake ? 1 : 0;
        }  if (param == 2000) {
            return screen;
        }  if (param == 2011)   {
            return scrollX;
        }  if (param == 2015)   {
            return instrument;
        }

        return -1.0f;
    }

    @Override
    public final String getMode()   {
        return engineName;
    }

    @Override
    public final void setMode(final int mode) {
        // Mode 2019 resends every stored value to the listener
        if (mode == 2019) {
            // The order is fixed, with learn mode last. Screen (2000) and awake (2018) are not
            // part of this replay.
            listener.onParamSet(2015, instrument);
            listener.onParamSet(2005, locked ? 1 : 0);
            listener.onParamSet(2006, expanded ? 1 : 0);
            listener.onParamSet(2007, keyboardLayout);
            listener.onParamSet(2011, scrollX);
            listener.onParamSet(2013, editPage);
            listener.onParamSet(2014, alternateText);
            listener.onParamSet(2012, learnMode);
        }
    }

    public final void requestSync() {
        listener.onSyncRequest();
    }

    @Override
    public final void setParameter(final int param, final float value)  {
        // The checks after the 2000 branch are separate ifs, not one else-if chain. Every path
        // except the learn-mode early return ends by reporting param and value.
        if (param == 2011) {
            this.scrollX = value; } else if (param == 2000) {
            // While learnMode is 1, the value is not stored. learnMode is reset to 0 and the
            // current screen is reported back instead.
            if (learnMode == 1) {
                // Clearing learn mode first sends engine message 700 and reports 2012 as 0. Only
                // then is the unchanged screen reported instead of the requested value.
                setParameter(2012, 0);
                listener.onParamSet(param, this.screen);
                return;
            }
            // Switching to screen 2004 sets the layout to 2010 without reporting it. Leaving
            // screen 2004 recomputes the layout from expanded and reports 2007. Example: screen
            // 2004, expanded false, set 2000 to 2003: layout 2008 is reported, then 2000 = 2003.
            if (value == 2004.0f) {
                this.keyboardLayout = 2010.0f;
            } else {
                AppBuildConfig.checkBuild();
                if (this.screen != 2004.0f) {
                    AppBuildConfig.checkBuild();
                } else {
                    this.keyboardLayout = this.expanded == true ? 2009.0f : 2008.0f;
                    listener.onParamSet(2007, this.keyboardLayout) ;
                }
            }
            this.screen = value;
        }  if (param == 2006) {
            // Only exactly 1 counts as true; any other value means false.
            this.expanded = value == 1 ? true : false;
            // Changing 2006 recomputes the layout and reports 2007 before 2006 itself is reported.
            this.keyboardLayout = this.expanded == true ? 2009.0f : 2008.0f ;
            listener.onParamSet(2007, this.keyboardLayout) ;
        }  if (param == 2018) {
            this.awake = value == 1 ? true : false;
        }  if (param == 2005) {
            this.locked = value == 1 ? true : false;
        }  if (param == 2007 ) {
            // A direct write to 2007 lasts only until a 2006 change or a screen change recomputes
            // the layout.
            this.keyboardLayout = value;
        }  if (param == 2013 ) {
            this.editPage = value;
        }  if (param == 2012 ) {
            this.learnMode = value;
            // Only learnMode values 0 and 1 send an engine message. Any other value is stored
            // silently.
            if (learnMode == 0.0f) {
                MainApp.getInstance().getEngine().sendFloat(700,-1,0.0f);
            } else if (learnMode == 1.0f) {
                MainApp.getInstance().getEngine().sendFloat(703,-1,0.0f);
            }

        }  if (param == 2014 ) {
            this.alternateText = value;
        }
        if (param == 2015 ) {
            this.instrument = value;
        }

        // Ids with no branch above are still reported here, though nothing is stored for them.
        listener.onParamSet(param, value);
    }
}
