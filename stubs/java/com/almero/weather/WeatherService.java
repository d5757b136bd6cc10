package com.almero.weather;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

/**
 * Stand-in for the weather app's update service (the weather app is not part of this project).
 * On com.almero.weather.app.action.UPDATE_CURRENT_POSITION it looks up the current-location row
 * in its provider (WeatherProvider) and answers with the broadcast
 * UPDATE_CURRENT_POSITION_COMPLETED when it has a reading, else
 * UPDATE_CURRENT_POSITION_NOT_COMPLETED. Robolectric only records started services, so the
 * caller runs it with Robolectric.buildService(WeatherService.class, intent).
 */
public class WeatherService extends Service {
    public static final String ACTION_UPDATE = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION";
    public static final String ACTION_COMPLETED = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED";
    public static final String ACTION_NOT_COMPLETED = "com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED";
    public static final String CURRENT_LOCATION = "cityId:current_location";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            boolean found = false;
            Cursor c = getContentResolver().query(WeatherProvider.CONTENT_URI, null,
                    "LocationCode=?", new String[] { CURRENT_LOCATION }, null);
            if (c != null) {
                found = c.getCount() > 0;
                c.close();
            }
            sendBroadcast(new Intent(found ? ACTION_COMPLETED : ACTION_NOT_COMPLETED));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
