/*
 * Implements the native menu's callbacks. It maps menu links to activities and forwards lifecycle
 * and activity-result events to the lifecycle controller and StoreManager. It reports the purchase
 * state of each product back to the menu and starts purchases and demo playback. One
 * PlayerController, created in the constructor with a MenuEventListener and added as an engine
 * tick listener, plays the demos and reports back to the menu. init loads store information and
 * registers the menu. onStart records the current activity and starts at most one purchase
 * synchronize for each handler.
 */
package com.soltarix.android.igrandpianofull.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soltarix.android.billing.ProductItem;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.dialogs.CommonDialogs;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.igrandpianofull.AppLifecycleController;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.SettingsActivity;
import com.soltarix.android.media.PlayerCallback;
import com.soltarix.android.media.PlayerController;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.nativemenu.PurchaseState;
import com.soltarix.android.nativemenu.MenuHandler;
import com.soltarix.android.utils.DeveloperDebugActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class AppEventHandler implements MenuHandler
{
  /**
   * The single demo player; its events return through MenuEventListener.
   */
  PlayerController player;
  private PlayerCallback listener;
  /**
   * Set after the first synchronize in onStart so later starts skip it; onResume synchronizes
   * every time regardless.
   */
  private boolean restoredOnce;

  public AppEventHandler()
  {
    listener = new MenuEventListener(this);
    player = new PlayerController();
    player.setListener(listener);
    // the engine's timer drives the demo's progress
    MainApp.getInstance().getEngine().addTickListener(player);
  }

  @Override
  public final Intent createIntent(Activity activity, String link)
  {
    Intent intent = null;
    // Links are matched ignoring case; any other link returns null.
    if("appevent://settings".equalsIgnoreCase(link))
    {
      intent = new Intent(activity, SettingsActivity.class);
    }
    else if("appevent://debug".equalsIgnoreCase(link))
    {
      // Five entries in a fixed order (build name, dialog report, player info, menu info, store
      // info), sent under the "DEBUG_LOG" key.
      String data[] = new String[5];
      AppBuildConfig config = AppBuildConfig.getInstance();
      data[0] = config.getBuildName();
      CommonDialogs.getInstance();
      data[1] = CommonDialogs.buildDebugReport();
      data[2] = player.getDebugInfo();
      data[3] = NativeMenu.getApi().getDebugInfo();
      data[4] = StoreManager.getInstance(activity).getStoreInfo();
      intent = new Intent(activity, DeveloperDebugActivity.class);
      Bundle bundle = new Bundle();
      bundle.putStringArray("DEBUG_LOG", data);
      intent.putExtras(bundle);
    }
    return intent;
  }

  @Override
  public final void onStart(Activity activity)
  {
    MainApp app = MainApp.getInstance();
    AppLifecycleController controller = app.getLifecycleController();
    // The activity stored here is what InstrumentLoader and the shop listeners later read from the
    // lifecycle controller.
    controller.setActivity(activity);
    StoreManager manager = StoreManager.getInstance(activity);
    ArrayList items = manager.getPurchasableItems();
    AppBuildConfig config = AppBuildConfig.getInstance();
    // Needs at least one purchasable item, billing enabled, and no earlier synchronize from this
    // handler.
    if(items.size() > 0 && config.isBillingEnabled() && !restoredOnce)
    {
      StoreManager.getInstance(activity).synchronize();
      restoredOnce = true;
    }
  }

  @Override
  public final void onFinish(Activity activity, boolean finishing)
  {
    // The activity is cleared from the controller only when finishing is true.
    if(finishing)
    {
      MainApp app = MainApp.getInstance();
      AppLifecycleController controller = app.getLifecycleController();
      controller.clearActivity(activity);
    }
  }

  @Override
  public final void init(Context context)
  {
    AppBuildConfig config = AppBuildConfig.getInstance();
    //If billing enabled - there is no testing
    boolean testing = !config.isBillingEnabled();
    StoreManager storeManager = StoreManager.getInstance(context);
    // testing is true exactly when billing is disabled.
    storeManager.loadInformation(testing);
    NativeMenu.getApi().register(context);
  }

  @Override
  public final void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
  {
    StoreManager manager = StoreManager.getInstance(context);
    manager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void requestPermissions(Context context, String permissions[])
  {
    // The named permissions are marked as owned in the store.
    StoreManager.getInstance(context).markOwned(permissions);
  }

  @Override
  public final HashMap getParams(Context context)
  {
    // A null item list gives an empty map, never null.
    ArrayList items = StoreManager.getInstance(context).getVisibleItems();
    HashMap<String, PurchaseState> result = new HashMap<String, PurchaseState>();
    if(items != null)
    {
      for(Iterator<ProductItem> iterator = items.iterator(); iterator.hasNext(); )
      {
        ProductItem item = iterator.next();
        PurchaseState state = new PurchaseState();
        state.price = item.getPrice();
        // Each lookup fetches StoreManager again with the given context.
        state.purchased = StoreManager.getInstance(context).isPurchased(item.getProductId());
        // The refunded field holds the result of canUnlock for the same product.
        state.refunded = StoreManager.getInstance(context).canUnlock(item.getProductId());
        // Keyed by simple name, so two items with the same simple name keep only the last one.
        result.put(item.getSimpleName(), state);
      }
    }
    return result;
  }

  @Override
  public final void onResume(Activity activity)
  {
    StoreManager.getInstance(activity).synchronize();
  }

  @Override
  public final void showPage(Activity activity, String page)
  {
    AppBuildConfig config = AppBuildConfig.getInstance();
    // When confirmation is required, the purchase starts only after a positive answer, through
    // RestorePurchaseListener; otherwise it starts at once.
    if(config.isConfirmPurchaseRequired())
    {
      DialogCallback callback = new RestorePurchaseListener(this, activity, page);
      CommonDialogs.showPurchaseUnavailable(callback);
    }
    else
    {
      StoreManager.getInstance(activity).purchase(page);
    }
  }

  @Override
  public final void playDemo(Activity activity, String fragmentName)
  {
    // The fragment name goes to the player, and progress and play state return through
    // MenuEventListener to the menu.
    player.setDataSource(activity, fragmentName);
  }
}
