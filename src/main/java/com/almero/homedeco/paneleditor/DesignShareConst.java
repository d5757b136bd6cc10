/*
 * Constants shared by design import and export: extra key names, four transfer direction codes,
 * export folders on two storage roots, the design file extension and default file names.
 */
package com.almero.homedeco.paneleditor;

public class DesignShareConst {
	
	public static final String IMPORT_FILE_NAME_KEY = "ImportFileName";
	public static final String IMPORT_FILE_PATH_KEY = "ImportFilePath";
	public static final String IMPORT_FILE_GROUPID = "ImportFileGroupId";
	public static final String DESIGN_FILE_NAMES_KEY = "DesignFileNames";
	
	/**
	 * Each code names a source and a destination, for example 0x01 for a file from card storage
	 * written into DecoDb.
	 */
	public static final int IMPORT_SDCARD_TO_DECODB = 0x01;
	public static final int IMPORT_SDCARD_TO_MYDESIGN = 0x02;
	public static final int IMPORT_DECODB_TO_MYDESIGN = 0x03;
	public static final int EXPORT_MYDESIGN_TO_SDCARD = 0x04;
	
	public static final String PANEL_PATH_DB_EXPORT = PanelConst.EX_MEM_PATH + "/" + "Design Home";
	public static final String PANEL_PATH_DB_EXPORT_SDCARD = PanelConst.EX_MEM_2ND_PATH + "/" + "Design Home";
	/**
	 * Upload folder nested in the main export folder; its leading dot marks it hidden on Unix-like
	 * file systems.
	 */
	public static final String DESIGN_FILE_UPLOAD_PATH = PANEL_PATH_DB_EXPORT + "/" + ".upload";
	
	public static final String PANEL_IMPORT_FILE_NAME = "FILENAME";
	public static final String PANEL_IMPORT_EXPORT_MODE_KEY = "MODE";
	
	public static final String PANEL_IMPORT = "IMPORT";
	public static final String PANEL_EXPORT = "EXPORT";
	
	public static final String PANEL_GROUPIDS_KEY = "groupIds";
	
	public static final String DESIGN_HOME_FILE_EXTENSION = ".dhf";
	
	public static final String MYDESIGN_DEFAULT_FILE_NAME = "MyDesign";
	public static final String DESIGN_HOME_DEFAULT_FILE_NAME = "Design Home";
}
