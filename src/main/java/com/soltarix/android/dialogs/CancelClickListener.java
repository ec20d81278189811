/*
 * Handles the progress dialog's cancel button: it reports CANCEL through sendResult first, then
 * dismisses the fragment.
 */
package com.soltarix.android.dialogs;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private ProgressDialogFragment dialog;

	CancelClickListener(ProgressDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.sendResult(DialogButton.CANCEL);
		dialog.dismiss();
	}
}
