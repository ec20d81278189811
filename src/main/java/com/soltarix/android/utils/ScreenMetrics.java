/*
 * Measures the screen once, when the shared instance is first made, and keeps its short and long
 * sides, aspect ratio and density. computeScale compares those sizes with a 640x1136 design and
 * stores the factor used by toPixels, toDp and scaleSize. enableScaling switches scaleSize to
 * recompute a factor on each call from the current orientation, minus the status bar in landscape.
 * Orientation is read from the configuration on every call, while the sizes stay as first
 * measured.
 */
package com.soltarix.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

public final class ScreenMetrics
{
    private static ScreenMetrics instance = null;

    /**
     * The context of the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static ScreenMetrics getInstance( Context context )
    {
        if( instance == null )
            instance = new ScreenMetrics( context , true );
        return instance;
    }

    private Context context;
    private float scale;
    private boolean enabled = false;
    private float designWidth;
    private float designHeight;
    private WindowManager windowManager;
    private float aspectRatio;
    private int longSide;
    private int shortSide;
    private int maxDisplaySide;
    private float density = 1.0f;

    private ScreenMetrics( Context context , boolean canScale )
    {
        this.context = context;
        this.windowManager = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );

        Display defaultDisplay = windowManager.getDefaultDisplay( );
        Point maximumSize = new Point( );
        defaultDisplay.getSize( maximumSize );

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        Point displaySize = new Point();
        Resources resources = context.getResources( );
        int navigationBarHeight = 0;
        final int navBarResId = resources.getIdentifier( "navigation_bar_height" , "dimen" , "android" );
        if( navBarResId > 0 )
        {
            navigationBarHeight = resources.getDimensionPixelSize( navBarResId );
        }
        final boolean hasHomeKey = KeyCharacterMap.deviceHasKey( KeyEvent.KEYCODE_HOME );
        int w;
        int h;
        // From API 17 the real size including system bars is used. Before that, devices without a
        // home key add the navigation bar height to the reported height.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            display.getRealSize( displaySize );
            w = displaySize.x;
            h = displaySize.y;
        }
        else if( hasHomeKey )
        {
            h = metrics.heightPixels;
            w = metrics.widthPixels;
        }
        else
        {
            h = metrics.heightPixels + navigationBarHeight;
            w = metrics.widthPixels;
        }

        shortSide = Math.min( h , w );
        longSide = Math.max( h , w );

        // A 1080x1920 screen gives 1920/1080, about 1.78, whichever way it is held.
        aspectRatio = ( float ) longSide / shortSide;
        density = metrics.density;
        maxDisplaySide = Math.max( defaultDisplay.getWidth( ) , defaultDisplay.getHeight( ) );
    }

    public final float getDensity( )
    {
        return density;
    }

    public final void enableScaling( )
    {
        enabled = true;
    }

    private float getScreenHeight( )
    {
        return ( isPortrait( ) ) ? longSide : shortSide;
    }

    public final float getScreenWidth( )
    {
        // In landscape this returns maxDisplaySide, taken from the display's getWidth and
        // getHeight, not longSide.
        return ( isPortrait( ) ) ? shortSide : maxDisplaySide;
    }

    private boolean isLandscape( )
    {
        return ( context.getResources( ).getConfiguration( ).orientation == Configuration.ORIENTATION_LANDSCAPE );
    }

    private boolean isPortrait( )
    {
        return ( context.getResources( ).getConfiguration( ).orientation == Configuration.ORIENTATION_PORTRAIT );
    }

    public final int scaleSize( float original )
    {
        // designWidth and designHeight are set only in computeScale, so computeScale must run
        // before scaling is enabled.
        if( enabled )
        {
            float value = getScreenHeight( );
            if( isLandscape( ) )
            {
                int resourceId = context.getResources( ).getIdentifier( "status_bar_height" , "dimen" , "android" );
                int statusBarHeight = 0;
                if( resourceId > 0 )
                    statusBarHeight = context.getResources( ).getDimensionPixelSize( resourceId );
                // Example: a 1080 short side with a 63 px status bar leaves 1017, a factor of
                // about 1.59 against 640.
                value -= statusBarHeight;
            }

            // Portrait divides by the design height: a 1920 long side gives 1920/1136, about 1.69,
            // so 100 becomes 169 after truncation.
            float scaleFactor = ( isLandscape( ) ) ? value / designWidth : value / designHeight;

            return ( int ) ( scaleFactor * original );
        }
        else
        {
            return ( int ) ( original * scale );
        }
    }

    public final float computeScale( )
    {
        designWidth = 640.0f;
        designHeight = 1136.0f;

        float value = 1.0f;
        // Example: 1080x1920 held in portrait has ratio 1.78, above 640/1136 (about 0.56), so the
        // factor is 1920/1136, about 1.69; held in landscape it is 1080/640, also about 1.69.
        if( aspectRatio > designWidth / designHeight )
        {
            if( isPortrait( ) )
                value = getScreenHeight( ) / designHeight;
            else
                value = getScreenHeight( ) / designWidth;
        }
        else if( aspectRatio < designWidth / designHeight )
        {
            if( isPortrait( ) )
                value = getScreenWidth( ) / designWidth;
            else
                value = getScreenWidth( ) / designHeight;
        }

        // Until the first call, scale is 0, so toPixels, toDp and the unscaled scaleSize all give
        // 0.
        scale = value;
        return scale;
    }

    public final float getScale( )
    {
        return scale;
    }

    public final int toPixels( float dp )
    {
        return ( int ) ( dp * scale );
    }

    /**
     * Applies the scale and divides by density: 100 at scale 1.69 and density 3 gives about 56.3.
     */
    public final float toDp( float pixel )
    {
        return pixel * scale / density;
    }
}
