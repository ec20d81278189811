/*
 * Counts how many views show this bitmap and recycles it once the count falls to zero after it has
 * been displayed at least once.
 */
package com.soltarix.android.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class RecyclingBitmapDrawable extends BitmapDrawable {

    private boolean hasBeenDisplayed;
    private int refCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private synchronized void recycleIfUnused() {
        // hasBeenDisplayed protects a drawable that was never shown: in use then released gives 0
        // and recycles, but a lone release gives -1 with the flag false and does not.
        if (refCount <= 0 && hasBeenDisplayed && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public final void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                refCount++;
                hasBeenDisplayed = true;
            } else {
                refCount--;
            }
        }
        // Runs outside the block; the check itself is synchronized.
        recycleIfUnused();
    }
}
