/*
 * Keeps the clock and calendar widgets current from system time and screen broadcasts, and holds
 * back per-minute clock redraws while the screen is off. All state is static and shared across
 * instances: the PowerManager, the screen-off flag, the minute of the day of the last clock
 * redraw, and a flag for a dropped tick. reset must run once to obtain the PowerManager; until
 * then isUpdateSkip reports false, so every tick redraws. A screen-on broadcast, or
 * updateClockIfneed, catches up on a clock redraw that was postponed or is out of date.
 */
package com.almero.homedeco.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.format.Time;

import com.almero.homedeco.Debug;
import com.almero.homedeco.utils.WeatherInterface;
import com.almero.homedeco.utils.WeatherState;

public class DecoWidgetReceiver extends BroadcastReceiver {
    private static final String TAG = "DecoWidgetReceiver";    
    /**
     * Obtained lazily by reset; while it is null, no tick is ever skipped.
     */
    private static PowerManager pm = null;
    /**
     * Set by SCREEN_OFF, and by reset when the screen is already off; cleared on SCREEN_ON.
     */
    private static boolean mSkipUpdate = false;
    /**
     * Minute of the day of the last clock redraw, hour*60 + minute, so 14:35 is stored as 875.
     */
    private static int lastUpdateTime = 0;
    /**
     * True when a tick was dropped while the screen was off, so the next SCREEN_ON redraws the
     * clock.
     */
    private static boolean mPostClockUpdate = false;
    
    public DecoWidgetReceiver(){
    }

    /**
     * Seeds the flag from the current screen state, because a SCREEN_OFF broadcast sent before
     * registration is never delivered here.
     */
    public static void reset(Context context) {
        if (pm == null) pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mSkipUpdate = false;
        mSkipUpdate = (pm != null)?!pm.isScreenOn():false;
    }    

    public boolean isUpdateSkip() {
        boolean rt = false;
        if (pm != null) {
            Debug.LogI(false, TAG," is Screen on = " + pm.isScreenOn() + " mSkipUpdate "+mSkipUpdate); 
            // A skip needs both the flag and a screen that is off right now.
            if ((pm.isScreenOn() == false) && (mSkipUpdate == true)) rt = true;
        }
        return rt;
    }

    /**
     * True when the stored minute of the day differs from now; for example, a stored 875 at 14:36
     * (876) gives true.
     */
    private static boolean isForceUpdateByTime() {
        Time now = new Time();
        now.set(System.currentTimeMillis());
        if (lastUpdateTime != (now.minute + now.hour*60))
            return true;
        else
            return false;
    }

    /**
     * A null argument stamps the current time, for callers that have no Time of their own.
     */
    private static void setLastUpdateTime(Time time) {
        if (time == null) {
            time = new Time();
            time.set(System.currentTimeMillis());
        }
        if (time != null)
            lastUpdateTime = (time.minute+time.hour*60);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            Time now = new Time();
            now.set(System.currentTimeMillis());
            // The notification refresh runs on every tick, even with the screen off.
            DecoWidgetProvider.updateNotification(context);
            
            // At 00:00 the clock and calendar are always redrawn, even with the screen off,
            // because the date has changed.
            if ((now.minute == 0) && (now.hour == 0)) {
                // update Clock, Calendar cell at 0'o clock
                UpdateCalendar.resetCalendarSchedule();
                DecoWidgetProvider.updateClockandCalendarWidget(context);
                setLastUpdateTime(now);
                mPostClockUpdate = false;
            } else {
                // while the screen is off, postpone the clock update until screen on
                if (true == isUpdateSkip()) {
                    mPostClockUpdate = true;
                    Debug.LogI(false, TAG," mPostClockUpdate ");
                    
                } else  {
                    DecoWidgetProvider.updateClockWidget(context);
                    setLastUpdateTime(now);
                    mPostClockUpdate = false;
                    Debug.LogI(false, TAG," updateClockWidget ");
                }
            }

            // weather update is requested at ten minutes past each hour
            if ((now.minute == 10) && (DecoWidgetService.isWeatherReceiverAvailable()) 
                && (WeatherState.isWeatherNeedUpdate())){
                // Weather is requested only at minute 10, only while the service holds a weather
                // receiver, and only when WeatherState says data is due.
                WeatherInterface.sendWeatherUpdate(context, true);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            UpdateCalendar.resetCalendarSchedule();
            DecoWidgetProvider.updateClockandCalendarWidget(context);
            // The clock has just jumped, so the stamp is taken from the new current time.
            setLastUpdateTime(null);
            mPostClockUpdate = false;
            Debug.LogI(false, TAG," updateClockandCalendarWidget ");
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            UpdateCalendar.resetCalendarSchedule();
            // Only the calendar is redrawn here, and lastUpdateTime is left unchanged.
            DecoWidgetProvider.updateCalendarWidget(context);
            Debug.LogI(false, TAG,"updateClock and CalendarWidget ");
        }else if(Intent.ACTION_SCREEN_ON.equals(action)){
            mSkipUpdate = false;
            // Redraws when a tick was postponed or when the minute has moved on; for example, a
            // stored 875 with the screen turned on at 14:40 redraws.
            if((mPostClockUpdate == true) || isForceUpdateByTime()){
                Debug.LogI(false, TAG," updateClockWidget ");
                DecoWidgetProvider.updateClockWidget(context);
                setLastUpdateTime(null);
                mPostClockUpdate = false;
            }
        }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
            mSkipUpdate = true;
        }
    }

    /**
     * Catches the clock up when the minute has changed since the last redraw, without checking
     * whether the screen is on.
     */
    public static void updateClockIfneed(Context context) {
        if (isForceUpdateByTime()) {
            DecoWidgetProvider.updateClockWidget(context);
            setLastUpdateTime(null);
            mPostClockUpdate = false;
        }
    }    
}
