package com.soltarix.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache
{
    BitmapLruCache( ImageCache imageCache , int maxSizeKb )
    {
        super( maxSizeKb );
    }

    /**
     * Bitmaps smaller than 1 KB count as zero and never press the limit.
     */
    @Override
    protected final int sizeOf( Object key , Object value )
    {
        // The cache size will be measured in kilobytes rather than number of items.
        return ( ( ( ( Bitmap ) value ).getByteCount( ) ) / 1024 );
    }
}
