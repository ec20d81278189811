package com.soltarix.android.dialogs;

import android.app.Activity;
import android.app.FragmentManager;

import java.lang.ref.WeakReference;

import com.soltarix.android.utils.Utils;

/**
 * Subclasses implement onResult. The activity is held weakly so a finished activity can be
 * collected. Only one dialog is tracked at a time.
 */
public abstract class DialogManager {
	// shared references
	private WeakReference<Activity> activityRef;
	private boolean dismissOnClose;
	private BaseDialogFragment currentFragment;

	/**
	 * Replaces the {@link #currentFragment} with a new instance.
	 * 
	 * @param dialogFragment
	 *            the new instance
	 */
	private void replaceFragment(BaseDialogFragment dialogFragment) {
		// Showing a new dialog dismisses the previously tracked one.
		if (currentFragment != null) {
			currentFragment.dismiss();
			currentFragment = null;
		}
		currentFragment = dialogFragment;
	}

	/**
	 * Shows a {@link DialogFragment} for a {@link AlertDialog}.
	 * 
	 * @param item
	 *            the dialog item that will be used to configure the dialog
	 * @param target
	 *            the callback reference
	 */
	public AlertDialogFragment showAlertDialog(Utils item,
			DialogCallback target) {
		AlertDialogFragment dialog = null;
		// Without an attached activity nothing is shown and null is returned.
		if (getFragmentManager() != null) {
			dialog = BaseDialogFragment.newAlertDialog(item);
			dialog.withCallbacks(this, target).show(
					getFragmentManager(), null);
		}
		// This runs even when dialog is null, so the old dialog is dismissed and tracking is
		// cleared although nothing new is shown.
		replaceFragment(dialog);
		return dialog;
	}
	
	/**
	 * Shows a {@link DialogFragment} for a {@link AlertDialog}.
	 * 
	 * @param config
	 *            the dialog configuration
	 * @param target
	 *            the callback reference
	 */
	public ProgressDialogFragment showProgressDialog(DialogConfig config,
			DialogCallback target) {
		ProgressDialogFragment dialog = null;
		if (getFragmentManager() != null) {
			dialog = BaseDialogFragment.newProgressDialog(config);
			dialog.withCallbacks(this, target);
			dialog.show(getFragmentManager(), null);
			// Unlike the alert path, a failed show leaves the previous dialog tracked.
			replaceFragment(dialog);
		}		
		return dialog;
	}

	/** Override this method to receive the callback result. */
	public abstract void onResult(DialogCallback target, DialogResult result);

	/** Dismisses all the dialogs and releases the activity reference. */
	public void dismissAll() {
		// Without the flag, the tracked dialog stays shown and referenced.
		if (dismissOnClose && currentFragment != null) {
			currentFragment.dismiss();
			currentFragment = null;
		}
		if (activityRef != null) {
			// After clearing, getFragmentManager returns null until setActivity is called again.
			activityRef.clear();
		}
	}

	/** Sets the current activity reference. */
	public void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/** Sets a flag for dismissing the dialogs on close. */
	public void setDismissOnClose(boolean dismissOnClose) {
		this.dismissOnClose = dismissOnClose;
	}

	/** Gets the current Activity reference. */
	public Activity getActivity() {
		return activityRef != null ? (Activity) activityRef.get() : null;
	}

	/** Gets the current FragmentManager reference. */
	public FragmentManager getFragmentManager() {
		// Null when no activity is attached or it has been collected.
		return getActivity() != null ? getActivity().getFragmentManager()
				: null;
	}
}
