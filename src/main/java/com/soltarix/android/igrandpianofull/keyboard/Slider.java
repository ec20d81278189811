/*
 * Horizontal level fader drawn from three bitmaps: a dimmed track, a foreground cropped to the
 * level, and a handle. onMeasure sizes the track to the view width at the background's aspect
 * ratio and creates the gesture detector. SliderGestureListener turns drags into values for a
 * FloatValueListener. Drags change only currentLevel; the fill and handle move when setLevelValue
 * is called.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soltarix.android.igrandpianofull.R;

public final class Slider extends View {
    private int measuredWidth;
    private int measuredHeight;
    private int trackWidth;
    private int trackHeight;
    private int trackLeft;
    private int trackTop;
    private int barTop;
    private int barHeight;
    private int barLeft;
    /**
     * Level drawn as the fill; only setLevelValue changes it.
     */
    private float levelValue;
    private Rect backgroundRect;
    private Rect foregroundSrcRect;
    private Rect foregroundRect;
    private Rect handleRect;
    private Bitmap backgroundBitmap;
    private Bitmap handleBitmap;
    private Bitmap foregroundBitmap;
    private int imageWidth;
    private int imageHeight;
    private int handleWidth;
    private int handleHeight;
    private int handleLeft;
    /**
     * Level used as the drag base and handle position; drags update it without redrawing.
     */
    float currentLevel;
    int trackLength;
    FloatValueListener listener;
    float dragStartLevel;
    float dragStartX;
    private GestureDetector gestureDetector;

    public Slider(Context context) {
        super(context);
        levelValue = 0.5F;
        currentLevel = 0.5F;
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_levelfulldimmed);
        foregroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_foreground);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_horiz_settingsfaderhandle);
    }

    private void updateLayout() {
        trackLeft = (measuredWidth - trackWidth) / 2;
        trackTop = (measuredHeight - trackHeight) / 2;
        trackLength = trackWidth;
        barHeight = trackHeight;
        barLeft = trackLeft;
        handleWidth = handleBitmap.getWidth();
        handleHeight = handleBitmap.getHeight();
        // Centers the handle on the level without clamping; setLevelValue clamps it.
        handleLeft = trackLeft + (int)(currentLevel * (float)trackWidth) - handleWidth / 2;
        invalidate();
    }

    /**
     * Reports the middle value to the listener without changing either level.
     */
    protected final void resetLevel()
    {
        if (listener != null)
            listener.onValueChanged(0.5F);
    }


    public final float getLevelValue()
    {
        return levelValue;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        backgroundRect = new Rect(trackLeft, trackTop, trackLeft + trackWidth, trackTop + trackHeight);
        canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
        barTop = trackTop;
        // The foreground keeps the same fraction of its source width as of the track: at 0.25, the
        // left quarter of the bitmap fills the left quarter of the track.
        foregroundSrcRect = new Rect(0, 0, (int)((float)foregroundBitmap.getWidth() * levelValue), foregroundBitmap.getHeight());
        foregroundRect = new Rect(barLeft, barTop, barLeft + (int)((float)trackLength * levelValue), barTop + barHeight);
        canvas.drawBitmap(foregroundBitmap, foregroundSrcRect, foregroundRect, null);
        // The handle is drawn from the view's top at its natural size, not aligned with trackTop.
        handleRect = new Rect(handleLeft, 0, handleLeft + handleWidth, handleHeight);
        canvas.drawBitmap(handleBitmap, null, handleRect, null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // The detector is created here, so onTouchEvent depends on a measure pass having run
        // first.
        gestureDetector = new GestureDetector(getContext(), new SliderGestureListener(this));
        imageWidth = backgroundBitmap.getWidth();
        imageHeight = backgroundBitmap.getHeight();
        double aspectRatio = (double)imageWidth / (double)imageHeight;
        trackWidth = measuredWidth;
        // A 400 x 40 background in an 800 px wide view gives an aspect ratio of 10 and a track 80
        // px tall, centered vertically.
        trackHeight = (int)((double)measuredWidth / aspectRatio);
        updateLayout();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    public final void setLevelValue(float level)
    {
        levelValue = level;
        currentLevel = levelValue;
        // Keeps the handle inside the track. With a track of 800 and a handle of 40, level 0.5
        // gives 380, 0 gives 0 instead of -20, and 1 gives 760 instead of 780.
        handleLeft = Math.max(0, (int)(currentLevel * (float)trackLength - (float)(handleWidth / 2)));
        handleLeft = Math.min(trackLength - handleWidth, handleLeft);
        invalidate();
    }

    public final void setListener(FloatValueListener floatvaluelistener)
    {
        listener = floatvaluelistener;
    }
}
