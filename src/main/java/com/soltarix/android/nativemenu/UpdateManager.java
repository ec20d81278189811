/*
 * Brings the menu files on disk up to date and signals when they are ready. onBundleReady copies
 * the bundled zip from assets on first run and marks it for extraction, which leads through
 * UpdateCallback.checkUpdate back into checkUpdate; then startSync asks the server, whose reply
 * SyncCallback either accepts or answers with a download. checkUpdate extracts with UnzipTask when
 * the persisted flag asks for it, and notifyReady forwards readiness to the callback. The state,
 * files, prefs and info fields are shared with SyncCallback and UnzipCallback.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.utils.UrlUtils;
import com.soltarix.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class UpdateManager {
    Context context;
    UpdateCallback callback;
    MenuFiles files;
    int state;
    UnzipPreferences prefs;

    private AsyncHttpClient httpClient;
    // The client holds its response handlers weakly: the running sync's callback is kept here.
    private SyncCallback syncCallback;
    UpdateInfo info;

    // State codes: 0 idle, 1 sync started, 2 bundled zip being installed, 3 sync completed
    public UpdateManager(Context ctx) {
        this.context = ctx;
        this.info = new UpdateInfo();
        this.files = new MenuFiles(this.context);
        this.prefs = new UnzipPreferences(this.context);
        this.state = 0;
    }

    // Copies the bundled menu zip from assets into the zip directory if it is not there yet.
    private boolean copyBundledZip() {
        boolean result = false;

        String destPath = this.files.getZipPath();
        // An existing zip returns false, so on later runs onBundleReady skips checkUpdate and
        // relies on the sync.
        if (this.files.zipExists()) {
        } else {
            File f = new File(destPath);
            try {
                File dir = new File(this.files.getZipDir());
                if (!dir.exists()) {
                    new File(this.files.getZipDir()).mkdirs();
                }

                // The asset is looked up by the zip's own name; an IOException, such as a missing
                // asset, is swallowed and the method returns false.
                InputStream is = this.context.getAssets().open(this.files.getZipName());
                if (is == null) {
                } else {
                    Utils.copyToFile(is, f);
                    // Set only after the copy finishes, so checkUpdate extracts the fresh zip.
                    this.prefs.setNeedUnzip(true);
                    result = true;
                }
            }
            catch (IOException ex) {
            }
        }

        return result;
    }

    // Starts an async HTTP call to the sync endpoint. The completed state guards against a second call.
    public final void startSync() {
        AppBuildConfig.init();
        // Only state 3, set by SyncCallback when the local zip matched, blocks the request; any
        // other state, including a sync still running, starts a new one.
        boolean isComplete = this.state == 3;
        if (!isComplete) {
            this.state = 1;
            this.httpClient = new AsyncHttpClient();
            UrlUtils.setBaseUrl(AppBuildConfig.getInstance().getBaseUrl());
            String syncUrl = UrlUtils.buildMenuUrl();
            this.syncCallback = new SyncCallback(this, syncUrl);
            this.httpClient.get(syncUrl, this.syncCallback);
        }
    }

    public final void setCallback(UpdateCallback cb) {
        this.callback = cb;
    }

    public final void onBundleReady() {
        // State 2 marks the bundle step; startSync below replaces it with 1 unless a sync has
        // already reached 3.
        this.state = 2;
        if (this.copyBundledZip() && this.callback != null) {
            this.callback.checkUpdate();
        }

        this.startSync();
    }

    public final void checkUpdate() {
        String zipPath = null;
        // Three cases: flag clear with files present reports ready; flag set clears the menu
        // directory and extracts; flag clear with an empty menu directory does nothing.
        if (!this.prefs.needsUnzip() && this.files.hasMenuFiles()) {
            this.notifyReady();
        } else if (this.prefs.needsUnzip()) {
            zipPath = this.files.getZipPath();
            // Cleared first so files from an older menu don't mix with the new extraction.
            this.files.clearMenuDir();
            new UnzipTask(zipPath, this.files.getMenuDir(), new UnzipCallback(this)).execute();
        }
    }

    protected final void notifyReady() {
        if (this.callback != null) {
            this.callback.onMenuReload(this.context);
        }
    }
}
