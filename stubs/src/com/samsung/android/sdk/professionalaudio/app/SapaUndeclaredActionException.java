/*
 * Stand-in for SapaUndeclaredActionException of Samsung's professional-audio SDK, which no registry
 * serves: the action called was not declared by the app instance.
 */
package com.samsung.android.sdk.professionalaudio.app;

public class SapaUndeclaredActionException extends Exception
{
    public SapaUndeclaredActionException(String message)
    {
        super(message);
    }
}
