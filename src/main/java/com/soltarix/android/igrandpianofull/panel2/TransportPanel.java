/*
 * Combines an on-screen keyboard with metronome controls and ties them to the parameter bus and
 * the engine. start registers the panel as parameter, engine and tick listener and attaches the
 * keyboard; stop undoes each of these. Parameter 2005 holds the keyboard lock state, toggled by
 * the lock button and mirrored back onto it. Holding a plus or minus button sets a direction, and
 * each engine tick steps tempo or volume by one in that direction within fixed limits.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.soltarix.android.igrandpianofull.core.AppEngine;
import com.soltarix.android.igrandpianofull.core.AppEngine.EngineWrapperListener;
import com.soltarix.android.igrandpianofull.panel.MetronomePanel;
import com.soltarix.android.utils.TickListener;

public final class TransportPanel extends BasePanel implements TickListener {
    private MetronomePanel controls;
    private KeyboardPanel keyboard;
    private int leftDirection;
    private int rightDirection;
    private int tempo;
    private int volume;

    public TransportPanel(Context context) {
        super(context);
        // The engine field comes from BasePanel and is set here before start uses it.
        this.engine = AppEngine.getInstance();
        this.keyboard = new KeyboardPanel(getContext(), false);
        addView(this.keyboard);
        this.controls = MetronomePanel.create(getContext(), this);
        addView(this.controls.root);
    }

    public final void start() {
        this.controller.registerListener(this);
        this.engine.addListener((EngineWrapperListener) this);
        this.engine.addTickListener((TickListener) this);
        this.keyboard.onAttach();
    }

    public final void stop() {
        // Removal mirrors start; the engine holds only weak references, but removing them here
        // stops callbacks while the panel object is still alive.
        this.engine.removeListener((EngineWrapperListener) this);
        this.engine.removeTickListener((TickListener) this);
        this.controller.unregisterListener(this);
        this.keyboard.detach();
    }

    @Override
    public final void onParamChanged(int paramId, float paramValue) {
        // The bus reports the stored lock value back, so the button shows the state even when 2005
        // is changed elsewhere.
        if (paramId == 2005) {
            this.controls.lockButton.setControlValue(paramValue);
        }
    }

    @Override
    public final void onUpdateParameters(int paramId, float paramValue, float paramValue2) {
    }

    @Override
    public final void onControlClick(View view) {
        if (view.equals(this.controls.lockButton)) {
            // Toggles the keyboard lock: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
            this.controller.setParam(2005, (this.controls.lockButton.getControlValue() + 1.0f) % 2.0f);
        }
    }

    /**
     * Only ACTION_DOWN and ACTION_UP change state; other touch actions leave the buttons
     * and directions as they are. leftDirection steps tempo and rightDirection steps volume.
     */
    @Override
    public final void onControlTouch(View view, MotionEvent motionEvent) {
        // The tempo label only lights while pressed; it does not change tempo.
        if (view.equals(this.controls.tempoLabel)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.controls.tempoLabel.setControlValue(1);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.controls.tempoLabel.setControlValue(0);
            }
        } else if (view.equals(this.controls.plusButton)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.leftDirection = 1;
                this.controls.plusButton.setControlValue(1.0f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Releasing either tempo button resets the shared direction to 0, so tempo stops
                // stepping.
                this.leftDirection = 0;
                this.controls.plusButton.setControlValue(0.0f);
            }
        } else if (view.equals(this.controls.minusButton)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The minus button also drives leftDirection, stepping tempo down.
                this.leftDirection = -1;
                this.controls.minusButton.setControlValue(1.0f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.leftDirection = 0;
                this.controls.minusButton.setControlValue(0.0f);
            }
        } else if (view.equals(this.controls.volumePlusButton)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.rightDirection = 1;
                this.controls.volumePlusButton.setControlValue(1.0f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.rightDirection = 0;
                this.controls.volumePlusButton.setControlValue(0.0f);
            }
        } else if (view.equals(this.controls.volumeMinusButton)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.rightDirection = -1;
                this.controls.volumeMinusButton.setControlValue(1.0f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.rightDirection = 0;
                this.controls.volumeMinusButton.setControlValue(0.0f);
            }
        }
    }

    @Override
    public final void onTick() {
        // Runs on the engine's 50 ms tick while the panel is started, so a held button moves its
        // value by about 20 per second.
        if (this.leftDirection != 0) {
            // Tempo is clamped to 50..250 inclusive: at 250 with direction +1, min(251, 250) keeps
            // it at 250; a fresh panel starts at 0, so the first step down gives max(50, -1) = 50.
            this.tempo = Math.max(50, Math.min(this.tempo + this.leftDirection, 250));
        }
        if (this.rightDirection != 0) {
            // Volume is clamped to 0..100; from the initial 0, a step down gives max(0, -1) = 0
            // and a step up gives 1.
            this.volume = Math.max(0, Math.min(this.volume + this.rightDirection, 100));
        }
    }
}
