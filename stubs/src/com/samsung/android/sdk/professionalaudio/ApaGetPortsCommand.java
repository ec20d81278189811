/*
 * Stand-in for ApaGetPortsCommand of Samsung's professional-audio SDK, which no registry serves:
 * asks for every port; ApaGetPortsCommandResult parses the reply.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaGetPortsCommand extends ApaCommand
{

    public ApaGetPortsCommand()
    {
        super("getports");
    }

    @Override
    final ApaCommandResult newResult(String jsonString)
    {
        return new ApaGetPortsCommandResult(jsonString);
    }
}
