/*
 * Fragment that shows a SongListPanel. On resume the panel registers with the engine and
 * controller and sends param 208. On pause it unregisters, so a hidden list gets no engine
 * updates.
 */
package com.soltarix.android.igrandpianofull.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltarix.android.igrandpianofull.panel2.SongListPanel;

public final class RecorderFragment extends BaseFragment
{
  private SongListPanel view;

  public static RecorderFragment newInstance()
  {
    return new RecorderFragment();
  }

  public RecorderFragment()
  {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = new SongListPanel(getActivity());
    return view;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    // Undoes exactly what start() did on resume; the panel stays ready for the next start.
    view.stop();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    view.start();
  }
}
