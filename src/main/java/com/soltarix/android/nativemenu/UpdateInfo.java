/*
 * Mutable pair shared through UpdateManager.info; SyncCallback overwrites both fields on every
 * successful sync reply.
 */
package com.soltarix.android.nativemenu;

public final class UpdateInfo {
    // md5 checksum of the menu zip
    public String md5;
    // Url to download the menu zip
    public String downloadUrl;

    public UpdateInfo() {
        super();
    }
}
