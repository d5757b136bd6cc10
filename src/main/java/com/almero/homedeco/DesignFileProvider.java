/*
 * Serves a SQLite database with two identically shaped tables, mydesign and download, through a
 * ContentProvider. onCreate builds the CREATE statements before it makes the helper, and the
 * helper runs them on the first open. Each insert, update, delete or query turns the URI and
 * selection into a table and where clause through DecoProvider.SqlArguments and runs it on the
 * writable database. Changes notify observers of the URI, and query registers that same URI on its
 * cursor so those notifications reach it.
 */
package com.almero.homedeco;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DesignFileProvider extends ContentProvider {
	
	private static final String TAG = "DesignFileProvider";
	
    public static final Uri CONTENT_URI_MYDESIGN = Uri.parse("content://com.almero.homedeco.provider.designfile/mydesign");
    public static final Uri CONTENT_URI_DOWNLOAD = Uri.parse("content://com.almero.homedeco.provider.designfile/download");

	/**
	 * String forms of the URIs above, used as prefixes for the per-row URIs built by
	 * getMyDesignContentUri and getDownloadContentUri.
	 */
	public static final String CONTENT_DIR_MYDESIGN = "content://com.almero.homedeco.provider.designfile/mydesign";
	public static final String CONTENT_DIR_DOWNLOAD = "content://com.almero.homedeco.provider.designfile/download";

    private static final String DATABASE_NAME = "designfile.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, so every stored row is lost.
     */
    protected static final int DATABASE_VERSION = 1;
    
    private static final String TABLE_MYDESIGN = "mydesign";
    private static final String TABLE_DOWNLOAD = "download";
    
    public static final String _ID = "_id";
    public static final String GROUP_ID = "groupId";
    public static final String SEQUENCE = "sequence";
    public static final String FILE_PATH = "filePath";
    public static final String APPSPLAY_CID = "appsPlay_cid";
    public static final String EXTRAS = "extras";
    
	/**
	 * Set by createTableName and read by DesignFileDbHelper.onCreate, which runs lazily on the
	 * first getWritableDatabase call.
	 */
	private String MYDESIGN_DATABASE_CREATE;
	private String DOWNLOAD_DATABASE_CREATE;
    
	protected DesignFileDbHelper mDbHelper;
	
	@Override
	public boolean onCreate() {
		Debug.LogD(TAG, "on Creating DesignFileProvider");
		// Has to come before the helper exists, because the helper's onCreate executes these
		// strings and would otherwise get null.
		createTableName();
		
		mDbHelper = new DesignFileDbHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		
		return true;
	}
	
	public void createTableName() {
		// The two tables differ only in name: autoincrement _id, group, sequence, path, cid and a
		// free-text extras column.
		MYDESIGN_DATABASE_CREATE = "create table "
            + TABLE_MYDESIGN + " ("
            + _ID + " integer primary key autoincrement, "
            + GROUP_ID + " INTEGER,"
            + SEQUENCE + " BIGINT,"
            + FILE_PATH + " TEXT,"
            + APPSPLAY_CID + " TEXT,"
            + EXTRAS + " TEXT);";

		DOWNLOAD_DATABASE_CREATE = "create table "
            + TABLE_DOWNLOAD + " ("
            + _ID + " integer primary key autoincrement, "
            + GROUP_ID + " INTEGER,"
            + SEQUENCE + " BIGINT,"
            + FILE_PATH + " TEXT,"
            + APPSPLAY_CID + " TEXT,"
            + EXTRAS + " TEXT);";
	}
	@Override
	public String getType(Uri uri) {
        DecoProvider.SqlArguments args = new DecoProvider.SqlArguments(uri, null, null);
        // An empty where from SqlArguments yields the dir MIME type and a non-empty one yields the
        // item type, both suffixed with the table name.
        return TextUtils.isEmpty(args.where) ?
                "vnd.android.cursor.dir/" + args.table :
                "vnd.android.cursor.item/" + args.table;	
        
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the table is taken from the URI. SQLite reports failure as -1, which returns null.
        // On success it returns the incoming URI itself, not a row URI with the new id, and
        // notifies its observers.
        DecoProvider.SqlArguments args = new DecoProvider.SqlArguments(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final long rowId = db.insert(args.table, null, initialValues);
        if (rowId < 0) return null;

        sendNotify(uri);
        return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

        DecoProvider.SqlArguments args = new DecoProvider.SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.delete(args.table, args.where, args.args);
        // Observers are told only when at least one row was removed; the same holds in update.
        if (count > 0)
            sendNotify(uri);

        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        DecoProvider.SqlArguments args = new DecoProvider.SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.update(args.table, values, args.where, args.args);
        if (count > 0)
            sendNotify(uri);

        return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        DecoProvider.SqlArguments args = new DecoProvider.SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);

        // Reads also go through the writable handle, which creates the schema if this is the first
        // access.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        // Ties the cursor to this URI, so a later sendNotify on the same URI marks it as changed.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
	}
	
	public static Uri getMyDesignContentUri(long id) {
		return Uri.parse(CONTENT_DIR_MYDESIGN + "/" + id);
	}
	
	public static Uri getDownloadContentUri(long id) {
		return Uri.parse(CONTENT_DIR_DOWNLOAD + "/" + id);
	}
	
	  private void sendNotify(Uri uri) {
	        getContext().getContentResolver().notifyChange(uri, null);
	    }
	  
	  /**
	   * An inner, non-static class, so onCreate can read the outer provider's CREATE strings.
	   */
	  protected class DesignFileDbHelper extends SQLiteOpenHelper {
			public DesignFileDbHelper(Context context, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
				super(context, name, factory, version);	
				Debug.LogD(TAG, "DesignFileDbHelper " + " name " + name + " factory " + factory + " version " + version);
			}
			@Override
			public void onCreate(SQLiteDatabase db) {
				Debug.LogD(TAG, "Creating new DesignFileDbHelper database.");
				db.execSQL(MYDESIGN_DATABASE_CREATE);
				db.execSQL(DOWNLOAD_DATABASE_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				Debug.LogD(TAG, "Upgrading database from version " + oldVersion + " to"
						+ newVersion + ", which will destroy all old data");
				int version = oldVersion;
				// There is no migration: any old version differing from the current one drops both
				// tables and rebuilds them empty.
				if (version != DATABASE_VERSION) {
					Log.w(TAG, "Destroying all old data.");
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYDESIGN);
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
					onCreate(db);
				}
			}
	  }
}
