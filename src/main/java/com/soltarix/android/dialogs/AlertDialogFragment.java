/*
 * Builds a non-cancelable AlertDialog from the fragment's arguments, adding the title, message,
 * single-line edit field, list and each of the three buttons only when its value is present.
 * Button clicks reach BaseDialogFragment.sendResult through the listener classes.
 */
package com.soltarix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;

public final class AlertDialogFragment extends BaseDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run first, because every field tested below is filled from the arguments here.
		readArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null) {
			builder.setTitle(title);
		}
		if (description != null) {
			builder.setMessage(description);
		}
		if (showEdit) {
			editText = new EditText(getActivity());
			InputFilter[] editFilters = new InputFilter[] { new InputFilter.LengthFilter(
					editMaxLength) };
			// The filter is set before the default text, so a longer default text is cut to
			// editMaxLength; with a limit of 0 the field accepts no input.
			editText.setFilters(editFilters);
			editText.setSingleLine();
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			builder.setView(editText);
			if (defaultEditText != null) {
				editText.setText(defaultEditText);
			}
		}
		if (listItems != null) {
			builder.setItems(listItems, new ItemClickListener(this));
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, new PositiveClickListener(this));
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText,
					new NeutralClickListener(this));
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText,
					new NegativeClickListener(this));
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		setCancelable(false);

		return dialog;
	}
}
