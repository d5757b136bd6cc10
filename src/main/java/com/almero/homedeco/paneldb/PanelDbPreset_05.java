/*
 * Builds a fixed home-panel preset of ten cells and the decorative objects drawn on them, and
 * stores both lists in the panel database under dbId. The constructor runs setCellInfo and then
 * setObjectInfo, so cell records are saved before their objects. Cells get consecutive ids 0 to 9,
 * and each object is tied to a cell by giving its ObjectInfo that cell's id. Every entry is built
 * the same way: create it, apply the layout call, and only if that returns non-null fill in its
 * look or behaviour and add it to the list.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.graphics.Color;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelDbPreset_05 extends PanelDbPreset {

	/**
	 * Drawable shown as this preset's preview; setCellInfo hands it to setCellPreivewResID before
	 * any cells are built.
	 */
	private int PRESET_PREVIEW_RESID = R.drawable.preset_group05_cell_00;
	
	public PanelDbPreset_05(Context context, int dbId) {
		super(context, dbId);
		
		setCellInfo();
		setObjectInfo();
	}

	/**
	 * Builds the ten cells in order and saves them in one PanelDbUtil call at the end, so a cell
	 * whose layout call returns null is left out of the list rather than aborting the preset.
	 */
	private void setCellInfo() {
		int id = 0;
		int subId = 0;
		List<CellInfo> infoList = new ArrayList<CellInfo>();
		CellInfo cellinfo = null;
		
		setCellPreivewResID(PRESET_PREVIEW_RESID);
		
		// Cell - 0
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 0, 0, 2, 2);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLiveSticker(cellinfo, 50, 118, 51, Color.WHITE);
			infoList.add(cellinfo);
		}
		
		// Cell - 1
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 2, 0, 4, 1);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			infoList.add(cellinfo);
		}
		
		// Cell - 2
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 2, 1, 4, 3);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLiveSticker(cellinfo, 391, 164, 3, Color.BLACK);
			infoList.add(cellinfo);
		}
		
		// Cell - 3
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 0, 2, 2, 2);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLiveSticker(cellinfo, 97, 82, 52, Color.WHITE);
			infoList.add(cellinfo);
		}
		
		// Cell - 4
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 0, 4, 2, 3);
		// Cells 4 to 6 use a background bitmap with frameIndex 3 instead of a plain colour, and
		// each carries a launcher whose target is given by the following setLauncherSubinfo call.
		if( cellinfo != null ) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_group05_cell_bg_04);
			cellinfo.frameIndex = 3;
			cellinfo = setLauncher(cellinfo, 84, 243, 89, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, "DMB", "com.almero.app.tdmb", "com.almero.app.tdmb.DMBPlayer", R.drawable.preset_icon_dmb);
			infoList.add(cellinfo);
		}
		
		// Cell - 5
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 2, 4, 2, 3);
		if( cellinfo != null ) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_group05_cell_bg_05);
			cellinfo.frameIndex = 3;
			cellinfo = setLauncher(cellinfo, 94, 243, 85, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, getString(R.string.setting), "com.android.settings", "com.android.settings.Settings", R.drawable.preset_icon_setting);
			infoList.add(cellinfo);
		}
		
		// Cell - 6
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 4, 4, 2, 3);
		if( cellinfo != null ) {
			cellinfo.bgImage = getBitmap(R.drawable.preset_group05_cell_bg_06);
			cellinfo.frameIndex = 3;
			cellinfo = setLauncher(cellinfo, 76, 243, 120, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, getString(R.string.calculator), "com.almero.app.calculator", "com.almero.app.calculator.SkyEngCalculator", R.drawable.preset_icon_calc);
			infoList.add(cellinfo);
		}
		
		// Cell - 7
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 0, 7, 2, 1);
		// Cells 7 to 9 launch the same three targets as cells 4 to 6 (DMB, settings, calculator),
		// each on a white background.
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLauncher(cellinfo, 154, 89, 89, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, "DMB", "com.almero.app.tdmb", "com.almero.app.tdmb.DMBPlayer", R.drawable.preset_icon_dmb);
			infoList.add(cellinfo);
		}
		
		// Cell - 8
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 2, 7, 2, 1);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLauncher(cellinfo, 173, 89, 70, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, getString(R.string.setting), "com.android.settings", "com.android.settings.Settings", R.drawable.preset_icon_setting);	
			infoList.add(cellinfo);
		}
		
		// Cell - 9
		id = subId++;
		cellinfo = new CellInfo(id);
		cellinfo = setCellLayout(cellinfo, 4, 7, 2, 1);
		if( cellinfo != null ) {
			cellinfo.bgColor = Color.WHITE;
			cellinfo = setLauncher(cellinfo, 138, 89, 105, true);
			cellinfo = setLauncherSubinfo(
					cellinfo, getString(R.string.calculator), "com.almero.app.calculator", "com.almero.app.calculator.SkyEngCalculator", R.drawable.preset_icon_calc);	
			infoList.add(cellinfo);
		}
		
		// save panel
		PanelDbUtil.setCellInfoList(infoList, 1, dbId);
	}
	
	/**
	 * Builds the objects for cells 0, 1, 2, 3, 7, 8 and 9 and saves them together; cells 4 to 6
	 * get no objects. The id is set by hand before each group, so it must match the id of the cell
	 * it decorates.
	 */
	private void setObjectInfo() {
		int id = 0;
		List<ObjectInfo> objList = new ArrayList<ObjectInfo>();
		ObjectInfo objInfo = null;
		// Font path fetched once with index 0 and shared by every text object below.
		String vega_font_path = PanelUtil.getFontPathName(mContext, 0);
		
		// Cell - 0
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 23, 34, 314, 314);
		if( objInfo != null ) {
			objInfo = setObjectShape(objInfo, 0, 0xff518bac);
			objList.add(objInfo);
		}
		
		// Cell - 1
		id = 1;
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 0, 0, 820, 102);
		if( objInfo != null ) {
			objInfo = setObjectShape(objInfo, 16, 0xffabb3b8);
			objList.add(objInfo);
		}
		// Reuses id 1, so cell 1 gets a second object, a text line, on top of the shape added just
		// above.
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 16, 92, 547, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, "Hello Wonderful Day :)", 12, 0xffadadad, 3, vega_font_path);
			objList.add(objInfo);
		}
		
		// Cell - 2
		id = 2;
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 45, 390, 640, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, getString(R.string.preset05_str01), 16, 0xffcc7f65, 5, vega_font_path);
			objList.add(objInfo);
		}		
		// Same id 2 again, giving cell 2 a second text line in a smaller size and a different
		// colour.
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 180, 450, 500, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, getString(R.string.preset05_str02), 13, 0xffadadad, 5, vega_font_path);
			objList.add(objInfo);
		}
		
		// Cell - 3
		id = 3;
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 23, 34, 314, 314);
		if( objInfo != null ) {
			objInfo = setObjectShape(objInfo, 0, 0xffbe5121);
			objList.add(objInfo);
		}
		
		// Cell - 7
		id = 7;
		// The label text for cells 7 to 9 repeats the name of the app each one launches, and
		// setTextExtra is called with the same flags for all three.
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 21, 27, 320, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, "DMB", 16, 0xff404040, 5, vega_font_path);
			objInfo = setTextExtra(objInfo, true, false, false, false);
			objList.add(objInfo);
		}
		
		// Cell - 8
		id = 8;
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 21, 27, 320, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, getString(R.string.setting), 16, 0xff404040, 5, vega_font_path);
			objInfo = setTextExtra(objInfo, true, false, false, false);
			objList.add(objInfo);
		}
		
		// Cell - 9
		id = 9;
		objInfo = new ObjectInfo(id);
		objInfo = setObjectLayout(objInfo, 21, 27, 320, 66);
		if( objInfo != null ) {
			objInfo = setObjectText(objInfo, getString(R.string.calculator), 16, 0xff404040, 5, vega_font_path);
			objInfo = setTextExtra(objInfo, true, false, false, false);
			objList.add(objInfo);
		}
		
		// save panel
		PanelDbUtil.setObjectInfoList(mContext, objList, 1, dbId);
	}
}
