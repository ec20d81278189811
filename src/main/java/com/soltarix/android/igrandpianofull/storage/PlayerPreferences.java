/*
 * Typed accessors over the storage inherited from Preferences, reading through prefs and writing
 * through editor. Every setter commits right after its put, so each change is stored at once.
 * Unset values read as 0 for labels, 50 for the velocity curve and false for both sync flags.
 */
package com.soltarix.android.igrandpianofull.storage;

import android.content.Context;

import com.soltarix.android.utils.settings.Preferences;

public final class PlayerPreferences extends Preferences {
	public PlayerPreferences(Context context) {
		super(context);
	}

	private static final String VELOCITY_CURVE = "VELOCITY_CURVE";
	private static final String DO_FIRST_SYNC = "DO_FIRST_SYNC";
	private static final String SYNC_FIRST_TIME = "SYNC_FIRST_TIME";
	private static final String KEY_LABELS = "KEY_LABELS";

	public final int getLabels() {
		return prefs.getInt(KEY_LABELS, 0);
	}

	public final void setLabels(int showLabels) {
		editor.putInt(KEY_LABELS, showLabels);
		// Committing after every put persists each setter call on its own.
		editor.commit();
	}

	public final void requestFirstSync(boolean requested) {
		editor.putBoolean(DO_FIRST_SYNC, requested);
		editor.commit();
	}

	public final void setVelocityCurve(int velocityCurve) {
		editor.putInt(VELOCITY_CURVE, velocityCurve);
		editor.commit();
	}

	/**
	 * Stores the first-sync-done flag, read back by isSyncFirstTime.
	 */
	public final void markSyncFirstTimeDone(boolean done) {
		editor.putBoolean(SYNC_FIRST_TIME, done);
		editor.commit();
	}

	/**
	 * Stays false until requestFirstSync has been called with true.
	 */
	public final boolean isFirstSyncRequested() {
		return prefs.getBoolean(DO_FIRST_SYNC, false);
	}

	public final int getVelocityCurve() {
        // Defaults to 50 when no curve has ever been stored.
        return prefs.getInt(VELOCITY_CURVE, 50);
	}

	/**
	 * Stays false until markSyncFirstTimeDone has been called with true.
	 */
	public final boolean isSyncFirstTime() {
		return prefs.getBoolean(SYNC_FIRST_TIME, false);
	}
}
