/*
 * Makes the preset table available through the shared DecoProvider code. onCreate sets the table
 * name and builds a DecoDbHelper over preset.db. The static helpers return either the provider's
 * base content URI or a URI for one row.
 */
package com.almero.homedeco;

import android.net.Uri;

public class PresetProvider extends DecoProvider {
    private static final Boolean LOGD = false;
    private static final String TAG = "PresetProvider";

    public static final String  CONTENT_DIR = "content://com.almero.homedeco.provider.preset/preset";
    public static final Uri     CONTENT_URI = Uri.parse(CONTENT_DIR);
    
    // Database helper
    private static final String DATABASE_NAME = "preset.db";
    private static final String TABLE_PRESET = "preset";    
    
    @Override
    public boolean onCreate() {
        Debug.LogD(LOGD, TAG, "on Creating PresetProvider");
        // table name for this provider
        super.createTableName(TABLE_PRESET);
        // DBhelper
        mDbHelper = new DecoDbHelper(getContext(), DATABASE_NAME, null, 1, true);
        return true;
    }
    
    public static Uri getContentUri() {
        return CONTENT_URI;
    }
    
    public static Uri getContentUri(final long dbIndex) {
        Debug.LogD(LOGD, TAG, "getContentUri");
        // Appends the row index as the last path segment, so index 7 yields the base directory URI
        // followed by "/7".
        return Uri.parse(CONTENT_DIR + "/" + dbIndex);
    }   
}
