/*
 * Callbacks from the song list: song chosen, preview state, text-mode toggle.
 */
package com.soltarix.android.igrandpianofull.adapter;

public interface SongListListener {
	void onSongSelected(long id);
	void onStateChanged(int state);
	void onModeChanged(boolean alternate);
}
