/*
 * Command named "getparameters"; newResult wraps its reply in ApaGetParametersCommandResult so
 * callers can read service parameters.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaGetParametersCommand extends ApaCommand
{
    public ApaGetParametersCommand()
    {
        super("getparameters");
    }

    @Override
    final ApaCommandResult newResult(String jsonString)
    {
        return new ApaGetParametersCommandResult(jsonString);
    }
}
