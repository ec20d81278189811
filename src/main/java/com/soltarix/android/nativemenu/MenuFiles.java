/*
 * Works out where the menu lives on disk and resolves paths inside it: a per-app base folder
 * holding a Zip folder for the downloaded archive and a Menu/menu folder for its extracted files.
 * Every path is rebuilt from getBaseDir on each call, and the constructor creates the folders so
 * callers can write into them at once. UpdateManager uses the zip and clear helpers, MenuLoader
 * the menu and image paths.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;
import android.os.Environment;

import com.soltarix.android.buildconfiguration.AppBuildConfig;

import java.io.File;

public final class MenuFiles {
    private Context context;
    private String zipName;
    private boolean useExternalStorage;

    public MenuFiles(Context ctx) {
        this.context = ctx;
        // The zip name embeds the app id, and UpdateManager opens an asset by this same name, so
        // the bundled asset must carry it too.
        this.zipName = String.format("com.soltarix.%s.app.zip", AppBuildConfig.getInstance(ctx).getAppId());
        // Nothing else assigns this field, so getBaseDir always takes the internal files-dir
        // branch.
        this.useExternalStorage = false;
        AppBuildConfig.init();
        // mkdirs does nothing for directories that already exist, so constructing MenuFiles
        // repeatedly leaves the tree as it is.
        this.createDirs();
    }

    // Recursively deletes a directory with all its contents.
    private void deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                File f = new File(dir, child);
                if (f.isDirectory()) {
                    deleteRecursive(f);
                } else {
                    f.delete();
                }
            }
        }

        // Runs after the loop has emptied the directory; for a plain file only this delete runs
        // and removes it.
        dir.delete();
    }

    // Creates the directory structure: .../[App]/Menu/, .../[App]/Zip/, .../[App]/Menu/menu/
    private void createDirs() {
        // The menu directory lies inside the menu root, so the third mkdirs would create the root
        // as well; the zip directory is a sibling under the same base.
        new File(this.getMenuRoot()).mkdirs();
        new File(this.getZipDir()).mkdirs();
        new File(this.getMenuDir()).mkdirs();
    }

    // Returns the base storage path for this app.
    // Uses internal files dir by default, or external storage if requested.
    private String getBaseDir() {
        String base;
        if (this.useExternalStorage) {
            base = Environment.getExternalStorageDirectory()
                    + "/" + Environment.DIRECTORY_MUSIC + "/Private "
                    + AppBuildConfig.getInstance().getAppName() + "/";
        } else {
            // Example: with app name Foo this gives <filesDir>/Foo/, so the menu directory becomes
            // <filesDir>/Foo/Menu/menu/.
            base = this.context.getFilesDir().getAbsolutePath()
                    + "/" + AppBuildConfig.getInstance().getAppName() + "/";
        }
        return base;
    }

    // Returns the Menu root folder inside the base directory.
    private String getMenuRoot() {
        return this.getBaseDir() + "Menu/";
    }

    // Returns the directory where the menu zip is stored.
    public final String getZipDir() {
        return this.getBaseDir() + "/Zip/";
    }

    // Resolves an image filename, preferring the @2x retina variant if it exists.
    // e.g. "logo.png" -> "logo@2x.png" if that file exists on disk.
    public final String getImagePath(String imageName) {
        String[] parts = imageName.split("\\.");
        String extension;
        if (parts.length == 1) {
            extension = "png";
        } else {
            extension = parts[parts.length - 1];
        }

        String base = parts.length == 1 ? imageName : imageName.substring(0, imageName.lastIndexOf('.'));
        String dir = this.getMenuDir() + "/Images/";
        // Check for retina (@2x) version first
        String retinaName = base + "@2x." + extension;
        File retinaFile = new File(dir + retinaName);
        if (retinaFile.exists()) {
            return dir + retinaName;
        } else {
            return dir + base + "." + extension;
        }
    }

    // Returns the full path to the menu zip file.
    public final String getZipPath() {
        return this.getZipDir() + this.zipName;
    }

    // Returns the path to the extracted menu files folder.
    public final String getMenuDir() {
        return this.getMenuRoot() + "menu/";
    }

    // Returns true if the menu dir exists and has files in it.
    public final boolean hasMenuFiles() {
        File dir = new File(this.getMenuDir());
        // File.list returns null when the directory is missing or unreadable, which counts here as
        // no menu files.
        return dir.list() != null && dir.list().length > 0;
    }

    // Returns true if the menu zip file exists.
    public final boolean zipExists() {
        return new File(this.getZipPath()).exists();
    }

    // Deletes the menu directory and recreates the folder structure.
    public final void clearMenuDir() {
        String dirPath = this.getMenuDir();
        File dir = new File(dirPath);
        // Only the extracted menu folder goes; the zip folder and the archive in it stay, and
        // createDirs restores the empty folder so the extraction has a target.
        this.deleteRecursive(dir);
        this.createDirs();
    }

    // Returns the file:// URL of Credits.html (or its lower-case name) if it exists, else null.
    public final String getCreditsUrl() {
        // The exact-case name is tried first, then credits.html; the absolute path starts with a
        // slash, so the URL has three slashes after file:.
        String baseDir = this.getMenuDir();
        String urlPath = baseDir + "Credits.html";
        File file = new File(urlPath);
        if (file.exists()) {
            urlPath = "file://" + urlPath;
        } else {
            urlPath = baseDir + "Credits.html".toLowerCase();
            file = new File(urlPath);
            if (file.exists()) {
                urlPath = "file://" + urlPath;
            } else {
                urlPath = null;
            }
        }

        return urlPath;

    }

    public final String getZipName() {
        return this.zipName;
    }
}
