/*
 * Shows a full-screen splash image and, on the first tick of a 100 ms timer, sets parameter 2018
 * to 1 and asks the session to open the main screen. show builds the image and creates the timer,
 * resume starts it, and pause stops it while it runs, so the handover happens only while the view
 * is resumed.
 */
package com.soltarix.android.igrandpianofull.panel2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.core.CoreController;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.TickTimer;

public final class SplashView extends RelativeLayout implements TickListener {
    private Context context;
    private ImageView splashImage;
    private TickTimer timer;

    public SplashView(Context context) {
        super(context);
        this.context = context;
    }

    public final void show() {
        this.splashImage = new ImageView(this.context);
        this.splashImage.setImageResource(R.drawable.splashscreen);
        this.splashImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(this.splashImage);
        this.timer = TickTimer.create(this, 100L);
    }

    public final void pause() {
        // The null checks let pause and resume run before show has created the timer.
        if (this.timer != null && !this.timer.isStopped()) {
            this.timer.stop();
        }
    }

    public final void resume() {
        if (this.timer != null && this.timer.isStopped()) {
            this.timer.start();
        }
    }

    /**
     * One-shot: stopping the timer here keeps param 2018 and openMain from firing again.
     */
    @Override
    public final void onTick() {
        CoreController.getInstance().setParam(2018, 1.0f);
        MainApp.getInstance().sessionState.openMain();
        this.timer.stop();
    }
}
