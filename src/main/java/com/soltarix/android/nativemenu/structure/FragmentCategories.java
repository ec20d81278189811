/*
 * Shows one menu page as a list. The entry point stored in the fragment's arguments selects the
 * items InternalManager returns, and IKMenuAdapter renders them. onCreateView builds the views,
 * fills the list, then applies colours; refreshPage repeats only the fill step. Item clicks and
 * audio-demo requests go out to InternalManager and the events API, while the hosting activity
 * pushes playback path and progress in through the public play methods. An overlay label appears
 * when the store page has no items.
 */
package com.soltarix.android.nativemenu.structure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.android.nativemenu.InternalManager;
import com.soltarix.android.nativemenu.MenuItem;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.utils.ScreenMetrics;

import java.util.ArrayList;

public class FragmentCategories extends AbsBaseFragment implements IKMenuAdapter.MenuAdapterListener
{
	/**
	 * Full-screen centred label, made visible only by configureAdapter for the empty store page.
	 */
	private TextView mAllItemsAreInstalled;
	private RelativeLayout mRoot;
	/**
	 * Raw list from InternalManager for the current entry point; its elements are read as
	 * MenuItem.
	 */
	private ArrayList mNativeList;
	private IKMenuAdapter mListAdapter;
	private ListView mListView;
	private Context mContext;

	/**
	 * Picks the player mode from the largest audioUrls count across items: counts 0, 2 and 1 give
	 * 2, so multi-player; a maximum of 1 gives single; 0 leaves the adapter's mode as it was.
	 */
	private void configureAdapter()
	{
		int audioItemsCount = 0;
		
		for (MenuItem menuItem : (ArrayList<MenuItem>) mNativeList)
		{
			audioItemsCount = Math.max(audioItemsCount, menuItem.audioUrls.size());
		}
		
		if (audioItemsCount == 1)
		{
			mListAdapter.showSinglePlayer();
		}
		else if (audioItemsCount > 1)
		{
			mListAdapter.showMultiPlayer();
		}

		// Store page with no items left to show
		boolean allItemsInstalled = (mNativeList.size() == 0 && "appurl://store.html".equalsIgnoreCase(InternalManager.getInstance().getLastEvent()));

		// Re-evaluated on every fill, so a refresh that brings items back hides the label again.
		mAllItemsAreInstalled.setVisibility(allItemsInstalled ? View.VISIBLE : View.GONE);
	}

	private void customize()
	{
		mListView.setDivider(new ColorDrawable(getColor("menu_divider_color")));
		mListView.setDividerHeight(1);

		// Selection style
		StateListDrawable selectionStyle = new StateListDrawable();
		selectionStyle.addState (new int [] {android.R.attr.state_pressed}, new ColorDrawable(getColor("menu_selector_list_color")));
		selectionStyle.addState (new int [] {android.R.attr.state_focused}, new ColorDrawable(getColor("menu_selector_list_color")));
		// The empty state set matches every state, so it must come last: StateListDrawable uses
		// the first matching entry, and placed first it would hide the pressed and focused
		// colours.
		selectionStyle.addState (new int [] {}, new ColorDrawable(Color.TRANSPARENT));
		mListView.setSelector(selectionStyle);

		// Debug section
		mListAdapter.setDebugSectionColor(getColor("menu_debug_section_color"));
	}
	
	/**
	 * The entry point goes into the arguments, where populatePage reads it; arguments survive
	 * fragment re-creation, unlike constructor fields.
	 */
	public static FragmentCategories get(String entryPoint)
    {
    	FragmentCategories fragment = new FragmentCategories();
        Bundle args = new Bundle();
        args.putString("CURRENT_FRAGMENT", entryPoint);
        fragment.setArguments(args);
    	return fragment;
    }	

	private int getColor(String colorName)
	{
		// Looks the colour up by name in the activity's package; a missing name gives identifier
		// 0, and getColor then throws Resources.NotFoundException. Needs an attached fragment,
		// since getActivity is null otherwise.
		return getActivity().getResources().getColor(getActivity().getResources().getIdentifier(colorName, "color", getActivity().getPackageName()));
	}
	
	/**
	 * With no arguments nothing is loaded and the adapter keeps whatever it showed.
	 */
	private void populatePage()
	{
		Bundle bundle = getArguments();
		
		if (bundle != null)
		{
			String entryPoint = bundle.getString("CURRENT_FRAGMENT");
			mNativeList = InternalManager.getInstance().getPagesFor(entryPoint);
			
			// On store-category and song pages an empty list counts as not loaded yet:
			// refreshCurrent is requested instead and the adapter keeps its old list. Other pages
			// show even an empty list.
			if (entryPoint.contains("appevent://store-category") || entryPoint.equals("appurl://store-songs.html"))
			{
				// No items for this store page yet: refresh it
				if (mNativeList.size() == 0)
				{
					InternalManager.getInstance().refreshCurrent();
				}
				else
				{
					configureAdapter();
					mListAdapter.setList(mNativeList);
				}
			}
			else
			{
				configureAdapter();
				mListAdapter.setList(mNativeList);
			}
		}
	}
	
	private int scaleFont(float font)
	{
        // Design pixels to the units setTextSize takes, truncated, as IKMenuAdapter does: at scale
        // 1 and density 2, 30 gives 15.
        return (int) ScreenMetrics.getInstance(mContext).toDp(font);
	}
	
	/**
	 * Builds the view tree in code. The label is added after the list, so it draws on top of it.
	 * mContext is set first because the adapter and scaleFont use it.
	 */
	private void setupGUI()
	{
		mContext = getActivity().getBaseContext();
		
		// Container
		mRoot = new RelativeLayout(mContext);
		
		mListAdapter = new IKMenuAdapter(mContext, null);
		mListAdapter.setMenuAdapterListener(this);
        mListView = new ListView(mContext);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mListView.setAdapter(mListAdapter);
		mRoot.addView(mListView);

		mAllItemsAreInstalled = new TextView(mContext);
		mAllItemsAreInstalled.setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mAllItemsAreInstalled.setText("All Items are installed");
		mAllItemsAreInstalled.setVisibility(View.GONE);
		mAllItemsAreInstalled.setTypeface(null, Typeface.BOLD);
		mAllItemsAreInstalled.setTextColor(Color.WHITE);
		mAllItemsAreInstalled.setTextSize(scaleFont(30));
		mAllItemsAreInstalled.setGravity(Gravity.CENTER);
		mRoot.addView(mAllItemsAreInstalled);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Order matters: populatePage and customize use the adapter and list view that setupGUI
    	// creates.
    	setupGUI();
    	populatePage();
    	customize();
		return mRoot;
    }

	@Override
	public void onItemClick(int position)
	{
		// The clicked item's action string is handed to InternalManager as the next event.
		String action = mListAdapter.getItem(position).action;
		InternalManager.getInstance().manageEvent(action);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Calls playDemo with a null url when the fragment pauses; onPlayAudioDemo uses the same
		// call with a real url.
		NativeMenu.getEventsApi().playDemo(getActivity(), null);
	}
	
	@Override
	public void onPlayAudioDemo(String url)
	{
		NativeMenu.getEventsApi().playDemo(getActivity(), url);
	}
	
	/**
	 * Called by IKMenuActivity's audio listener to pass the playing url into the adapter.
	 */
	public void playAudioDemoPath(String url)
	{
		mListAdapter.setPlayAudioDemo(url);
	}
	
	public void playAudioDemoProgress(float progress)
	{
		mListAdapter.playAudioDemoProgress(progress);
	}

	@Override
	public void refreshPage()
	{
		// Called by IKMenuActivity.refreshFragment; refills the list without rebuilding views or
		// colours.
		populatePage();
	}
}
