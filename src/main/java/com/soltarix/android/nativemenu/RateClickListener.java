/*
 * Rate button listener for the dialog InternalManager shows. It opens a fixed web address with
 * ACTION_VIEW as a new task, started from the activity given at construction.
 */
package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// == Button Listeners ==
final class RateClickListener implements DialogInterface.OnClickListener {

    private Activity activity;

    RateClickListener(Activity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Rate/Review Button
        String aURL = "http://www.google.com";
        if (!aURL.isEmpty()) {
            Uri aURI = Uri.parse(aURL);
            if (aURI != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, aURI);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        }
    }

}
