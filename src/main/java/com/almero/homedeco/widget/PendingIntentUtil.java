/*
 * Builds PendingIntents that open the clock, calendar, weather, search and voice-search screens
 * when a widget is tapped. One overload builds an explicit ACTION_MAIN launcher intent for a named
 * component. The other builds an intent with only an action, which the system resolves. Each
 * public getter passes its own request code, so the five PendingIntents do not match one another.
 * FLAG_UPDATE_CURRENT makes a repeat call reuse and refresh any existing matching PendingIntent.
 */
package com.almero.homedeco.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtil {
    
    private static final String SEARCH_NAME = "android.search.action.GLOBAL_SEARCH";
    
    private static final String VOICE_SEARCH_NAME = "android.speech.action.WEB_SEARCH";
    
    private static final ComponentName CALENDAR_COMPONENT_NAME = new
            ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
    
    private static final ComponentName CLOCK_COMPONENT_NAME = new
            ComponentName("com.android.deskclock", "com.almero.app.clock.ClockLauncher");
    
    private static final ComponentName WEATHER_COMPONENT_NAME = new
            ComponentName("com.almero.weather", "com.almero.weather.app.WeatherDetail");

    /**
     * The viewId argument is used only as the PendingIntent request code.
     */
    public static PendingIntent getClockIntent(Context context) {
        return getPendingIntent(context, 5000, CLOCK_COMPONENT_NAME);
    }

    public static PendingIntent getCalendarIntent(Context context) {
        return getPendingIntent(context, 5001, CALENDAR_COMPONENT_NAME);
    }

    public static PendingIntent getWeatherIntent(Context context) {
        return getPendingIntent(context, 5002, WEATHER_COMPONENT_NAME);
    }

    public static PendingIntent getSearchIntent(Context context) {
        return getPendingIntent(context, 5003, SEARCH_NAME);
    }

    public static PendingIntent getVoiceSearchIntent(Context context) {
        return getPendingIntent(context, 5004, VOICE_SEARCH_NAME);
    }

    /**
     * Returns null for a null component; otherwise it builds a launcher-style intent aimed at that
     * exact activity.
     */
    private static PendingIntent getPendingIntent(Context context, int viewId,
            ComponentName componentName) {
        PendingIntent pendingIntent = null;
        if (componentName != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            pendingIntent = PendingIntent.getActivity(context, viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    private static PendingIntent getPendingIntent(Context context, int viewId,
            String action) {
        PendingIntent pendingIntent = null;
        if (action != null) {
            Intent intent = new Intent(action);
            // setFlags replaces any flags already set, and CLEAR_TOP brings an existing instance
            // of the target activity to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pendingIntent = PendingIntent.getActivity(context, viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
