package com.samsung.android.sdk.professionalaudio;

/**
 * Sends "getparameters". ApaGetParametersCommandResult parses the reply.
 */
final class ApaGetParametersCommand extends ApaCommand
{
    public ApaGetParametersCommand()
    {
        super("getparameters");
    }

    @Override
    final ApaCommandResult newResult(String s)
    {
        return new ApaGetParametersCommandResult(s);
    }
}
