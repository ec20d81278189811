/*
 * Shows a progress dialog built from a custom layout whose title, description, action text,
 * progress bar and cancel button are looked up by resource ids from the arguments; a view that is
 * not found is skipped. After creation, setProgress and setActionText update the live views. Back
 * presses and outside touches do not cancel it, so closing it takes the cancel button or a dismiss
 * call.
 */
package com.soltarix.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressDialogFragment extends BaseDialogFragment {	
	private AlertDialog dialog;
	private TextView titleView;
	private TextView descriptionView;
	private TextView actionView;
	private ProgressBar progressBar;
	private Button cancelButton;
	/**
	 * Kept even before the views exist, so onCreateDialog can apply it over the argument's action
	 * text.
	 */
	private String actionTextOverride;
	
	/**
	 * Sets the progress for this dialog.
	 * 
	 * @param progress
	 *            the new progress value, truncated to an int
	 */
	public final void setProgress(float progress) {
		// Before onCreateDialog the bar is null and the value is dropped, unlike the action text;
		// a float is truncated toward zero, so 42.9 gives 42.
		if (progressBar != null) {
			int progressValue = (int) progress;
			
			progressBar.setProgress(progressValue);
		}
	}
	
	/** Overrides the current action text. */
	public final void setActionText(String action) {
		actionTextOverride = action;		
		if (actionView != null && actionTextOverride != null) {
			actionView.setText(actionTextOverride);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		readArguments();
			
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View customLayout = inflater.inflate(layoutResId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(customLayout);		
		
		titleView = (TextView)customLayout.findViewById(titleResId);
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		
		descriptionView = (TextView)customLayout.findViewById(descriptionResId);
		if (descriptionView != null && description != null) {
			descriptionView.setText(description);
		}
		
		actionView = (TextView)customLayout.findViewById(actionResId);
		if (actionView != null && actionText != null) {
			actionView.setText(actionText);
		}
		// Applied after actionText so that an override set earlier takes precedence.
		if (actionView != null && actionTextOverride != null) {
			actionView.setText(actionTextOverride);
		}
		
		progressBar = (ProgressBar)customLayout.findViewById(progressResId);
		if (progressBar != null) {
			progressBar.setMax(maxProgress);
			progressBar.setProgress(currentProgress);
		}
		
		if (progressColorResId != 0) {
			// The try also covers the case where no bar was found: the resulting exception, like
			// one for a bad drawable id, is printed and ignored.
			try {
				progressBar.setProgressDrawable(getActivity().getResources().getDrawable(progressColorResId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		cancelButton = (Button)customLayout.findViewById(cancelResId);
		if (cancelButton != null) {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new CancelClickListener(this));
		}
		

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		setCancelable(false);

		return dialog;
	}
}
