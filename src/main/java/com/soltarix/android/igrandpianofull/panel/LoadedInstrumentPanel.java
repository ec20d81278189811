/*
 * Builds the two-page control surface for the loaded instrument inside a container the caller
 * supplies. create reshapes that container and lays a 137dp background strip in its lower part. It
 * then fills a ControlPager with two RelativeLayout pages: seven knobs on the first, and three
 * knobs plus four variation keys on the second. Every position comes from one seven-column grid
 * centred on the page, and each knob gets a MidiPopup built from the knob's identifier and placed
 * at the knob's horizontal centre. The slider and a hidden page indicator are added to the
 * container after the pager, and the built views stay in public fields so callers can wire them
 * up.
 */
package com.soltarix.android.igrandpianofull.panel;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltarix.android.igrandpianofull.R;
import com.soltarix.android.igrandpianofull.keyboard.ControlListener;
import com.soltarix.android.igrandpianofull.keyboard.ControlPager;
import com.soltarix.android.igrandpianofull.keyboard.Knob;
import com.soltarix.android.igrandpianofull.keyboard.MidiPopup;
import com.soltarix.android.igrandpianofull.keyboard.MultiImageView;
import com.soltarix.android.igrandpianofull.keyboard.ValueSlider;
import com.soltarix.android.igrandpianofull.keyboard.VariationKey;

/**
 * Has no setup beyond create; a panel made with new has every view field null.
 */
public final class LoadedInstrumentPanel extends BasePanel
{
	/**
	 * Id given to the control container. It is static, so all panels share it.
	 */
	public static int layoutId = 12304;
	/**
	 * The caller's container, not a view this class creates; create changes its id and layout
	 * params in place.
	 */
	private RelativeLayout rootLayout;
	private RelativeLayout.LayoutParams rootParams;
	/**
	 * Kept so create can hand it to toggleButton; no other view here receives it.
	 */
	private ControlListener listener;
	/**
	 * Added to rootLayout rather than to a pager page, so it stays put when the pager changes
	 * page.
	 */
	public ValueSlider toggleButton;
	private RelativeLayout contentLayout;
	public ControlPager controlPanel;
	/**
	 * Knobs 1 to 10 carry identifiers 0 to 9 in order, and markerN is always built from knobN's
	 * identifier.
	 */
	public Knob knob1;
	public MidiPopup marker1;
	public Knob knob2;
	public MidiPopup marker2;
	public Knob knob3;
	public MidiPopup marker3;
	public Knob knob4;
	public MidiPopup marker4;
	public Knob knob5;
	public MidiPopup marker5;
	public Knob knob6;
	public MidiPopup marker6;
	public Knob knob7;
	public MidiPopup marker7;
	public Knob knob8;
	public MidiPopup marker8;
	public Knob knob9;
	public MidiPopup marker9;
	public Knob knob10;
	public MidiPopup marker10;
	/**
	 * A to D are given variation indexes 0 to 3 and sit in the four right-hand columns of the
	 * second page.
	 */
	public VariationKey variationA;
	public VariationKey variationB;
	public VariationKey variationC;
	public VariationKey variationD;
	public View pageIndicator;
	//-------------------------------------------------------------------------
	public static LoadedInstrumentPanel create(RelativeLayout controlContainer, ControlListener listener) 
	{
		// controlContainer must be non-null, since its context is read before anything else and
		// every view below is built from that context.
		LoadedInstrumentPanel panel = new LoadedInstrumentPanel();
		panel.context = controlContainer.getContext();
		panel.rootLayout = controlContainer;
		// The container id is the anchor that EffectsPanel's ValueTooltip is placed above.
		panel.rootLayout.setId(layoutId);
		
		// Full screen width and 202dp tall; the pager below uses the same height so it covers the
		// whole container.
		panel.rootParams = new RelativeLayout.LayoutParams(panel.getScreenWidth(), panel.dpToPx(202));
		// The smaller of two 324dp conversions, less 46dp, becomes the bottom margin, lifting the
		// bottom-aligned container that far above the parent's bottom edge.
		int padding = Math.min(panel.dpToPx(324), panel.scaleDp(324)) - panel.dpToPx(46);
		panel.rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panel.rootParams.setMargins(0, 0, 0, padding);
		
		panel.rootLayout.setLayoutParams(panel.rootParams);
		panel.listener = listener;
		
		panel.contentLayout = new RelativeLayout(panel.context);
		// 137dp tall with a 65dp top margin, so the background fills exactly the lower part of the
		// 202dp container (65 + 137 = 202) and the top 65dp strip has none.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panel.getScreenWidth(), panel.dpToPx(137));
		params.setMargins(0, panel.dpToPx(65), 0, 0);
		panel.contentLayout.setLayoutParams(params);
		panel.contentLayout.setBackgroundResource(R.drawable.grandpiano_edit_panel_background);		
		// Added before the pager so the pager, added later, draws over this background.
		panel.rootLayout.addView(panel.contentLayout);
		
		panel.controlPanel = new ControlPager(panel.context);		
		params = new RelativeLayout.LayoutParams(panel.getScreenWidth(), panel.dpToPx(202));
		// The pager adds 12dp side margins on top of its full screen width.
		params.setMargins(panel.dpToPx(12), 0, panel.dpToPx(12), 0);
		panel.controlPanel.setLayoutParams(params);
		//---------------------------------------------------------------------
		{
			ControlPager pager = panel.controlPanel;		
			int origin = panel.dpToPx(12);
			// Page width is the screen width less 24dp; every column offset below is measured
			// inside this width.
			int width = panel.getScreenWidth() - (panel.dpToPx(12) << 1);
			//-----------------------------------------------------------------
			RelativeLayout page = new RelativeLayout(panel.context);
			params = new RelativeLayout.LayoutParams(width, panel.dpToPx(188));
			// Each page is inset 24dp from both sides: the pager's 12dp origin plus another 12dp.
			params.setMargins(origin + panel.dpToPx(12), 0, origin + panel.dpToPx(12), 0);
			page.setLayoutParams(params);
			
			// Eight gaps share what is left after seven 116dp columns: one at each outer edge and
			// six between. Taking dpToPx as 1:1 and width 1000, gap = (1000 - 812) / 8 = 23 after
			// integer truncation. If the page is narrower than 812dp, gap goes negative and
			// neighbouring columns overlap.
			int gap = (width - (panel.dpToPx(116) * 7)) / 8;
			// 4dp below the top of the background strip, which starts 65dp down.
			int y = panel.dpToPx(4) + panel.dpToPx(65);
			int x = (width - (panel.dpToPx(116))) / 2;
			// Column k (from -3 to +3) starts at the centre column's x plus k * (116dp + gap). In
			// the 1000-wide example the centre column starts at (1000 - 116) / 2 = 442, and this
			// leftmost one at 442 - 348 - 69 = 25, about one gap from the edge.
			x = x - panel.dpToPx(116) * 3 - gap * 3;
				
			MultiImageView buttonView = new MultiImageView(panel.rootLayout.getContext());
			// Face index 0 is the only face these background images get.
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_volume_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			// Column -2, two column steps left of centre.
			x = x - (panel.dpToPx(116) << 1) - (gap << 1);
			
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_low_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			// Column -1.
			x = x - panel.dpToPx(116) - gap;
				
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_mid_freq_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			// Centre column, with no offset.
			x = (width - (panel.dpToPx(116))) / 2;
				
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_mid_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			// Column +1; the three right columns mirror the left ones, so the rightmost ends 25
			// from the page edge in the example.
			x = x + (panel.dpToPx(116)) + gap;
			
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_hi_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);
			
			x = (width - (panel.dpToPx(116))) / 2;
			x = x + (panel.dpToPx(116) << 1) + (gap << 1);
				
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_lid_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			x = x + panel.dpToPx(116) * 3 + gap * 3;
				
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_ambience_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			// Knobs reuse the column steps but centre an 82dp width instead of 116dp, so each knob
			// sits (116 - 82) / 2 = 17dp inside its background.
			x = x - panel.dpToPx(116) * 3 - gap * 3;
			// 30dp lower than the backgrounds: the 90dp knob ends at 69 + 30 + 90 = 189dp, one dp
			// above the background's 69 + 121 = 190dp bottom.
			y = y + panel.dpToPx(30);

			panel.knob1 = new Knob(panel.rootLayout.getContext(), 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob1.setLayoutParams(params);
			page.addView(panel.knob1);
			
			// The marker is linked to its knob only through the knob's identifier; nothing here
			// passes the knob itself.
			panel.marker1 = new MidiPopup(panel.rootLayout.getContext(), panel.knob1.getKnobIdentifier());
			// x plus half the 82dp knob width, which is the knob's horizontal centre.
			panel.marker1.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker1);			
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x - (panel.dpToPx(116) << 1) - (gap << 1);
		
			panel.knob2 = new Knob(panel.rootLayout.getContext(), 1);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);			
			panel.knob2.setLayoutParams(params);			
			page.addView(panel.knob2);
			
			panel.marker2 = new MidiPopup(panel.rootLayout.getContext(), panel.knob2.getKnobIdentifier());
			panel.marker2.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker2);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x - panel.dpToPx(116) - gap;
			
			panel.knob3 = new Knob(panel.rootLayout.getContext(), 2);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob3.setLayoutParams(params);
			page.addView(panel.knob3);
			
			panel.marker3 = new MidiPopup(panel.rootLayout.getContext(), panel.knob3.getKnobIdentifier());
			panel.marker3.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker3);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
		
			panel.knob4 = new Knob(panel.rootLayout.getContext(), 3);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob4.setLayoutParams(params);
			page.addView(panel.knob4);
			
			panel.marker4 = new MidiPopup(panel.rootLayout.getContext(), panel.knob4.getKnobIdentifier());
			panel.marker4.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker4);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x + panel.dpToPx(116) + gap;
		
			panel.knob5 = new Knob(panel.rootLayout.getContext(), 4);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob5.setLayoutParams(params);
			page.addView(panel.knob5);
			
			panel.marker5 = new MidiPopup(panel.rootLayout.getContext(), panel.knob5.getKnobIdentifier());
			panel.marker5.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker5);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x + (panel.dpToPx(116) << 1) + (gap << 1);

			panel.knob6 = new Knob(panel.rootLayout.getContext(), 5);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob6.setLayoutParams(params);
			page.addView(panel.knob6);
			
			panel.marker6 = new MidiPopup(panel.rootLayout.getContext(), panel.knob6.getKnobIdentifier());
			panel.marker6.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker6);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x + panel.dpToPx(116) * 3 + gap * 3;
			
			panel.knob7 = new Knob(panel.rootLayout.getContext(), 6);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob7.setLayoutParams(params);
			page.addView(panel.knob7);
			
			panel.marker7 = new MidiPopup(panel.rootLayout.getContext(), panel.knob7.getKnobIdentifier());
			panel.marker7.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker7);
			//-----------------------------------------------------------------
			pager.addPage(page);
		}
		//---------------------------------------------------------------------
		{
			ControlPager pager = panel.controlPanel;			
			int origin = panel.dpToPx(12);
			int width = panel.getScreenWidth() - (panel.dpToPx(12) << 1);
			//-----------------------------------------------------------------
			RelativeLayout page = new RelativeLayout(panel.context);
			// Same grid as the first page, but this page is 202dp tall where the first is 188dp.
			params = new RelativeLayout.LayoutParams(width, panel.dpToPx(202));
			params.setMargins(origin + panel.dpToPx(12), 0, origin + panel.dpToPx(12), 0);
			page.setLayoutParams(params);
			
			int gap = (width - (panel.dpToPx(116) * 7)) / 8;
			int y = panel.dpToPx(4) + panel.dpToPx(65);
			int x = (width - (panel.dpToPx(116))) / 2;
			x = x - panel.dpToPx(116) * 3 - gap * 3;
				
			MultiImageView buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_transpose_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			x = x - (panel.dpToPx(116) << 1) - (gap << 1);
			
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_tuning_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			x = x - panel.dpToPx(116) - gap;
				
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_release_background, 0);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(116), panel.dpToPx(121));
			params.setMargins(x, y, 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);

			x = (width - (panel.dpToPx(116))) / 2;
			// Four column widths plus the three gaps between them, so this background reaches from
			// the centre column's left edge to the rightmost column's right edge: centre + 4*116 +
			// 3*gap equals the last column's start, centre + 3*(116 + gap), plus 116.
			int direction = (panel.dpToPx(116) << 2) + gap * 3;
			
			buttonView = new MultiImageView(panel.rootLayout.getContext());
			buttonView.setFaceImage(R.drawable.grandpiano_loaded_instrument_variations_background, 0);
			params = new RelativeLayout.LayoutParams(direction, panel.dpToPx(121));
			// Placed 8dp lower than the other backgrounds on this row.
			params.setMargins(x, y + panel.dpToPx(8), 0, 0);
			buttonView.setLayoutParams(params);
			page.addView(buttonView);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x - panel.dpToPx(116) * 3 - gap * 3;
			y = y + panel.dpToPx(30);

			// Identifiers continue from the first page's 0 to 6, so knobs 8 to 10 take 7 to 9 and
			// fill columns -3 to -1.
			panel.knob8 = new Knob(panel.rootLayout.getContext(), 7);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob8.setLayoutParams(params);
			page.addView(panel.knob8);
			
			panel.marker8 = new MidiPopup(panel.rootLayout.getContext(), panel.knob8.getKnobIdentifier());
			panel.marker8.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker8);			
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x - (panel.dpToPx(116) << 1) - (gap << 1);
		
			panel.knob9 = new Knob(panel.rootLayout.getContext(), 8);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);			
			panel.knob9.setLayoutParams(params);			
			page.addView(panel.knob9);
			
			panel.marker9 = new MidiPopup(panel.rootLayout.getContext(), panel.knob9.getKnobIdentifier());
			panel.marker9.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker9);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x - panel.dpToPx(116) - gap;
			
			panel.knob10 = new Knob(panel.rootLayout.getContext(), 9);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.knob10.setLayoutParams(params);
			page.addView(panel.knob10);

			panel.marker10 = new MidiPopup(panel.rootLayout.getContext(), panel.knob10.getKnobIdentifier());
			panel.marker10.setPosition(x + (panel.dpToPx(82) / 2));
			page.addView(panel.marker10);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			// Adds zero, leaving variationA in the centre column that the wide background starts
			// on.
			x = x + panel.dpToPx(116) * 0 + gap * 0;
			
			panel.variationA = new VariationKey(panel.rootLayout.getContext());
			panel.variationA.setVariationIndex(0);
			// Each variation key gets three faces at indexes 0, 1 and 2 (empty, full, edit); B, C
			// and D repeat this with their own images.
			panel.variationA.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_a_empty, 0);
			panel.variationA.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_a_full, 1);
			panel.variationA.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_a_edit, 2);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);		
			panel.variationA.setLayoutParams(params);
			page.addView(panel.variationA);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			// B, C and D take columns +1, +2 and +3, the same steps the first page's right-hand
			// knobs use.
			x = x + panel.dpToPx(116) + gap;

			panel.variationB = new VariationKey(panel.rootLayout.getContext());
			panel.variationB.setVariationIndex(1);
			panel.variationB.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_b_empty, 0);
			panel.variationB.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_b_full, 1);
			panel.variationB.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_b_edit, 2);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.variationB.setLayoutParams(params);
			page.addView(panel.variationB);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x + (panel.dpToPx(116) << 1) + (gap << 1);
			
			panel.variationC = new VariationKey(panel.rootLayout.getContext());
			panel.variationC.setVariationIndex(2);
			panel.variationC.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_c_empty, 0);
			panel.variationC.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_c_full, 1);
			panel.variationC.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_c_edit, 2);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.variationC.setLayoutParams(params);
			page.addView(panel.variationC);
			//-----------------------------------------------------------------
			x = (width - (panel.dpToPx(82))) / 2;
			x = x + panel.dpToPx(116) * 3 + gap * 3;
			
			panel.variationD = new VariationKey(panel.rootLayout.getContext());
			panel.variationD.setVariationIndex(3);
			panel.variationD.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_d_empty, 0);
			panel.variationD.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_d_full, 1);
			panel.variationD.setFaceImage(R.drawable.grandpiano_loaded_instrument_variation_d_edit, 2);
			params = new RelativeLayout.LayoutParams(panel.dpToPx(82), panel.dpToPx(90));		
			params.setMargins(x, y, 0, 0);
			panel.variationD.setLayoutParams(params);
			page.addView(panel.variationD);
			//-----------------------------------------------------------------
			panel.toggleButton = new ValueSlider(panel.rootLayout.getContext());
			// Centred and bottom-aligned in rootLayout, which is where it is added even though it
			// is built inside this block.
			params = new RelativeLayout.LayoutParams(panel.dpToPx(66), panel.dpToPx(54));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			panel.toggleButton.setLayoutParams(params);
			// Bottom-aligned, the 54dp button's top would sit at 202 - 54 = 148dp; moving up 149dp
			// puts it at -1dp, so it lies over the 65dp strip above the background, just past the
			// container's top edge.
			panel.toggleButton.setTranslationY(-panel.dpToPx(149));
			panel.toggleButton.setLayoutParams(params);
			// The listener given to create reaches only this slider.
			panel.toggleButton.setListener(panel.listener);
			//-----------------------------------------------------------------			
			pager.addPage(page);			
		}
		//---------------------------------------------------------------------
		panel.rootLayout.addView(panel.controlPanel);
		// Over the pager, where ControlPanel's learn button lies when this panel is raised.
		panel.rootLayout.addView(panel.toggleButton);
		// Shown by PagerListener only while the pager rests on the second page.
		panel.pageIndicator = new View(panel.context);
		// A 12dp white square centred on the container's bottom edge.
		params = new RelativeLayout.LayoutParams(panel.dpToPx(12), panel.dpToPx(12));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panel.pageIndicator.setLayoutParams(params);
		panel.pageIndicator.setBackgroundColor(Color.WHITE);
		// Starts GONE, so it takes no space and is not drawn until something shows it.
		panel.pageIndicator.setVisibility(View.GONE);
		panel.rootLayout.addView(panel.pageIndicator);
		
		// Both pages are already added to the pager and all public view fields are set by this
		// point.
		return panel;
	}
	//-------------------------------------------------------------------------
}
