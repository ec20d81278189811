/*
 * Downloads one queued item in the background and reports progress to the shared Syncronization
 * object. The remote file is streamed into a temporary file under the content root, with a
 * progress report about every megabyte. The engine's tweakData then gets the temporary and
 * destination paths. On success the item moves from the queue to the completed list, and
 * sync.startDownload() is posted to the UI thread, so the next item starts only after this one
 * ends. Once running is false, the read loop stops and the task ends through
 * sync.postFinish(true). On failure it shows a retry dialog if the network is up and cancels the
 * sync if it is not.
 */
package com.soltarix.android.igrandpianofull.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.storage.ContentPaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

final class DownloadTask extends AsyncTask {
    /**
     * Volatile because it is cleared from another thread while the background loop reads it.
     */
    private volatile boolean running; //! flag needed to stop download loop
    /**
     * Shared download state: queue, completed list, storage paths, dialogs and the callbacks that
     * report the outcome.
     */
    private Syncronization sync;
    /**
     * Last computed speed in KB/s, kept between reports so a report made before a whole second has
     * passed shows the previous value.
     */
    private long speed;
    /** The UI thread, where the dialogs and the listeners of the download's outcome run. */
    private final Handler ui = new Handler(Looper.getMainLooper());

    DownloadTask(final Syncronization source) {
        running = true;
        sync = source;
    }

    private String downloadFile(final DownloadItem... items){
        DownloadItem item = items[0];
        ContentPaths files = sync.storagePaths;
        AppBuildConfig build = AppBuildConfig.getInstance();
        // The content URL from the build config plus a fixed path for the "standard" variant; the
        // item's remote path is appended to it next.
        String url = String.format(build.getContentUrl() + "/mobile/igpcontent/%s//content_igp//", "standard");
        String contentRoot = sync.storagePaths.getContentRoot();
        url = url + item.remotePath;
        // The remote path also names the temporary file under the content root, and the local path
        // names the final file.
        String temp = contentRoot + item.remotePath;
        String dest = contentRoot + item.localPath;
        // A task cancelled before it starts does no network work and returns null.
        if (running) {
            try{
                // Only spaces are escaped, because URL does no encoding of its own.
                URL webPage = new URL(url.replace(" ", "%20"));
                URLConnection connection = webPage.openConnection();
                connection.connect();
                float total = connection.getContentLength();
                int len = 1024 * 100;
                InputStream in = new BufferedInputStream(connection.getInputStream());
                OutputStream out = new FileOutputStream(temp);
                byte[] buf = new byte[len];
                long spt = 0;
                long mrx = 0;
                Date start = new Date();
                int raxed;
                // running is checked after every read, so the loop stops within one 100 KiB buffer
                // of it being cleared.
                while ((raxed = in.read(buf)) != -1 && running) {
                    mrx += raxed;
                    spt += raxed;
                    // spt counts bytes since the last report; once it passes 1,024,000 a report is
                    // made and it resets to zero.
                    if (spt > 1024000) {
                        Date finish = new Date();
                        // Whole seconds since start; 3,072,000 bytes after 2 s gives 3,072,000 / 2
                        // / 1024 = 1500 KB/s, and under one second the division is skipped.
                        long timeTaken = (finish.getTime() - start.getTime()) / (long) 1000;
                        if (timeTaken > 0) {
                            speed = mrx / timeTaken / 1024;
                        }
                        float download = mrx;
                        updateProgress(download, total, speed);
                        spt = 0;
                    }
                    out.write(buf,0, raxed);
                }
                // Final report with the full byte count and speed 0, so the message leaves out the
                // speed.
                updateProgress(mrx,total, 0);
                out.flush();
                out.close();
                in.close();
                // Checked again because the loop also ends when running is cleared; in that case
                // the temporary file is kept and the sync is finished instead.
                if (running) {
                    MainApp.getInstance().getEngine().tweakData(temp, dest, false);
                    File file = new File(temp);
                    file.delete();
                    // The item goes to completed before it leaves the queue, and startDownload is
                    // posted to the UI thread, which picks up the next item.
                    sync.completed.add(item);
                    sync.queue.remove(item);
                    ui.post(new Runnable() { public void run() { sync.startDownload(); } });
                }else{
                    sync.postFinish(true);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Concatenating with an empty literal turns a null message into the text "null",
                // so error is never null.
                final String error = "" + e.getLocalizedMessage();
                // The network check splits a failed download with a live connection
                // (STATUS_DIALOG, a retry dialog) from a lost connection (STATUS_CANCELLED).
                if (sync.isNetworkAvailable()) {
                    ui.post(new Runnable() { public void run() { sync.finish(Syncronization.STATUS_DIALOG, error, true); } });
                }else{
                    ui.post(new Runnable() { public void run() {
                        sync.finish(Syncronization.STATUS_CANCELLED, null, true);
                        sync.callback.reportProgress(2016, 1.0f);
                    } });
                    sync.postFinish(true);
                }
            }
            return null;
        }else{
            return null;
        }
    }

    /**
     * The bar shows (data[0] + received) / data[1]; for example data {300, 1000} and 200 received
     * gives 0.5. The text shows this file's own percentage, received / totalSize.
     */
    private void updateProgress(final float received, final float totalSize, final float speed) {
        int[] fileCount = sync.getFileCounts();
        float[] data = sync.getDownloadSizes();
        float extProgress = data[0] / data[1];//! advence progress of previous downloaded data
        float intProgress = received / data[1]; //! translate total advence;
        float value = received / totalSize; //! lobal advence of this operation
        // Once cancelled, no more messages or progress are sent to the dialog.
        if (running) {
            // The file number is 1-based: with 2 of 5 files done the text reads "3 / 5".
            String txt = "Download file: " + (fileCount[0] + 1) + " / " + fileCount[1];
            // Capped at 100 so the text never shows more than 100%.
            txt = txt + "\nProgress download: " + (int) Math.min(100, value * 100) + "%";
            if (speed != 0) txt = txt + " at " + speed + " KBytes/sec";
            sync.showMessage(txt);
            sync.postProgress(intProgress + extProgress);
        }
    }

    /**
     * Only the first argument is used, and it must be a DownloadItem.
     */
    @Override
    protected final Object doInBackground(final Object[] arguments) { return downloadFile((DownloadItem) arguments[0]); }

    /**
     * The only place running becomes false.
     */
    @Override
    protected final void onCancelled() { running = false; }
}
