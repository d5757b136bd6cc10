/*
 * Builds the RemoteViews tree for one panel cell from an ordered list of DecoItemInfo entries.
 * UpdateCellView walks the list once. A layout entry creates the frame and records the root item
 * and its margin. Later launcher, live sticker and widget area entries add child views into that
 * frame. Launcher icons are merged into one shared background bitmap, and the last launcher intent
 * becomes the click target of a focus overlay added after the loop. getPendingIntent and
 * getPanelEditor build activity intents, with request codes chosen so that separate cells and
 * groups keep separate PendingIntents.
 */
package com.almero.homedeco.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.panellayout.PanelLayoutLaunch;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;

public class UpdateCell {

	private static final String TAG = "UpdateCell";
	/**
	 * Multiplier used by getUniqueInt, so request codes for different groups are spaced in steps
	 * of 100.
	 */
	private static final int LAUNCH_REQUESTCODE_INT = 100;
	
	/**
	 * Returns null when array is null or holds no CELL_SUBINFO_LAYOUT entry, since only such an
	 * entry creates views. Entries before the first layout entry are skipped. A later layout entry
	 * replaces the frame being built, so only the last frame is returned.
	 */
	static RemoteViews UpdateCellView(Context context, ArrayList<DecoItemInfo> array, int groupId) {
		
		RemoteViews views = null;
		
		if (array != null) {
			int cell_w = context.getResources().getDimensionPixelSize(R.dimen.cell_width);
			int cell_h = context.getResources().getDimensionPixelSize(R.dimen.cell_height);
			DecoItemInfo item;
			PendingIntent pendingInent_root = null;
			DecoItemInfo cell_root = null;
			Bitmap bitmapBg = null;
			RemoteViews cell_bg = null;
			// Margin shared by every child of the frame. getMargin refreshes it on each layout
			// entry; otherwise it keeps its previous value.
			PanelDbUtil.MarginXY xy = new PanelDbUtil.MarginXY();
			
			for (int j = 0; j < array.size(); j++) {
				item = array.get(j);
				RemoteViews item_view = null;

				if (item != null) {
					// Layout entry: starts the frame. For example, spanX 2 and spanY 3 select
					// widgetframe_1x1 + 1*8 + 2.
					if (item.subInfo == DecoItemInfo.CELL_SUBINFO_LAYOUT){
						// frame layouts are consecutive resources, eight per spanX row
						views = new RemoteViews(context.getPackageName(), R.layout.widgetframe_1x1 + (item.spanX-1)*8 + (item.spanY-1));
						// Grid position is converted to pixels, so cellX 2 with a 100 px cell
						// width moves the frame 200 px right.
						if(item.cellX > 0)
							views.setFloat(R.id.widget_frame_cell_id, "setTranslationX", (item.cellX * cell_w));
						if(item.cellY > 0)
							views.setFloat(R.id.widget_frame_cell_id, "setTranslationY", (item.cellY * cell_h));
						if(item.imageRes > 0)
							views.setInt(R.id.widget_frame_cell_id, "setBackgroundResource", item.imageRes);
						
						// A usable bitmap adds a background child and seeds bitmapBg, onto which
						// launcher icons are merged later. The image itself is set only after the
						// loop.
						if(item.imageBitmap != null){
							if(item.imageBitmap.isRecycled() == false){
								cell_bg = new RemoteViews(context.getPackageName(), R.layout.widgetframe_bitmap_bg);			
								views.addView(R.id.widget_frame_cell_id, cell_bg);
								bitmapBg = item.imageBitmap;
							}else{
								Debug.LogW(TAG, " launcher shorts icon is recycled " + item.cellId);
							}
						}
						cell_root = item;
						xy = getMargin(xy,item);
					}else if (views != null){
						if (item.subInfo == DecoItemInfo.CELL_SUBINFO_LAUNCHER) {
							// A folder name stored in itemInfo overrides the title before both the
							// intent and the label are built.
							String folderTitle = PanelDbUtil.parseJSONFolderNameBase64Data(item.itemInfo);
							if(folderTitle !=null){
								item.title = folderTitle;
							}
							// Each launcher entry overwrites pendingInent_root, even with null, so
							// the click target comes from the last launcher entry in the list.
							pendingInent_root = getPendingIntent(context, item.action , item.itemInfo, item.title, groupId, item.cellId);
							Debug.LogD(false, TAG, "pendingIntent " + pendingInent_root);
							// Launcher offsets add the root margin to cellX and cellY without
							// scaling them by the cell size.
							if(cell_root != null && pendingInent_root != null){
								item_view = UpdateLauncher.UpdateView(context, item, xy.X + item.cellX, xy.Y + item.cellY);
								// Icons drawn with or without a title are painted into the shared
								// background at the same offset as the launcher view, and the
								// merged result replaces bitmapBg.
								if(item.imageBitmap != null && 
										(item.skipDraw == PanelLayoutLaunch.LAUNCH_ICONTITLE || item.skipDraw == PanelLayoutLaunch.LAUNCH_ICONONLY )){
									bitmapBg = Utilities.mergeBitmapandBitmap(item.imageBitmap, bitmapBg, xy.X + item.cellX, xy.Y + item.cellY);	
								}
							}
						} else if (item.subInfo == DecoItemInfo.CELL_SUBINFO_LIVE_STICKER) {
							// The remainder of sequence modulo LIVESTICKER_SORT selects the
							// sticker kind; an unknown kind adds nothing.
							int itemNumber = item.sequence % DecoItemInfo.LIVESTICKER_SORT;
							
							switch (itemNumber) {
							case DecoItemInfo.WIDGET_CLOCK_ANALOG:
								item_view = UpdateClockAnalog.UpdateView(context, item, xy);
								break;
							case DecoItemInfo.WIDGET_CLOCK_DIGITAL:
								item_view = UpdateClockDigital.UpdateView(context, item, xy);
								break;
							case DecoItemInfo.WIDGET_WEATHER:
								item_view = UpdateWeather.UpdateView(context, item, xy);
								break;
							case DecoItemInfo.WIDGET_CALENDAR:
								item_view = UpdateCalendar.UpdateView(context, item, xy);
								break;
							case DecoItemInfo.WIDGET_SEARCH:
								item_view = UpdateSearch.UpdateView(context, item, xy);
								break;
							default:
								break;
							}
						} else if ((item.subInfo == DecoItemInfo.CELL_SUBINFO_WIDGET_AREA) ) {
							// Only skipDraw values up to 1 get the widget area layout.
							if(item.skipDraw <= 1  ){
								item_view = new RemoteViews(context.getPackageName(), R.layout.widget_widgetarea);
							}
						}

						if(item_view != null){
							views.addView(R.id.widget_frame_cell_id, item_view);
						}
					}
				}
			}

			// Set once, after all icons have been merged, so the background shows the final
			// combined bitmap.
			if(cell_bg != null && bitmapBg != null){
				cell_bg.setImageViewBitmap(R.id.image_background, bitmapBg);
			}
			
			// The focus overlay is added only when both a frame root and a launcher intent exist.
			// It is added after all item views, so it is the last child of the frame.
			if(pendingInent_root != null && cell_root != null)	{
				RemoteViews focus = new RemoteViews(context.getPackageName(), getWidgetFrameFocusLayout(cell_root.padding));
				// Padded frames shift the overlay by the parsed margin so that it lines up with
				// the children.
				if(cell_root.padding > 0){
					if(xy.X != 0)
						focus.setFloat(R.id.widget_focus, "setTranslationX", xy.X );
					if(xy.Y != 0)
						focus.setFloat(R.id.widget_focus, "setTranslationY", xy.Y );
					
				}

				focus.setOnClickPendingIntent(R.id.widget_focus, pendingInent_root);
				views.addView(R.id.widget_frame_cell_id, focus);
			}
		}
		return views;
	}

	/**
	 * Padding from 1 to 22 selects widgetframe_focus + padding/2: padding 6 gives the base plus 3,
	 * and padding 1 gives the base itself. Zero, negative or larger padding uses the base layout.
	 */
	static int getWidgetFrameFocusLayout(int padding){
		final boolean ret = (padding <= 0 || padding > 22);
		// focus layouts with padding are consecutive resources, one per two padding steps
		return (ret ? R.layout.widgetframe_focus :(R.layout.widgetframe_focus + padding/2));
	}
	
	/**
	 * Returns 0 for a null item. With padding, the height comes from CellMargin using the cell_dy8
	 * dimension and the padding's edge margin. Without padding it is cell_h times spanY, so 100 px
	 * and spanY 3 give 300.
	 */
	static int calculateCellHeight(Context context , DecoItemInfo item, int cell_h){
		int ret_h = 0;
		if(item != null){		
			if(item.padding>0){
				int widgetH = context.getResources().getDimensionPixelSize(R.dimen.cell_dy8);
				int widgetMinHeight = (int) CellMargin.getCellMinHeight(item.padding, widgetH);
				ret_h = CellMargin.getCellHeight(widgetMinHeight, item.spanY, CellMargin.getEdgeMargin(item.padding));			
			}else{
				ret_h = (cell_h * item.spanY );
			}
		}
		
		return ret_h;
	}
	
	/**
	 * Parses the margin from itemInfo only for padded items that have itemInfo. Otherwise it
	 * returns the given object unchanged, keeping any margin parsed earlier.
	 */
	static PanelDbUtil.MarginXY getMargin(PanelDbUtil.MarginXY xy,DecoItemInfo item){
		
		if(item != null && item.padding > 0 && item.itemInfo != null){
			xy = PanelDbUtil.parseJSONMarginString(xy, item.itemInfo);			
		}
		return xy;
	}
		
  	/**
  	 * Keeps the last two digits and scales them by 100, so 123 gives 2300.
  	 */
  	private static int getUniqueInt(int del_number){
  		int unique_int = (del_number % 100);
  		return unique_int * LAUNCH_REQUESTCODE_INT;
  	}
  	
  	/**
  	 * Returns null if action or context is null. By default the intent targets
  	 * CheckPackageExistanceActivity, with the action and title as extras. When folder data is
  	 * non-empty and a title exists, the component is replaced by the app parsed from action, and
  	 * folder extras are added.
  	 */
  	static PendingIntent getPendingIntent(Context context, String action, String folderData, String folderTitle, int group_index, int cell_index){
  		Intent intent = null;
  		PendingIntent pinent = null;
  		
  		if(action != null && context != null ) {
  			intent = new Intent(Intent.ACTION_MAIN);
  			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
  					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
  			intent.addCategory(Intent.CATEGORY_LAUNCHER);
  			if(action != null) {
  				intent.putExtra("LAUNCH_ACTION", action);
  				intent.putExtra("LAUNCH_TITLE", folderTitle);
  				intent.setComponent(new ComponentName("com.almero.homedeco", "com.almero.homedeco.CheckPackageExistanceActivity"));
  			}
  			if(folderData != null && TextUtils.isEmpty(folderData) == false && folderTitle != null) {
  				AppEntry appEntry = new AppEntry(null);
  				// The component is parsed from the action string, not from folderData.
  				appEntry = PanelDbUtil.parseJSONAppString(appEntry, action );

  				intent.setComponent(new ComponentName(appEntry.getPackageName(), appEntry.getClassName()));
  				intent.putExtra("EXTRA_FOLDER", folderData);
  				intent.putExtra("EXTRA_FOLDER_TITLE", folderTitle);
  				intent.putExtra("EXTRA_FOLDER_GROUP_ID", group_index);
  				intent.putExtra("EXTRA_FOLDER_CELL_ID", cell_index);
  				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
  			} 

  			// Request code example: group 3 and cell 5 give 3 + 5 + 300 = 308. Intents that differ
  			// only in extras count as the same PendingIntent, so distinct codes stop
  			// FLAG_UPDATE_CURRENT from rewriting another cell's extras.
  			pinent = PendingIntent.getActivity(context, group_index + cell_index + UpdateCell.getUniqueInt(group_index), intent, PendingIntent.FLAG_UPDATE_CURRENT );
  		}

  		return pinent;
  	}
  
  	/**
  	 * Gives each group its own editor PendingIntent by using index as the request code. setFlags
  	 * replaces any earlier flags with FLAG_ACTIVITY_CLEAR_TASK alone.
  	 */
  	static PendingIntent getPanelEditor(Context context, int index){
  		
  		Intent mIntent = new Intent(context, PanelEditorMain.class);
  		mIntent.putExtra("group_index", index);
  		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
  	    PendingIntent pinent = PendingIntent.getActivity(context, index, mIntent, PendingIntent.FLAG_UPDATE_CURRENT ); 

  	    return pinent;
  	}
  	
}
