/*
 * No-op listener for the rate dialog's Close button; clicking leaves only the AlertDialog's own
 * dismissal.
 */
package com.soltarix.android.nativemenu;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Close Button -- Nothing Occurs
            }

        }
