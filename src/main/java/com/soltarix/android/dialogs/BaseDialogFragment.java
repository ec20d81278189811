/*
 * Holds the argument fields shared by the alert and progress dialog fragments, and the round trip
 * that fills them. A factory writes a config into an arguments Bundle under string keys, then the
 * subclass's onCreateDialog calls readArguments to copy them back into fields. A button click
 * calls sendResult, which turns the pressed button into a DialogResult for the manager.
 * withCallbacks must be called before a result can be delivered, since without a manager
 * sendResult does nothing.
 */
package com.soltarix.android.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import com.soltarix.android.utils.Utils;

public abstract class BaseDialogFragment extends DialogFragment {
	// arguments
	private int dialogId;
	protected String title;
	protected String description;
	protected String positiveText;
	protected String neutralText;
	protected String negativeText;
	protected boolean showEdit;
	protected int editMaxLength;
	protected String defaultEditText;
	/**
	 * Replaces the dialog id as the result index, but only for a positive answer.
	 */
	private int referenceIndex;
	protected CharSequence[] listItems;
	protected int layoutResId;
	protected int titleResId;
	protected int descriptionResId;	
	protected int actionResId;
	protected String actionText;
	protected int progressResId;
	protected int currentProgress;
	protected int maxProgress;
	protected int cancelResId;
	protected String cancelText;
	protected int progressColorResId;
	
	// other
	protected EditText editText;
	/**
	 * Set only by withCallbacks and held in plain fields, not in the arguments Bundle, so only
	 * this instance has them.
	 */
	private DialogManager manager;
	private DialogCallback callback;

	/**
	 * Factory method for a new progress dialog.
	 * 
	 * @param config
	 *            the dialog configuration
	 * @return an instance of {@link ProgressDialogFragment}
	 */
	public static ProgressDialogFragment newProgressDialog(DialogConfig config) {
		Bundle args = new Bundle();

		// Writes only the keys the progress fragment reads; the button, edit and list keys stay
		// absent, so readArguments leaves them null, false or 0.
		args.putInt("DIALOG_ID", config.getDialogId());
		args.putInt("DIALOG_RESOURCE_LAYOUT", config.getLayoutResId());
		args.putInt("DIALOG_RESOURCE_TITLE", config.getTitleResId());
		args.putString("DIALOG_TITLE", config.getTitle());
		args.putInt("DIALOG_RESOURCE_DESCRIPTION",
				config.getDescriptionResId());
		args.putString("DIALOG_DESCRIPTION", config.getDescription());
		args.putInt("DIALOG_RESOURCE_ACTION", config.getActionResId());
		args.putString("DIALOG_ACTION", config.getActionText());
		args.putInt("DIALOG_RESOURCE_PROGRESS", config.getProgressResId());
		args.putInt("DIALOG_CURRENT_PROGRESS", config.getCurrentProgress());
		args.putInt("DIALOG_MAX_PROGRESS", config.getMaxProgress());		
		args.putInt("DIALOG_RESOURCE_CANCEL", config.getCancelResId());
		args.putString("DIALOG_CANCEL", config.getCancelText());
		args.putInt("DIALOG_PROGRESS_COLOR_RESOURCE", config.getProgressColorResId());
		
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Factory method for a new simple dialog.
	 * 
	 * @param item
	 *            the dialog item
	 * @return an instance of {@link AlertDialogFragment}
	 */
	public static AlertDialogFragment newAlertDialog(Utils item) {
		Bundle args = new Bundle();

		// These keys must match those read in readArguments; no resource keys are written here, so
		// all resource ids read back as 0.
		args.putInt("DIALOG_ID", item.getId());
		args.putString("DIALOG_TITLE", item.getTitle());
		args.putString("DIALOG_DESCRIPTION", item.getDescription());
		args.putString("DIALOG_POS_BUTTON_TEXT", item.getPositiveButtonText());
		args.putString("DIALOG_NEG_BUTTON_TEXT", item.getNegativeButtonText());
		args.putString("DIALOG_NEUTRAL_BUTTON_TEXT", item.getNeutralButtonText());
		args.putBoolean("DIALOG_SHOW_EDIT", item.isShowEdit());
		args.putInt("DIALOG_EDIT_MAX_LENGTH", item.getEditMaxLength());
		args.putString("DIALOG_DEFAULT_EDIT_TEXT", item.getDefaultEditText());
		args.putInt("DIALOG_REFERENCE_INDEX", item.getReferenceIndex());
		args.putCharSequenceArray("DIALOG_LIST_STRING", item.getListItems());

		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Sets the callback references.
	 * 
	 * @param currentManager
	 *            the dialog manager in use
	 * @param currentCallback
	 *            an object implementing the callback methods
	 */
	public final BaseDialogFragment withCallbacks(
			DialogManager currentManager, DialogCallback currentCallback) {
		manager = currentManager;
		callback = currentCallback;
		// Returns this so the call can be chained with show().
		return this;
	}

	/** Reads the fragment initialization parameters. */
	protected final void readArguments() {
		Bundle args = getArguments();
		// Without arguments all fields keep their Java defaults; with arguments, a key that was
		// never written reads as 0, false or null.
		if (args != null) {
			dialogId = args.getInt("DIALOG_ID");
			title = args.getString("DIALOG_TITLE");
			description = args.getString("DIALOG_DESCRIPTION");
			positiveText = args.getString("DIALOG_POS_BUTTON_TEXT");
			neutralText = args.getString("DIALOG_NEUTRAL_BUTTON_TEXT");
			negativeText = args.getString("DIALOG_NEG_BUTTON_TEXT");
			showEdit = args.getBoolean("DIALOG_SHOW_EDIT");
			editMaxLength = args.getInt("DIALOG_EDIT_MAX_LENGTH");
			defaultEditText = args.getString("DIALOG_DEFAULT_EDIT_TEXT");
			referenceIndex = args.getInt("DIALOG_REFERENCE_INDEX");
			listItems = args.getCharSequenceArray("DIALOG_LIST_STRING");
			layoutResId = args.getInt("DIALOG_RESOURCE_LAYOUT");
			titleResId = args.getInt("DIALOG_RESOURCE_TITLE");
			descriptionResId = args.getInt("DIALOG_RESOURCE_DESCRIPTION");
			actionResId = args.getInt("DIALOG_RESOURCE_ACTION");
			actionText = args.getString("DIALOG_ACTION");
			progressResId = args.getInt("DIALOG_RESOURCE_PROGRESS");
			currentProgress = args.getInt("DIALOG_CURRENT_PROGRESS");
			maxProgress = args.getInt("DIALOG_MAX_PROGRESS");
			cancelResId = args.getInt("DIALOG_RESOURCE_CANCEL");
			cancelText = args.getString("DIALOG_CANCEL");
			progressColorResId = args.getInt("DIALOG_PROGRESS_COLOR_RESOURCE");
		}
	}

	/**
	 * Sends the result of this dialog to the dialog manager.
	 * 
	 * @param sender
	 *            the button that was pressed
	 */
	protected final void sendResult(DialogButton sender) {
		DialogResult result;

		if (manager != null) {
			result = new DialogResult();
			// Defaults to the dialog id. Example: dialog 10005 with reference index 3 gives index
			// 3 and the edit text on POSITIVE, but index 10005 on NEGATIVE; dialog 10001 on
			// POSITIVE keeps index 10001 and reports SYNC_PURCHASE.
			int index = dialogId;
			if (sender == DialogButton.POSITIVE) {
				// a positive answer on dialog 10001 requests a purchase sync
				if (dialogId == 10001) {
					result.setResult(DialogButton.SYNC_PURCHASE);
				} else {
					result.setResult(DialogButton.POSITIVE);

					index = referenceIndex;
					// editText exists only after AlertDialogFragment built it with showEdit set;
					// otherwise the text stays null.
					if (showEdit && editText != null) {
						result.setText(editText.getText().toString());
					}
				}
			} else if (sender == DialogButton.NEGATIVE) {
				result.setResult(DialogButton.NEGATIVE);
			} else if (sender == DialogButton.NEUTRAL) {
				result.setResult(DialogButton.NEUTRAL);
			} else if (sender == DialogButton.CANCEL) {
				result.setResult(DialogButton.CANCEL);
			}
			// Reached for every sender; a sender outside the four handled ones leaves the result
			// null but still sends the index.
			result.setIndex(index);
			// The callback given to withCallbacks is handed back unchanged, so the manager can
			// route the result to it.
			manager.onResult(callback, result);
		}
	}
}
