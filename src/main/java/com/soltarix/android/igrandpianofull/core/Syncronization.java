/*
 * Manages downloading and preparing content files. A JSON listing maps each title to a local and a
 * remote path. queueFile adds the requested file to the queue, plus a default instrument file when
 * that is missing locally, and startDownload hands the first queued item to a DownloadTask.
 * Progress, messages and dialog changes are posted to the current activity's UI thread through
 * small Runnables; dialog answers come back through ConfirmListener and CancelListener. A
 * connectivity receiver resumes a pending sync when the network returns and cancels the running
 * download when it drops.
 */
package com.soltarix.android.igrandpianofull.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.dialogs.ProgressDialogFragment;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.loader.DialogFactory;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;
import com.soltarix.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Syncronization {

	Context context;
	ContentPaths storagePaths;
	ConnectivityManager connectivityManager;
	private ConnectionBroadcastReceiver connectionReceiver;

	/**
	 * Pending DownloadItems; index 0 is the one startDownload sends to the task. The dialog
	 * listeners clear it on cancel.
	 */
	ArrayList queue;
	/**
	 * Counted by getFileCounts and getDownloadSizes, and always cleared together with queue.
	 */
	ArrayList completed;
	/**
	 * Every item parsed from the listing. It stays null until a listing has been read.
	 */
	private ArrayList fileList;

	ProgressNotifier callback;
	DownloadTask downloadTask;
	ProgressDialogFragment progressDialog;
	/**
	 * When set, a restored connection calls resumeSync.
	 */
	boolean resumePending;

	public Syncronization(Context context) {
		this.context = context;
		storagePaths = new ContentPaths(this.context);
		queue = new ArrayList();
		completed = new ArrayList();

		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectionReceiver = new ConnectionBroadcastReceiver(this);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(connectionReceiver,myIntentFilter);

	}

	private void loadListing() {
		JSONObject jObj = null;
		AppBuildConfig.checkBuild();
		String mFilePath = storagePaths.getFilesRoot() + "/content_igp//listing.txt";

		jObj = Utils.readJsonObject(mFilePath);

		// A missing or unreadable listing leaves fileList as it was.
		if(jObj == null) return;
		try {
			JSONArray fileArray = jObj.getJSONArray("list");

			// The old list is replaced only once "list" is found. A bad record partway through
			// keeps the items parsed before it.
			fileList = new ArrayList();

			for (int i = 0; i < fileArray.length(); i++) {
				JSONObject record = fileArray.getJSONObject(i);

				// Example: fold "inst", orig "A.stt" and name "x1" give localPath "/inst/A.stt"
				// and remotePath "/inst/x1". A non-numeric size throws NumberFormatException,
				// which this catch does not handle.
				String foldName = "/" + record.getString("fold") + "/";

				DownloadItem fileItem = new DownloadItem();
				fileItem.size = Float.parseFloat(record.getString("size"));
				fileItem.title = record.getString("orig");
				fileItem.localPath = foldName + fileItem.title;
				fileItem.remotePath = foldName + record.getString("name");

				fileList.add(fileItem);
			}
		} catch (JSONException e) {
			e.getMessage();
			e.printStackTrace();
		}

	}

	final int[] getFileCounts() {
		// Index 0 counts done items and index 1 counts done plus queued. Both stay 0 until a
		// listing is loaded. Example: 2 completed and 3 queued give {2, 5}, shown as "Download
		// file: 3 / 5".
		final int[] result = new int[2];
		storagePaths.getContentRoot();
		if (fileList != null) {
			result[0] = completed.size();
			result[1] = result[0] + queue.size();
		}
		return result;
	}

	final void startDownload() {
		// An empty queue ends the sync. Both lists are cleared and the content dir is passed to
		// the engine when launched from Sapa. The dialog is then closed silently and progress id
		// 2017 is reported as 1.0.
		if (queue == null || queue.isEmpty()) {
			completed.clear();
			queue.clear();
			if (CoreController.getInstance().isLaunchedFromSapa()) {
                String root = storagePaths.getContentDir() ;
				MainApp.getInstance().getEngine().setSapaData(root);
			}
			finish(0, null, true);
			callback.reportProgress(2017, 1.0f);
			return;
		}

		DownloadItem file = (DownloadItem) queue.get(0);
		if (file == null || file == null) return;
		final int[] count = getFileCounts();
		String currentAction = "Download file: " + (count[0]+ 1) + " / " + count[1];

		showMessage(currentAction + "\nPlease wait start download, calculate time... ");
		// Each call creates a new task, replacing the reference that cancelDownload and the
		// connectivity receiver use.
		downloadTask = new DownloadTask(this);
		downloadTask.execute(file);
	}

	private static Activity getActivity() {
		return MainApp.getInstance().getLifecycleController().getActivity();
	}

	/**
	 * Returns the size of the completed files at index 0 and the size of all files at index 1.
	 */
	final float[] getDownloadSizes() {
		final float[] sizes = new float[2];
		storagePaths.getContentRoot();
		// Completed items count in both sums, and queued items only in the total.
		for (DownloadItem item : (ArrayList<DownloadItem>) queue) {
			sizes[1] += item.size;
		}
		for (DownloadItem item : (ArrayList<DownloadItem>) completed) {
			sizes[0] += item.size;
			sizes[1] += item.size;
		}
		return sizes;
	}

	public final void cancelDownload() {
		// Calls the task's onCancelled directly. With no task started, it does nothing.
		if (downloadTask != null) { downloadTask.onCancelled(); }
	}

	public final void postProgress(float progress) {
		// The update is dropped when no activity is available.
		if (getActivity() == null ) { return; }
		getActivity().runOnUiThread(new ProgressTask(this, progress));
	}

	/**
	 * Runs finish(STATUS_OK, null, silent) on the UI thread, where the dialog it closes lives.
	 */
	public final void postFinish(boolean silent) {
		if (getActivity() == null ) { return; }
		getActivity().runOnUiThread(new FinishTask(this, silent));
	}

	final boolean isNetworkAvailable() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

    /**
     * Result codes for finish. Only CANCELLED and DIALOG get their own branches; any other code is
     * handled like OK.
     */
    public static int STATUS_UNKNOWN = -1;
    public static int STATUS_FAILED = -2;
    public static int STATUS_CANCELLED = -3;
    public static int STATUS_DIALOG = -4;
    public static int STATUS_OK = 0;

	public final void finish(int result, String error, boolean silent) {
		// silent closes the dialog first. CANCELLED shows an error dialog and empties both lists.
		// DIALOG shows a dialog answered through ConfirmListener. Any other code reopens a fresh
		// progress dialog on the UI thread unless silent. Example: queueFile calls finish(0, null,
		// false) to open the dialog before startDownload.
		if (silent) {
			dismissDialog();
		}
		if (result == STATUS_CANCELLED) {
			DialogFactory.createErrorDialog(STATUS_CANCELLED, null);
			completed.clear();
			queue.clear();
		} else if (result == STATUS_DIALOG) {
			DialogFactory.createErrorDialog(STATUS_DIALOG, new ConfirmListener(this));
		} else if (!silent && getActivity() != null) {
			getActivity().runOnUiThread(new RestartTask(this));
		}
	}

    public final void copyAndDecryptFiles(Context context) {
        try {
            File src = null;
            // The catalog asset is copied and transformed into the listing file only when the
            // listing does not exist yet.
            if (!new File(storagePaths.getListingFile()).exists()) {
                Utils.copyAsset(context,
                        ContentPaths.getContentFolderName() + "/4f60425dee443882810e0a7511b7be7e",
                        storagePaths.getCatalogFile());
                MainApp.getInstance().getEngine().tweakData(storagePaths.getCatalogFile(), storagePaths.getListingFile(), true);
            }

            loadListing();
            // Each listed file is copied from assets to its remote path; a failed copy skips it.
            // The copy is transformed to the local path only when that file is absent, and is then
            // deleted. If no listing could be read, fileList is null and the method ends in the
            // catch block without marking the sync done.
            for (DownloadItem item : (ArrayList<DownloadItem>) fileList) {
                String pathIn = storagePaths.getContentRoot() + item.remotePath;
                String pathOut = storagePaths.getContentRoot() + item.localPath;
                if (Utils.copyAsset(context,
                        ContentPaths.getContentFolderName() + item.remotePath,
                        pathIn)) {
                    if (!new File(pathOut).exists()) {
                        MainApp.getInstance().getEngine().tweakData(pathIn, pathOut, false);
                        new File(pathIn).delete();
                    }
                }
            }

            MainApp.getInstance().sessionState.prepareSettings();
            MainApp.getInstance().sessionState.loadDefaults();
            src = new File(storagePaths.getCatalogFile());
            src.delete();
            // Synced is set only after every step above finished without an exception. A failure
            // leaves it false, so resumeSync runs the copy again.
            MainApp.getInstance().getSettings().markSyncFirstTimeDone(true);
            MainApp.getInstance().getEngine().reload(true);

        } catch (Exception e) {
            // Errors are only printed, and the caller gets no signal.
            e.printStackTrace();
			e.getMessage();
        }

    }

	public final void setCallback(ProgressNotifier callback) {
		this.callback = callback;
	}

	public final void queueFile(String file) {
		// The listing is loaded lazily. If it still cannot be read, the request is ignored.
		if (fileList == null || fileList.isEmpty()) { loadListing(); }
		if (fileList == null) { return; }

        DownloadItem localMatch = null;
        for (DownloadItem item : (ArrayList<DownloadItem>) fileList) {
            // Titles match exactly, case-sensitive. An unknown title queues nothing and starts
            // nothing.
            if (item.title.equals(file)) {
                localMatch = item;
                AppBuildConfig.checkBuild();
                // When the default instrument file is missing from the instrument folder, its
                // listing entry is queued ahead of the requested file.
                if (!new File(storagePaths.getInstFolder() + "/" + "New Steinway iGrand" + ".stt").exists())   {
                    for (DownloadItem item2 :  (ArrayList<DownloadItem>) fileList) {
                        if ((item2.title.equals("New Steinway iGrand" + ".stt")) && !queue.contains(item2)) { queue.add(item2); }
                    }
                }
                break;
            }
        }

		if (localMatch != null) {
			// The contains check avoids duplicates, so asking twice for one title queues it once.
			if (!queue.contains(localMatch)) { queue.add(localMatch); }
			// The queue holds at least localMatch here, so the progress dialog is reopened before
			// every download start.
			if (queue != null && !queue.isEmpty()) { finish(0, null, false); }
			startDownload();
		}
	}

	public final void resumeSync() {
		// synced is the first-sync-done setting that copyAndDecryptFiles sets. When it is false,
		// the copy runs after one second through a Handler on the calling thread's looper. When it
		// is true, only the listing is reloaded.
		boolean synced = MainApp.getInstance().getSettings().isSyncFirstTime();
		MainApp.getInstance().sessionState.onSkipChoice(synced ? true : false);

		if (!synced) { new Handler().postDelayed(new ReconnectTask(this), 1000); }
		else { loadListing(); }
	}

	public final void showMessage(String message) {
		if (getActivity() == null ) { return; }
		getActivity().runOnUiThread(new MessageTask(this, message));
	}

	public final void dismissDialog() {
		// Clearing the field makes MessageTask and ProgressTask skip their updates once the dialog
		// is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Receiver which resumes or cancels the {@link DownloadTask} based on device network conditions.
	 */
	public class ConnectionBroadcastReceiver extends BroadcastReceiver {
		private Syncronization sync;

		public ConnectionBroadcastReceiver(Syncronization sync) {
			this.sync = sync;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// No network info, or a null context, counts as disconnected.
			boolean connection = false;
			if (sync.context != null) {
				NetworkInfo networkInfo = sync.connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					connection = networkInfo.isConnected();
				}
			}

			if (connection) {
				// On connection, resumeSync runs only if resumePending is set. On loss, any
				// running download is cancelled through its onCancelled.
				if (sync.resumePending) { sync.resumeSync(); }
			} else if (sync.downloadTask != null) {
				sync.downloadTask.onCancelled();
			}
		}
	}

}
