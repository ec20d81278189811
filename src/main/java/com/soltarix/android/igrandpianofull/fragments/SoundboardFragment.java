/*
 * Shows a MainPanel as the whole fragment view. The panel is detached on pause and attached again
 * on resume, so it is active only while the fragment is resumed.
 */
package com.soltarix.android.igrandpianofull.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.panel2.MainPanel;

public final class SoundboardFragment extends BaseFragment
{
  private MainPanel view;

  public static SoundboardFragment newInstance()
  {
    return new SoundboardFragment();
  }

  public SoundboardFragment()
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A new MainPanel is built from the host activity each time the view is created, replacing the
    // previous one.
    view = new MainPanel(getActivity());
    return view;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    // Relies on onCreateView having run first, so that view is set.
    view.detach();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    view.onAttach();
  }
}
