/*
 * Receives clicks on the alert dialog's list items; the constructor and onClick keep nothing and
 * send no result.
 */
package com.soltarix.android.dialogs;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener {
	ItemClickListener(AlertDialogFragment dialog) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
