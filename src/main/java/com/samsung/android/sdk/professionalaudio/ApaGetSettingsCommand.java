/*
 * Command named "getsettings"; newResult wraps its reply in ApaGetSettingsCommandResult so the
 * caller can read SapaService.Settings from it.
 */
package com.samsung.android.sdk.professionalaudio;

final class ApaGetSettingsCommand extends ApaCommand
{

    public ApaGetSettingsCommand()
    {
        super("getsettings");
    }

    @Override
    final ApaCommandResult newResult(String jsonString)
    {
        return new ApaGetSettingsCommandResult(jsonString);
    }
}
