/*
 * Reports a click on a VariationKey as onTap with its index, only when the key is full and has a
 * listener; clicks on empty keys do nothing.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.view.View;

final class VariationClickListener implements View.OnClickListener {
    VariationClickListener(VariationKey key) {
        this.key = key;
    }

    public final void onClick(View control) {
        if (key.full) {
            if (key.variationListener != null) {
                key.variationListener.onTap(key.variationIndex);
            }
        }
    }

    private VariationKey key;
}
