package com.soltarix.android.nativemenu;

import android.app.Activity;

/**
 * Provides a link between client and NativeMenu fragments
 */
public interface FragmentHost {

    /**
     * @return Activity hosting the fragments
     */
    Activity getActivity();

    /**
     * Switches to the fragment for the given url
     *
     * @param entryPoint url
     */
    void changeFragment(String entryPoint);

    /**
     * Called after each handled event with the action and title of the menu item for the last
     * recorded event.
     */
    void updateGUI(String action, String title);
}
