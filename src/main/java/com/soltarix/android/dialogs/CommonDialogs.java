/*
 * Creates preset alert dialogs and hands each to the DialogManager stored in DialogHolder; with no
 * manager set, the show methods do nothing. Each preset builds a Utils item with a fixed id, title
 * and message, calls setYesNoButtons and passes it on with the caller's callback, so the answer
 * arrives through the manager's onResult. buildDebugReport reads the same shared manager to
 * describe its setup.
 */
package com.soltarix.android.dialogs;

import com.soltarix.android.utils.Utils;

/** Factory class for the most common dialogs. */
public final class CommonDialogs extends DialogHolder {

	private static CommonDialogs instance;

	/** Gets the singleton for this factory class. */
	public static CommonDialogs getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new CommonDialogs();
		}
		return instance;
	}

	/**
	 * Forwards the item to <b>showAlertDialog()</b> of the shared
	 * <b>DialogManager</b>, if any.
	 */
	private static void showDialog(Utils item, DialogCallback callback) {
		if (dialogManager != null) {
			dialogManager.showAlertDialog(item, callback);
		}
	}

	/** Shows a <u>close confirmation</u> dialog. */
	public final static void showCloseConfirm(DialogCallback callback) {
		Utils item = new Utils(10000, "Close Application",
				"Are you sure to close the app?");
		item.setYesNoButtons();
		showDialog(item, callback);
	}


	/** Shows a <u>MediaPlayer error</u> dialog. */
	public final static void showMediaPlayerError(String error, DialogCallback callback) {
		// A null error is concatenated as the text "null".
		String message = "[TBD] Error during execution, the error returned was: " + error + ".\n\n Try again?";

		Utils item = new Utils(10005, "MediaPlayer",
				message);
		item.setYesNoButtons();
		showDialog(item, callback);
	}


	/**
	 * Builds a debug report from the current dialog manager configuration.
	 * 
	 * @return the report text, <b>null</b> if fails
	 */
	public static final String buildDebugReport() {
		String report;
		// The report composer is loaded by name and driven by reflection; any exception along the
		// way, including a missing class, method or field, is printed and turns the result into
		// null.
		try {
			Class<?> composerClass = Class
					.forName("com.soltarix.android.utils.Analytics");
			Object composer = composerClass.newInstance();
			composerClass.getMethod("clear", new Class<?>[] {})
					.invoke(composer, new Object[] {});

			String missingItem = (String) composerClass.getDeclaredField(
					"MISSING_TAG").get(null);
			boolean managerAvailable = dialogManager != null;
			// Checks the manager first, so a missing manager never reaches getActivity().
			boolean activityAvailable = dialogManager != null
					&& dialogManager.getActivity() != null;
			// Keeps the text from the last dot on, e.g. "a.b.Manager@1f" gives ".Manager@1f"; a
			// text with no dot makes substring(-1) throw, so the report becomes null.
			String managerImplementation = managerAvailable ? dialogManager
					.toString().substring(
							dialogManager.toString().lastIndexOf("."))
					: "NULL";
			String activityImplementation = activityAvailable ? dialogManager
					.getActivity().toString()
					.substring(
							dialogManager.getActivity().toString()
									.lastIndexOf("."))
					: "NULL";

			composerClass.getDeclaredMethod("addHeader",
					new Class<?>[] { String.class, boolean.class }).invoke(
					composer,
					new Object[] { "COMMON FACTORY DIALOGS CONFIGURATION",
							false });
			// The third argument is null when the item is present and the composer's MISSING_TAG
			// value when it is not.
			composerClass.getDeclaredMethod("addItemWithValue",
					new Class<?>[] {String.class, String.class, String.class }).invoke(
					composer,
					new Object[] { "Dialog Manager",
							managerImplementation,
							managerAvailable ? null : missingItem });
			composerClass.getDeclaredMethod("addItemWithValue",
					new Class<?>[] { String.class, String.class, String.class }).invoke(
					composer,
					new Object[] {  "Activity attached",
							activityImplementation,
							activityAvailable ? null
									: missingItem });
			report = (String) composerClass.getMethod("buildReport", new Class<?>[] {})
					.invoke(composer, new Object[] {});
		} catch (Exception e) {			
			e.printStackTrace();
			report = null;
		}
		return report;
	}
	
	/** Shows a <u>product not available</u> dialog. */
	public final static void showPurchaseUnavailable(DialogCallback callback) {
		Utils item = new Utils(10002,
				"Attention",
				"In-app purchase not available at the moment. Simulate product shop and buy item?");
		item.setYesNoButtons();
		showDialog(item, callback);
	}
}
