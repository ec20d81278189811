/*
 * Callback for the purchase dialog: a positive answer opens the native menu's shop in the current
 * activity.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.igrandpianofull.AppLifecycleController;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.nativemenu.NativeMenu;

final class NativeMenuOpenListener implements DialogCallback
{

  @Override
  public final void onResult(DialogResult result)
  {
    if(result.getResult() == DialogButton.POSITIVE)
    {
      AppLifecycleController controller = MainApp.getInstance().getLifecycleController();
      // Without a current activity nothing happens.
      if(controller.getActivity() != null)
        NativeMenu.getApi().openShop(controller.getActivity());
    }
  }
}
