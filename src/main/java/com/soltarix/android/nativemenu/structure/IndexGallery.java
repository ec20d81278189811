/*
 * A horizontally scrolling strip of numbered tiles, one per drawable found under the names qsg_N
 * or qsg_0N, that keeps the chosen tile centered and reports selections to an IGallery listener.
 * init scans the drawables, builds the tiles and must run before setIndex or any scroll. Each
 * scroll stamps a time and starts a tick timer; when a tick finds no new scroll, onFlingStopped
 * snaps to the tile nearest the middle. While scrolling, tiles shrink and fade with their distance
 * from the center.
 */
package com.soltarix.android.nativemenu.structure;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.android.utils.ScreenMetrics;
import com.soltarix.android.utils.TickListener;
import com.soltarix.android.utils.TickTimer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexGallery extends HorizontalScrollView implements
		TickListener {
	/**
	 * MIN_SCALE and MIN_ALPHA set how steeply scale and alpha fall off with distance in
	 * onScrollChanged, and SCALE_EXP is the power applied to both.
	 */
	private static float MIN_ALPHA = 0.75f;

	private static float MIN_SCALE = 0.75f;
	
	private static int SCALE_EXP = 4;

	public static int MAX_IMAGE_HEIGHT = -1;
	
	public interface IGallery {
		public void updateIndex(int position);

		public void onSelectedGalleryItemChange(GalleryItem item);
	}

	/**
	 * mCurrentScroll is set by every scroll event and mLastScroll copies it on each tick, so two
	 * equal values mean no scroll happened between ticks.
	 */
	private long mLastScroll;
	private long mCurrentScroll;

	private List mList;

	private IGallery mListener;
	
	private boolean mAutoSelect = false;
	/**
	 * Half the screen width in pixels; adding it to getScrollX gives the content x that sits under
	 * the view's center.
	 */
	int mHalfWidth;

	private Context mContext;

	private TickTimer mTimer;

	private LinearLayout mGalleryLayout;

	final OnClickListener onClickGalleryItemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			GalleryItem item = (GalleryItem) v;

			// A click on another tile selects it by its zero-based id, while a click on the
			// selected tile only re-centers it; neither path calls the listener.
			if (item != mSelected) { // If clicked a different image
				setIndex(item.mId);
			} else { // if clicked on the selected image
				scrollToGalleryItem(item, true);
			}

		}

	};

	GalleryItem mSelected;

	/**
	 * Zero-based position of the selected tile, or -1 before the first setIndex.
	 */
	private int mSelectIndex = -1;

	public class GalleryItem extends RelativeLayout {
		public static final int IMAGE_ID = 100;
		private boolean mIsSelected = false;

		int mId;

		private TextView mTextView;

		public GalleryItem(Context context, int id) {
			super(context, null);			

			this.mId = id;

			mTextView = new TextView(context);			
			int width = getItemWidth();			
			int height = ScreenMetrics.getInstance(getContext()).toPixels(100f);
			float textSizeDp = 50f;			
			int textSize = ScreenMetrics.getInstance(getContext()).toPixels(textSizeDp);

			mTextView.setLayoutParams(new LayoutParams(width, height));
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setTextColor(Color.WHITE);
			// Labels are one-based, so the tile with id 0 shows "1".
			mTextView.setText(""+(id+1));

			this.addView(mTextView);
		}

		public void deselect() {
			mIsSelected = false;
			
			mTextView.setAlpha(1f);
		}

		@Override
		public int getId() {
			return mId;
		}

		@Override
		public boolean isSelected() {
			return mIsSelected;
		}

		public void select() {
			mIsSelected = true;
			mTextView.setAlpha(1f);
		}
	}

	public IndexGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;		
		
		mHalfWidth = (int) (ScreenMetrics.getInstance(mContext).getScreenWidth() / 2f);
		mGalleryLayout = new LinearLayout(context);
		// Side padding of half the screen minus half a tile lets the first and last tiles reach
		// the center; at a width of 1080 a tile is 154 px and each side gets 540 - 77 = 463 px.
		mGalleryLayout.setPadding(mHalfWidth - getItemWidth() / 2, 0, mHalfWidth
				- getItemWidth() / 2, 0);
		addView(mGalleryLayout);
		
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// The timer only starts from onScrollChanged and stops in onTick or release.
		mTimer = TickTimer.create(this, 100L);
	}

	final void scrollToGalleryItem(final GalleryItem item,
			final boolean animate) {
		// item.getX() is read when the posted runnable runs, not at call time. When animate is
		// false, the strip jumps there.
		Handler h = new Handler();

		h.post(new Runnable() {
			@Override
			public void run() {
				if (animate) {
					// The target scroll puts the tile's center under the view's center: tile x
					// plus half a tile, minus half the screen.
					smoothScrollTo(
							(int) (item.getX() + getItemWidth() / 2)
									- mHalfWidth, 0);
				} else {
					scrollTo((int) (item.getX() + getItemWidth() / 2) - mHalfWidth, 0);
				}
			}
		});

	}

	private void searchQSGImages() {

		mList = new ArrayList();

		// Tries qsg_1 and then qsg_01 for each number and stops at the first number with neither,
		// so qsg_1 to qsg_3 give tiles 0, 1 and 2 and a gap ends the scan.
		for (int i = 1; true; i++) {
			int id = getResources().getIdentifier(String.format("qsg_%d", i),
					"drawable", mContext.getPackageName());

			if (id == 0) {
				id = getResources().getIdentifier(
						String.format("qsg_%02d", i), "drawable",
						mContext.getPackageName());
			}

			if (id == 0) {
				break;
			}
			mList.add(new GalleryItem(mContext, i - 1));

		}

	}

	public int getItemWidth() {		
		return (int) (ScreenMetrics.getInstance(mContext).getScreenWidth() / 7f);
	}

	/**
	 * Creates mList, so setIndex, onScrollChanged and onFlingStopped all depend on this call
	 * having run.
	 */
	public void init(IGallery listener) {

		this.mListener = listener;

		searchQSGImages();

		for (int a = 0; a < mList.size(); a++) {
			GalleryItem item = (GalleryItem) mList.get(a);
			item.setOnClickListener(onClickGalleryItemListener);
			mGalleryLayout.addView(item);
		}

		setHorizontalScrollBarEnabled(false);
		requestLayout();
	}

	protected void onFlingStopped() {
		// Starting at 1000 means a tile whose center is 1000 px or more from the middle is never
		// picked; if none is nearer, nothing happens.
		int min = 1000;

		GalleryItem current = null;

		// Pick the item whose center is closest to the middle of the view
		for (int a = 0; a < mList.size(); a++) {
			GalleryItem item = (GalleryItem) mList.get(a);

			float absx = Math.abs(mHalfWidth + getScrollX()
					- (int) (item.getX() + item.getMeasuredWidth() / 2));

			if (absx < min) {
				min = (int) absx;
				current = item;
			}

		}

		if (current != null) {
			if (mListener != null) {
				mListener.onSelectedGalleryItemChange(current);
			}

			// With auto-select off, which is the default, the nearest tile is only scrolled back
			// to the center after the listener has been told about it.
			if (mAutoSelect && current != mSelected) {
				setIndex(current.getId());
			} else {
				scrollToGalleryItem(current, true);
			}

		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The time stamp is what onTick compares to decide that scrolling has stopped.
		mCurrentScroll = new Date().getTime();

		if (mTimer != null && mTimer.isStopped()) {
			mTimer.start();
		}

		int half = mHalfWidth;

		int current = half + getScrollX();

		for (int a = 0; a < mList.size(); a++) {
			GalleryItem item = (GalleryItem) mList.get(a);

			float absx = Math.abs(current
					- (int) (item.getX() + item.getMeasuredWidth() / 2));

			int absmax = mHalfWidth - item.getMeasuredWidth() / 2;
			// Only tiles whose center is within half a screen minus half a tile of the middle are
			// restyled; tiles farther out keep the values they last got.
			if (absx < absmax) {

				float value = (absx - mHalfWidth) / (-mHalfWidth);
				float scale = absx / (-mHalfWidth) * MIN_SCALE;
				float alpha = absx / (-mHalfWidth) * MIN_ALPHA;

				// value - scale works out to 1 - 0.25 * absx / mHalfWidth, so the scale is 1 at
				// the center and (1 - 0.125)^4, about 0.59, at a quarter screen away; alpha
				// follows the same curve because both factors are 0.75.
				float s = (float) Math.pow((value - scale), SCALE_EXP);
				float ax = (float) (Math.pow((value - alpha), SCALE_EXP));

				item.setAlpha(ax);
				item.setScaleX(s);
				item.setScaleY(s);

			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onTick() {

		// No scroll since the last tick: the fling has stopped
		if ((mLastScroll - mCurrentScroll) == 0) {
			if (mTimer != null) {
				onFlingStopped();
				mTimer.stop();
			}
		} else {
			// Scrolling is still going on, so this tick's stamp becomes the one the next tick
			// compares against.
			mLastScroll = mCurrentScroll;
		}

	}

	public void release() {
		if (mTimer != null) {
			mTimer.stop();
		}
	}

	public void setAutoSelect(boolean autoSelect) {
		this.mAutoSelect = autoSelect;
	}

	public void setIndex(int position) {

		// The first selection jumps into place; later ones scroll there.
		boolean animation = mSelectIndex != -1;
		
		// Selecting the current position again, or a position with no tile, changes nothing.
		if (mSelectIndex != position) {
			for (int i = 0; i < mList.size(); i++) {
				GalleryItem item = (GalleryItem) mList.get(i);

				if (i == position) {
					// The old tile is deselected only once the new position is known to exist in
					// mList.
					if (mSelectIndex != -1) {
						GalleryItem selected = (GalleryItem) mList
								.get(mSelectIndex);
						selected.deselect();
					}

					mSelectIndex = position;

					item.select();
					mSelected = item;

					scrollToGalleryItem(item, animation);

					break;
				}

			}
		}

	}
}
