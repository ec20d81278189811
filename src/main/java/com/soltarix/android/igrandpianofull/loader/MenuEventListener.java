/*
 * Passes demo player events to the native menu. Progress and play state go straight through. An
 * exception error shows a media player error dialog with a retry listener.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.dialogs.CommonDialogs;
import com.soltarix.android.media.PlayerCallback;
import com.soltarix.android.media.PlayerController;
import com.soltarix.android.nativemenu.NativeMenu;

final class MenuEventListener implements PlayerCallback
{
  final AppEventHandler outer;

  MenuEventListener(AppEventHandler handler)
  {
    outer = handler;
  }

  @Override
  public final void onProgress(float progress)
  {
    NativeMenu.getApi().setProgress(progress);
  }

  @Override
  public final void onError(String name, int code)
  {
    // Other error codes are ignored.
    if(code == PlayerController.ERROR_EXCEPTION)
    {
      CommonDialogs.showMediaPlayerError(name, new PlayerRetryListener(this));
    }
  }

  @Override
  public final void onStateChanged(boolean playing, String name)
  {
    NativeMenu.getApi().setPlaying(playing, name);
  }
}
