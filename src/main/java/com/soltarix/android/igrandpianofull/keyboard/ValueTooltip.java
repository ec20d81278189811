/*
 * Small bubble that shows a value as an integer; it is laid out above the view with id aboveId,
 * shifted down by 65 dp, and moved sideways to follow a point through setCoordinates.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.utils.ScreenMetrics;

public final class ValueTooltip extends RelativeLayout {
    public ValueTooltip(Context context, int aboveId) {
        super(context);
        setBackgroundResource(R.drawable.small_tooltip);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                toDp(80),
                toDp(50)
        );


        params.addRule(RelativeLayout.ABOVE, aboveId);
        setLayoutParams(params);

        setTranslationY(toDp(65));


        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);

        valueText.setTextColor(getResources().getColor(R.color.yellow));
        valueText.setTypeface(null, Typeface.BOLD);
        valueText.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        addView(valueText);
    }

    /**
     * Despite the name, converts a dp amount to pixels through ScreenMetrics.
     */
    private int toDp(int dp) {
        return ScreenMetrics.getInstance(getContext()).toPixels(dp);
    }

    /**
     * Maps the fraction into min..max and truncates: value 0.25 with min 0 and max 200 shows 50.
     */
    public final void updateValue(float value, int min, int max) {
        String desc = String.format("%d", (int)(min + (max - min) * value));

        valueText.setText(desc);
    }

    private TextView valueText;

    /**
     * Centers the bubble on point.x and shifts it 12 dp right; if 80 dp were 160 px and 12 dp 24
     * px, point.x 300 gives 300 - 80 + 24 = 244.
     */
    public final void setCoordinates(Point point) {
        setTranslationX(point.x - getLayoutParams().width / 2 + toDp(12));
    }
}
