/*
 * Stand-in for FloatingController of Samsung's professional-audio SDK, which no registry serves: the
 * view in a plug-in's screen that belongs to the audio connection service's controls. It draws
 * nothing of its own here; it only holds the app's connection to the service.
 */
package com.samsung.android.sdk.professionalaudio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.sdk.professionalaudio.app.SapaAppService;

public class FloatingController extends View
{
    private SapaAppService mSapaAppService;

    public FloatingController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSapaAppService(SapaAppService sapaAppService)
    {
        mSapaAppService = sapaAppService;
    }
}
