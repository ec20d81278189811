/*
 * Click handler that buildKeys attaches to the left overlay of the keyboard.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class LeftSideClickListener implements View.OnClickListener {
    LeftSideClickListener(KeyboardView keyboardView) {
    }

    @Override
    public final void onClick(View v) {
    }
}
