package com.soltarix.android.dialog;

import java.util.TimerTask;

final class UpdateCheckTask extends TimerTask {

    private UpdateChecker checker;

    UpdateCheckTask(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }

    public final void run() {
        // messageIndex starts at -1, so the first run reads the first set of tags and each later
        // run reads the next set. Once title is missing, no dialog is shown.
        checker.messageIndex++;
        checker.title = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_TITLE, checker.messageIndex);
        checker.message = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_MESSAGE, checker.messageIndex);
        checker.urlButtonText = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_URL_BUTTON, checker.messageIndex);
        checker.url = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_URL, checker.messageIndex);
        checker.closeButtonText = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_CLOSE_BUTTON, checker.messageIndex);

        // A dialog needs both a title and a live activity.
        if (checker.title != null && checker.getActivity() != null) {
            checker.dialogShown = true;
            MessageDialog.newInstance(checker.title, checker.message, checker.url, checker.urlButtonText, checker.closeButtonText)
                    .show(checker.getActivity().getFragmentManager(), UpdateChecker.DIALOG_TAG);
        } else if (checker.title != null) {
            checker.getActivity();
        }
    }
}
