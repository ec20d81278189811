package com.samsung.android.sdk.professionalaudio;

/**
 * A read-only description of one port. ApaGetPortsCommandResult sets the direction and MIDI flags
 * from the reply's keys and type suffix.
 */
public final class ApaGetPortsCommandResult$OnePort
{

    private boolean mIsInputPort;
    private String mPortName;
    private String mTypeName;
    private boolean mIsMidiPort;

    ApaGetPortsCommandResult$OnePort(boolean isInputPort, boolean isMidiPort, String portName, String typeName)
    {
        mIsInputPort = isInputPort;
        mPortName = portName;
        mTypeName = typeName;
        mIsMidiPort = isMidiPort;
    }

    public final String getPort()
    {
        return mPortName;
    }

    public final String getType()
    {
        return mTypeName;
    }

    public final boolean isInputPort()
    {
        return mIsInputPort;
    }

    public final boolean isMidiPort()
    {
        return mIsMidiPort;
    }
}
