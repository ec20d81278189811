/*
 * Receives the update check reply: on success it stores the body on the checker, sets
 * updateAvailable when the remote expdate value exceeds the local one, and schedules a dialog if
 * an activity is attached.
 */
package com.soltarix.android.dialog;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class UpdateResponseHandler extends AsyncHttpResponseHandler {

    private UpdateChecker checker;

    UpdateResponseHandler(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // checker.response stays null, so the next fetchVersion call sends a new request.
        super.onFailure(statusCode, headers, responseBody, error);
    }

    @Override
    public final void onSuccess(String response) {
        checker.response = response;

        // Index 0 compares the first expdate tag of each text.
        String localExpDate = UpdateChecker.extractTag(checker.localResponse, UpdateChecker.TAG_EXPDATE, 0);
        String remoteExpDate = UpdateChecker.extractTag(checker.response, UpdateChecker.TAG_EXPDATE, 0);
        int localExpDateInt = UpdateChecker.parseVersion(localExpDate);
        int remoteExpDateInt = UpdateChecker.parseVersion(remoteExpDate);

        checker.updateAvailable = localExpDateInt < remoteExpDateInt;

        if (checker.getActivity() != null) {
            checker.scheduleDialog();
        }
    }
}
