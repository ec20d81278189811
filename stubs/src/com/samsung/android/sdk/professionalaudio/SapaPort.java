/*
 * Stand-in for SapaPort of Samsung's professional-audio SDK, which no registry serves: one audio or
 * MIDI port of the audio service, under its full name ("in:...", "out:...", "loopback:...").
 */
package com.samsung.android.sdk.professionalaudio;

public final class SapaPort
{
    private final String mFullName;
    /** 1: audio, 2: MIDI. */
    private final int mType;
    /** 1: input, 2: output. */
    private final int mDirection;

    public SapaPort(String fullName, int type, int direction)
    {
        mFullName = fullName;
        mType = type;
        mDirection = direction;
    }

    public final String getFullName()
    {
        return mFullName;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (!(object instanceof SapaPort))
            return false;
        SapaPort port = (SapaPort) object;
        return mType == port.mType && mDirection == port.mDirection
                && (mFullName == null ? port.mFullName == null : mFullName.equals(port.mFullName));
    }

    @Override
    public final int hashCode()
    {
        return (mFullName == null ? 0 : mFullName.hashCode()) * 31 + mType * 3 + mDirection;
    }
}
