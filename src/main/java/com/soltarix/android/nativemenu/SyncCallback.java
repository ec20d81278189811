/*
 * Handles the sync reply requested by UpdateManager.startSync and writes the server's md5 and URL
 * into the manager's shared UpdateInfo. A match sets the manager state to 3, which makes later
 * startSync calls return early, and asks UpdateCallback to refresh; otherwise a Downloader
 * reporting through NativeMenuRelay fetches the zip to the same path.
 */
package com.soltarix.android.nativemenu;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;

import com.soltarix.android.utils.Utils;

// Handles the async HTTP response from the sync endpoint.
// If the returned md5 is "-" nothing more is done.
// Otherwise compares the provided MD5 with the local menu zip:
//   - Match: marks the sync as completed and triggers callback.refresh() so the menu reloads.
//   - Mismatch / missing zip: downloads the zip from downloadUrl in background.
final class SyncCallback extends JsonHttpResponseHandler {
    private UpdateManager manager;
    private String syncUrl;
    // Keeps the zip download, and its response handler, while it runs.
    private Downloader downloader;

    SyncCallback(UpdateManager manager, String syncUrl) {
        super();
        this.manager = manager;
        this.syncUrl = syncUrl;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
        super.onFailure(statusCode, headers, body, error);
        new StringBuilder("UpdateManager - Menu.zip not downloaded, error: ")
                .append(error.getMessage());
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // optString gives an empty string when appmd5 is missing; that is not "-" but fails the
        // isEmpty test below, so it counts as a mismatch and a download starts.
        this.manager.info.md5 = response.optString("appmd5");
        this.manager.info.downloadUrl = response.optString("appurl");
        if (!this.manager.info.md5.equals("-")) {
            // Server provided a zip: validate local copy against the server MD5
            String serverMd5 = this.manager.info.md5;
            File zipFile = new File(this.manager.files.getZipPath());
            boolean md5Matches = false;
            if (zipFile.exists() && !TextUtils.isEmpty(serverMd5) && zipFile != null) {
                String calculatedHash = Utils.md5(zipFile);
                if (calculatedHash == null) {
                    md5Matches = false;
                } else {
                    // Case is ignored, so an upper-case server hash matches a lower-case local
                    // one.
                    md5Matches = calculatedHash.equalsIgnoreCase(serverMd5);
                }
            } else {
                md5Matches = false;
            }

            if (md5Matches) {
                // Local zip matches server: menu is ready, trigger reload
                if (this.manager.callback != null) {
                    // State 3 is set only when a callback exists; without one neither the state
                    // nor the menu changes.
                    this.manager.state = 3;
                    this.manager.callback.refresh();
                }
            } else {
                // Local zip missing or outdated: start background download
                downloader = new Downloader(this.manager.context, new NativeMenuRelay(this.manager));
                downloader.download(this.manager.info.downloadUrl, this.manager.files.getZipPath(), 0);
            }
        }

        super.onSuccess(response);
    }
}
