/*
 * Runnable that ends a Syncronization with STATUS_OK and no extra data, so that ending can be
 * posted to run later.
 */
package com.soltarix.android.igrandpianofull.core;

final class FinishTask implements Runnable {

	private Syncronization sync;
	private boolean silent;

	FinishTask(Syncronization sync, boolean silent) {
		this.sync = sync;
		this.silent = silent;
	}

	@Override
	public final void run() {
		sync.finish(Syncronization.STATUS_OK, null, silent);
	}

}
