/*
 * Builds each row of a list in code and binds MenuItem data to it: an icon, an HTML title and
 * description, a price for product items, a disclosure arrow, and optionally a play button in the
 * header or a player box with previous, play and next buttons. getView builds the view tree only
 * for a new cell and keeps its views in a ViewHolder stored as the view's tag, then rebinds data
 * on every call. The adapter holds the playback state: setPlayAudioDemo records the playing URL
 * and playAudioDemoProgress its progress, and both call notifyDataSetChanged so visible rows
 * redraw their play icon and progress bar. Row clicks and play requests go to the
 * MenuAdapterListener. showSinglePlayer and showMultiPlayer must be called before rows are
 * created, because the player views are added only when a cell is first built.
 */
package com.soltarix.android.nativemenu.structure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.android.nativemenu.InternalManager;
import com.soltarix.android.nativemenu.MenuFiles;
import com.soltarix.android.nativemenu.MenuItem;
import com.soltarix.android.utils.ScreenMetrics;

import java.util.ArrayList;

public class IKMenuAdapter extends BaseAdapter {

    /**
     * Unscaled size that goes through scaleInt. It sets the cell's minimum height, the height of
     * mIcon and part of the description's right margin.
     */
    private static final int BOX_WIDTH = 115;
    /**
     * Unscaled icon width. ICON_WIDTH + 25 is the left offset where the header text and the
     * multi-player buttons start.
     */
    private static final int ICON_WIDTH = 102;

    private Context mContext;

    /**
     * Raw list whose elements getItem casts to MenuItem. It may be null, and then getCount returns
     * 0. setList replaces it.
     */
    private ArrayList mList;

    private String mArrowPath;
    private String mPlayerPathOFF;
    private String mPlayerPathON;

    private String mPlayerPreviousPath;
    private String mPlayerPlayOffPath;
    private String mPlayerPlayOnPath;
    private String mPlayerNextPath;

    /**
     * URL that is playing now, set through setPlayAudioDemo. A row counts as playing when its
     * audioUrls contains this value.
     */
    private String mAudioDemoPath;

    /**
     * Read when a cell is first built and again on every bind. It must be set before the list asks
     * for its first rows, because player views exist only in cells built after it was set.
     */
    private boolean mSinglePlayer;

    private boolean mMultiPlayer;

    /**
     * Playback fraction from playAudioDemoProgress. It is multiplied by 1000 to match the progress
     * bar's max, so 0 to 1 covers the whole bar.
     */
    private float mPercent;

    MenuAdapterListener mListener;

    /**
     * Multiplies every layout size in scaleInt. mDensity divides font sizes in scaleFont.
     */
    private float mScaleFactor;

    private int mTitleColor;

    private int mDescriptionColor;

    private int mDebugSectionColor;

    private float mDensity;

    public IKMenuAdapter(Context context, ArrayList list) {

        mContext = context;

        mList = list;

        mScaleFactor = ScreenMetrics.getInstance(mContext).getScale();
        mDensity = ScreenMetrics.getInstance(mContext).getDensity();

        MenuFiles menuFiles = new MenuFiles(context);

        // Only the file paths are resolved here. The bitmaps are decoded later, when cells are
        // created or bound.
        mArrowPath = menuFiles.getImagePath("DisclosureArrow@2x.png");
        mPlayerPathOFF = menuFiles.getImagePath("play-player off@2x.png");
        mPlayerPathON = menuFiles.getImagePath("play-player on@2x.png");

        mPlayerPreviousPath = menuFiles.getImagePath("prev-player@2x.png");

        mPlayerPlayOffPath = menuFiles.getImagePath("play-player-off@2x.png");
        mPlayerPlayOnPath = menuFiles.getImagePath("play-player-on@2x.png");

        mPlayerNextPath = menuFiles.getImagePath("next-player@2x.png");

        // Colors are looked up by resource name at runtime, so the app package supplies them. An
        // unknown name resolves to id 0, and getColor then throws Resources.NotFoundException.
        mTitleColor = mContext.getResources().getColor(mContext.getResources().getIdentifier("menu_item_title_color", "color", mContext.getPackageName()));
        mDescriptionColor = mContext.getResources().getColor(mContext.getResources().getIdentifier("menu_item_description_color", "color", mContext.getPackageName()));

    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Adds a second row under the standard cell: three buttons placed side by side with
     * translationX, then a track title and a progress bar to their right. With scale 1.5, previous
     * is drawn at 190, play at 289 and next at 388.
     */
    private void createBoxPlayerTracks(ViewHolder holder, LinearLayout mainCell) {

        holder.mBoxPlayerTracks = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paramBoxKind = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        holder.mBoxPlayerTracks.setLayoutParams(paramBoxKind);
        holder.mBoxPlayerTracks.setPadding(0, scaleInt(10), 0, scaleInt(10));

        mainCell.addView(holder.mBoxPlayerTracks);

        holder.mPreviousPlayer = new ImageView(mContext);
        // translationX moves only the drawing. In layout all three buttons sit at the left edge,
        // and each following button is shifted by scaleInt(66), which is its own width.
        holder.mPreviousPlayer.setTranslationX(scaleInt(ICON_WIDTH + 25));
        holder.mPreviousPlayer.setId(10260);
        RelativeLayout.LayoutParams paramPreviousPlayer = new RelativeLayout.LayoutParams(scaleInt(66), scaleInt(80));
        holder.mPreviousPlayer.setLayoutParams(paramPreviousPlayer);
        Bitmap bmPreviousPlayer = BitmapFactory.decodeFile(mPlayerPreviousPath);
        holder.mPreviousPlayer.setImageBitmap(bmPreviousPlayer);
        holder.mBoxPlayerTracks.addView(holder.mPreviousPlayer);


        // No bitmap is set here. manageMultiPlayer sets the on or off image on every bind.
        holder.mPlayPlayer = new ImageView(mContext);
        holder.mPlayPlayer.setId(10270);
        RelativeLayout.LayoutParams paramPlayPlayer = new RelativeLayout.LayoutParams(scaleInt(66), scaleInt(80));
        holder.mPlayPlayer.setLayoutParams(paramPlayPlayer);
        holder.mPlayPlayer.setTranslationX(holder.mPreviousPlayer.getTranslationX() + scaleInt(66));
        holder.mBoxPlayerTracks.addView(holder.mPlayPlayer);

        holder.mNextPlayer = new ImageView(mContext);
        holder.mNextPlayer.setId(10280);
        RelativeLayout.LayoutParams paramNextPlayer = new RelativeLayout.LayoutParams(scaleInt(66), scaleInt(80));
        holder.mNextPlayer.setLayoutParams(paramNextPlayer);
        Bitmap bmNextPlayer = BitmapFactory.decodeFile(mPlayerNextPath);
        holder.mNextPlayer.setImageBitmap(bmNextPlayer);
        holder.mNextPlayer.setTranslationX(holder.mPlayPlayer.getTranslationX() + scaleInt(66));
        holder.mBoxPlayerTracks.addView(holder.mNextPlayer);

        // Example with scale 1.5 and next at 388: trackTitleX = 129 + 388 = 517. On a 1080-wide
        // screen the width is 1080 - 517 - 30 = 533.
        int trackTitleX = (int) (scaleInt(ICON_WIDTH - 16) + holder.mNextPlayer.getTranslationX());

        int trackTitleWidth = (int) (ScreenMetrics.getInstance(mContext).getScreenWidth() - trackTitleX - scaleInt(16 + 4));

        holder.mTrackName = new TextView(mContext);
        holder.mTrackName.setId(10290);
        RelativeLayout.LayoutParams paramTrackName = new RelativeLayout.LayoutParams(trackTitleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        holder.mTrackName.setLayoutParams(paramTrackName);
        holder.mTrackName.setTranslationX(trackTitleX);
        holder.mTrackName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        holder.mTrackName.setTypeface(null, Typeface.BOLD_ITALIC);
        holder.mTrackName.setTextSize(scaleFont(24));
        holder.mTrackName.setTextColor(mDescriptionColor);
        holder.mBoxPlayerTracks.addView(holder.mTrackName);


        // Placed below the track name through its id, so mTrackName's id must be set first. The
        // max of 1000 matches mPercent * 1000.
        holder.mProgressPlay = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        holder.mProgressPlay.setId(10300);
        RelativeLayout.LayoutParams paramprogressPlay = new RelativeLayout.LayoutParams(trackTitleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramprogressPlay.addRule(RelativeLayout.BELOW, holder.mTrackName.getId());
        holder.mProgressPlay.setTranslationX(trackTitleX);
        holder.mProgressPlay.setMax(1000);
        holder.mProgressPlay.setProgress(0);
        holder.mProgressPlay.setLayoutParams(paramprogressPlay);
        holder.mBoxPlayerTracks.addView(holder.mProgressPlay);

    }

    /**
     * Adds the play button at the right of the header box, below the price. mPrice must already
     * exist with its id for the BELOW rule. manageSinglePlayer sets its image and visibility.
     */
    private void createSinglePlayerTrack(ViewHolder holder, RelativeLayout mainCell) {
        holder.mPlayPlayer = new ImageView(mContext);
        RelativeLayout.LayoutParams paramPlayPlayer = new RelativeLayout.LayoutParams(scaleInt(50), scaleInt(50));
        paramPlayPlayer.setMargins(0, 0, scaleInt(19), 0);
        paramPlayPlayer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramPlayPlayer.addRule(RelativeLayout.BELOW, holder.mPrice.getId());

        holder.mPlayPlayer.setLayoutParams(paramPlayPlayer);

        mainCell.addView(holder.mPlayPlayer);

    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public MenuItem getItem(int position) {
        return (mList == null) ? null : (MenuItem) mList.get(position);
    }

    public long getItemId(int position) {
        if (mList == null) {
            return -1;
        }
        // The element is fetched only so that an out-of-range position throws. Every valid
        // position reports id 0.
        mList.get(position);
        return 0;
    }

    /**
     * Builds views only when convertView is null and binds data on every call. Listeners that
     * depend on position are set again during binding.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            LinearLayout cell = new LinearLayout(mContext);
            convertView = cell;

            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setMinimumHeight(scaleInt(BOX_WIDTH));
            AbsListView.LayoutParams listViewParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);


            cell.setLayoutParams(listViewParam);
            // Consumes clicks outside the standard cell so they do nothing
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // Holds the icons, arrow and header. Its click listener, set again on each bind, is
            // what sends onItemClick.
            holder.mStandardCell = new RelativeLayout(mContext);

            AbsListView.LayoutParams standardLayoutParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            holder.mStandardCell.setLayoutParams(standardLayoutParam);

            cell.addView(holder.mStandardCell);


            holder.mIcon = new ImageView(mContext);
            RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams(scaleInt(ICON_WIDTH), scaleInt(BOX_WIDTH));
            // scaleInt(13) / 2 truncates twice. With scale 1.5, 13 becomes 19, then 9 on each
            // side.
            paramIcon.setMargins(scaleInt(13) / 2, 0, scaleInt(13) / 2, 0);
            holder.mIcon.setLayoutParams(paramIcon);
            holder.mIcon.setId(100);
            holder.mStandardCell.addView(holder.mIcon);

            // Used instead of mIcon for product items. Its height wraps the bitmap with vertical
            // margins, while mIcon fills the full box height.
            holder.mIcon2 = new ImageView(mContext);
            RelativeLayout.LayoutParams paramIcon2 = new RelativeLayout.LayoutParams(scaleInt(ICON_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
            paramIcon2.setMargins(scaleInt(13) / 2, scaleInt(17), scaleInt(13) / 2, scaleInt(17));
            holder.mIcon2.setLayoutParams(paramIcon2);
            holder.mIcon2.setId(120);
            holder.mStandardCell.addView(holder.mIcon2);


            holder.mArrow = new ImageView(mContext);
            RelativeLayout.LayoutParams paramArrow = new RelativeLayout.LayoutParams(scaleInt(40), scaleInt(40));
            paramArrow.setMargins(0, 0, scaleInt(19), 0);
            paramArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramArrow.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mArrow.setLayoutParams(paramArrow);
            holder.mArrow.setId(200);
            holder.mArrow.setImageBitmap(getBitmap(mArrowPath, scaleInt(40), scaleInt(40)));
            holder.mStandardCell.addView(holder.mArrow);


            RelativeLayout headerBox = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams paramHeaderBox = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The left margin starts the text after the icon column, and the right margin matches
            // the arrow's right margin.
            paramHeaderBox.setMargins(scaleInt(ICON_WIDTH + 25), scaleInt(10), scaleInt(19), scaleInt(10));
            paramHeaderBox.addRule(RelativeLayout.CENTER_VERTICAL);
            headerBox.setLayoutParams(paramHeaderBox);
            holder.mStandardCell.addView(headerBox);

            holder.mTitle = new TextView(mContext);
            holder.mTitle.setTextSize(scaleFont(28));
            holder.mTitle.setTypeface(null, Typeface.BOLD);
            holder.mTitle.setId(1020);

            headerBox.addView(holder.mTitle);

            holder.mDescription = new TextView(mContext);
            holder.mDescription.setId(1040);
            holder.mDescription.setTextSize(scaleFont(24));
            holder.mDescription.setTextColor(mDescriptionColor);
            RelativeLayout.LayoutParams paramDescription = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramDescription.addRule(RelativeLayout.BELOW, holder.mTitle.getId());
            // A right margin of scaleInt(BOX_WIDTH + 32) keeps description text out of the right
            // part of the header.
            paramDescription.setMargins(scaleInt(0), scaleInt(0), scaleInt(BOX_WIDTH + 32), scaleInt(0));
            holder.mDescription.setLayoutParams(paramDescription);

            headerBox.addView(holder.mDescription);


            // Aligned to the top right of the header box. Its id is the anchor for the
            // single-player button's BELOW rule.
            holder.mPrice = new TextView(mContext);

            RelativeLayout.LayoutParams paramPrice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.mPrice.setTextSize(scaleFont(28));
            holder.mPrice.setTextColor(mDescriptionColor);
            holder.mPrice.setLayoutParams(paramPrice);
            holder.mPrice.setId(600);
            headerBox.addView(holder.mPrice);


            // This listener keeps the position from when the cell was built. manageSinglePlayer
            // replaces it on each bind with one for the current position.
            if (mSinglePlayer) {
                createSinglePlayerTrack(holder, headerBox);
                holder.mPlayPlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playTrack(position);
                    }
                });
            }

            if (mMultiPlayer) {
                createBoxPlayerTracks(holder, cell);
            }

            convertView.setTag(holder);

        }

        // Works for both new and recycled cells, because both paths store the holder as the tag.
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final MenuItem item = getItem(position);

        // A new listener is set on each bind so a recycled cell reports the position it now shows.
        holder.mStandardCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        // A reused cell drops the icon of the item it showed before.
        holder.mIcon.setImageDrawable(null);
        holder.mIcon2.setImageDrawable(null);
        // Only the first image is used, scaled to a square of scaleInt(ICON_WIDTH). A null
        // productCode shows mIcon and hides mIcon2; otherwise the reverse. If the bitmap fails to
        // load, both icons stay cleared and keep their previous visibility.
        if (item.images.size() > 0) {
            Bitmap bmIcon = getBitmap((String) item.images.get(0), scaleInt(ICON_WIDTH), scaleInt(ICON_WIDTH));
            if (bmIcon != null) {

                if (item.productCode == null) {
                    holder.mIcon.setImageBitmap(bmIcon);
                } else {
                    holder.mIcon2.setImageBitmap(bmIcon);
                }
                holder.mIcon.setVisibility(item.productCode == null ? View.VISIBLE : View.GONE);
                holder.mIcon2.setVisibility(item.productCode == null ? View.GONE : View.VISIBLE);

            }
        }

        holder.mTitle.setText(Html.fromHtml(item.title));

        holder.mTitle.setTextColor(mTitleColor);

        // An empty descriptions list hides the view. Otherwise getDescription is rendered as HTML.
        if (item.descriptions.isEmpty()) {
            holder.mDescription.setVisibility(View.GONE);
        } else {
            holder.mDescription.setVisibility(View.VISIBLE);
            holder.mDescription.setText(Html.fromHtml(item.getDescription()));
        }

        if (item.productCode == null) {
            holder.mPrice.setVisibility(View.GONE);
        } else {
            holder.mPrice.setVisibility(View.VISIBLE);
            // The price is shown in bold. A null price shows a placeholder instead.
            holder.mPrice.setText(Html.fromHtml(item != null && item.price != null ? "<b>" + item.price + "</b>" : "<b>-.-- -</b>"));
        }

        // The match ignores case. Other rows are reset to transparent so a recycled debug cell
        // does not keep the debug color. Debug rows also replace mIcon with the app's launcher
        // drawable.
        if (!"appevent://debug".equalsIgnoreCase(item.action)) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setBackgroundColor(mDebugSectionColor);
            holder.mIcon.setImageResource(mContext.getResources().getIdentifier("ic_launcher", "drawable", mContext.getPackageName()));

        }

        holder.mArrow.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);

        // Both flags may be set, and each manages its own views.
        if (mMultiPlayer) {
            manageMultiPlayer(holder, item, position);
        }

        if (mSinglePlayer) {
            manageSinglePlayer(holder, item, position);
        }

        return convertView;
    }

    /**
     * Loading is delegated to InternalManager. A null result is handled by the caller in getView.
     */
    private Bitmap getBitmap(String path, int width, int height) {
        return InternalManager.getInstance().loadBitmap(path, width, height);

    }

    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Triggers a rebind of the visible rows, which is how the progress bar advances.
     */
    public void playAudioDemoProgress(float percent) {
        mPercent = percent;
        notifyDataSetChanged();

    }

    private void manageMultiPlayer(ViewHolder holder, MenuItem item, final int position) {

        // Items without audio hide the whole player box.
        if (item.audioUrls.size() > 0) {
            holder.mBoxPlayerTracks.setVisibility(View.VISIBLE);

            // trackIndex is the current track. "Unknown" is shown when audioTitles
            // has no entry for it.
            holder.mTrackName.setText(item.audioTitles.size() > item.trackIndex ? (CharSequence) item.audioTitles.get(item.trackIndex) : "Unknown");

            holder.mPreviousPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTrack(position, -1);
                }
            });

            holder.mNextPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTrack(position, 1);
                }
            });


            // The item counts as playing when any of its URLs equals the active one, not only the
            // current track.
            boolean trackPlaying = item.audioUrls.contains(mAudioDemoPath);

            holder.mPlayPlayer.setImageBitmap(trackPlaying ? getBitmap(mPlayerPlayOnPath, scaleInt(66), scaleInt(80)) : getBitmap(mPlayerPlayOffPath, scaleInt(66), scaleInt(80)));

            // For example, 0.25 gives 250 of 1000. Rows that are not playing are reset to 0 so a
            // recycled cell does not show another item's progress.
            holder.mProgressPlay.setProgress(trackPlaying ? (int) (mPercent * 1000) : 0);

            holder.mPlayPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTrack(position);
                }
            });
        } else {
            holder.mBoxPlayerTracks.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header play button's image from the same playing test as the multi-player.
     */
    private void manageSinglePlayer(ViewHolder holder, MenuItem item, final int position) {
        if (item.audioUrls.size() > 0) {
            holder.mPlayPlayer.setVisibility(View.VISIBLE);
            holder.mPlayPlayer.setImageBitmap(!item.audioUrls.contains(mAudioDemoPath) ? getBitmap(mPlayerPathOFF, scaleInt(66), scaleInt(80)) : getBitmap(mPlayerPathON, scaleInt(66), scaleInt(80)));

            holder.mPlayPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTrack(position);
                }
            });
        } else {
            holder.mPlayPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts as a toggle. If the item owns the playing URL, it sends null and returns that URL's
     * index in audioUrls; otherwise it requests getCurrentAudioUrl and returns 0. It also returns
     * 0 when there is no listener.
     */
    final int playTrack(int position) {

        if (mListener != null) {
            final MenuItem item = getItem(position);
            if (item.audioUrls.contains(mAudioDemoPath)) {
                int activeTrack = item.audioUrls.indexOf(mAudioDemoPath);
                mListener.onPlayAudioDemo(null);
                return activeTrack;
            } else {
                mListener.onPlayAudioDemo(item.getCurrentAudioUrl());
            }
        }
        return 0;
    }

    /**
     * setTextSize(float) takes sp, so the result is divided by density. With scale 1.5 and density
     * 3, 28 becomes 14.
     */
    private float scaleFont(float val) {
        return (val * mScaleFactor) / mDensity;
    }

    /**
     * The result is truncated, so with scale 1.5, 13 becomes 19.
     */
    private int scaleInt(int val) {
        return (int) (val * mScaleFactor);
    }

    /**
     * notifyDataSetChanged makes visible debug rows repaint with the new color.
     */
    public void setDebugSectionColor(int debugSectionColor) {
        mDebugSectionColor = debugSectionColor;
        notifyDataSetChanged();
    }

    /**
     * The list is not copied. Later changes to it show only after another notify.
     */
    public void setList(ArrayList list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setMenuAdapterListener(MenuAdapterListener listener) {
        mListener = listener;
    }

    public void setPlayAudioDemo(String url) {
        mAudioDemoPath = url;
        notifyDataSetChanged();
    }

    /**
     * Does not notify. It affects player creation only for cells built afterwards.
     */
    public void showMultiPlayer() {
        mMultiPlayer = true;
    }

    public void showSinglePlayer() {
        mSinglePlayer = true;
    }


    /**
     * Moves item.trackIndex one track back or forward with wrap-around, then asks the listener to
     * play the new current URL. A direction of 0 replays the current track. audioUrls must be
     * non-empty or the modulo divides by zero; the prev/next buttons are only visible when it is.
     */
    protected void switchTrack(int position, int direction) {
        if (mListener != null) {
            MenuItem item = getItem(position);
            if (direction < 0) {
                // Adding size keeps the sum non-negative before the modulo. With 3 URLs, going
                // back from index 0 gives (3 + 0 - 1) % 3 = 2, and going forward from 2 gives (3 +
                // 2 + 1) % 3 = 0.
                item.trackIndex = (item.audioUrls.size() + item.trackIndex - 1) % item.audioUrls.size();

            } else if (direction > 0) {
                item.trackIndex = (item.audioUrls.size() + item.trackIndex + 1) % item.audioUrls.size();
            }
            mListener.onPlayAudioDemo(item.getCurrentAudioUrl());
        }
    }

    public interface MenuAdapterListener {

        /**
         * Receives the list position of the clicked row.
         */
        public void onItemClick(int sectionNumber);

        /**
         * Receives null when the item owns the playing URL, and a URL to play otherwise.
         */
        public void onPlayAudioDemo(String file);
    }

    /**
     * References to one cell's views, stored as its tag so binding skips view lookups. Player
     * fields stay null unless the matching player flag was set when the cell was built.
     */
    class ViewHolder {
        public ImageView mArrow;
        public ImageView mIcon2;
        public ImageView mIcon;
        public TextView mDescription;
        public TextView mTitle;
        public RelativeLayout mStandardCell;
        public TextView mPrice;
        public TextView mTrackName;
        public ImageView mPreviousPlayer;
        public ImageView mPlayPlayer;
        public ImageView mNextPlayer;
        public ProgressBar mProgressPlay;
        public RelativeLayout mBoxPlayerTracks;
    }

}
