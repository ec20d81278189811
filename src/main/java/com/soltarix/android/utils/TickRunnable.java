/*
 * Runs one tick and reposts itself after the interval, but only while the timer exists, is not
 * stopped and still has a live listener. Holding the timer weakly keeps pending posts from
 * retaining it.
 */
package com.soltarix.android.utils;

import java.lang.ref.WeakReference;

final class TickRunnable implements Runnable
{
	private WeakReference<TickTimer> owner;

	public TickRunnable(TickTimer timer)
	{
		owner = new WeakReference<TickTimer>(timer);
	}

	@Override
    public final void run()
	{
		if(owner != null) {
			TickTimer timer = owner.get();
			if(timer != null && ! timer.stopped) {
				if(timer.target != null && timer.target.get() != null) {
					timer.target.get().onTick();
					timer.handler.postDelayed(this, timer.intervalMs);
				}
			}
		}
    }
}
