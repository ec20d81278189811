/*
 * Forwards a press of the dialog's close button to the owning MessageDialog's listener, and does
 * nothing when no listener is attached.
 */
package com.soltarix.android.dialog;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    NegativeClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onCloseClicked();
        }
    }
}
