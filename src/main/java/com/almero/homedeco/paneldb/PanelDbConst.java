/*
 * Holds the string and int constants that name the preset database folders and files, the offset
 * added to group numbers picked from the creator list, and the three database type codes.
 */
package com.almero.homedeco.paneldb;

import com.almero.homedeco.paneleditor.PanelConst;

public class PanelDbConst {
	// preset base path
	public static final String DB_PATH_ROOT			= PanelConst.PANEL_PATH_EDITOR + "/" + "db";
	
	public static final String DB_VERSION			= "1";
	public static final String DB_PATH_VERSION		= DB_PATH_ROOT + "/" + DB_VERSION;
	/**
	 * The qualified name lets these lines use DB_NAME_* constants declared further down. As
	 * compile-time constant strings their values are inlined, while an unqualified forward
	 * reference would not compile.
	 */
	public static final String DB_PATH_LAYOUT		= DB_PATH_VERSION + "/" + PanelDbConst.DB_NAME_LAYOUT;
	public static final String DB_PATH_PRESET		= DB_PATH_VERSION + "/" + PanelDbConst.DB_NAME_PRESET;
	public static final String DB_PATH_CUSTOM		= DB_PATH_VERSION + "/" + PanelDbConst.DB_NAME_CUSTOM;
	
	public static final String DB_NAME_LAYOUT	 	= "layout";
	public static final String DB_NAME_PRESET	 	= "preset";
	public static final String DB_NAME_CUSTOM	 	= "custom";
	public static final String DB_NAME_PANEL	  	= "panel.db";
	public static final String DB_NAME_CELL	 	= "cell.db";
	public static final String DB_NAME_OBJECT		= "object.db";	
	public static final String DB_NAME_IMAGE		= "image";
	
	public static final String DB_PRFX_DBID		= "dbid_";
	// db start number
	public static final int DB_EXPORT							= 1000;
	
	public static final String DB_EXPORT_PRESET_GROUP			= "preset_group";
	public static final String DB_EXPORT_PRESET_CELL			= "_cell_";
	
	// db types
	public static final int DB_TYPE_LAYOUT      = 0;
	public static final int DB_TYPE_PRESET      = 1;
	public static final int DB_TYPE_CUSTOM      = 2;
	
}
