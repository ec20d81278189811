/*
 * Holds one song row's views; kept as the row's tag so a recycled row is rebound without
 * rebuilding them.
 */
package com.soltarix.android.igrandpianofull.adapter;

import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;

final class SongRowHolder {
	RelativeLayout rowLayout;
	ValueSlider previewButton;
	ColorLabelView nameLabel;
	ColorLabelView valueLabel;
}
