/*
 * Central switch for log output. Each LogX method forwards to the matching android.util.Log level
 * only when its enable flag is true and DISABLE_ALL is false, so while DISABLE_ALL is set no call
 * here writes anything. The two-argument forms pass true as the flag. The DEBUG_ constants are
 * per-area booleans that callers can pass in as that flag.
 */
package com.almero.homedeco;

import android.util.Log;

public class Debug {

    public static final boolean DEBUG_DB = false;
    public static final boolean DEBUG_WEATHER = false;
    public static final boolean DEBUG_CALENDAR = false;
    public static final boolean DEBUG_UPDATE = false;
    public static final boolean DEBUG_APPWIDGET = false;
    public static final boolean DEBUG_PANELMAKER = false;
    public static final boolean DEBUG_ELAPSEDTIME = false;
    public static final boolean DEBUG_UNDO = false;
    public static final boolean DEBUG_PROVIDER = false;
    public static final boolean DEBUG_SERVICE = false;
    public static final boolean DEBUG_FOLDERPOPUP = false;
    public static final boolean DEBUG_DESIGN_FILE_LIST = false;
    public static final boolean DEBUG_DESIGN_FILE_LIST_VEGA = false;
    public static final boolean DEBUG_DESIGN_FILE_LIST_MYDESIGN = false;
    public static final boolean DEBUG_DESIGN_FILE_LIST_DELETE = false;
	public static final boolean DEBUG_DESIGN_FILE_LIST_DOWNLOAD = false;
    
	public static final boolean DEBUG_DESIGN_DB = true;
	public static final boolean DEBUG_DESIGN_SHARE = true;

    /**
     * Master override checked by every logging method next to its own flag. While it is true, no
     * per-area flag can turn output on.
     */
    public static final boolean DISABLE_ALL = true;

	/**
	 * Package-private constructor, since every member is static.
	 */
	Debug() {};
	public final static void LogV(String tag, String s) {
		LogV(true, tag, s);
	}

	/**
	 * Both conditions must hold. For example, LogV(DEBUG_DB, tag, s) stays silent because DEBUG_DB
	 * is false, whatever DISABLE_ALL is.
	 */
	public final static void LogV(boolean enableLog, String tag, String s) {
		if (enableLog && !DISABLE_ALL) {
			Log.v(tag, s);
		}
	}
	
	public final static void LogD(String tag, String s) {
		LogD(true, tag, s);
	}

	public final static void LogD(boolean enableLog, String tag, String s) {
		if (enableLog && !DISABLE_ALL) {
			Log.d(tag, s);
		}
	}

	public final static void LogI(String tag, String s) {
		LogI(true, tag, s);
	}

	public final static void LogI(boolean enableLog, String tag, String s) {
		if (enableLog && !DISABLE_ALL) {
			Log.i(tag, s);
		}
	}

	public final static void LogW(String tag, String s) {
		LogW(true, tag, s);
	}

	public final static void LogW(boolean enableLog, String tag, String s) {
		if (enableLog && !DISABLE_ALL) {
			Log.w(tag, s);
		}
	}

	public final static void LogE(String tag, String s) {
		LogE(true, tag, s);
	}

	public final static void LogE(boolean enableLog, String tag, String s) {
		if (enableLog && !DISABLE_ALL) {
			Log.e(tag, s);
		}
	}
}
