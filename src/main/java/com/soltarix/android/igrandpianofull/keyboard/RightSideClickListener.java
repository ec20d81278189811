/*
 * Click handler that buildKeys attaches to the right overlay beyond the playable range.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class RightSideClickListener implements View.OnClickListener {
    RightSideClickListener(KeyboardView keyboardView) {
    }

    @Override
    public final void onClick(View v) {
    }
}
