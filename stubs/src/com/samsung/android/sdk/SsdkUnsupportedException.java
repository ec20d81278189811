/*
 * Stand-in for SsdkUnsupportedException of Samsung's professional-audio SDK, which no registry
 * serves: initialize throws it when the SDK can't run here.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception
{
    /** 0: the device's vendor is not supported, 1: this device is not supported. */
    private final int mType;

    public SsdkUnsupportedException(String message, int type)
    {
        super(message);
        mType = type;
    }
}
