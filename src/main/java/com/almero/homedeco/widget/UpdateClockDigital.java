/*
 * Renders the digital clock sticker as four digit images, a colon and an AM/PM image in
 * RemoteViews. updateClock formats the hour and minute using the device's 12 or 24 hour setting.
 * It splits each value into two digit characters and maps each digit to a drawable offset from
 * DRAWABLE_NUM. Images are tinted with a color derived from colorSet unless that color is -1.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public
class UpdateClockDigital
{
	private static final String TAG = "UpdateClockDigital";

    public static final int DRAWABLE_COLON = R.drawable.widget_clock_digital_colon;
	public static final int DRAWABLE_NUM = R.drawable.widget_clock_digital_0;

	/**
	 * Returns null when item or xy is null. The offset is cellX plus the margin, applied only when
	 * positive.
	 */
	static RemoteViews UpdateView(Context context, DecoItemInfo item, PanelDbUtil.MarginXY xy) 
	{
		RemoteViews clockView = null;
		if (item != null && xy != null) {
			clockView = new RemoteViews(context.getPackageName(),R.layout.widget_clock_digital);
			if(item.cellX + xy.X > 0)
				clockView.setFloat(R.id.widget_clock_digital, "setTranslationX", item.cellX + xy.X);
			if(item.cellY + xy.Y > 0)
				clockView.setFloat(R.id.widget_clock_digital, "setTranslationY", item.cellY + xy.Y);
			
			updateClock(clockView, context, DecoItemInfo.getColor(item));
			clockView.setOnClickPendingIntent(R.id.widget_clock_digital, PendingIntentUtil.getClockIntent(context));
		}
		return clockView;
	}
	
	public static void updateClock(RemoteViews clockView, Context context, int colorSet) 
	{
		boolean is24 = DateFormat.is24HourFormat(context);
		// The patterns are unpadded, so 9 o'clock formats as "9".
		SimpleDateFormat sdf_h = new SimpleDateFormat(is24 ? "H" : "h");
		SimpleDateFormat sdf_m = new SimpleDateFormat("m");

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		Date curDate = new Date();

		String str_h = sdf_h.format(curDate);
		String str_m = sdf_m.format(curDate);

		char hour1, hour2, min1, min2;

		// One-character values get a leading '0': 9:05 gives hour1 '0', hour2 '9', min1 '0' and
		// min2 '5'.
		if (str_h.length() == 2) {
			hour1 = str_h.charAt(0);
			hour2 = str_h.charAt(1);
		} else {
			hour1 = '0';
			hour2 = str_h.charAt(0);
		}

		if (str_m.length() == 2) {
			min1 = str_m.charAt(0);
			min2 = str_m.charAt(1);
		} else {
			min1 = '0';
			min2 = str_m.charAt(0);
		}

		// Uses the unpadded strings, so 9:05 is described as "9 5".
		clockView.setContentDescription(R.id.widget_clock_digital, str_h + " " + str_m);

		int colorType = ColorUtil.getClockDigitalColor(colorSet);

		// set image; digit drawables are consecutive resources starting at 0
		// hour1
		if (hour1 == '0') {
			// A leading zero in the hour is hidden, so 9:05 shows as 9:05 rather than 09:05.
			clockView.setViewVisibility(R.id.digital_clock_hour1, View.GONE);
		} else {
			clockView.setViewVisibility(R.id.digital_clock_hour1, View.VISIBLE);
			updateClockImage(clockView, context, R.id.digital_clock_hour1, DRAWABLE_NUM + Character.digit(hour1, 10), colorType);
		}
		// hour2
		updateClockImage(clockView, context, R.id.digital_clock_hour2, DRAWABLE_NUM + Character.digit(hour2, 10), colorType);
		// min1
		updateClockImage(clockView, context, R.id.digital_clock_min1, DRAWABLE_NUM + Character.digit(min1, 10), colorType);
		// min2
		updateClockImage(clockView, context, R.id.digital_clock_min2, DRAWABLE_NUM + Character.digit(min2, 10), colorType);
		// colon
		updateClockImage(clockView, context, R.id.digital_clock_colon, DRAWABLE_COLON, colorType);
		// ampm
		if (is24) {
			// INVISIBLE keeps the slot's space in 24 hour mode, and the image there is set
			// untinted.
			clockView.setViewVisibility(R.id.digital_clock_ampm, View.INVISIBLE);
			updateClockImage(clockView, context, R.id.digital_clock_ampm, R.drawable.widget_clock_analog_am, -1);
		} else {
			boolean isMorning;
			// The AM/PM tint is derived from colorSet through getClockDigitalAmPmColor, not from
			// colorType.
			if (now.get(Calendar.AM_PM) == Calendar.AM) {
				isMorning = true;
			} else {
				isMorning = false;
			}
			updateClockImage(clockView, context, R.id.digital_clock_ampm,
					 isMorning ? R.drawable.widget_clock_analog_am : R.drawable.widget_clock_analog_pm,
					 ColorUtil.getClockDigitalAmPmColor(colorSet));
		}
	}

	private static void updateClockImage(RemoteViews clockView, Context context, int id, int bgDrawable, int color) 
	{
		// A color of -1 shows the drawable untinted; other values produce a tinted bitmap.
		if (color == -1) {
			clockView.setImageViewResource(id, bgDrawable);
		} else {
			clockView.setImageViewBitmap(id, Utilities.getColornizedImage(context, bgDrawable, color));
		}
	}
}
