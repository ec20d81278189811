/*
 * Plain record for one file to fetch: its size, its local and remote paths, and its title.
 */
package com.soltarix.android.igrandpianofull.core;

final class DownloadItem {
    public float size;
    public String localPath, remotePath, title;
}
