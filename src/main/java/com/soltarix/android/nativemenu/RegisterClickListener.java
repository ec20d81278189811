package com.soltarix.android.nativemenu;

import android.content.DialogInterface;

// == Button Listeners ==
final class RegisterClickListener implements DialogInterface.OnClickListener {

            /**
             * Goes through the singleton, so InternalManager must already be initialized.
             */
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                InternalManager.getInstance().manageEvent("appevent://account");
            }

        }
