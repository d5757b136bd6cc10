/*
 * Defines one home-panel preset by building its cells and the objects drawn on them, then storing
 * both through PanelDbUtil. The constructor runs setCellInfo first, which lays out eight cells and
 * gives each the next cellIdx value in the order they are written. It then runs setObjectInfo,
 * whose objects carry the literal index of the cell they sit on. Cells get either a drawable
 * background or a solid ARGB color, and some also become app launchers or a live sticker. Both
 * lists are saved with the literal 1 and the inherited dbId.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.view.Gravity;

import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelDbPreset_02 extends PanelDbPreset {

    /**
     * The preview resource is the same drawable that setCellInfo uses as the first cell's
     * background.
     */
    private int PRESET_PREVIEW_RESID = R.drawable.preset_group02_cell_00;
    /**
     * Used as both width and height of the gallery icon object, so that icon is an 87 by 87
     * square.
     */
    private int SMALL_ICON_SIZE = 87;

    public PanelDbPreset_02(Context context, int group) {
        super(context, group);

        // Cells are stored before objects, and the literal indices in setObjectInfo match the
        // cellIdx values handed out in setCellInfo.
        setCellInfo();
        setObjectInfo();
    }

    private void setCellInfo() {
        int cellIdx=0;
        List<PanelDbUtil.CellInfo> cellInfoList = new ArrayList<PanelDbUtil.CellInfo>();
        setCellPreivewResID(PRESET_PREVIEW_RESID);
        
        PanelDbUtil.CellInfo cellinfo;

        // Cell Info 삽입
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 0, 1, 2);		// #cell_00
		// A null from setCellLayout drops only this cell. cellIdx has already advanced, so the
		// cells after it keep their indices.
		if(cellinfo != null){
			cellinfo.bgImage = getBitmap(R.drawable.preset_group02_cell_00);
			cellInfoList.add(cellinfo);
		}
		
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 1, 0, 5, 4);		// #cell_01
		if(cellinfo != null){
			cellinfo.bgImage = getBitmap(R.drawable.preset_group02_cell_01);
			cellInfoList.add(cellinfo);
		}
		
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 2, 1, 2);		// #cell_gallery
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFF191919;
			 // The return value of setLauncher replaces cellinfo before setLauncherSubinfo adds
			 // the label, package, activity and icon. The position 46, 248 appears again as the
			 // gallery icon object's position.
			 cellinfo = setLauncher(cellinfo,46, 248, 120, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.gallery), "com.android.gallery3d", "com.android.gallery3d.app.Gallery", R.drawable.preset_icon_gallery);
			 
		    cellInfoList.add(cellinfo);			
		}
		
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 4, 3, 2);		// #cell_music
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFEB2525;
			 cellinfo = setLauncher(cellinfo,108, 147, 237, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.music_app), "com.almero.app.music", "com.almero.app.music.MusicStarter", R.drawable.preset_icon_music);
										
		    cellInfoList.add(cellinfo);			
		}	
			
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 3, 4, 1, 2);		// #cell_04
		if(cellinfo != null){
			 cellinfo.bgImage = getBitmap(R.drawable.preset_group02_cell_bg_04);
			 cellInfoList.add(cellinfo);			
		}
					
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 4, 4, 2, 2);		//  #cell_sticker
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFFFFFFF;			
			 // The live sticker goes on a white cell with 0xFF000000 as its color argument.
			 cellinfo = setLiveSticker(cellinfo, 50, 119, 1, 0xFF000000);
		    cellInfoList.add(cellinfo);
		}

		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 6, 3, 2);		// #cell_weather
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFF191919;			
			 cellinfo = setLauncher(cellinfo,184, 147, 85, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.weather), "com.almero.weather", "com.almero.weather.app.WeatherDetail", R.drawable.preset_icon_weather);
			
		    cellInfoList.add(cellinfo);			
		}
		
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 3, 6, 3, 2);		//  #cell_07
		if(cellinfo != null){
			 cellinfo.bgImage = getBitmap(R.drawable.preset_group02_cell_bg_07);
			 cellInfoList.add(cellinfo);			
		}			

        // The whole list is handed over in one call, so cells dropped for null are simply absent
        // from it.
        PanelDbUtil.setCellInfoList(cellInfoList, 1, dbId);
    }

    private void setObjectInfo() {
        // Object Info 삽입하기

        List<PanelDbUtil.ObjectInfo> objInfoList = new ArrayList<PanelDbUtil.ObjectInfo>();
        
        PanelDbUtil.ObjectInfo object;
		// Font index 0 is the only font this preset uses, and every text object below takes it.
		String font_vega = PanelUtil.getFontPathName(mContext, 0);
		
		// Index 2 is the gallery cell's cellIdx, and 46, 248 repeats that cell's launcher
		// coordinates.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 46, 248, SMALL_ICON_SIZE, SMALL_ICON_SIZE); //#gallery_icon
		if(object != null){
			object = setObjectBitmapImage(object, R.drawable.preset_icon_d_gallery);
	    	objInfoList.add(object);			
		}

		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 150, 95, 238, 66); //#music_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.preset02_str01), 18, 0xFFFFFFFF, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);			
		}

		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 0, 191, 540, 84); //#music_txt_s
		if(object != null){
			// Integer.MAX_VALUE fills the color slot; read as an ARGB int it is 0x7FFFFFFF.
			object = setObjectText(object, getString(R.string.preset02_str02), 12, Integer.MAX_VALUE, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);			
		}

		object = setObjectLayout(new PanelDbUtil.ObjectInfo(6), 149, 85 , 242, 66); //#weather_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.preset02_str03), 18, 0xFFFFFFFF, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);		
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(6), 81, 181, 381, 126); //#weather_txt_s
		if(object != null){
			object = setObjectText(object, getString(R.string.preset02_str04), 12, Integer.MAX_VALUE, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);		
		}		
		
		// Objects are stored under the same literal 1 and dbId as the cells.
		PanelDbUtil.setObjectInfoList(mContext, objInfoList, 1, dbId);
    }
}
