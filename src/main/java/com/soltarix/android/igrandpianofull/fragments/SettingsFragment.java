package com.soltarix.android.igrandpianofull.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.panel2.InstrumentPanel2;

public final class SettingsFragment extends BaseFragment
{
  private InstrumentPanel2 view;

  public static SettingsFragment newInstance()
  {
    return new SettingsFragment();
  }

  public SettingsFragment()
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = new InstrumentPanel2(getActivity());
    return view;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    view.stop();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    view.start();
  }
}
