/*
 * Stand-in for ApaGetAllConnectionsCommand of Samsung's professional-audio SDK, which no registry serves:
 * asks for every port connection; ApaGetAllConnectionsCommandResult parses the reply.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaGetAllConnectionsCommand extends ApaCommand
{

    public ApaGetAllConnectionsCommand()
    {
        super("getallconnections");
    }

    @Override
    final ApaCommandResult newResult(String jsonString)
    {
        return new ApaGetAllConnectionsCommandResult(jsonString);
    }
}
