/*
 * Holds process-wide static state for weather syncing: the current phase and the time of the last
 * change to DONE. sendWeatherUpdate sets CHECK_WAIT. isWeatherNeedUpdate uses the DONE timestamp
 * to decide whether a new request is due.
 */
package com.almero.homedeco.utils;

import com.almero.homedeco.Debug;

public class WeatherState {
    private static final String TAG = "WeatherState";

    public static final int IDLE = 0;               // Weather와 아무런 상호작용이 없는 상태. 처음 가젯이 그려질때
    public static final int CHECK_AGAIN = 1;        // Weather 상태 체크가 필요한 상태
    public static final int CHECK_WAIT = 2;       // Weather의 Resume을 기다리는 중
    public static final int UNAVAILABLE = 3;
    public static final int DONE = 4;

    public static int mWeatherState = IDLE;

    /**
     * 1000 * 60 * 61 = 3,660,000 ms, that is 61 minutes between refreshes.
     */
    public static int CHECK_UPDATE_PERIOD = 1000 * 60 * 61;
    public static long mLastStateChangeTime = 0;

    public static void setWeatherState(int weatherState) {
        setWeatherState(weatherState, true);
    }

    /**
     * Only a change to DONE with checkUpdate true restarts the period. Passing false marks DONE
     * without delaying the next refresh.
     */
    public static void setWeatherState(int weatherState, boolean checkUpdate) {
        mWeatherState = weatherState;

        if ((mWeatherState == DONE) && checkUpdate)
            mLastStateChangeTime = System.currentTimeMillis();

        Debug.LogI(false, TAG, "setWeatherState : " + weatherState);
    }

    public static boolean isWeatherState(int weatherState) {
        return mWeatherState == weatherState;
    }

    public static boolean isWeatherNeedUpdate() {
        long currentTime = System.currentTimeMillis();
        // With mLastStateChangeTime still 0, the first call returns true. A clock set back before
        // the stored time also forces an update instead of waiting up to 61 minutes.
        if (currentTime > (mLastStateChangeTime + CHECK_UPDATE_PERIOD) || currentTime < mLastStateChangeTime) {
            return true;
        }

        return false;
    }
}
