/*
 * Reports a negative-button click as NEGATIVE via the fragment's sendResult; this.dialog is needed
 * because the parameter shadows the field.
 */
package com.soltarix.android.dialogs;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	private AlertDialogFragment dialog;

	NegativeClickListener(AlertDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.sendResult(DialogButton.NEGATIVE);
	}
}
