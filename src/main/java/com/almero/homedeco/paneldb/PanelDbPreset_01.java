/*
 * Builds preset group one: eleven cells filling a six-column, eight-row grid, with app launchers,
 * a live sticker and plain cells, followed by text and image overlays. Everything is written to
 * the preset database under the id given. The constructor lets the base class clear or keep the
 * group, then writes cells before objects. Cell preview images come from consecutive drawables
 * starting at PRESET_PREVIEW_RESID, one per cell in layout order.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelDbPreset_01 extends PanelDbPreset {
	
	private int PRESET_PREVIEW_RESID = R.drawable.preset_group01_cell_00;
	
	public PanelDbPreset_01(Context context, int id) {
		// Instance field initializers such as PRESET_PREVIEW_RESID and SMALL_ICON_SIZE run after
		// super returns and before setCellInfo, so both hold their values when used.
		super(context, id);
		
		setCellInfo();
		setObjectInfo();
	}
	
	private int SMALL_ICON_SIZE = 87;
	
	private void setCellInfo() {
		List<CellInfo> cellList = new ArrayList<CellInfo>();
		
		// cellId counts up with each new CellInfo, so ids 0 to 10 follow the order below.
		// Reordering the blocks changes both the ids and the preview images.
		int cellId = 0;
		CellInfo cellinfo;
		
		// Must come before the first setCellLayout, which reads this ID.
		setCellPreivewResID(PRESET_PREVIEW_RESID);
		
		// cell index 0
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				0, 0, 4, 2);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_13_cell_01);
			cellinfo = setLauncher(cellinfo,
					312, 143, 120, true);
			// If the string resource is missing, getString gives null and the title is stored as
			// null.
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.livescreen), "com.android.settings",
					"com.android.settings.Settings$LiveScreenActivity", R.drawable.preset_group01_cell_icon_00);
			cellList.add(cellinfo);
		}
		
		// cell index 1
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				4, 0, 2, 2);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_13_cell_02);
			// Sticker 52 is stored as liveIndex with white as its colour, making this a live cell
			// rather than a launcher.
			cellinfo = setLiveSticker(cellinfo,
					95, 80, 52, Color.WHITE);
			cellList.add(cellinfo);
		}
		
		// cell index 2
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				0, 2, 3, 2);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_sample_photo_21);
			cellinfo = setLauncher(cellinfo,
					429, 143, 204, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.gallery), "com.android.gallery3d",
					"com.android.gallery3d.app.Gallery", R.drawable.preset_group01_cell_icon_02);
			cellList.add(cellinfo);
		}
		
		// cell index 3
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				3, 2, 1, 2);
		if(cellinfo != null) {
			// An ARGB colour fills this cell instead of a background bitmap.
			cellinfo.bgColor = 0xff786ec7;
			cellinfo = setLauncher(cellinfo,
					42, 143, 204, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.camera), "com.almero.app.vegacamera",
					"com.almero.app.vegacamera.Camera", R.drawable.preset_group01_cell_icon_03);
			cellList.add(cellinfo);
		}
		
		// cell index 4
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				4, 2, 1, 2);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_13_cell_03);
			cellinfo = setLauncher(cellinfo,
					42, 143, 204, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.video_app), "com.almero.app.movie",
					"com.almero.app.video.ui.playlist.VideoListActivity", R.drawable.preset_group01_cell_icon_04);
			cellList.add(cellinfo);
		}
		
		// cell index 5
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				5, 2, 1, 2);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_13_cell_04);
			cellinfo = setLauncher(cellinfo,
					42, 143, 204, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.dmb), "com.almero.app.tdmb",
					"com.almero.app.tdmb.DMBPlayer", R.drawable.preset_group01_cell_icon_05);
			cellList.add(cellinfo);
		}
		
		// cell index 6
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				0, 4, 6, 1);
		// Cells 6 and 7 carry only placement and a preview image; the only overlay numbered for
		// them is the bold text object 7.
		if(cellinfo != null) {
			cellList.add(cellinfo);
		}
		
		// cell index 7
		cellinfo = setCellLayout(new CellInfo(cellId++), 
				0, 5, 6, 2);
		if(cellinfo != null) {
			cellList.add(cellinfo);
		}
		
		// cell index 8
		cellinfo = setCellLayout(new CellInfo(cellId++),
				0, 7, 2, 1);
		if(cellinfo != null) {
			// The bottom row is three two-column cells whose titles reuse preset01_str04 to str06,
			// the same strings as the text objects numbered 8 to 10.
			cellinfo = setLauncher(cellinfo,
					132, 47, 206, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.preset01_str04), "com.almero.app.appsplay",
					"com.almero.app.appsplay.ui.activity.MainActivity", R.drawable.preset_group01_cell_icon_08);
			cellList.add(cellinfo);
		}
		
		// cell index 9
		cellinfo = setCellLayout(new CellInfo(cellId++),
				2, 7, 2, 1);
		if(cellinfo != null) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_13_bottom_divider);
			cellinfo = setLauncher(cellinfo,
					132, 47, 206, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.preset01_str05), "com.almero.app.skyservice",
					"com.almero.app.skyservice.phone.StartActivity", R.drawable.preset_group01_cell_icon_09);
			cellList.add(cellinfo);
		}

		// cell index 10
		cellinfo = setCellLayout(new CellInfo(cellId++),
				4, 7, 2, 1);
		if(cellinfo != null) {
			cellinfo = setLauncher(cellinfo,
					132, 47, 206, true);
			cellinfo = setLauncherSubinfo(cellinfo,
					getString(R.string.preset01_str06), "com.almero.app.emanual",
					"com.almero.app.emanual.EmanualViewer", R.drawable.preset_group01_cell_icon_10);
			cellList.add(cellinfo);
		}
		
		// Writes all eleven cells at once under the preset type and this group's id.
		PanelDbUtil.setCellInfoList(cellList, dbType, dbId);
	}
	

	private void setObjectInfo() {
		List<ObjectInfo> objList = new ArrayList<ObjectInfo>();
		ObjectInfo object;
		// Every text object below uses this font path, taken from PanelUtil with index 0.
		String font_vega = PanelUtil.getFontPathName(mContext, 0);
//line1
		object = setObjectLayout(new ObjectInfo(0), 230, 130, 260, 66);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str01), 17, 0xFFFFFFFF, Gravity.CENTER, font_vega);
			objList.add(object);
		}
		
		object = setObjectLayout(new ObjectInfo(0), 41, 190, 639, 66);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str02), 11, 0x7FD3D3D3, Gravity.CENTER, font_vega);
			objList.add(object);
		}
//gallery image
		object = setObjectLayout(new ObjectInfo(2), 415, 148, SMALL_ICON_SIZE, SMALL_ICON_SIZE);
		if(object != null) {
			object = setObjectBitmapImage(object, R.drawable.shortcut_icon_line_gallery_2);
			objList.add(object);
		}
//camera image
		object = setObjectLayout(new ObjectInfo(3), 47, 147, SMALL_ICON_SIZE, SMALL_ICON_SIZE);
		if(object != null) {
			object = setObjectBitmapImage(object, R.drawable.shortcut_icon_line_camera_2);
			objList.add(object);
		}
//media image		
		object = setObjectLayout(new ObjectInfo(4), 47, 147, SMALL_ICON_SIZE, SMALL_ICON_SIZE);
		if(object != null) {
			object = setObjectBitmapImage(object, R.drawable.shortcut_icon_line_media_2);
			objList.add(object);
		}
//DMB image
		object = setObjectLayout(new ObjectInfo(5), 47, 147, SMALL_ICON_SIZE, SMALL_ICON_SIZE);
		if(object != null) {
			object = setObjectBitmapImage(object, R.drawable.shortcut_icon_line_dmb_2);
			objList.add(object);
		}
		
		object = setObjectLayout(new ObjectInfo(7), 27, 94, 856, 288);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str03), 38, 0x4F8781BD, Gravity.LEFT, font_vega);
			// Only bold is switched on; italic, underline and shadow are set false explicitly.
			object = setTextExtra(object, true, false, false, false);
			objList.add(object);
		}
//bottom line
		object = setObjectLayout(new ObjectInfo(8), 80, 63, 240, 66);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str04), 13, 0xFFB7B7B7, Gravity.CENTER, font_vega);
			objList.add(object);
		}
		
		object = setObjectLayout(new ObjectInfo(9), 29, 63, 302, 66);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str05), 13, 0xFFB7B7B7, Gravity.CENTER, font_vega);
			objList.add(object);
		}
		
		object = setObjectLayout(new ObjectInfo(10), 34, 63, 253, 66);
		if(object != null) {
			object = setObjectText(object, getString(R.string.preset01_str06), 13, 0xFFB7B7B7, Gravity.CENTER, font_vega);
			objList.add(object);
		}

		// Unlike setCellInfoList, this call also receives the context.
		PanelDbUtil.setObjectInfoList(mContext, objList, dbType, dbId);
	}
}
