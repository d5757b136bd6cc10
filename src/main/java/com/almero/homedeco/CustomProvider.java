/*
 * Content provider for the custom table, stored in its own custom.db database. onCreate hands the
 * table name and a version-1 DecoDbHelper to the DecoProvider base through createTableName and
 * mDbHelper. Clients address the table through CONTENT_URI, or a single row through
 * getContentUri(long).
 */
package com.almero.homedeco;

import android.net.Uri;

public class CustomProvider extends DecoProvider {

	private final static String TAG = "CustomProvider";
	
	private final static Boolean LOGD = false;
	
	private final static String TABLE_CUSTOM = "custom";
	private final static String DATABASE_NAME = "custom.db";
	
	public final static String CONTENT_DIR = "content://com.almero.homedeco.provider.custom/custom";
	public final static Uri CONTENT_URI = Uri.parse(CONTENT_DIR);

	@Override
	public boolean onCreate() {
		
		Debug.LogD(LOGD, TAG, "on Creating CustomProvider");
		
		createTableName(TABLE_CUSTOM);
		mDbHelper = new DecoDbHelper(getContext(), DATABASE_NAME, null, 1, false);
		
		return true;
	}
	
	public static Uri getContentUri() {
		return CONTENT_URI;
	}
	
	public static Uri getContentUri(long id) {
		Debug.LogD(LOGD, TAG, "getContentUri");
		// Appends the id as the last path segment, so id 7 gives a URI ending in /custom/7.
		return Uri.parse(CONTENT_DIR + "/" + id);
	}
	
	
}
