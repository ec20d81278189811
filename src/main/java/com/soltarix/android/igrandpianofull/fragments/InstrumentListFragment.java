/*
 * Shows a GalleryPanel as the whole fragment view. The panel is detached on pause and attached
 * again on resume, so it is active only while the fragment is resumed.
 */
package com.soltarix.android.igrandpianofull.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.panel2.GalleryPanel;

public final class InstrumentListFragment extends BaseFragment
{
  private GalleryPanel view;

  public static InstrumentListFragment newInstance()
  {
    return new InstrumentListFragment();
  }

  public InstrumentListFragment()
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A new panel is built from the host activity each time the view is created, replacing the
    // previous one.
    view = new GalleryPanel(getActivity());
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
