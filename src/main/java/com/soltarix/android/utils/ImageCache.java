/*
 * Decodes image files at a reduced sample size and keeps bitmaps in an LRU cache keyed by URL. The
 * cache is built on the first get or put. Its limit is one eighth of the maximum heap, in
 * kilobytes, which matches BitmapLruCache measuring each bitmap in kilobytes.
 */
package com.soltarix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

public final class ImageCache extends BitmapFactory
{
    private LruCache cache;

    private int maxMemoryKb = ( int ) ( Runtime.getRuntime( ).maxMemory( ) / 1024 );
    /**
     * Depends on maxMemoryKb being initialised first; a 256 MB heap gives 262144 KB and a 32768 KB
     * cache.
     */
    private int cacheSizeKb = maxMemoryKb / 8;

    /**
     * Example: a 4000x3000 image requested at 400x300 doubles to 8 in the first loop. The pixel
     * cap of 240000 against 1500000 then doubles it three more times, to 64.
     */
    private static int calculateSampleSize( BitmapFactory.Options options , int reqWidth , int reqHeight )
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if( height > reqHeight || width > reqWidth )
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while( ( halfHeight / inSampleSize ) > reqHeight
                    && ( halfWidth / inSampleSize ) > reqWidth )
            {
                inSampleSize *= 2;
            }

            long totalPixels = width * height / inSampleSize;

            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while( totalPixels > totalReqPixelsCap )
            {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap( String path , int reqWidth , int reqHeight )
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options( );
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, so the sample size can be worked out before
        // any pixels are read.
        BitmapFactory.decodeFile( path , options );

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize( options , reqWidth , reqHeight );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            options.inMutable = true;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile( path , options );
    }

    private void initCache( )
    {
        cache = new BitmapLruCache( this , cacheSizeKb );
    }

    public final Bitmap getBitmap( String url )
    {
        if( cache == null )
            initCache( );
        return ( url != null ) ?   ( Bitmap ) cache.get( url ) : null;
    }

    public final void putBitmap( String url , Bitmap bmp )
    {
        if( cache == null )
            initCache( );
        // An existing entry for the URL is kept, and a null URL or bitmap is ignored.
        if( getBitmap( url ) == null )
            if( url != null && bmp != null )
                cache.put( url , bmp );
    }
}
