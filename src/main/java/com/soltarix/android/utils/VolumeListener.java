/*
 * Receives music volume as a fraction of its maximum, and a call-active signal.
 */
package com.soltarix.android.utils;

public interface VolumeListener
{
	public void onVolumeChanged( float percentage );

	public void onCallActive();
}
