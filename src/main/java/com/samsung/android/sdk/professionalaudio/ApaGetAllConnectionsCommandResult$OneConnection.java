package com.samsung.android.sdk.professionalaudio;

/**
 * An immutable pair of port names for one connection.
 */
public final class ApaGetAllConnectionsCommandResult$OneConnection
{

    private String mInputPortName;
    private String mOutputPortName;

    /**
     * Package-private, so only this package creates connections.
     */
    ApaGetAllConnectionsCommandResult$OneConnection(String inputPortName, String outputPortName)
    {
        mInputPortName = inputPortName;
        mOutputPortName = outputPortName;
    }

    public final String getInput()
    {
        return mInputPortName;
    }

    public final String getOutput()
    {
        return mOutputPortName;
    }
}
