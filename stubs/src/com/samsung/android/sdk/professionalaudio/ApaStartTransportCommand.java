/*
 * Stand-in for ApaStartTransportCommand of Samsung's professional-audio SDK, which no registry serves:
 * starts the shared transport.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaStartTransportCommand extends ApaCommand
{

    public ApaStartTransportCommand()
    {
        super("sync_start");
    }
}
