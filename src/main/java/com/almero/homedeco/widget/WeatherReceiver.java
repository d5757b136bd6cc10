/*
 * Listens for weather app broadcasts and keeps the shared weather state in step with them. A
 * completed position update marks the state DONE and reloads the current weather from the
 * database. A failed update or a stop clears the data and marks the state UNAVAILABLE. Both paths
 * then refresh the weather widget, and any other action is ignored.
 */
package com.almero.homedeco.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.homedeco.Debug;
import com.almero.homedeco.utils.WeatherData;
import com.almero.homedeco.utils.WeatherInterface;
import com.almero.homedeco.utils.WeatherState;

public class WeatherReceiver extends BroadcastReceiver {

    private static final String TAG = "WeatherReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED".equals(action)) {
            // The state and data are set before the widget refresh, so updateWeather reads the new
            // values.
            WeatherState.setWeatherState(WeatherState.DONE);
            WeatherInterface.getCurrentWeatherFromDb(context);
            DecoWidgetProvider.updateWeatherWidget(context);
            Debug.LogE(false, "Weather", " Weather Able ");
        } else if ("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED".equals(action) ||
                "com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP".equals(action)) {
            // The data is cleared and the state set before refreshing, so the widget is rebuilt
            // from the cleared values.
            WeatherData.reset();
            WeatherState.setWeatherState(WeatherState.UNAVAILABLE);
            DecoWidgetProvider.updateWeatherWidget(context);
            Debug.LogE(false, "Weather", " Weather Unable ");
        }
    }

}
