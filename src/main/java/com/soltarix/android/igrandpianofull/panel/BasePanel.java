/*
 * Base for the panels, holding the Context that each panel's create method sets; every helper
 * converts sizes through ScreenMetrics for it, and dpToPx and scaleDp give the same result.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.content.Context;

import com.soltarix.android.utils.ScreenMetrics;

public class BasePanel {
	protected Context context;
	
	protected final float scaleSp(int value) {
		return ScreenMetrics.getInstance(context).toDp(value);
	}
	
	protected final int getScreenWidth() {
		return (int)ScreenMetrics.getInstance(context).getScreenWidth();
	}
	
	protected final int dpToPx(float value) {
		return ScreenMetrics.getInstance(context).toPixels(value);
	}
	
	public final int scaleDp(float value) {
		return ScreenMetrics.getInstance(context).toPixels(value);
	}
}
