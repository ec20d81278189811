package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.utils.settings.ModeConfig;

/**
 * Parameter store for one engine mode. Each setParameter ends by reporting the id and value to the
 * listener.
 */
public final class EngineParameters extends ModeConfig {

    private String engineName;
    private boolean autoPlay;
    private float pitch;
    private float level;
    private boolean plugin;
    private boolean softPedal;
    private float volume;
    private float tuning;
    private float tempo;
    private float balance;
    private float playMode;

    private EngineCallback listener;

    public EngineParameters(boolean enabled, String engineName,
                            EngineCallback listener)  {
        super(enabled);
        this.engineName = engineName;
        this.level = -1.0f;
        this.pitch = 2003.0f;
        this.balance = -1.0f;
        this.autoPlay = false;
        this.listener = listener;
    }

    @Override
    public final float getParameter(int param)  {
        // Only ids 2018, 2000, 2011 and 2015 are readable. Any other id returns -1.0.
        if (param == 2018)   {
            return autoPlay ? 1 : 0;
        }  if (param == 2000) {
            return pitch;
        }  if (param == 2011)   {
            return level;
        }  if (param == 2015)   {
            return balance;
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
            listener.onParamSet(2015, balance);
            listener.onParamSet(2005, softPedal ? 1 : 0);
            listener.onParamSet(2006, plugin ? 1 : 0);
            listener.onParamSet(2007, tuning);
            listener.onParamSet(2011, level);
            listener.onParamSet(2013, volume);
            listener.onParamSet(2014, tempo);
            listener.onParamSet(2012, playMode);
        }
    }

    public final void requestSync() {
        listener.onSyncRequest();
    }

    @Override
    public final void setParameter(final int param, final float value)  {
        if (param == 2011) {
            this.level = value; } else if (param == 2000) {
            // While playMode is 1, the value is not stored. playMode is reset to 0 and the current
            // pitch is reported back instead.
            if (playMode == 1) {
                setParameter(2012, 0);
                listener.onParamSet(param, this.pitch);
                return;
            }
            if (value == 2004.0f) {
                this.tuning = 2010.0f;
            } else {
                AppBuildConfig.checkBuild();
                if (this.pitch != 2004.0f) {
                    AppBuildConfig.checkBuild();
                } else {
                    this.tuning = this.plugin == true ? 2009.0f : 2008.0f;
                    listener.onParamSet(2007, this.tuning) ;
                }
            }
            this.pitch = value;
        }  if (param == 2006) {
            this.plugin = value == 1 ? true : false;
            // Changing 2006 recomputes tuning and reports 2007 before 2006 itself is reported.
            this.tuning = this.plugin == true ? 2009.0f : 2008.0f ;
            listener.onParamSet(2007, this.tuning) ;
        }  if (param == 2018) {
            this.autoPlay = value == 1 ? true : false;
        }  if (param == 2005) {
            this.softPedal = value == 1 ? true : false;
        }  if (param == 2007 ) {
            this.tuning = value;
        }  if (param == 2013 ) {
            this.volume = value;
        }  if (param == 2012 ) {
            this.playMode = value;
            // Only playMode values 0 and 1 send an engine message. Any other value is stored
            // silently.
            if (playMode == 0.0f) {
                MainApp.getInstance().getEngine().sendFloat(700,-1,0.0f);
            } else if (playMode == 1.0f) {
                MainApp.getInstance().getEngine().sendFloat(703,-1,0.0f);
            }

        }  if (param == 2014 ) {
            this.tempo = value;
        }
        if (param == 2015 ) {
            this.balance = value;
        }

        listener.onParamSet(param, value);
    }
}
