/*
 * Fragment that shows a TransportPanel, starting it on resume and stopping it on pause so that it
 * works only while the fragment is in front.
 */
package com.soltarix.android.igrandpianofull.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.panel2.TransportPanel;

public final class MetronomeFragment extends BaseFragment
{
  private TransportPanel view;

  public static MetronomeFragment newInstance()
  {
    return new MetronomeFragment();
  }

  public MetronomeFragment()
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A new panel each time the view is created; onResume and onPause always act on the latest
    // one.
    view = new TransportPanel(getActivity());
    return view;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    // Runs after super.onPause; the panel exists because onCreateView runs before the fragment can
    // resume or pause.
    view.stop();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    view.start();
  }
}
