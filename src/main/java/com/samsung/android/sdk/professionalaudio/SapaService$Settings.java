package com.samsung.android.sdk.professionalaudio;

/**
 * Defaults are 0 for both fields: mid latency and ask-always USB control.
 */
final class SapaService$Settings {
    public static final int DEFAULT_LATENCY_HIGH = 1;
    public static final int DEFAULT_LATENCY_LOW = 2;
    public static final int DEFAULT_LATENCY_MID = 0;
    public static final int USB_ASK_ALWAYS = 0;
    public static final int USB_USE_ANDROID = 2;

    public static final int USB_USE_SAPA = 1;

    private int mDefaultLatency = 0;
    private int mUSBControl = 0;

    public SapaService$Settings() {
    }

    public final int getDefaultLatency() {
        return this.mDefaultLatency;
    }

    public final int getUSBControl() {
        return this.mUSBControl;
    }

    public final void setDefaultLatency(int latency) {
        // Values outside 0..2 are ignored silently, keeping the previous setting.
        if ((latency == 1) || (latency == 0) || (latency == 2)) {
            this.mDefaultLatency = latency;
        }
    }

    public final void setUSBControl(int control) {
        // Same rule: only 0, 1 or 2 are stored, and anything else is ignored.
        if ((control == 2) || (control == USB_USE_SAPA) || (control == 0)) {
            this.mUSBControl = control;
        }
    }
}
