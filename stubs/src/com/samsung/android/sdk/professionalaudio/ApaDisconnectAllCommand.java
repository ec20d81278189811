/*
 * Stand-in for ApaDisconnectAllCommand of Samsung's professional-audio SDK, which no registry serves:
 * removes every port connection.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaDisconnectAllCommand extends ApaCommand
{

    public ApaDisconnectAllCommand()
    {
        super("disconnectall");
    }
}
