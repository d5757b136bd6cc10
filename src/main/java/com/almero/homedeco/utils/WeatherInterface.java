/*
 * Asks a separate weather package to refresh its current-location weather, then reads the result
 * back from that package's content provider. sendWeatherUpdate starts the weather service with a
 * flag for whether the position is added, and moves the shared WeatherState to CHECK_WAIT.
 * getCurrentWeatherFromDb queries the provider for the row keyed "cityId:current_location" and
 * copies its icon and Celsius-column temperature into WeatherData. It returns true when the cursor
 * held at least one row.
 */
package com.almero.homedeco.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class WeatherInterface {
    private static String TAG = "Weather";

    public static final String ACTION_WEATHER_REQUEST = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
    public static final String ACTION_WEATHER_UPDATE_COMPLETED = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED";
    public static final String ACTION_WEATHER_UPDATE_NOT_COMPLETED = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED";
    public static final String ACTION_WEATHER_UPDATE_ITEM_STOP = "com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP";
    public static final String EXTRA_POSITON_ADD = "WEATHER_CURRENT_POSITION_ADD";

    public static final Uri      CONTENT_URI             = Uri.parse("content://com.almero.weather.provider/weatherInfo");

    /**
     * A null context does nothing and leaves the state untouched. The intent is addressed to the
     * weather package by setPackage rather than left open to any service. CHECK_WAIT is set only
     * after startService returns, so if startService throws, the state keeps its old value.
     */
    public static void sendWeatherUpdate (Context context, boolean bUpdatePosition) {
        if (context != null) {
            Intent intent  = new Intent(ACTION_WEATHER_REQUEST);
            if (intent != null) {
                intent.setPackage("com.almero.weather");
                intent.putExtra(EXTRA_POSITON_ADD, bUpdatePosition);
                context.startService(intent);
                WeatherState.setWeatherState(WeatherState.CHECK_WAIT);
            }
        }
    }

    public static boolean getCurrentWeatherFromDb(Context context) {
        boolean result = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // If the provider returns a null cursor, getCount and then close throw
            // NullPointerException. The outer catch logs it, and the method returns false.
            Cursor cursor = contentResolver.query(WeatherInterface.CONTENT_URI, null, "LocationCode=?", new String[]{"cityId:current_location"}, null);

            try {
                if (cursor.getCount() > 0) {
                    int weatherIconColumn = cursor.getColumnIndexOrThrow("WeatherIcon");
                    int temperatureColumn = cursor.getColumnIndexOrThrow("C_Temperature");

                    // Each row overwrites the same WeatherData values, so with several rows the
                    // last one wins.
                    while (cursor.moveToNext()) {
                        try {
                            WeatherData.setWeatherIcon(cursor.getString(weatherIconColumn));
                            // 온도의 C or F 나눠기는 WeatherData.setTemperature 안에서 구분
                            WeatherData.setTemperature(cursor.getString(temperatureColumn), true);
                        } catch (Exception e) {
                            // A bad row is logged and skipped, but the method still reports
                            // success because the cursor was not empty.
                            Log.w(TAG, "Weather items loading interrupted: " + e);
                        }
                    }
                    result = true;
                }
            } finally {
                cursor.close();
            }
        } catch(Exception e) {
            Log.w(TAG, "Weather loading cursor interrupted: " + e);
        }

        return result;
    }
}
