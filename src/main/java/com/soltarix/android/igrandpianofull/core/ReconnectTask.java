/*
 * Runnable that resumeSync posts with a one-second delay to run copyAndDecryptFiles with the sync
 * object's context.
 */
package com.soltarix.android.igrandpianofull.core;

final class ReconnectTask implements Runnable {

	private Syncronization sync;

	ReconnectTask(Syncronization sync) {
		this.sync = sync;
	}

	@Override
	public final void run() {
	    sync.copyAndDecryptFiles(sync.context);
	}

}
