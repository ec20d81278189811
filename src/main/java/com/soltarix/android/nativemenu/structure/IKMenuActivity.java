/*
 * Hosts the native menu: one frame holding the current page fragment, tagged CURRENT_FRAGMENT,
 * above a bottom bar of up to three buttons. InternalManager drives navigation through this
 * activity, which registers as its data-change listener and FragmentHost. changeFragment maps an
 * entry-point string to a FragmentCategories or FragmentWebview page and swaps it in. The host is
 * set in onCreate and onResume and cleared in onPause, and the events API is fetched again on each
 * resume. The last event is saved across re-creation and replayed on restore.
 */
package com.soltarix.android.nativemenu.structure;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import com.soltarix.android.utils.ToastNotice;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soltarix.android.nativemenu.AudioDemoListener;
import com.soltarix.android.nativemenu.DataChangeListener;
import com.soltarix.android.nativemenu.FragmentHost;
import com.soltarix.android.nativemenu.InternalManager;
import com.soltarix.android.nativemenu.MenuItem;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.nativemenu.UnzipPreferences;
import com.soltarix.android.nativemenu.NativeMenuEvents;
import com.soltarix.android.utils.ScreenMetrics;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")

public class IKMenuActivity extends AbsBaseActivity
{
	private static final int MAX_BUTTONS = 3; // Max number of buttons in the bottom menu
	private LinearLayout mBottomMenu;
	private NativeMenuEvents mManager;
	/**
	 * Index of the bottom-bar button whose page matches the current entry point, or -1; written
	 * only by updateBottomBar.
	 */
	private int mSelectedPage;
	FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setupGUI must run before customize, which uses mBottomMenu.
		setupGUI();
		customize();
		// Also set here: a recreated activity can get a result before its first onResume.
		mManager = NativeMenu.getEventsApi();
		analyzeIntentBundle(savedInstanceState);
	}

	/**
	 * Wires this activity into InternalManager, then opens the first page. After re-creation the
	 * saved last event is replayed through manageEvent; on a fresh launch the intent's ENTRY_POINT
	 * goes through openByName; with neither, no page is opened here.
	 */
	private void analyzeIntentBundle(Bundle savedInstanceState)
	{
		InternalManager.initialize(this);
		// Listen for Event triggered
		InternalManager.getInstance().registerEventListener(mMenuListPopulateListener);
		InternalManager.getInstance().setFragmentHost(mMenuInternalManagerCallback);

		if (savedInstanceState != null)
		{
			String entryPoint = savedInstanceState.getString("ENTRY_POINT");
			InternalManager.getInstance().manageEvent(entryPoint);
		}
		else if (getIntent().getExtras() != null)
		{
			String entryPoint = getIntent().getExtras().getString("ENTRY_POINT");
			InternalManager.getInstance().openByName(entryPoint);
		}
	}

	protected void customize()
	{
		// The app must provide a drawable named divider_drawable.
		int resourceId = mContext.getResources().getIdentifier("divider_drawable", "drawable", mContext.getPackageName());
		mBottomMenu.setDividerDrawable(mContext.getResources().getDrawable(resourceId));
		mBottomMenu.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forward result to the manager
		super.onActivityResult(requestCode, resultCode, data);
		mManager.handleActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Back goes to the current page's parent; at home that is closebrowser, which finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		// Do not use SuperClass
		InternalManager.getInstance().refreshCurrent();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// isFinishing tells the events API whether this pause ends the activity.
		mManager.onActivityPause(this, isFinishing());
        // The host is dropped while paused and restored in onResume.
        InternalManager.getInstance().setFragmentHost(null);
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Fetched again on every resume, and the audio listener is reattached to it.
		mManager = NativeMenu.getEventsApi();
		mManager.attachListener(this, mMenuListener);
        InternalManager.getInstance().setFragmentHost(mMenuInternalManagerCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saved so that onCreate can replay it through manageEvent after re-creation.
		outState.putString("ENTRY_POINT", InternalManager.getInstance().getLastEvent());
		super.onSaveInstanceState(outState);
	}

	private int scaleFont(float font)
	{
        // Same truncating conversion as FragmentCategories.scaleFont.
        return (int) ScreenMetrics.getInstance(mContext).toDp(font);
	}
	
	protected void setupGUI()
	{
		mRoot = new RelativeLayout(this);

		// The screen stays on unless the auto-sleep preference is enabled.
		mRoot.setKeepScreenOn(!new UnzipPreferences(mContext).isAutoSleep());
		
		mFrameLayout = new FrameLayout(this);
		// The frame's id is the container that changeFragment's transactions target.
		mFrameLayout.setId(108020);
		mRoot.addView(mFrameLayout);

		mBottomMenu = new LinearLayout(this);
		// This id anchors the frame above the bar through the ABOVE rule below.
		mBottomMenu.setId(123456);
		// Hidden until updateBottomBar finds the current entry point among the pages.
		mBottomMenu.setVisibility(View.GONE);
		int resourceId = getResources().getIdentifier("menu_bottom_bar_background", "color", getPackageName());
		mBottomMenu.setBackgroundColor(getResources().getColor(resourceId));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomMenu.setLayoutParams(params);
		mRoot.addView(mBottomMenu);

		// All MAX_BUTTONS buttons are created up front; updateBottomBar shows one per page and
		// hides the rest.
		for (int i = 0; i < MAX_BUTTONS; i++)
		{
			Button button = new Button(mContext);
			mBottomMenu.addView(button);
			resourceId = getResources().getIdentifier("menu_bottom_bar_text_color", "color", getPackageName());
			button.setTextColor(getResources().getColor(resourceId));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setAllCaps(false);
			button.setTypeface(null, Typeface.BOLD);
			button.setTextSize(scaleFont(35));
		}
		
		params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, mBottomMenu.getId());
		mFrameLayout.setLayoutParams(params);

		setContentView(mRoot);
	}
	
	private AudioDemoListener mMenuListener = new AudioDemoListener()
	{
		@Override
		public void playAudioDemoPath(boolean isLoading, String url)
		{
			// Audio callbacks reach only a FragmentCategories page; with a web page or no page
			// they are dropped, but the progress indicator still updates.
			Fragment fragment = getFragmentManager().findFragmentByTag("CURRENT_FRAGMENT");
			if (fragment != null && fragment instanceof FragmentCategories)
			{
				((FragmentCategories) fragment).playAudioDemoPath(url);
			}
			setProgressBarIndeterminateVisibility(isLoading);
		}
		
		@Override
		public void playAudioDemoProgress(float progress)
        {
	        Fragment fragment = getFragmentManager().findFragmentByTag("CURRENT_FRAGMENT");
	        if (fragment != null && fragment instanceof FragmentCategories)
	        {
	        	((FragmentCategories) fragment).playAudioDemoProgress(progress);
	        }
        }
		
        @Override
        public void refreshFragment()
        {
            Fragment fragment = getFragmentManager().findFragmentByTag("CURRENT_FRAGMENT");
            if (fragment != null && fragment instanceof AbsBaseFragment)
            {
            	((AbsBaseFragment)fragment).refreshPage();
            }
        }
    };
	
	/**
	 * On each data change the last event is run again so the current page is rebuilt from the new
	 * data; the indicator stays visible until done is true.
	 */
	private DataChangeListener mMenuListPopulateListener = new DataChangeListener()
	{
		@Override
		public void notifyDataChange(boolean done)
		{
			String entryPoint = InternalManager.getInstance().getLastEvent();
			InternalManager.getInstance().manageEvent(entryPoint);
			setProgressBarIndeterminateVisibility(!done);
		}
	};
	
	private FragmentHost mMenuInternalManagerCallback = new FragmentHost()
	{
		@Override
		public Activity getActivity()
		{
			return IKMenuActivity.this;
		}

		// Chooses the page type from the entry point. Home, both store pages, store categories and
		// help use the list page; account, user manual and credits use the web page. Exact matches
		// ignore case, and an unknown entry point only shows a toast, leaving fragment and bar
		// unchanged.
		@Override
		public void changeFragment(String entryPoint)
		{
			AbsBaseFragment fragment = null;

			if ("appevent://home".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentCategories.get(entryPoint);
			}
			else if ("appevent://account".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentWebview.get(entryPoint);
			}
			else if ("appurl://store.html".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentCategories.get(entryPoint);
			}
			else if ("appurl://store-songs.html".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentCategories.get(entryPoint);
			}
			else if (entryPoint != null && entryPoint.contains("store-category"))
			{
				fragment = FragmentCategories.get(entryPoint);
			}
			else if ("appevent://helpmenu".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentCategories.get(entryPoint);
			}
			else if ("appevent://usermanual".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentWebview.get(entryPoint);
			}
			else if ("appurl://Credits.html".equalsIgnoreCase(entryPoint))
			{
				fragment = FragmentWebview.get(entryPoint);
			}
			else
			{
				ToastNotice.show(mContext, "changeFragment non gestito : "+entryPoint);
				return;
			}
			
			// The bar is updated before the transaction is committed; commit runs asynchronously,
			// so the new page appears later.
			updateBottomBar(entryPoint);

			if (fragment != null)
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// replace removes the previous page and reuses the CURRENT_FRAGMENT tag that the
				// audio listener looks up.
				transaction.replace(mFrameLayout.getId(), fragment, "CURRENT_FRAGMENT");
				transaction.commit();
			}
		}

		@Override
		public void updateGUI(String entryPoint, String title)
		{
            updateTitle(title);
			updateBottomBar(entryPoint);
		}
    };
	
	/**
	 * Lays out one button per page from getAllPages, up to the buttons created, and marks the page
	 * whose action equals entryPoint, ignoring case. The bar is shown only when such a match
	 * exists. Example: with pages Home and Store and entryPoint equal to Store's action, buttons 0
	 * and 1 are shown and the third is gone; mSelectedPage is 1, Store is at full alpha and Home
	 * at half.
	 */
	final void updateBottomBar(String entryPoint)
	{
		// Reset first; with a null entry point or page list it stays -1, and the buttons and bar
		// visibility are left as they were.
		mSelectedPage = -1;

		if (entryPoint != null)
		{
			final ArrayList list = InternalManager.getInstance().getAllPages();

			if (list != null)
			{
				boolean matchFound = false;

				for (int i = 0; i < mBottomMenu.getChildCount(); i++)
				{
					Button button = (Button) mBottomMenu.getChildAt(i);
					button.setVisibility(i < list.size() ? View.VISIBLE : View.GONE);
					
					if (i < list.size())
					{
						boolean selectedItem = ((MenuItem) list.get(i)).action.equalsIgnoreCase(entryPoint);
						
						if (!matchFound && !selectedItem)
						{
							matchFound = false;
						}
						else
						{
							matchFound = true;
						}
                        mSelectedPage = selectedItem ? i : mSelectedPage;

						// weight is the max(6, item.label.length())
						float weight = Math.max(6, ((MenuItem) list.get(i)).title.length());
						// Zero width with weights splits the bar by title length, at least 6 each:
						// titles Home and Settings get weights 6 and 8, so 6/14 and 8/14 of the
						// width.
						button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
						button.setText(((MenuItem) list.get(i)).title);
						button.setAlpha(selectedItem ? 1.0f : 0.5f);
						// Copied to a final local for the anonymous listener; a click replays this
						// page's action through manageEvent.
						final int index = i;
						button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Uses the list read at this update, so clicks act on those pages
								// until the bar is rebuilt.
								InternalManager.getInstance().manageEvent(((MenuItem) list.get(index)).action);
							}
						});
					}
				}
				mBottomMenu.setVisibility(matchFound ? View.VISIBLE : View.GONE);
			}
		}
	}
		
	final void updateTitle(String title)
	{
		// With no action bar or a null title, the previous title is kept.
		if (getActionBar() != null && title != null)
		{
			getActionBar().setTitle(title);
		}
	}
}
