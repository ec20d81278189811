/*
 * Stand-in for SapaPortConnection of Samsung's professional-audio SDK, which no registry serves: a
 * connection from a source port to a destination port, by full port name.
 */
package com.samsung.android.sdk.professionalaudio;

public final class SapaPortConnection
{
    private final String mSourcePortName;
    private final String mDestinationPortName;

    public SapaPortConnection(String sourcePortName, String destinationPortName)
    {
        mSourcePortName = sourcePortName;
        mDestinationPortName = destinationPortName;
    }

    /** A missing port gives a null name on that side. */
    public SapaPortConnection(SapaPort source, SapaPort destination)
    {
        this(source == null ? null : source.getFullName(), destination == null ? null : destination.getFullName());
    }

    public final String getSourcePortName()
    {
        return mSourcePortName;
    }

    public final String getDestinationPortName()
    {
        return mDestinationPortName;
    }
}
