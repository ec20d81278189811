/*
 * Callbacks compare a result against these constants with ==, as enum identity allows.
 */
package com.soltarix.android.dialogs;

/** The button a dialog was closed with. */
public enum DialogButton {
	POSITIVE, NEGATIVE, NEUTRAL, CANCEL, SYNC_PURCHASE
}
