/*
 * Reports a positive-button click as POSITIVE via sendResult, which adds the edit text and
 * reference index; this.dialog avoids the shadowing parameter.
 */
package com.soltarix.android.dialogs;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	private AlertDialogFragment dialog;

	PositiveClickListener(AlertDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.sendResult(DialogButton.POSITIVE);
	}
}
