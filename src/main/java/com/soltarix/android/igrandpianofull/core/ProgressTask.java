/*
 * Runnable posted to the UI thread by postProgress to update the open progress dialog, if there is
 * one.
 */
package com.soltarix.android.igrandpianofull.core;

final class ProgressTask implements Runnable {

	private Syncronization sync;
	private float progress;

	ProgressTask(Syncronization sync, float progress) {
		this.sync = sync;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (this.sync.progressDialog != null) {
			// Multiplies by 1000; for example, 0.25 becomes 250.0.
			this.sync.progressDialog.setProgress(1000.0f * this.progress);
		}
	}

}
