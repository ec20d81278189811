package com.soltarix.android.dialog;

import java.util.TimerTask;

final class UpdateCheckTask extends TimerTask {

    private UpdateChecker checker;

    UpdateCheckTask(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }

    public final void run() {
        // attempts starts at -1, so the first run reads the first set of tags and each later run
        // reads the next set. Once title is missing, no dialog is shown.
        checker.attempts++;
        checker.title = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_TITLE, checker.attempts);
        checker.message = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_MESSAGE, checker.attempts);
        checker.urlButtonText = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_URL_BUTTON, checker.attempts);
        checker.url = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_URL, checker.attempts);
        checker.closeButtonText = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_CLOSE_BUTTON, checker.attempts);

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
