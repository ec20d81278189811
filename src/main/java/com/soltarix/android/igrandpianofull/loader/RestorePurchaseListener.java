/*
 * Keeps the activity and item id given when the confirmation dialog was shown, and starts the
 * store purchase for that item only on a positive answer.
 */
package com.soltarix.android.igrandpianofull.loader;

import android.app.Activity;

import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.dialogs.DialogButton;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogResult;

final class RestorePurchaseListener implements DialogCallback
{
  private Activity activity;
  private String itemId;

  RestorePurchaseListener(AppEventHandler obj, Activity act, String item)
  {
    activity = act;
    itemId = item;
  }

  @Override
  public final void onResult(DialogResult result)
  {
    // Any other button does nothing.
    if(result.getResult() == DialogButton.POSITIVE)
    {
      StoreManager manager = StoreManager.getInstance(activity);
      manager.purchase(itemId);
    }
  }
}
