/*
 * Fetches a remote tagged text, compares its expdate value with the one in a local copy, and when
 * the remote value is larger shows its messages one per dialog through a delayed task.
 * fetchVersion starts the request, UpdateResponseHandler stores the reply and sets
 * updateAvailable, scheduleDialog posts UpdateCheckTask, and that task reads the next set of tags
 * and shows a MessageDialog on the held activity. This state lives in the instance returned by
 * getInstance, and the activity is held weakly.
 */
package com.soltarix.android.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class UpdateChecker {

    static String TAG_EXPDATE = "expdate";
    static String TAG_TITLE = "title";
    static String TAG_MESSAGE = "message";
    static String TAG_URL_BUTTON = "urlbutton";
    static String TAG_URL = "url";
    static String TAG_CLOSE_BUTTON = "closebutton";
    static String DIALOG_TAG = "CUSTOM_DIALOG";
    private static UpdateChecker instance;

    private WeakReference activityRef;
    String response;
    /**
     * With no expdate tag here, extractTag returns null and parseVersion gives 0, so any positive
     * remote value counts as an update.
     */
    String localResponse = "";
    String title;
    String message;
    String url;
    String urlButtonText;
    String closeButtonText;
    int messageIndex = -1;
    private boolean timerPending;
    boolean dialogShown;
    boolean updateAvailable;
    // The client holds its response handlers weakly: the fetch's handler is kept here.
    private UpdateResponseHandler responseHandler;

    /**
     * Reads the first eight characters as groups of four, two and two digits: "12345678" gives
     * 1234*10000 + 56*100 + 78 = 12345678. A non-numeric group stops the sum at what was added so
     * far, and null returns 0.
     */
    static int parseVersion(String expDate) {
        int expDateInt = 0;
        try {
            expDateInt = Integer.parseInt(expDate.substring(0, 4)) * 10000;
            expDateInt += Integer.parseInt(expDate.substring(4, 6)) * 100;
            expDateInt += Integer.parseInt(expDate.substring(6, 8));
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return expDateInt;
    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * Returns the text between the index-th opening tag, counting from 0, and the next closing
     * tag, or null when there is no such tag. Example: "<a>x</a><a>y</a>" with tag a and index 1
     * splits into "", "x</a>", "y</a>" and returns y.
     */
    static String extractTag(String response, String tagId, int index) {
        String result = null;
        if (response != null) {
            String[] parts = response.split("<" + tagId + ">");
            if (index + 1 < parts.length) {
                result = parts[index + 1].split("</" + tagId + ">")[0];
            }
        }
        return result;
    }

    final Activity getActivity() {
        return activityRef == null ? null : (Activity) activityRef.get();
    }

    public final void setActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * The first call stores the local text and starts the request; once a reply is stored, later
     * calls only schedule the next dialog.
     */
    public final void fetchVersion(String remoteVersionUrl, String localVersionXml) {
        if (response == null) {
            localResponse = localVersionXml;
            responseHandler = new UpdateResponseHandler(this);
            new com.loopj.android.http.AsyncHttpClient().get(remoteVersionUrl, responseHandler);
        } else {
            scheduleDialog();
        }
    }

    public final void scheduleDialog() {
        if (updateAvailable) {
            // A shown dialog frees the slot so the next timer reads the next message; a timer that
            // ran without showing a dialog leaves timerPending set, and no further timer is
            // posted.
            if (dialogShown) {
                dialogShown = false;
                timerPending = false;
            }
            // At most one timer is pending at a time. Its task runs 5000 ms later on the UI thread,
            // where the dialog is shown.
            if (response != null && !timerPending) {
                timerPending = true;
                new Handler(Looper.getMainLooper()).postDelayed(new UpdateCheckTask(this), 5000);
            }
        }
    }

    public final void clearActivity(Activity activity) {
        // Clears only when the given activity is the held one, so the teardown of an older
        // activity does not drop a newer one's reference.
        if (getActivity() != null && getActivity().equals(activity)) {
            activityRef.clear();
        }
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getResponse() {
        return this.response;
    }
}
