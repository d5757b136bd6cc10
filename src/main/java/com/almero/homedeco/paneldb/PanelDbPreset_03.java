/*
 * Defines a preset made of five full-width strips and a set of objects drawn over them. The
 * constructor runs setCellInfo and then setObjectInfo, and both save their lists through
 * PanelDbUtil under the literal 1 and the inherited dbId. The sticker strip comes first, then a
 * tall gallery strip with a background image, then music, weather and camera launcher strips. Each
 * launcher strip gets a group of objects keyed by that strip's cellIdx. A group holds a colored
 * shape, a name text, a detail text and a small icon, and two groups also hold a grey line shape.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.view.Gravity;

import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelDbPreset_03 extends PanelDbPreset {

    /**
     * This preview drawable is not used as any cell background here; cell_01 uses a different one.
     */
    private int PRESET_PREVIEW_RESID = R.drawable.preset_group03_cell_00;
    private int SMALL_ICON_SIZE = 87;

    public PanelDbPreset_03(Context context, int group) {
        super(context, group);

        setCellInfo();
        setObjectInfo();
    }

    private void setCellInfo() {
        int cellIdx=0;
        List<PanelDbUtil.CellInfo> cellInfoList = new ArrayList<PanelDbUtil.CellInfo>();
        // The preview resource is registered before any cell is built.
        setCellPreivewResID(PRESET_PREVIEW_RESID);        
        
        PanelDbUtil.CellInfo cellinfo;

        // Cell Info 삽입
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 0, 6, 1);		// #cell_sticker
		// A null from setCellLayout drops only this cell. cellIdx has already advanced, so the
		// gallery strip still gets index 1.
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFE4E5E9;
			 // The sticker sits on a light grey background with black as its color argument.
			 cellinfo = setLiveSticker(cellinfo, 791, 24, 1, 0xFF000000);

		    cellInfoList.add(cellinfo);
		}

		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 1, 6, 4);		// # cell_01
		if(cellinfo != null){
			 cellinfo.bgImage = getBitmap(R.drawable.preset_group03_cell_bg_01);	

			 // This is the only strip that has both a background image and a launcher.
			 cellinfo = setLauncher(cellinfo, 436, 338, 120, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.gallery), "com.android.gallery3d", "com.android.gallery3d.app.Gallery", R.drawable.preset_icon_gallery);
			
		    cellInfoList.add(cellinfo);
		}
			
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 5, 6, 1);		// #cell_music
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFFFFFFF;		

			 // Music, weather and camera strips all use white backgrounds. They share the second
			 // launcher argument 52 and differ in the first and third.
			 cellinfo = setLauncher(cellinfo, 378, 52, 237, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.music_app), "com.almero.app.music", "com.almero.app.music.MusicStarter", R.drawable.preset_icon_music);
										
		    cellInfoList.add(cellinfo);		
		}	
			
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 6, 6, 1);		//  #cell_weather
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFFFFFFF;		

			 cellinfo = setLauncher(cellinfo, 454, 52, 85, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.weather), "com.almero.weather", "com.almero.weather.app.WeatherDetail", R.drawable.preset_icon_weather);
			
		    cellInfoList.add(cellinfo);		
		}
					
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 7, 6, 1);		//  # cell_camera
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFFFFFFF;		

			 // The camera launcher uses the same first and third numbers as the gallery launcher
			 // (436, 120), but 52 instead of 338.
			 cellinfo = setLauncher(cellinfo, 436, 52, 120, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.camera), "com.almero.app.vegacamera", "com.almero.app.vegacamera.Camera", R.drawable.preset_icon_camera);			
			
		    cellInfoList.add(cellinfo);
		}

        // The cell list is saved before the objects that point at these indices are built.
        PanelDbUtil.setCellInfoList(cellInfoList, 1, dbId);
    }

    private void setObjectInfo() {
        // Object Info 삽입하기

        List<PanelDbUtil.ObjectInfo> objInfoList = new ArrayList<PanelDbUtil.ObjectInfo>();
        
        PanelDbUtil.ObjectInfo object;
		// Only font index 0 is used in this preset.
		String font_vega = PanelUtil.getFontPathName(mContext, 0);
				
		// Index 0 is the sticker strip. These two left-aligned texts differ in color, position and
		// width.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(0), 39, 40, 380, 66);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str01), 17, 0xFF00BEA6, Gravity.LEFT, font_vega);
	       	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(0), 39, 93 , 540, 66);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str02), 17, 0xFF343434, Gravity.LEFT, font_vega);
	       	objInfoList.add(object);		
		}
		
		// The gallery icon sits at 942, 36, while the music, weather and camera icons use 942, 60.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(1), 942, 36 , SMALL_ICON_SIZE, SMALL_ICON_SIZE); //#gallery_icon_s
		if(object != null){
			object = setObjectBitmapImage(object, R.drawable.preset_group03_icon_gallery);
	       	objInfoList.add(object);		
		}
		
		// Indices 2, 3 and 4 each begin with a 360 by 192 shape at 0, 0, drawn with shape type 1
		// in the strip's own color. It is followed by the name and detail texts and the icon.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 0, 0, 360, 192); //#music_bg
		if(object != null){
			object = setObjectShape(object, 1, 0xFFFF336D);
	       	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 36, 67, 230, 66);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str03), 17, 0xFFFFFFFF, Gravity.LEFT, font_vega); //#music_name
	       	objInfoList.add(object);			
		}

		// The grey line shape starts at x 360, the width of the colored shape before it. Only
		// indices 2 and 3 get one; the camera group (4) has no line.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 360, 190, 720, 30); //line_02
		if(object != null){
			object = setObjectShape(object, 1, 0xFFCCCCCC);		
	       	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 396, 54 , 483, 84);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str04), 12, 0xFF343434, Gravity.LEFT, font_vega); //#music_detail
	       	objInfoList.add(object);		
		}		
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 942, 60 , SMALL_ICON_SIZE, SMALL_ICON_SIZE); //#music_icon_s
		if(object != null){
			object = setObjectBitmapImage(object, R.drawable.preset_group03_icon_music);
	       	objInfoList.add(object);		
		}		
		
		// The weather group repeats the music group's layout, with its own color, string resources
		// and a name width of 274.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 0, 0, 360, 192); //#weather_bg
		if(object != null){
			object = setObjectShape(object, 1, 0xFF6649E7);
	       	objInfoList.add(object);			
		}	
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 36, 67, 274, 66);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str05), 17, 0xFFFFFFFF, Gravity.LEFT, font_vega); //#weather_name
	       	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 360, 190, 720, 30); //#line_03
		if(object != null){
			object = setObjectShape(object, 1, 0xFFCCCCCC);
	       	objInfoList.add(object);			
		}		
				
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 396, 54 , 490, 84);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str06), 12, 0xFF343434, Gravity.LEFT, font_vega); //#weather_detail
	       	objInfoList.add(object);		
		}
			
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(3), 942, 60 , SMALL_ICON_SIZE, SMALL_ICON_SIZE); // #weather_icon_s
		if(object != null){
			object = setObjectBitmapImage(object, R.drawable.preset_group03_icon_weather);
	       	objInfoList.add(object);		
		}	
		
		// The camera group has the same background shape, name, detail and icon as the others, but
		// no line object.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 0, 0, 360, 192); //#camera_bg
		if(object != null){
			object = setObjectShape(object, 1, 0xFF00D4DC);
	       	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 36, 67, 277, 66);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str07), 17, 0xFFFFFFFF, Gravity.LEFT, font_vega); //#camera_name
	       	objInfoList.add(object);		
		}
			
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 396, 54 , 490, 84);
		if(object != null){
			object = setObjectText(object, getString(R.string.preset03_str08), 12, 0xFF343434, Gravity.LEFT, font_vega); //#camera_detail
	       	objInfoList.add(object);		
		}	
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 942, 60 , SMALL_ICON_SIZE, SMALL_ICON_SIZE); //#camera_icon_s
		if(object != null){
			object = setObjectBitmapImage(object, R.drawable.preset_group03_icon_camera);
	       	objInfoList.add(object);		
		}	
		
		// Saved under the same literal 1 and dbId as the cells, after all groups are collected.
		PanelDbUtil.setObjectInfoList(mContext, objInfoList, 1, dbId);
    }
}
