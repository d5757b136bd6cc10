/*
 * Holds the panel editor's shared constants: intent extra keys and launch-type strings passed
 * between activities, request codes for activity results, dialog preference keys and storage
 * paths. The path constants are computed from the external storage directory once, when the class
 * is first initialised. PANEL_ALIGN_VALUES has thirteen entries. Indexes 0 to 8 run through the
 * top, vertical-centre and bottom rows, each with left, horizontal-centre and right, so index =
 * row * 3 + column (5 is VCENTER|RIGHT). Indexes 9 to 12 are the up, down, left and right move
 * flags.
 */
package com.almero.homedeco.paneleditor;

import android.os.Environment;
import com.almero.homedeco.panellayout.PanelLayoutConst;

import java.io.File;

public class PanelConst
{
	/**
	 * Launch types are plain strings, so the code that sends one and the code that reads it must
	 * both use these constants for the values to match.
	 */
	public static final String PANEL_LAUNCH_APPLICATION = "APPLICATION";
	public static final String PANEL_LAUNCH_SHORTCUT = "SHORTCUT";
	public static final String PANEL_LAUNCH_FOLDER = "FOLDER";
	public static final String PANEL_LAUNCH_FOLDER_EDIT ="FOLDER_EDIT";
	public static final String PANEL_LAUNCH_FOLDER_RENAME = "FOLDER_RENAME";
	public static final String PANEL_LAUNCH_FOLDER_CONTENTS = "FOLDER_CONTENTS";
	public static final String PANEL_LAUNCH_LIVESTICKER = "LIVESTICKER";

	public static final String PANEL_PACKAGE_CHANGED = "LAUNCH_PACKAGE_CHANGED";

	public static final int PANEL_LAUNCH_LIVESTICKER_COUNT = 8;
	
	public static final String PANEL_FOLDERNAME = "FOLDER_NAME";

	public static final String PANEL_EXTRA_WIDGETCELLINFOS = "widgetcellinfos";

	public static final String PANEL_EXTRA_DB_ID = "db_id";
	public static final String PANEL_EXTRA_DB_TYPE = "db_type";
	public static final String PANEL_EXTRA_DB_INDEX = "db_index";
	
	
	/**
	 * Extra key paired with the CALL_FROM_ values 1 to 4 below.
	 */
	public static final String PANEL_EDITOR_CALL_FROM = "panel_call_from";
	public static final int PANEL_EDITOR_CALL_FROM_WIDGET = 0x00000001;
	public static final int PANEL_EDITOR_CALL_FROM_NEW_DESIGN = 0x00000002;
	public static final int PANEL_EDITOR_CALL_FROM_MYDESIGN = 0x00000003;
	public static final int PANEL_EDITOR_CALL_FROM_VEGA = 0x00000004;

	public static final String PANEL_EXTRA_LAUNCH_ACTION = "launch_action";
	public static final String PANEL_EXTRA_LAUNCH_CLASSNAME = "launch_classname";
	public static final String PANEL_EXTRA_LAUNCH_PACKAGENAME = "launch_packagename";
	public static final String PANEL_EXTRA_LAUNCH_ICON = "launch_icon";
	public static final String PANEL_EXTRA_LAUNCH_TITLE = "launch_title";
	public static final String PANEL_EXTRA_LAUNCH_TYPE = "launch_type";
	public static final String PANEL_EXTRA_LAUNCH_EMPTY_PAGE_EXIST = "launcher_empty_page_exist";
	public static final String PANEL_EXTRA_EDIT_MODE = "edit_mode";
	
	public static final String PANEL_EXTRA_CONFIRM_VISIBLE = "confirm_button_visible";

	public static final String PANEL_EXTRA_DB_EXPORT = "db_export";
	public static final String PANEL_EXTRA_DB_IMPORT = "db_import";
	public static final String PANEL_MAKER_REQUEST = "launch_panel_maker";
	public static final String DESIGN_FILE_LIST = "design_file_list";

	/**
	 * 999 lies outside the chained request codes 1 to 10 below, so it cannot collide with them.
	 */
	public static final int PANEL_MAKER_REQUEST_ID = 999;
	
	/**
	 * Request codes form a chain starting at 1: FOLDER is 2, GALLERY 3, and so on up to
	 * REQUEST_VNOTE at 10. Inserting an entry renumbers every later code.
	 */
	public static final int PANEL_REQUEST_APPLICATION = 1;
	public static final int PANEL_REQUEST_FOLDER =  PANEL_REQUEST_APPLICATION + 1;	
	public static final int PANEL_REQUEST_GALLERY =  PANEL_REQUEST_FOLDER + 1;
	public static final int PANEL_REQUEST_PHOTOPUNCH =  PANEL_REQUEST_GALLERY + 1;
	public static final int PANEL_REQUEST_SHORTCUT =  PANEL_REQUEST_PHOTOPUNCH + 1;
	public static final int PANEL_REQUEST_CAMERA =  PANEL_REQUEST_SHORTCUT + 1;
	public static final int PANEL_REQUEST_CROP_PHOTO = PANEL_REQUEST_CAMERA + 1;
	public static final int REQUEST_ICONEDITOR = PANEL_REQUEST_CROP_PHOTO + 1;
	public static final int REQUEST_LAUNCH_ICONEDITOR = REQUEST_ICONEDITOR + 1;
	public static final int REQUEST_VNOTE = REQUEST_LAUNCH_ICONEDITOR + 1;

	public static final String PANEL_DIALOG_APPLY_CHECKED = "checked_apply";
	public static final String PANEL_DIALOG_SAVE_CHECKED = "checked_save";

	public static final String PANEL_DIALOG_PANELMAKER_EDIT_CHECKED ="checked_panelmaker_edit";
	
	public static final int PANEL_TAB_GALLERY_LOAD_COUNT = 21;
	
	/**
	 * Both values read the same external storage directory, so they are equal.
	 */
	public static final String EX_MEM_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String EX_MEM_2ND_PATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * By Unix convention, the leading dot hides the editor folder from listings that skip
	 * dot-files.
	 */
	public static final String PANEL_PATH_EDITOR = EX_MEM_PATH + "/" + ".PanelEditor";
	public static final String PANEL_PATH_EXPORT = EX_MEM_PATH + "/" + "PanelExport";
	
	public static final String PANEL_GALLERY_BG_SRC_URL = "temp.jpg";
	public static final String PANEL_GALLERY_BG_FOLDER = "";
	public static final String PANEL_GALLERY_BG_FILE_URL = "paneltemp.tmp";

	/**
	 * In SimpleDateFormat pattern syntax the quoted IMG is literal text. The output is IMG_
	 * followed by an eight-digit date, an underscore and a six-digit time.
	 */
	public static final String PHOTO_DATE_FORMAT = "'IMG'_yyyyMMdd_HHmmss";
	
	// Panel alignment bit flags
	public static final int[] PANEL_ALIGN_VALUES ={
        PanelLayoutConst.PANEL_ALIGN_TOP | PanelLayoutConst.PANEL_ALIGN_LEFT,
        PanelLayoutConst.PANEL_ALIGN_TOP | PanelLayoutConst.PANEL_ALIGN_HCENTER,
        PanelLayoutConst.PANEL_ALIGN_TOP | PanelLayoutConst.PANEL_ALIGN_RIGHT,

        PanelLayoutConst.PANEL_ALIGN_VCENTER | PanelLayoutConst.PANEL_ALIGN_LEFT,
        PanelLayoutConst.PANEL_ALIGN_VCENTER | PanelLayoutConst.PANEL_ALIGN_HCENTER,
        PanelLayoutConst.PANEL_ALIGN_VCENTER | PanelLayoutConst.PANEL_ALIGN_RIGHT,

        PanelLayoutConst.PANEL_ALIGN_BOTTOM | PanelLayoutConst.PANEL_ALIGN_LEFT,
        PanelLayoutConst.PANEL_ALIGN_BOTTOM | PanelLayoutConst.PANEL_ALIGN_HCENTER,
        PanelLayoutConst.PANEL_ALIGN_BOTTOM | PanelLayoutConst.PANEL_ALIGN_RIGHT,
        
        PanelLayoutConst.PANEL_MOVE_UP,
    	PanelLayoutConst.PANEL_MOVE_DOWN,
    	PanelLayoutConst.PANEL_MOVE_LEFT,
    	PanelLayoutConst.PANEL_MOVE_RIGHT
	};

	/**
	 * Built by joining the storage directory's path with /DCIM/Camera. Creating this File object
	 * does not create the folder on disk.
	 */
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() +"/DCIM/Camera");
}
