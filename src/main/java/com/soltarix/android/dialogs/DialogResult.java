package com.soltarix.android.dialogs;

/** The callback result. */
public final class DialogResult {
	/**
	 * Null until setResult is called; sendResult sets it only for the four handled buttons.
	 */
	private DialogButton result;
	/** The dialog's id, or its reference index for a positive answer. */
	private int index;
	/** The edit field's text for a positive answer, else null. */
	private String text;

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

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

}
