/*
 * Gathers the shared extra keys, limits, operation and list-type codes, and broadcast action
 * strings used by the design-file list screens and the components that talk to them.
 */
package com.almero.homedeco.designfilelist;

public class DesignFileListConst {
	// shared key
	public static final String DESIGN_LIST_OFFSET_KEY = "design_list_offset";

	public static final String DESIGN_FILE_LIST_MULTI_SELECT_MODE_KEY = "multi_mode";
	/**
	 * DesignFileListActivity also uses this key to return the current tab index when back is
	 * pressed.
	 */
	public static final String DESIGN_FILE_LIST_MULTI_SELECT_CALL_KEY = "multi_call";
	
	// upload max designfile count
	public static final int DESIGN_FILE_LIST_MAX_COUNT = 30;
	// add designfile size as MBytes
	public static final int DESIGN_FILE_MAX_SIZE = 10;
	
	public static final String DESIGN_FILE_EXPORT_STORAGE_KEY = "export_storage";
	
	// upload max condition
	public static final int DESIGN_FILE_UPLOAD_MAX_COUNT = 5;
	/**
	 * Operation codes; each value is distinct within this group.
	 */
	public static final int DESIGN_FILE_LIST_UPLOAD = 1;
	public static final int DESIGN_FILE_LIST_EXPORT = 2;
	public static final int DESIGN_FILE_LIST_DELETE = 3;
	public static final int DESIGN_FILE_LIST_APPSPLAY = 4;
	
	/**
	 * List-type codes are numbered differently from the activity's tab indices: Vega is code 1 but
	 * tab 0, and My Design is code 2 but tab 1.
	 */
	public static final int DESIGN_FILE_LIST_MYDESIGN = 2;
	public static final int DESIGN_FILE_LIST_VEGA = 1;
	public static final int DESIGN_FILE_LIST_DOWNLOAD = 3;
	public static final int DESIGN_FILE_LIST_IMPORT = 4;
	
	// action
	public static final String DESIGN_FILE_ACTION_UPDATE = "com.almero.homedeco.action.UPDATE";
	public static final String DESIGN_FILE_ACTION_NEW_CONFIRM = "com.almero.homedeco.action.DESIGN_FILE_NEW_CONFIRM";
	/**
	 * DesignFileListActivity listens for this action and the next one to refresh its lists.
	 */
	public static final String DESIGN_FILE_ACTION_SAVE_COMPLETE = "com.almero.homedeco.action.SAVE_COMPLETE";
	public static final String DESIGN_FILE_ACTION_DOWNLOAD_COMPLETE = "com.almero.homedeco.action.DOWNLOAD_COMPLETE";
	public static final String DESIGN_FILE_ACTION_DECODB_WRITING = "com.almero.homedeco.action.DECODB_WRITING";
	public static final String DESIGN_FILE_ACTION_DELETE_WIDGET = "com.almero.homedeco.action.DELETE_WIDGET";
	
	// update
	public static final String DESIGN_FILE_UPDATE_GROUPID_KEY = "design_file_update_groupid";
	public static final String DESIGN_FILE_NAME_KEY = "design_file_name";
	/**
	 * Extra key whose value is one of the add, update or delete modes that follow.
	 */
	public static final String DESIGN_FILE_LIST_DB_KEY = "design_file_db_mode";
	public static final int DESIGN_FILE_LIST_DB_ADD = 1;
	public static final int DESIGN_FILE_LIST_DB_UPDATE = 2;
	public static final int DESIGN_FILE_LIST_DB_DELETE = 3;

}
