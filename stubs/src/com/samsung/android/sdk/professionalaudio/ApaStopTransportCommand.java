/*
 * Stand-in for ApaStopTransportCommand of Samsung's professional-audio SDK, which no registry serves:
 * stops the shared transport.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaStopTransportCommand extends ApaCommand
{

    public ApaStopTransportCommand()
    {
        super("sync_stop");
    }
}
