/*
 * Reacts to the dialog that finish shows for STATUS_DIALOG. POSITIVE starts downloading the queue.
 * Any other answer empties the queued and completed lists, so nothing stays pending.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;

final class ConfirmListener implements DialogCallback {

	private Syncronization sync;

	ConfirmListener(Syncronization sync) {
		this.sync = sync;
	}

	@Override
	public final void onResult(final DialogResult result) {
		if (result.getResult() == DialogButton.POSITIVE) {
			sync.startDownload();
		} else {
			sync.completed.clear();
			sync.queue.clear();
		}
	}

}
