/*
 * Repeats a callback on a Handler bound to the thread that created the timer. The timer starts
 * stopped, and start posts the first tick one interval later. stop only sets a flag, so the
 * pending tick runs, finds the flag and posts nothing more. Ticking also ends once the weakly held
 * listener is collected.
 */
package com.soltarix.android.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public final class TickTimer
{
	public static TickTimer create(TickListener listener, long interval)
	{
		return new TickTimer(listener, interval);
	}

	WeakReference<TickListener> target;
	long intervalMs;
	Handler handler;
	boolean stopped;
	private TickRunnable tickTask;

	private TickTimer(TickListener listener, long interval)
	{
		target = new WeakReference<TickListener>(listener);
		intervalMs = interval;
		handler = new Handler();
		tickTask = new TickRunnable(this);
		stopped = true;
	}

	@Override
	protected final void finalize() {
	}

	public final boolean isStopped()
	{
		return stopped;
	}

	public final void start()
	{
		stopped = false;
		// A tick still pending from an earlier start is dropped, so only one chain runs.
		handler.removeCallbacks(tickTask);
		handler.postDelayed(tickTask, intervalMs);
	}

	public final void stop()
	{
		stopped = true;
	}
}
