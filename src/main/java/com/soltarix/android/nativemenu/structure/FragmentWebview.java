/*
 * Fragment that picks a page from its entry point and shows it in a WebView it creates itself;
 * refreshPage reloads whatever is loaded.
 */
package com.soltarix.android.nativemenu.structure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltarix.android.nativemenu.MenuFiles;
import com.soltarix.android.utils.UrlUtils;

/**
 * Web page for the account, usermanual and Credits entry points: the registration and user manual
 * pages of UrlUtils, or the bundle's Credits.html. The entry point is read from the
 * CURRENT_FRAGMENT argument.
 */
public class FragmentWebview extends AbsBaseFragment
{
	private WebView mWebView;

	/**
	 * Use this factory, not the constructor: the arguments bundle is what onCreateView reads, and
	 * Android keeps it when it recreates the fragment.
	 */
	public static FragmentWebview get(String entryPoint)
	{
		FragmentWebview fragment = new FragmentWebview();
		Bundle args = new Bundle();
		args.putString("CURRENT_FRAGMENT", entryPoint);
		fragment.setArguments(args);
		return fragment;
	}

	private String getPageUrl(String entryPoint)
	{
		// equalsIgnoreCase ignores case and returns false for null, so a null or unknown entry
		// point falls through to the Credits page.
		if ("appevent://account".equalsIgnoreCase(entryPoint))
		{
			return UrlUtils.buildRegistrationUrl();
		}
		else if ("appevent://usermanual".equalsIgnoreCase(entryPoint))
		{
			return UrlUtils.buildUserManUrl();
		}
		return new MenuFiles(getActivity()).getCreditsUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mWebView = new WebView(getActivity());
		// A bundle without Credits.html leaves the page blank.
		String url = getPageUrl(getArguments().getString("CURRENT_FRAGMENT"));
		if (url != null)
		{
			mWebView.loadUrl(url);
		}
		return mWebView;
	}

	@Override
	public void refreshPage()
	{
		// Before onCreateView has run there is no web view, so a refresh at that point is ignored.
		if (mWebView != null)
		{
			mWebView.reload();
		}
	}
}
