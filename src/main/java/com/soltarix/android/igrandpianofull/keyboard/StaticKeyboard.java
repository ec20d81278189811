/*
 * KeyboardView whose setWideKeyboard override ignores every call, so the width mode cannot be
 * changed through it.
 */
package com.soltarix.android.igrandpianofull.keyboard;

import android.content.Context;

public final class StaticKeyboard extends KeyboardView {
    public StaticKeyboard(Context context) {
        super(context);
    }

    @Override
    public final void setWideKeyboard(boolean wide) {
    }
}
