/*
 * Plain record for one stored decoration entry, whose public fields mirror the columns written by
 * onAddToDatabase. type separates group, cell and item entries, and subInfo and sequence take the
 * CELL_SUBINFO_ and WIDGET_ constants. The copy constructor copies every field and gives the
 * bitmap its own mutable copy. getColor and showInfo are static helpers that accept a null item.
 */
package com.almero.homedeco;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.almero.homedeco.utils.Utilities;

public class DecoItemInfo {

	static final String TAG = "DecoItemInfo";
	
	/**
	 * Starts imageRes at -1, unlike the other int fields, which Java sets to 0.
	 */
	public DecoItemInfo() {
		this.imageRes = -1;
		this.imageBitmap = null;
	}
	
	/**
	 * item must not be null. Strings end up shared, since toString on a String returns that same
	 * object. Only the bitmap is duplicated, as a mutable copy, so drawing on the copy's bitmap
	 * leaves the source untouched.
	 */
	public DecoItemInfo(DecoItemInfo item) {
		id = item.id;
		group = item.group;
		type = item.type;
		cellId = item.cellId;
		subInfo = item.subInfo;
		sequence = item.sequence;
		cellX = item.cellX;
		cellY = item.cellY;
		spanX = item.spanX;
		spanY = item.spanY;
		padding = item.padding;
		skipDraw = item.skipDraw;
		if( item.title != null ) title = item.title.toString();
		if( item.action != null ) action = item.action.toString();
		if( item.itemInfo != null ) itemInfo = item.itemInfo.toString();
		color = item.color;
		imageRes = item.imageRes;
		if( item.imageBitmap != null ) imageBitmap = item.imageBitmap.copy( item.imageBitmap.getConfig(), true );
	}
	
	public static final int TYPE_GROUP = 0;
	public static final int TYPE_CELL = 1;
	public static final int TYPE_ITEM = 2;
	
	public static final int CELL_SUBINFO_LAYOUT = 0;
	public static final int CELL_SUBINFO_BG = 1;
	public static final int CELL_SUBINFO_FRAME = 2;
	public static final int CELL_SUBINFO_LIVE_STICKER = 3;
	public static final int CELL_SUBINFO_LAUNCHER = 4;
	public static final int CELL_SUBINFO_WIDGET_AREA = 5;
	/**
	 * WIDGET_SEQUENCE_BASE equals WIDGET_CLOCK_ANALOG, so the widget kinds count up from the base:
	 * 0 analog clock through 4 search.
	 */
	public static final int WIDGET_SEQUENCE_BASE = 0;
	public static final int WIDGET_CLOCK_ANALOG = 0;
	public static final int WIDGET_CLOCK_DIGITAL = 1;
	public static final int WIDGET_WEATHER = 2;
	public static final int WIDGET_CALENDAR = 3;
	public static final int WIDGET_SEARCH = 4;
	public static final int LIVESTICKER_SORT = 50;
	
	void unbind() {
	}

	/**
	 * id has package access while the other fields are public. It is written as the _id column.
	 */
	int id;
    public int group;
    public int type;
    public int cellId;
    public int subInfo;
    public int sequence;
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;
    public int padding;
    public int skipDraw;
    public String title;
    public String action;
    public String itemInfo;
    public int color;
    public int imageRes;
    public Bitmap imageBitmap;

	/**
	 * Column names must match the table schema. id is written as _id and group as groupId. A null
	 * title, action or itemInfo is stored as a null value, and the bitmap goes through
	 * Utilities.writeBitmap under imageBitmap.
	 */
	void onAddToDatabase(ContentValues values) {

		values.put("_id", Integer.valueOf(id));
		values.put("groupId", Integer.valueOf(group));
		values.put("type", Integer.valueOf(type));
		values.put("cellId", Integer.valueOf(cellId));
		values.put("subInfo", Integer.valueOf(subInfo));
		values.put("sequence", Integer.valueOf(sequence));
		values.put("cellX", Integer.valueOf(cellX));
		values.put("cellY", Integer.valueOf(cellY));
		values.put("spanX", Integer.valueOf(spanX));
		values.put("spanY", Integer.valueOf(spanY));
		values.put("padding", Integer.valueOf(padding));
		values.put("skipDraw", Integer.valueOf(skipDraw));

		String titleStr = null;
		if (title != null) {
			titleStr = title.toString();
		} else {
			titleStr = null;
		}
		values.put("title", titleStr);

		String actionStr = null;
		if (action != null) {
			actionStr = action.toString();
		} else {
			actionStr = null;
		}
		values.put("action", actionStr);

		String itemInfoStr = null;
		if (itemInfo != null) {
			itemInfoStr = itemInfo.toString();
		} else {
			itemInfoStr = null;
		}
		values.put("itemInfo", itemInfoStr);

		values.put("color", Integer.valueOf(color));
		values.put("imageRes", Integer.valueOf(imageRes));
		Utilities.writeBitmap(values, "imageBitmap", imageBitmap);
	}

	/**
	 * A null item and a transparent colour both map to white, so callers never receive the
	 * transparent value 0. For example, a stored 0 returns Color.WHITE, 0xFFFFFFFF.
	 */
	public static int getColor(DecoItemInfo di) {

		if (di == null)
			return Color.WHITE;

		if (di.color == Color.TRANSPARENT)
			return Color.WHITE;

		return di.color;
	}

	/**
	 * Logs through Debug.LogD without a per-area flag, so output depends only on
	 * Debug.DISABLE_ALL. The detailed form adds layout, text, colour and image fields, while the
	 * short form prints id, group, cellId, type, subInfo and sequence.
	 */
	public static void showInfo(DecoItemInfo info, boolean detailed) {
		if (info != null) {
			if (detailed == true) {
				Debug.LogD(TAG, " Deco item id " + info.id + 
						" group "	+  info.group +		
						" type "	+  info.type +	
						" sequence "+  info.sequence +	
						" cellId "	+  info.cellId +	
						" subInfo "	+  info.subInfo +	
						" cellX "	+  info.cellX +	
						" cellY "	+  info.cellY +		
						" spanX "	+  info.spanX +		
						" spanY "	+  info.spanY +	
						" skipDraw "+  info.skipDraw +	
						" title "	+  info.title +		 
						" action "	+  info.action +	
						" itemInfo "+  info.itemInfo +	
						" color "	+  info.color + 		
						" imageRes " +  info.imageRes +		
						" imageBitmap "+  info.imageBitmap
						);
			}else {
				Debug.LogD(TAG, " Load Item id " + info.id + 
						" group "	+  info.group +		
						" cellId "	+  info.cellId +		
						" type "	+  info.type +	
						" subInfo "	+  info.subInfo +	
						" sequence "	+  info.sequence 	

						);
			}

		}else {
			Debug.LogD(TAG, " item is null"
					);
		}
	}

}
