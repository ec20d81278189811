/*
 * Extracts through Utils.unzip on a background thread and hands its Boolean result to
 * UnzipCallback on the main thread. The constructor opens the zip on the calling thread to choose
 * the target directory, so the archive must exist before the task is built.
 */
package com.soltarix.android.nativemenu;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.soltarix.android.utils.Utils;

// AsyncTask that extracts the menu zip into the menu directory on a background thread,
// then notifies the UnzipCallback with the result.
public final class UnzipTask extends AsyncTask {
    private String zipPath;
    private String menuDir;
    private UnzipCallback listener;

    public UnzipTask(String zipPath, String menuDir, UnzipCallback listener) {
        this.listener = listener;
        this.zipPath = zipPath;
        this.menuDir = menuDir;
        try {
            // Inspect the zip to check if it contains a "menu/" root folder;
            // if so, strip it from menuDir so files land directly in the menu folder.
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration all = zipFile.entries();
            while (all.hasMoreElements()) {
                ZipEntry element = (ZipEntry) all.nextElement();
                String filename = element.getName();
                String[] pathparts = filename.split("/");
                int partCount = pathparts.length;
                // split drops the empty string after a trailing slash, so both "menu/" and a root
                // file such as Home.json count as one part.
                if (!filename.equals("__MACOSX/") && partCount == 1) {
                    if (filename.equals("menu/")) {
                        // replace removes every "menu/" in the path, case-sensitively:
                        // .../App/Menu/menu/ becomes .../App/Menu/, so the archive's own menu/
                        // folder recreates the menu directory. Without a top-level menu/ entry, or
                        // after an IOException, files go straight into the given directory.
                        this.menuDir = menuDir.replace(filename, "");
                    }
                }
            }
            zipFile.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(Object[] unusedParams) {
        return Utils.unzip(this.menuDir, this.zipPath);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean)result;
        if(this.listener != null) {
            this.listener.onUnzipResult(success);
        }
    }
}
