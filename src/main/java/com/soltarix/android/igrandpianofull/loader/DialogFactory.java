/*
 * Builds the app's alert and progress dialogs from a Utils or DialogConfig description and shows
 * them through the inherited dialogManager. Every alert builder goes through showDialog, so with
 * no dialogManager nothing is shown and the builders that return a fragment return null. The
 * pressed button comes back to the given DialogCallback through DialogCallbackDispatcher.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.utils.Utils;

import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.dialogs.AlertDialogFragment;
import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogConfig;
import com.soltarix.android.dialogs.DialogHolder;
import com.soltarix.android.dialogs.ProgressDialogFragment;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.core.Syncronization;

public final class DialogFactory extends DialogHolder
{
  public static AlertDialogFragment createLoadingDialog()
  {
    Utils config = new Utils(102, "Loading instrument", "Please wait few seconds...");
    // No buttons, so the user cannot close it; InstrumentLoader keeps it and closes it with
    // dismissDialog.
    config.setButtons(null, null);
    return (AlertDialogFragment)showDialog(config, null);
  }

  /**
   * An errorCode that matches none of the four statuses leaves config null, and that null is
   * passed on as is.
   */
  public static AlertDialogFragment createErrorDialog(int errorCode, DialogCallback listener)
  {
    Utils config = null;
    if(errorCode == Syncronization.STATUS_CANCELLED)
    {
      // STATUS_CANCELLED is the status DownloadTask uses when a download fails and no network is
      // available.
      String desc = String.format("Internet connection is not available.");
      config = new Utils(105, "Download Instrument", desc);
      config.setCancelButton();
    }
    else if(errorCode == Syncronization.STATUS_UNKNOWN)
    {
      // The numeric status is written into the message text, here and in the two branches below.
      String desc = String.format("Error loading list.txt: " + errorCode + ".");
      config = new Utils(106, "Download Instrument", desc);
      config.setCancelButton();
    }
    else if(errorCode == Syncronization.STATUS_FAILED)
    {
      String desc = String.format("Error loading list.txt: " + errorCode + ".");
      config = new Utils(107, "Download Instrument", desc);
      config.setCancelButton();
    }
    else if(errorCode == Syncronization.STATUS_DIALOG)
    {
      // STATUS_DIALOG comes from DownloadTask when a download fails while the network is up; the
      // listener decides what Retry does.
      String desc = String.format("Instrument download failed. " + errorCode + ".\n\n Try again?");
      config = new Utils(108, "Download Instrument", desc);
      config.setButtons("Retry", "Cancel");
    }

    return (AlertDialogFragment)showDialog(config, listener);
  }

  /**
   * Returns null and shows nothing while dialogManager is unset.
   */
  private static AlertDialogFragment showDialog(Utils config, DialogCallback listener)
  {
    AlertDialogFragment result = null;
    if(dialogManager != null)
      result = dialogManager.showAlertDialog(config, listener);
    return result;
  }

  public static void createPurchaseDialog(DialogCallback callback)
  {
    // Answering Shop is handled by the callback; InstrumentLoader passes NativeMenuOpenListener
    // here.
    Utils config = new Utils(100, "In App Purchase", "This instrument is a part of an additional sound pack and must be purchased before you can load it. Would you like to open the in-app shop?");
    config.setButtons("Shop", "Cancel");
    showDialog(config, callback); 
  }

  public static void createRegisterDialog(String instrumentName, DialogCallback callback)
  {
    // The title is "Register " followed by the app name from resources.
    String title = "Register " + MainApp.getInstance().getResources().getString(R.string.app_name);
    String description = "Register to unlock the free " + instrumentName + " instrument. Would you like to register now?";
    Utils config = new Utils(101, title, description);
    config.setButtons("Register", "Cancel");
    showDialog(config, callback);
  }

  public static AlertDialogFragment createDownloadDialog(String name, DialogCallback callback)
  {
    // The name is placed at the start of the message.
    String desc = name + " must be downloaded before you can load it, there will be no additional charges. Would you like to download it now?";
    Utils config = new Utils(104, "Download Instrument", desc);
    config.setButtons("Download", "Cancel");
    return (AlertDialogFragment)showDialog(config, callback);
  }

  public static void createRestoreDialog(DialogCallback callback)
  {
    Utils config = new Utils(111, "Warning", "Do you want to restore in-app purchases?\nNote: to complete the restore process you need an active internet connection.");
    config.setButtons("Restore", "Cancel");
    showDialog(config, callback);
  }

  public static ProgressDialogFragment createProgressDialog(DialogCallback callback)
  {
    DialogConfig config = new DialogConfig(103, R.layout.progress_message_dialog);
    config.setCancel(R.id.btn_cancel, "Cancel");
    config.setAction(R.id.txt_action, "Download file: ...\nProgress download: ...");
    config.setDescription(R.id.txt_description, "Please wait until the download is complete");
    // The bar's range is 0 to 1000.
    config.setProgressConfig(R.id.pgrbar_dialog, 0, 1000);
    config.setTitle(R.id.txt_title, "Download Instrument");
    AppBuildConfig configuration = AppBuildConfig.getInstance();
    int resId = R.drawable.progress_color_grandpiano;
    config.setProgressColorResId(resId);
    // Returns null with no dialogManager, like the alert builders.
    return dialogManager != null ? dialogManager.showProgressDialog(config, callback) : null;
  }
}
