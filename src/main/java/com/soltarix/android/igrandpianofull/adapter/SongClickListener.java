/*
 * Handles a tap on a song row's preview button, which must be a ValueSlider: if a listener is set,
 * it reports the row's song id, then a state that inverts the button's current value.
 */
package com.soltarix.android.igrandpianofull.adapter;

import android.view.View;

import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

final class SongClickListener implements View.OnClickListener {
	private SongListAdapter mAdapter;
	private EngineMessage mSong;
	
	SongClickListener(SongListAdapter adapter, EngineMessage song) {
		mAdapter = adapter;
		mSong = song;
	}
	
	@Override
	public void onClick(View v) {
		if (mAdapter.mSongListener != null) {
			ValueSlider slider = (ValueSlider)v;
			mAdapter.mSongListener.onSongSelected(mSong.id);
			// The value is flipped: control value 0 gives (0+1)%2 = 1, and 1 gives 2%2 = 0.
			mAdapter.mSongListener.onStateChanged((int)((slider.getControlValue() + 1) % 2));
		}
	}
}
