/*
 * Handles the close-confirmation dialog shown by MainActivity.onBackPressed: a positive answer
 * clears the engine, runs the activity's shutdown and unbind steps, then ends the process, and any
 * other answer leaves the app running.
 */
package com.soltarix.android.igrandpianofull;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.igrandpianofull.core.CoreController;

final class ExitDialogListener implements DialogCallback {

    private MainActivity activity;
    ExitDialogListener(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onResult(DialogResult dialogResult) {
        if ( dialogResult.getResult() == DialogButton.POSITIVE ) {

            CoreController.getInstance().clearEngine();

            activity.shutdownEngine();
            activity.unbindEngine();

            // The process ends here, so the activity's onPause and onDestroy cleanup will not run;
            // the same steps were called explicitly above.
            System.exit(0);
        }
    }
}
