/*
 * Builds list rows in code, one per EngineMessage in a raw list, each with a preview toggle, the
 * song name and a value label. Rows are recycled through a SongRowHolder kept as the view tag.
 * Each setter stores its value, then calls notifyDataSetChanged so visible rows rebind. Preview
 * taps go through SongClickListener to the shared SongListListener, and value-label taps ask that
 * listener to switch text mode.
 */
package com.soltarix.android.igrandpianofull.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.igrandpianofull.keyboard.ColorLabelView;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.utils.ScreenMetrics;

import java.util.ArrayList;

public final class SongListAdapter extends BaseAdapter implements ControlListener {
		    private Context mContext;
		    private ArrayList mSongs;
		    private boolean mPreviewEnabled;
		    /**
		     * Id of the song whose preview toggle shows on; each row's long id is compared with
		     * it, so the default -1 matches no song unless one has id -1.
		     */
		    private float mSelectedId = -1f;
		    private boolean mAlternateText;
		    
		    /**
		     * Package-visible so SongClickListener can reach it; when null, both preview and
		     * value-label taps are ignored.
		     */
		    SongListListener mSongListener;
		    
		    public SongListAdapter(Context context, ArrayList songs, SongListListener songListener) {
		    	mContext = context;
		    	mSongs = songs;
		    	
		    	mSongListener = songListener;
		    }
		    
		    private EngineMessage getSongAt(int position) {
		    	// Returns null only when no list is set; getCount reports 0 then, so the list view
		    	// asks for no rows.
		    	return (EngineMessage)(mSongs == null ? null : mSongs.get(position));
		    }
		    
		    private int toPx(float value) {
		    	return ScreenMetrics.getInstance(mContext).toPixels(value);
		    }
		    
		    public void setSelectedId(float id) {
		    	mSelectedId = id;
		    	notifyDataSetChanged();
		    }
		    
		    @Override
		    public void onControlClick(View v) {
		    	// Sends the opposite of the current mode but leaves mAlternateText as it is; the
		    	// labels switch only when setAlternateText is called.
		    	if (mSongListener != null)
		    		mSongListener.onModeChanged(!mAlternateText);
		    }

			@Override
			public void onControlTouch(View v, MotionEvent event) { }
		    
		    public void setSongs(ArrayList mSongs) {
		    	this.mSongs = mSongs;
		    	notifyDataSetChanged();
		    }
		    
		    public void setPreviewEnabled(boolean enable) {
		    	mPreviewEnabled = enable;
		    	notifyDataSetChanged();
		    }
		    
		    public void setAlternateText(boolean alternate) {
		    	mAlternateText = alternate;
		    	notifyDataSetChanged();
		    }
		    
		    @Override
		    public int getCount() {
		            return mSongs == null ? 0 : mSongs.size();
		    }

		    @Override
		    public Object getItem(int position) {
		            return getSongAt(position);
		    }

		    @Override
		    public long getItemId(int position) {
		            return ((EngineMessage)mSongs.get(position)).id;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		      final SongRowHolder holder;
		      // First use of a row builds its views and stores the holder as the tag; a recycled
		      // row reuses that holder and only rebinds below.
		      if(convertView == null) {
		        holder = new SongRowHolder();
		        holder.rowLayout = new RelativeLayout(mContext);
		        holder.rowLayout.setPadding(toPx(0), 0, toPx(50), 0);
		        
		        AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, toPx(58));
		        holder.rowLayout.setLayoutParams(rowParams);
		        
		        holder.previewButton = new ValueSlider(mContext);
		        // Ids 2000 and 1000 let the name label's RIGHT_OF and LEFT_OF rules refer to the
		        // preview button and value label, so both are set before those rules are added.
		        holder.previewButton.setId(2000);
		        holder.previewButton.setFaceImage(R.drawable.song_preview_off, 0);
		        holder.previewButton.setFaceImage(R.drawable.song_preview_on, 1);
		        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(toPx(116), toPx(58));
		        holder.previewButton.setLayoutParams(previewParams);
		        holder.rowLayout.addView(holder.previewButton);
		        
		        holder.valueLabel = new ColorLabelView(mContext);
		        holder.valueLabel.setId(1000);
		        holder.valueLabel.setTypeface(null, Typeface.BOLD);
		        holder.valueLabel.setTextSize(ScreenMetrics.getInstance(mContext).toDp(28));
		        holder.valueLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(toPx(100), RelativeLayout.LayoutParams.MATCH_PARENT);
		        valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        holder.valueLabel.setLayoutParams(valueParams);
		        // A tap on the value label calls onControlClick.
		        holder.valueLabel.setListener(this);
		        holder.rowLayout.addView(holder.valueLabel);
		        
		        holder.nameLabel = new ColorLabelView(mContext);
		        holder.nameLabel.setTextSize(ScreenMetrics.getInstance(mContext).toDp(28));
		        holder.nameLabel.setGravity(Gravity.CENTER_VERTICAL);
		        holder.nameLabel.setTypeface(null, Typeface.BOLD);
		        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		        nameParams.addRule(RelativeLayout.LEFT_OF, holder.valueLabel.getId());
		        nameParams.addRule(RelativeLayout.RIGHT_OF, holder.previewButton.getId());
		        holder.nameLabel.setLayoutParams(nameParams);
		        holder.rowLayout.addView(holder.nameLabel);
		        
		        convertView = holder.rowLayout;
		        convertView.setTag(holder);
		      }else{
		        holder = (SongRowHolder) convertView.getTag();
		      }
		      
		      EngineMessage message = getSongAt(position);
		      
		      holder.nameLabel.setText(message.name);
		      holder.valueLabel.setText(mAlternateText ? message.alternateValue : message.value);
		      // On only when previews are enabled and this row holds the selected song, so
		      // disabling previews turns every toggle off while the selection stays stored.
		      holder.previewButton.setControlValue(message.id == mSelectedId && mPreviewEnabled);
		      // A new listener on each bind ties a recycled button to the song now shown, not the
		      // one it was first built for.
		      holder.previewButton.setOnClickListener(new SongClickListener(this, message));
		      
		      return convertView;
		    }
		}
