/*
 * Defines a preset of nine cells on a grid, with text objects for four of them, and stores both
 * through PanelDbUtil. The constructor sets a cell padding of 9, then runs setCellInfo and
 * setObjectInfo in that order. Cell indices come from cellIdx in the order the blocks are written:
 * sticker 0, map 1, camera 2, gallery 4, music 7 and a second sticker 8. The object literals 1, 2,
 * 4 and 7 match those indices. Two font paths are looked up, and the second is used for one
 * headline text only.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.view.Gravity;

import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelDbPreset_04 extends PanelDbPreset {

    private int PRESET_PREVIEW_RESID = R.drawable.preset_group04_cell_00;

    public PanelDbPreset_04(Context context, int group) {
        super(context, group);

        // 기본값을 사용하지 않고 직접 설정함
        setCellPadding(9);

        setCellInfo();
        setObjectInfo();
    }

    private void setCellInfo() {
        int cellIdx=0;
        List<PanelDbUtil.CellInfo> cellInfoList = new ArrayList<PanelDbUtil.CellInfo>();
        setCellPreivewResID(PRESET_PREVIEW_RESID);        
        
        PanelDbUtil.CellInfo cellinfo;

        // Cell Info 삽입
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 0, 2, 2);		// #cell_sticker
		if(cellinfo != null){
			cellinfo.bgColor = 0xFF00B5F1;
		    // The first sticker uses a white color argument on a blue background, unlike the black
		    // one on cell 8.
		    cellinfo = setLiveSticker(cellinfo, 85, 75, 52, 0xFFFFFFFF);
		    cellInfoList.add(cellinfo);
		}

		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 2, 0, 4, 4);		// # cell_map
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFF2A2A2A;		

			 // The launcher position 503, 635 sits just beside the map texts placed at 400, 642
			 // and 400, 682.
			 cellinfo = setLauncher(cellinfo,503, 635, 70, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.map), "com.google.android.apps.maps", "com.google.android.maps.MapsActivity", R.drawable.preset_icon_map);
			
		    cellInfoList.add(cellinfo);
		}
			
        cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 2, 2, 2);		// #cell_camera
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFF82A213;		

			 // The camera and gallery launchers use identical arguments (114, 257, 105), since
			 // both cells are 2 by 2.
			 cellinfo = setLauncher(cellinfo, 114, 257, 105, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.camera), "com.almero.app.vegacamera", "com.almero.app.vegacamera.Camera", R.drawable.preset_icon_camera);
			
		    cellInfoList.add(cellinfo);			
		}	
			
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 4, 2, 2);		//  #cell_03
		if(cellinfo != null){
			 // This cell has only a background color, with no launcher, sticker or objects.
			 cellinfo.bgColor = 0xFF2C2D2D;				
		    cellInfoList.add(cellinfo);			
		}
					
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 2, 4, 2, 2);		//  #cell_gallery
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFFFF000;			
			 cellinfo = setLauncher(cellinfo, 114, 257, 105, true);
			 
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.gallery), "com.android.gallery3d", "com.android.gallery3d.app.Gallery", R.drawable.preset_icon_gallery);
			 
		    cellInfoList.add(cellinfo);                
		}

		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 4, 4, 2, 2);		// # cell_05
		if(cellinfo != null){
			 cellinfo.bgImage = getBitmap(R.drawable.preset_group04_cell_bg_05);
			 cellInfoList.add(cellinfo);			
		}
	
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 0, 6, 2, 2);		// #cell_06
		if(cellinfo != null){
			 cellinfo.bgImage = getBitmap(R.drawable.preset_group04_cell_bg_06);
			 cellInfoList.add(cellinfo);			
		}
		
		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 2, 6, 2, 2);		//  #cell_music
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFF00B5F1;		

			 // The music launcher is the one that uses R.string.music, not the music_app string
			 // used in the other presets.
			 cellinfo = setLauncher(cellinfo, 15, 155, 204, true);
			 cellinfo = setLauncherSubinfo(cellinfo, getString(R.string.music), "com.almero.app.music", "com.almero.app.music.MusicStarter", R.drawable.preset_icon_music);
									
		    cellInfoList.add(cellinfo);                
		}

		cellinfo = setCellLayout(new PanelDbUtil.CellInfo(cellIdx++), 4, 6, 2, 2);		// #cell_08
		if(cellinfo != null){
			 cellinfo.bgColor = 0xFFE06502;			
			 // A second live sticker with a black color argument on an orange cell.
			 cellinfo = setLiveSticker(cellinfo, 45, 105, 1, 0xFF000000);
		    cellInfoList.add(cellinfo);
		}			

        PanelDbUtil.setCellInfoList(cellInfoList, 1, dbId);
    }

    private void setObjectInfo() {
        // Object Info 삽입하기

        List<PanelDbUtil.ObjectInfo> objInfoList = new ArrayList<PanelDbUtil.ObjectInfo>();
        
        PanelDbUtil.ObjectInfo object;
		String font_vega = PanelUtil.getFontPathName(mContext, 0);		
		// Font index 1 is used only by the first text object. Every other text uses index 0.
		String font_brand = PanelUtil.getFontPathName(mContext, 1);

		object = setObjectLayout(new PanelDbUtil.ObjectInfo(1), 39, 39 , 600, 290); 
		if(object != null){
			// A literal string with two newlines rather than a string resource, so it always shows
			// these three lines in a 600 by 290 box.
			object = setObjectText(object, "La vita Cantaville\ne l'amore\nappassionato", 25, 0xFF00B5F1, Gravity.LEFT, font_brand);	
	    	objInfoList.add(object);			
		}
				
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(1), 39, 340, 650, 200); //#detail1_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.preset04_str01), 12, 0xFF4A4A4A, Gravity.LEFT, font_vega);	
	    	objInfoList.add(object);			
		}
	
		// The literal "Map" sits 40 units above the resource-based map label, and both are
		// right-aligned in a 250 wide box.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(1), 400, 642, 250, 73); //#map_txt_s
		if(object != null){
			object = setObjectText(object, "Map", 10, 0xFF696969, Gravity.RIGHT, font_vega);	
	    	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(1), 400, 682, 250, 73); //#map_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.map), 12, 0xFFABABAB, Gravity.RIGHT, font_vega);	
	    	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 67, 130, 200, 66); //#camera_txt
		if(object != null){
			// Integer.MAX_VALUE in the color slot is 0x7FFFFFFF when read as ARGB.
			object = setObjectText(object, getString(R.string.camera), 15, Integer.MAX_VALUE, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);			
		}
				
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(2), 68, 170, 200, 66); //#camera_txt_s
		if(object != null){
			// 0x7F707375 has alpha 0x7F, so this caption is half as opaque as the label above it.
			object = setObjectText(object, "Camera", 15, 0x7F707375, Gravity.CENTER, font_vega);	
	    	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 21, 117, 303, 66); //#gallery_txt_s
		if(object != null){
			// The gallery caption also uses alpha 0x7F, with the same RGB as the opaque label at
			// 491.
			object = setObjectText(object, "Gallery", 10, 0x7F245366, Gravity.LEFT, font_vega);	
	    	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(4), 21, 155, 350, 66); //#gallery_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.gallery), 15, 0xFF245366, Gravity.LEFT, font_vega);	 
	    	objInfoList.add(object);			
		}

		// Index 7 is the music cell, and both of its texts are right-aligned with size 17.
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(7), 27, 117, 300, 66); //#music_txt_s
		if(object != null){
			object = setObjectText(object, "Music", 17, Integer.MAX_VALUE, Gravity.RIGHT, font_vega);	 
	    	objInfoList.add(object);			
		}
		
		object = setObjectLayout(new PanelDbUtil.ObjectInfo(7), 27, 170, 300, 66); //#music_txt
		if(object != null){
			object = setObjectText(object, getString(R.string.music), 17, 0xFFFFFFFF, Gravity.RIGHT, font_vega);	 
	    	objInfoList.add(object);			
		}
		
		// The object list is saved under the same literal 1 and dbId as the cells.
		PanelDbUtil.setObjectInfoList(mContext, objInfoList, 1, dbId);
    }
}
