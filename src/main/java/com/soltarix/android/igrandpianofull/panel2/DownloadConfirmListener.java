/*
 * Binds a piano name to a dialog's answer. The name is captured at construction, so the answer
 * acts on the instrument that was asked about even if another is chosen while the dialog is open.
 */
package com.soltarix.android.igrandpianofull.panel2;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.igrandpianofull.core.CoreController;

/**
 * Calls syncFile for the stored name only on the positive button. Any other result does nothing.
 */
final class DownloadConfirmListener implements DialogCallback {

    private String pianoName;

    DownloadConfirmListener(InstrumentPanel instrumentPanel, String pianoName) {
        this.pianoName = pianoName;
    }

    @Override
    public final void onResult(DialogResult result) {
        if (result.getResult() == DialogButton.POSITIVE) {
            // CoreController.getInstance() is looked up when the answer arrives, not when the
            // listener was built.
            CoreController.getInstance().syncFile(pianoName);
        }
    }

}
