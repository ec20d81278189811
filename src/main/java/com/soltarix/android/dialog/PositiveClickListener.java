/*
 * Forwards a press of the link button to the listener's onUrlClicked; opening the link is left to
 * the listener, and nothing happens without one.
 */
package com.soltarix.android.dialog;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    PositiveClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onUrlClicked();
        }
    }
}
