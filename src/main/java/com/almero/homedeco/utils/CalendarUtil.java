/*
 * Reads the device calendar for one local day and turns each visible, not-declined event instance
 * into a display line, through the singleton from getInstance. Timed events become the start time,
 * three spaces and the title, ordered by start day and minute. All-day events contribute their
 * bare title.
 */
package com.almero.homedeco.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarUtil {

	public final static String	CALENDAR_AUTH			= "com.android.calendar";

	/**
	 * Column positions in EVENT_PROJECTION; they must stay in the same order as that array.
	 */
	public static final int		EVENT_INDEX_ID			= 0;
	public static final int		EVENT_INDEX_ALL_DAY		= 1;
	public static final int		EVENT_INDEX_TITLE		= 2;
	public static final int		EVENT_INDEX_BEGIN		= 3;
	public static final int		EVENT_INDEX_END			= 4;

	private static CalendarUtil	mInstance				= new CalendarUtil();

	/**
	 * Keeps visible events whose own attendee status is not declined.
	 */
	static final String			EVENT_SELECT			= String.format("%s=1 AND %s!=%d",
																	CalendarContract.Events.VISIBLE,
																	CalendarContract.Events.SELF_ATTENDEE_STATUS,
																	CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
	static final String			EVENT_SORT_ORDER		= "startDay ASC, startMinute ASC";
	static final String[]		EVENT_PROJECTION		= new String[] { 
																			CalendarContract.Instances.EVENT_ID, 		// 0
																			CalendarContract.Instances.ALL_DAY, 			// 1
																			CalendarContract.Instances.TITLE, 			// 2
																			CalendarContract.Instances.BEGIN, 			// 3
																			CalendarContract.Instances.END,		 		// 4
																			};

	public static boolean		showLog					= true;

	public static CalendarUtil getInstance() {
		return mInstance;
	}

	/**
	 * month is 1-based (1 = January) and is shifted to Calendar's 0-based months; noTitleID is the
	 * string resource shown for untitled events. Returns an empty list when the query yields no
	 * cursor.
	 */
	public List<String> getTodayCalendarDB(Context context, int year, int month, int day, int noTitleID) {

		List<String> strList = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Calendar c = Calendar.getInstance();
		c.set(year, month -1 , 1);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0, 1);
		c.set(Calendar.MILLISECOND, 0);
		long start = c.getTimeInMillis();
		// After clear() the hour, minute and AM_PM fields read as 0 and AM, so end = start +
		// 86,400,000 - 1,001 ms, spanning 00:00:01.000 to 23:59:59.999 on a 24-hour day.
		c.clear();
		int hour = c.get(Calendar.HOUR);
		int min = c.get(Calendar.MINUTE);
		int ampm = c.get(Calendar.AM_PM);
		if(ampm == Calendar.PM){
			hour += 12;
		}
		// 24시에서 시간/분을 빼서 금일 마지막 시간을 구한다.
		long end = ((60*60*24)*1000L - ((hour*60*60)*1000L + (min*60*1000L) + 1001L)) + start;
		Uri easyUri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, String.format("%d/%d", start, end));
		Cursor cursor = cr.query(easyUri, EVENT_PROJECTION, EVENT_SELECT, null, EVENT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String title = cursor.getString(EVENT_INDEX_TITLE);
				// 제목이 없을 때 제목에 노출될 스트링.
				if (title == null || title.isEmpty()) {
					title = context.getResources().getString(noTitleID);
				}
				long iBegin = cursor.getLong(EVENT_INDEX_BEGIN);

				int nAllDay = cursor.getInt(EVENT_INDEX_ALL_DAY);
				int sf_datetime = 0;

				if (DateFormat.is24HourFormat(context)) {
					sf_datetime = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
				} else {
					sf_datetime = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR;
				}
				// All-day instances are kept in UTC, so their start is read in UTC and kept only
				// when that day of month equals day; a neighbouring day's all-day event is
				// skipped.
				if (nAllDay == 1) {
					sf_datetime |= DateUtils.FORMAT_UTC;

					Calendar checkDate = (Calendar) c.clone();
					checkDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					checkDate.setTimeInMillis(iBegin);
					int checkDay = checkDate.get(Calendar.DAY_OF_MONTH);
					if (checkDay != day) {
						// 전일 일정이 아닌경우 리스트에 추가하지 않는다
						continue;
					}
				}

				if (nAllDay == 1) {
					strList.add(title);

				} else {
					String data = DateUtils.formatDateTime(context, iBegin, sf_datetime);
					// Pads short times, e.g. "9:05" becomes "09:05", so the lines align.
					if(data.length() < 5){
						strList.add("0" + data + "   " + title);	
					} else {
						strList.add(data + "   " + title);
					}
				}
			}

			cursor.close();
		}
		return strList;
	}
}
