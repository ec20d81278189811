/*
 * No-op listener for the register dialog's Cancel button; the AlertDialog still dismisses itself
 * when clicked.
 */
package com.soltarix.android.nativemenu;

import android.content.DialogInterface;

// == Button Listeners ==
final class CancelClickListener implements DialogInterface.OnClickListener {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // NOTHING OCCURS
            }

        }
