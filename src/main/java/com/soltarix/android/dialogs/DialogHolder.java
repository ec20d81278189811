package com.soltarix.android.dialogs;

import android.app.Activity;

/**
 * Link this class to a {@link DialogManager} instance assigned on application
 * create:
 * <p>
 * <tt>DialogHolder.setDialogManager(new DialogManager(){ ... } )</tt>
 * </p>
 * 
 */
public abstract class DialogHolder {
	/** The shared manager reference. */
	protected static DialogManager dialogManager;

	/** Attaches the current activity to the shared manager. */
	public static void attachActivity(Activity activity) {
		// Needs setDialogManager to have run first, since the shared manager field starts out
		// null.
		dialogManager.setActivity(activity);
	}

	/** @param manager the shared manager */
	public static void setDialogManager(DialogManager manager) {
		dialogManager = manager;
	}

	/**
	 * Limits the entire dialog life-cycle to the current activity. The flag
	 * of the shared manager is always set to <b>true</b>.
	 * 
	 * @param dismissOnClose
	 *            ignored
	 */
	public static void setDismissOnClose(boolean dismissOnClose) {
		// Passing false has no effect; the flag is forced on, so dismissAll also dismisses the
		// tracked dialog.
		dialogManager.setDismissOnClose(true);
	}

	/** Releases the shared manager by the current activity. */
	public static void releaseActivity(Activity activity) {
		// The held activity reference is cleared even when the dismiss flag is off.
		dialogManager.dismissAll();
	}
}
