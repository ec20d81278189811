/*
 * Shows a titled message as an alert dialog with a close button and, when a link is given, a
 * second button, and reports each press to the hosting activity. newInstance packs the texts into
 * the fragment arguments, onCreateDialog reads them back to build the dialog, and the package's
 * click listeners forward presses to the listener picked up in onAttach.
 */
package com.soltarix.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public final class MessageDialog extends DialogFragment {

    /**
     * Public so the click listener classes can read it; stays null when the activity does not
     * implement DialogListener, and a press then only dismisses the dialog.
     */
    public DialogListener listener;
    private String url;
    private String urlButtonText;
    private String closeButtonText;
    private String title;
    private String message;

    public static MessageDialog newInstance(String title, String message, String url, String urlButtonText, String closeText) {
        MessageDialog dialog = new MessageDialog();

        // The texts travel in the arguments bundle, so the framework can rebuild the dialog from
        // them after the fragment is re-created.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("URL", url);
        args.putString("URLBUTTON", urlButtonText);
        args.putString("CLOSEBUTTON", closeText);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final void onAttach(Activity activity) {
        if (activity instanceof DialogListener) {
            listener = (DialogListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        url = args.getString("URL");
        title = args.getString("TITLE");
        message = args.getString("MESSAGE");
        urlButtonText = args.getString("URLBUTTON");
        closeButtonText = args.getString("CLOSEBUTTON");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        // A null or empty url leaves out the link button, so only the close button shows.
        if (url != null && !url.isEmpty()) {
            builder.setPositiveButton(urlButtonText, new PositiveClickListener(this));
        }

        builder.setNegativeButton(closeButtonText, new NegativeClickListener(this));

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
