/*
 * Abstract base for the app's fragments; it adds nothing to Fragment.
 */
package com.soltarix.android.igrandpianofull.fragments;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment
{

  public BaseFragment()
  {
  }
}
