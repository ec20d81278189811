package com.soltarix.android.dialogs;

/** The callback result. */
public final class DialogResult {
	/**
	 * Null until setResult is called; sendResult sets it only for the four handled buttons.
	 */
	private DialogButton result;

	public DialogResult() {
	}
	

	/** Gets the result enumeration. */
	public final DialogButton getResult() {
		return result;
	}

	/** Sets the result enumeration. */
	public final void setResult(DialogButton result) {
		this.result = result;
	}

}
