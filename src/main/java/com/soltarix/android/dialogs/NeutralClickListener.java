/*
 * Reports a neutral-button click as NEUTRAL via the fragment's sendResult; this.dialog is needed
 * because the parameter shadows the field.
 */
package com.soltarix.android.dialogs;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
	private AlertDialogFragment dialog;

	NeutralClickListener(AlertDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.sendResult(DialogButton.NEUTRAL);
	}
}
