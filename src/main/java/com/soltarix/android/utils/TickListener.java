/*
 * Callback that TickTimer runs once per interval while it is started.
 */
package com.soltarix.android.utils;

public interface TickListener
{
	public void onTick();
}
