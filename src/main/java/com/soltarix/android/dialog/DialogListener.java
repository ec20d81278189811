/*
 * Callbacks a host activity implements to learn which message dialog button was pressed.
 */
package com.soltarix.android.dialog;

public interface DialogListener {

    void onUrlClicked();

    void onCloseClicked();
}
