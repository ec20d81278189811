/*
 * Stores in the base Preferences whether the menu zip still needs extracting; needsUnzip defaults
 * to true, so a flag never written means extract, and commit writes synchronously.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

import com.soltarix.android.utils.settings.Preferences;

public final class UnzipPreferences extends Preferences {
    public UnzipPreferences(Context ctx) {
        super(ctx);
    }

    public final void setNeedUnzip(boolean flag) {
        this.editor.putBoolean("NEED_UNZIP_MENU", flag);
        this.editor.commit();
    }

    public final boolean needsUnzip() {
        return this.prefs.getBoolean("NEED_UNZIP_MENU", true);
    }
}
