/*
 * Decides what happens when an instrument tile is picked. If the item is purchased, or ignoreCache
 * is true, it shows the loading dialog and posts an EngineEventRunnable with the tile's param to
 * the UI thread. Otherwise it looks up the product: unavailable products refresh the menu, owned
 * ones offer registration, others offer the shop, and unknown codes show a toast. The static
 * dialog field keeps the loading dialog until dismissDialog closes it.
 */
package com.soltarix.android.igrandpianofull.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.soltarix.android.billing.ProductItem;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.dialogs.AlertDialogFragment;
import com.soltarix.android.igrandpianofull.AppLifecycleController;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.keyboard.InstrumentTile;

public final class InstrumentLoader
{
  /**
   * Only the loading dialog is stored here; the other dialogs are not kept.
   */
  private static AlertDialogFragment dialog;

  public static void dismissDialog()
  {
    if(dialog != null)
      dialog.dismiss();
  }

  /**
   * Returns true only when loading was started; every other path returns false.
   */
  public static boolean loadInstrument(Context context, InstrumentTile view, boolean ignoreCache)
  {
    boolean itemLoaded = false;;
    int param = view.getParam();
    String inAppCode = view.getInAppCode();
    String pianoName = view.getPianoName();
    if(StoreManager.getInstance(context).isPurchased(inAppCode) || ignoreCache)
    {
      dialog = DialogFactory.createLoadingDialog();
      // Needs an activity already set on the lifecycle controller, as AppEventHandler.onStart
      // does.
      Activity main = MainApp.getInstance().getLifecycleController().getActivity();
      main.runOnUiThread(new EngineEventRunnable(param));
      itemLoaded = true;
    }
    else
    {
      ProductItem info = StoreManager.getInstance(context).getItem(inAppCode);
      if(info != null)
      {
        // Unavailable products get no dialog, only a menu refresh.
        if(info.isUnavailable())
        {
          AppLifecycleController controller = MainApp.getInstance().getLifecycleController();
          controller.updateMenuIfActive();
        }
        else
        {
          // Owned items get the register dialog, whose positive answer refreshes the menu; all
          // others get the purchase dialog, which opens the shop.
          if(info.isOwned())
          {
            DialogFactory.createRegisterDialog(pianoName, new ShopOpenListener());
          }
          else
          {
            DialogFactory.createPurchaseDialog(new NativeMenuOpenListener());
          }
        }
      }
      else
      {
        Toast.makeText(context, inAppCode + " not found in InAppStore module", Toast.LENGTH_LONG).show();
      }
    }
    return itemLoaded;
  }
}
