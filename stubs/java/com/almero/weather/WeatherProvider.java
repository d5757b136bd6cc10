/*
 * Serves one in-memory SQLite table of weather rows through a content provider and sends a change
 * notification after every insert, update or delete, whatever the row count; setCurrentWeather
 * writes the current-location row by updating first and inserting only when no row matched.
 */
package com.almero.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the weather app's provider (the weather app is not part of this project):
 * content://com.almero.weather.provider/weatherInfo, one row per location, with the columns the
 * widget reads (LocationCode, WeatherIcon, C_Temperature). Kept in an in-memory database.
 * Register it with Robolectric.buildContentProvider(WeatherProvider.class).create(AUTHORITY).
 */
public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.almero.weather.provider";
    public static final String TABLE = "weatherInfo";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " LocationCode TEXT, WeatherIcon TEXT, C_Temperature TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.almero.weatherInfo";
    }

    /** Keeps the current-location row: the reading the weather app would have fetched. */
    public static void setCurrentWeather(Context context, String weatherCode, String celsius) {
        ContentValues v = new ContentValues();
        v.put("LocationCode", WeatherService.CURRENT_LOCATION);
        v.put("WeatherIcon", weatherCode);
        v.put("C_Temperature", celsius);
        String[] args = { WeatherService.CURRENT_LOCATION };
        if (context.getContentResolver().update(CONTENT_URI, v, "LocationCode=?", args) == 0)
            context.getContentResolver().insert(CONTENT_URI, v);
    }
}
