/*
 * Holds the view ids, thumbnail sizes, layout resources and arrow drawables for the panel
 * thumbnail grid variants. Each id array lists thumbnail views with all ids of first index 0
 * before those of first index 1, so an array position gives a slot's order.
 */
package com.almero.homedeco.panelview;

import com.almero.homedeco.R;

public class PanelViewConst {
	/**
	 * Six slots, two with first index 0 and four with first index 1, unlike the evenly split
	 * arrays below.
	 */
	public static final int[] PANEL_VIEW_THUMB_SPECIAL_IDS = {
		R.id.thumb_0_0, 
		R.id.thumb_0_1, 
		R.id.thumb_1_0, 
		R.id.thumb_1_1, 
		R.id.thumb_1_2, 
		R.id.thumb_1_3 
	};

	public static final int[] PANEL_VIEW_THUMB_3X2_IDS = {
		R.id.thumb_0_0, 
		R.id.thumb_0_1, 
		R.id.thumb_0_2, 
		R.id.thumb_1_0, 
		R.id.thumb_1_1, 
		R.id.thumb_1_2
	};

	public static final int[] PANEL_VIEW_THUMB_4X2_IDS = {
		R.id.thumb_0_0, 
		R.id.thumb_0_1, 
		R.id.thumb_0_2, 
		R.id.thumb_0_3, 
		R.id.thumb_1_0, 
		R.id.thumb_1_1, 
		R.id.thumb_1_2, 
		R.id.thumb_1_3
	};

	public static final int[] PANEL_VIEW_THUMB_5X2_IDS = {
		R.id.thumb_0_0, 
		R.id.thumb_0_1, 
		R.id.thumb_0_2, 
		R.id.thumb_0_3, 
		R.id.thumb_0_4, 
		R.id.thumb_1_0, 
		R.id.thumb_1_1, 
		R.id.thumb_1_2, 
		R.id.thumb_1_3, 
		R.id.thumb_1_4
	};

	public static final int[] PANEL_VIEW_THUMB_6X2_IDS = {
		R.id.thumb_0_0, 
		R.id.thumb_0_1, 
		R.id.thumb_0_2, 
		R.id.thumb_0_3, 
		R.id.thumb_0_4, 
		R.id.thumb_0_5, 
		R.id.thumb_1_0, 
		R.id.thumb_1_1, 
		R.id.thumb_1_2, 
		R.id.thumb_1_3, 
		R.id.thumb_1_4, 
		R.id.thumb_1_5
	};

	/**
	 * Thumbnail sides shrink as the arrays grow: 70 for the eight-slot grid, 56 for ten slots and
	 * 46 for twelve.
	 */
	public static final int PANEL_VIEW_THUMB_4X2_WIDTH = 70;
	public static final int PANEL_VIEW_THUMB_4X2_HEIGHT = 70;
	
	public static final int PANEL_VIEW_THUMB_5X2_WIDTH = 56;
	public static final int PANEL_VIEW_THUMB_5X2_HEIGHT = 56;
	
	public static final int PANEL_VIEW_THUMB_6X2_WIDTH = 46;
	public static final int PANEL_VIEW_THUMB_6X2_HEIGHT = 46;
	
	/**
	 * One layout per grid variant, plus an extra 4x2 layout with an outline.
	 */
	public static final int PANEL_VIEW_LAYOUT_SPECIAL_ID = R.layout.panel_view_layout_special;
	public static final int PANEL_VIEW_LAYOUT_3X2_ID = R.layout.panel_view_layout_3x2;
	public static final int PANEL_VIEW_LAYOUT_4X2_ID = R.layout.panel_view_layout_4x2;
	public static final int PANEL_VIEW_LAYOUT_4X2_WITH_OUTLINE_ID = R.layout.panel_view_layout_4x2_with_outline;
	public static final int PANEL_VIEW_LAYOUT_5X2_ID = R.layout.panel_view_layout_5x2;
	public static final int PANEL_VIEW_LAYOUT_6X2_ID = R.layout.panel_view_layout_6x2;
	
	public static final int PANEL_VIEW_ARROW_LEFT_ID = R.drawable.v_note_panel_left_nor;	
	public static final int PANEL_VIEW_ARROW_RIGHT_ID = R.drawable.v_note_panel_right_nor;
	
}
