/*
 * Implementations branch on result.getResult(), as the confirm and retry listeners do.
 */
package com.soltarix.android.dialogs;

/** Receives the result of a dialog. */
public interface DialogCallback {
	void onResult(DialogResult result);
}
