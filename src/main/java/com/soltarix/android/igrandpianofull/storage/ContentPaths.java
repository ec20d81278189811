/*
 * Builds absolute paths under the app's private files directory: a content_igp/ root holding inst
 * and igr subfolders, a listing file and a catalog file. Each constructor call creates the content
 * folders with mkdirs, so creating a ContentPaths also ensures the folders exist. Every getter
 * recomputes its path from context.getFilesDir().
 */
package com.soltarix.android.igrandpianofull.storage;

import android.content.Context;

import com.soltarix.android.buildconfiguration.AppBuildConfig;

import java.io.File;

public final class ContentPaths
{
    private android.content.Context context;

    /**
     * Static name matching the folder that getContentRoot appends.
     */
    public static String getContentFolderName() {
        AppBuildConfig.prepare();
        return "content_igp/";
    }

    public ContentPaths(android.content.Context context)
    {
        this.context = context;
        new File(getFilesRoot()).delete();
        // mkdirs also creates missing parents and simply returns false when the folder already
        // exists.
        new File(getContentRoot()).mkdirs();
        new File(getInstFolder()).mkdirs();
        new File(getIgrFolder()).mkdirs();

    }
    public final String getIgrFolder()
    {
        return getContentRoot()+ "/" + "igr" + "/";
    }

    public final String getInstFolder()
    {
        return getContentRoot()+ "/" + "inst" + "/";
    }

    public final String getFilesRoot()
    {
        AppBuildConfig.prepare(context);
        String path = context.getFilesDir().getAbsolutePath() + "/";
        return path;
    }

    /**
     * filesDir path followed by content_igp/, ending with a slash.
     */
    public final String getContentRoot()
    {
        String filesRoot = getFilesRoot();
        AppBuildConfig.prepare(context);
        return filesRoot + "content_igp/";
    }

    public final String getContentDir()
    {
        return getContentRoot();
    }

    /**
     * Text listing file directly in the content root.
     */
    public final String getListingFile()
    {
        return getContentRoot() + "listing.txt";
    }
    /**
     * The catalog file name is a constant string and is not derived at runtime.
     */
    public final String getCatalogFile()
    {
        String fileName =  "4f60425dee443882810e0a7511b7be7e";
        return  getContentRoot() + "/" + fileName;
    }
}
