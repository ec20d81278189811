/*
 * A screen that pages through the qsg drawables at full size, with an IndexGallery strip aligned
 * to the bottom that lists the same images as numbered tiles. Both views are kept on one shared
 * position, mStartIndex: a change from either side is pushed to both. That position and the menu
 * flag survive recreation through the saved state bundle.
 */
package com.soltarix.android.nativemenu.structure;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.gallery.GalleryPager;
import com.soltarix.android.gallery.IndexListener;
import com.soltarix.android.nativemenu.UnzipPreferences;
import com.soltarix.android.nativemenu.structure.IndexGallery.GalleryItem;
import com.soltarix.android.nativemenu.structure.IndexGallery.IGallery;

import java.util.ArrayList;

public class QuickStartGuideActivity extends AbsBaseActivity implements
		IndexListener, IGallery {
	private static final String SHOW_MENU = "SHOW_MENU";
	private static final String START_INDEX = "START_INDEX";
	
	boolean mShowMenu;
	private int mStartIndex;

	private GalleryPager mMediaGallery;		
	private IndexGallery mIndexGallery;	
	private ArrayList mMedias;

	private RelativeLayout mRoot;

	private void customize() {
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Same scan as IndexGallery uses, so the resource ids collected here line up with the strip's
	 * tile ids by position.
	 */
	private void searchQSGImages() {
		mMedias = new ArrayList();

		for (int i = 1; true; i++) {
			int id = getResources().getIdentifier(String.format("qsg_%d", i),
					"drawable", getPackageName());

			if (id == 0) {
				id = getResources().getIdentifier(
						String.format("qsg_%02d", i), "drawable",
						getPackageName());
			}

			if (id == 0) {
				break;
			}
			mMedias.add(id);
		}

	}

	private void setupGUI() {
		mRoot = new RelativeLayout(this);
		// The screen stays on unless the auto-sleep preference is set.
		mRoot.setKeepScreenOn(!new UnzipPreferences(mContext).isAutoSleep());
		setContentView(mRoot);
		
		searchQSGImages();
		
		mMediaGallery = new GalleryPager(this);
		mMediaGallery.setListener(this);
		mMediaGallery.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));		
		mRoot.addView(mMediaGallery);
		
		// The ids must be collected before the pager gets them, and the start index is applied
		// only after the images are set.
		mMediaGallery.setImages(getSupportFragmentManager(), mMedias);		
		mMediaGallery.setIndex(mStartIndex);		
		
		mMediaGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowMenu = !mShowMenu;			
				updateShowMenu();
			}
		});
		
		mIndexGallery = new IndexGallery(this,null);		
    	mIndexGallery.setBackgroundColor(Color.parseColor("#88000000"));
    	// init has to run before setIndex, because the strip's tile list is created there.
    	mIndexGallery.init(this);
    	
    	mIndexGallery.setIndex(mStartIndex);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIndexGallery.setLayoutParams(params);
		mRoot.addView(mIndexGallery);
		
		updateShowMenu();
		
	}

	final void updateShowMenu() {
		// Sets the strip to GONE, which also takes it out of the layout.
		mIndexGallery.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle customizations = getIntent().getExtras();
		
		if (customizations != null) {
			String title = customizations.getString("TITLE", null); 
			if (title != null) {
				if (getActionBar() != null) {
					getActionBar().setTitle(title);
				}
			}			
		}	

		// A fresh start opens on the first image; a recreated activity resumes where it was.
		if (savedInstanceState == null) {
			mShowMenu = false;
			mStartIndex = 0;
		} else {
			mShowMenu = savedInstanceState.getBoolean(SHOW_MENU, false);
			mStartIndex = savedInstanceState.getInt(START_INDEX, 0);
		}		
		
		setupGUI();
		
		customize();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt(START_INDEX, mStartIndex);
		outState.putBoolean(SHOW_MENU, mShowMenu);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void updateIndex(int position) {
		// A position equal to the current one is a no-op; otherwise both views are moved to it.
		if (mStartIndex != position ) {
			mStartIndex = position;			
			mMediaGallery.setIndex(mStartIndex);			
			mIndexGallery.setIndex(mStartIndex);
		}		
	}

	@Override
	public void onSelectedGalleryItemChange(GalleryItem item) {
		// Called when a fling on the strip settles; the tile's id is used as the page index, so
		// both views move to that page.
		if (mStartIndex != item.getId() ) {
			mStartIndex = item.getId();
			mMediaGallery.setIndex(mStartIndex);
			mIndexGallery.setIndex(mStartIndex);
		}
	}

	public void onShowMenu() {		
		mShowMenu = !mShowMenu;
		updateShowMenu();
	}

}
