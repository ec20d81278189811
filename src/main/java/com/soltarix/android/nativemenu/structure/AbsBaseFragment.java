/*
 * Each subclass decides what reloading means; FragmentWebview, for one, reloads its web view.
 */
package com.soltarix.android.nativemenu.structure;

import android.app.Fragment;

/**
 * A page of IKMenuActivity, shown under the CURRENT_FRAGMENT tag. refreshPage reloads its content
 * when the menu data changes.
 */
public abstract class AbsBaseFragment extends Fragment
{
	public abstract void refreshPage();
}
