/*
 * Runs on the UI thread to replace the progress dialog. It closes any open one and creates a new
 * one whose cancel result stops the download.
 */
package com.soltarix.android.igrandpianofull.core;

import com.soltarix.android.igrandpianofull.loader.DialogFactory;

final class RestartTask implements Runnable {

	private Syncronization sync;

	RestartTask(Syncronization sync) {
		this.sync = sync;
	}

	@Override
	public final void run() {
		sync.dismissDialog();
		sync.progressDialog = DialogFactory.createProgressDialog(new CancelListener(sync));
	}

}
