package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;
import com.soltarix.android.igrandpianofull.MainApp;

final class PurchaseConfirmListener implements DialogCallback
{
  private MenuEventListener outer;

  PurchaseConfirmListener(MenuEventListener listener)
  {
    outer = listener;
  }

  @Override
  public final void onResult(DialogResult result)
  {
    if(result.getResult() == DialogButton.POSITIVE)
    {
      outer.outer.bridge.reset(MainApp.getInstance().getLifecycleController().getActivity());
    }
  }
}
