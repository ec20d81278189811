/*
 * Posted after layout by KeyboardView to recompute its widths and decide whether the keys fit the
 * view; when they fit, touch scrolling is switched off.
 */
package com.soltarix.android.igrandpianofull.keyboard;

final class PostLayoutRunnable implements Runnable {
    private KeyboardView keyboard;

    PostLayoutRunnable(KeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        this.keyboard.updateScaleRatio();
        if (keyboard.contentWidth > keyboard.viewWidth) {
            keyboard.fitsView = false;
        } else {
            keyboard.fitsView = true;
            this.keyboard.touchEnabled = false;
        }
    }
}
