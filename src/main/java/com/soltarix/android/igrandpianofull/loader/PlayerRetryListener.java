/*
 * Retry dialog callback: only the positive button resets the player reached through outer.outer,
 * using the activity the lifecycle controller currently holds; every other button does nothing.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.igrandpianofull.MainApp;

final class PlayerRetryListener implements DialogCallback
{
  private MenuEventListener outer;

  PlayerRetryListener(MenuEventListener listener)
  {
    outer = listener;
  }

  @Override
  public final void onResult(DialogResult result)
  {
    if(result.getResult() == DialogButton.POSITIVE)
    {
      // The activity is looked up when the answer arrives, not when the dialog was built.
      outer.outer.player.reset(MainApp.getInstance().getLifecycleController().getActivity());
    }
  }
}
