/*
 * Reacts to the progress dialog's result. On CANCEL it stops the running download through the
 * shared Syncronization and empties its completed and queue lists. Any other button does nothing.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;

final class CancelListener implements DialogCallback {

	private Syncronization sync;

	CancelListener(Syncronization sync) {
		this.sync = sync;
	}

	@Override
	public final void onResult(final DialogResult result) {
		if (result.getResult() == DialogButton.CANCEL) {
			sync.cancelDownload();
			sync.completed.clear();
			sync.queue.clear();
		}
	}

}
