/*
 * Stand-in for SapaActionDefinerInterface of Samsung's professional-audio SDK, which no registry
 * serves: what to run when another app calls one of this app's actions (null: nothing).
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaActionDefinerInterface
{
    Runnable getActionDefinition(SapaApp app, String action);
}
