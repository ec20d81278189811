/*
 * Runnable posted to the UI thread by showMessage. It sets the progress dialog's action text and
 * does nothing when no dialog is open.
 */
package com.soltarix.android.igrandpianofull.core;

final class MessageTask implements Runnable {

	private Syncronization sync;
	private String message;

	MessageTask(Syncronization sync, String message) {
		this.sync = sync;
		this.message = message;
	}

	@Override
	public final void run() {
		if (sync.progressDialog != null) {
	        sync.progressDialog.setActionText(message);
	    }
	}

}
