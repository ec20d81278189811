/*
 * When run, sends its stored integer to the engine as a float message with code 402 and a second
 * value of 0.
 */
package com.soltarix.android.igrandpianofull.loader;

import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.core.AppEngine;

final class EngineEventRunnable implements Runnable
{
  private int value;

  EngineEventRunnable(int value)
  {
    this.value = value;
  }

  @Override
  public final void run()
  {
    AppEngine engine = MainApp.getInstance().getEngine();
    engine.sendFloat(402, value, 0F);
  }
}
