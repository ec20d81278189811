/*
 * Passes each dialog result to the callback given when the dialog was shown. Results for dialogs
 * shown without a callback, such as the loading dialog, are dropped.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.dialogs.DialogCallback;
import com.soltarix.android.dialogs.DialogManager;
import com.soltarix.android.dialogs.DialogResult;

public final class DialogCallbackDispatcher extends DialogManager
{
  public DialogCallbackDispatcher()
  {
  }

  @Override
  public final void onResult(DialogCallback callback, DialogResult result)
  {
    if(callback != null)
    {
      callback.onResult(result);
    }
  }
}
