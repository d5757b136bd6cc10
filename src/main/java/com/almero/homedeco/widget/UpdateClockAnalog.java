/*
 * Renders the analog clock sticker into RemoteViews. UpdateView places the clock layout and calls
 * updateClock, which reads the current time into the static mHour and mMinutes. updateClock then
 * paints the dial and both hands into one bitmap with getTickBitmap. Because getTickBitmap reads
 * those statics, it shows the time of the most recent updateClock call. The AM/PM mark and the
 * center cap are set as separate images, each tinted unless its color is -1.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.Calendar;

public
class UpdateClockAnalog
{
	private static final String TAG = "UpdateClockAnalog";
	/**
	 * Shared Time object reused on every update; its zone is reset on each call.
	 */
	private static Time mCalendar = new Time();
	/**
	 * Hour as a fraction, written by updateClock and read by getTickBitmap.
	 */
	private static float mHour;
	private static float mMinutes;
	/**
	 * Filtering paint shared by every dial and hand draw.
	 */
	static Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Returns null when item or xy is null. The offset is cellX plus the margin, applied only when
	 * positive.
	 */
	static RemoteViews UpdateView(Context context, DecoItemInfo item, PanelDbUtil.MarginXY xy) 
	{
		RemoteViews clockView = null;
		if (item != null && xy != null) {
			clockView = new RemoteViews(context.getPackageName(),R.layout.widget_clock_analog);
			if(item.cellX + xy.X > 0)
				clockView.setFloat(R.id.widget_clock_analog, "setTranslationX", item.cellX + xy.X);
			if(item.cellY + xy.Y > 0)
				clockView.setFloat(R.id.widget_clock_analog, "setTranslationY", item.cellY + xy.Y);
			
			updateClock(clockView, context, DecoItemInfo.getColor(item));
			clockView.setOnClickPendingIntent(R.id.widget_clock_analog, PendingIntentUtil.getClockIntent(context));
		}
		return clockView;
	}

	public static void updateClock(RemoteViews clockView, Context context, int colorSet) 
	{
		// Switching to the current zone first keeps the clock correct after a timezone change.
		mCalendar.switchTimezone(Time.getCurrentTimezone());
		mCalendar.setToNow();
		int hour	= mCalendar.hour;
		int minute	= mCalendar.minute;
		int second	= mCalendar.second;

		// Fractional values make the hands move between marks: 10:30:30 gives 30.5 minutes and
		// about 10.508 hours.
		mMinutes = minute + second / 60.0f;
		mHour = hour + mMinutes / 60.0f;

		// The dial and hands use colorSet directly, while the AM/PM mark and center use this
		// coarser color type.
		int colorType = ColorUtil.getColorType(colorSet);

		// bitmap tick(dial + hand)

		clockView.setImageViewBitmap(R.id.widget_clock_analog_tick, getTickBitmap(context, colorSet));

		// am_pm
		updateAmPm(clockView, context, colorType);

		clockView.setContentDescription(R.id.widget_clock_analog, mHour + " " + mMinutes);

		// clock_center
		updateClockImage(clockView, context, R.id.clock_analog_center, R.drawable.widget_clock_analog_center,
				ColorUtil.getClockAnalogCenterColor(colorType));
	}

	private static void updateAmPm(RemoteViews clockView, Context context, int colorType) 
	{
		boolean isMorning;
		// AM/PM comes from a fresh Calendar read, not from mCalendar.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		if (now.get(Calendar.AM_PM) == Calendar.AM) {
			isMorning = true;
		} else {
			isMorning = false;
		}

		updateClockImage(clockView, context, R.id.clock_ampm, 
				isMorning ? R.drawable.widget_clock_analog_am : R.drawable.widget_clock_analog_pm,
				ColorUtil.getClockAnalogAmPmColor(colorType));
	}

	private static void updateClockImage(RemoteViews clockView, Context context, int id, int bgDrawable, int color) 
	{
		// A color of -1 shows the drawable untinted; any other value produces a tinted bitmap.
		if (color == -1) {
			clockView.setImageViewResource(id, bgDrawable);
		} else {
			clockView.setImageViewBitmap(id, Utilities.getColornizedImage(context, bgDrawable, color));
		}
	}

	/**
	 * Draws the dial, then the hour and minute hands, onto a new ARGB bitmap sized by the clock
	 * dimensions. Each hand is rotated about the center.
	 */
	public static Bitmap getTickBitmap(Context context, int colorSet) {
		// get size values
		int clock_w = context.getResources().getDimensionPixelSize(R.dimen.widget_clock_analog_width);
		int clock_h = context.getResources().getDimensionPixelSize(R.dimen.widget_clock_analog_height);

		// get center
		int centerX = clock_w / 2;
		int centerY = clock_h / 2;

		Bitmap tickBitmap = Bitmap.createBitmap(clock_w, clock_h, Bitmap.Config.ARGB_8888);
		Canvas tickCanvas = new Canvas(tickBitmap);

		// dial
		Bitmap dialBitmap = Utilities.getColornizedImage(context, R.drawable.widget_clock_analog_bg,
				ColorUtil.getClockAnalogDialColor(colorSet));
		
		// If drawDial scaled the canvas, it leaves that save open, so the hands are drawn at the
		// same scale. The restore below closes it.
		boolean isSave = UpdateClockAnalog.drawDial(tickCanvas, clock_w, clock_h, dialBitmap, centerX, centerY);

		// hand
		Bitmap handBitmap = Utilities.getColornizedImage(context, R.drawable.widget_clock_analog_hour,
				ColorUtil.getClockAnalogHandColor(colorSet));
		UpdateClockAnalog.drawHand(tickCanvas, 12.0f, mHour, handBitmap, centerX, centerY);

		handBitmap = Utilities.getColornizedImage(context, R.drawable.widget_clock_analog_minute,
				ColorUtil.getClockAnalogHandColor(colorSet));
		UpdateClockAnalog.drawHand(tickCanvas, 60.0f, mMinutes, handBitmap, centerX, centerY);

		if(isSave)
			tickCanvas.restore();
		
		return tickBitmap;
	}

	/**
	 * Returns false and draws nothing when canvas or dial is null. A dial larger than the canvas
	 * is scaled down about the center by the smaller ratio, so a 250x220 dial on a 200x200 canvas
	 * gives min(0.8, 0.909) = 0.8.
	 */
	private static boolean drawDial(Canvas canvas, int width, int height, Bitmap dial, int centerX, int centerY) 
	{
		boolean isSave = false;
		if (canvas == null || dial == null)
			return isSave;

		int dialWidth = dial.getWidth();
		int dialHeight = dial.getHeight();

		// check the size is possible to draw clock_dial
		if (width < dialWidth || height < dialHeight) {
			isSave = true;
			float scaleFactor = Math.min((float) width / (float) dialWidth, (float) height / (float) dialHeight);
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor, centerX, centerY);
		}

		// This inner save confines the clip to the dial draw, so the hands are not clipped to the
		// dial.
		canvas.save();
		final android.graphics.Rect cRect = new android.graphics.Rect(centerX - dialWidth / 2, centerY - dialHeight / 2,
				centerX + dialWidth / 2, centerY + dialHeight / 2);
		canvas.clipRect(cRect);

		canvas.drawBitmap(dial, centerX - dialWidth / 2, centerY - dialHeight / 2, mPaint);
		canvas.restore();
		
		return isSave;
	}

	/**
	 * The angle is clockHand / totalNbTick of a full turn: 10.508 of 12 hours gives about 315
	 * degrees, and 30.5 of 60 minutes gives 183 degrees. The hand image's own orientation is the
	 * zero position.
	 */
	private static void drawHand(Canvas canvas, float totalNbTick, float clockHand, Bitmap handImage, int centerX,
			int centerY) 
	{
		if (canvas == null || handImage == null)
			return;
		
		canvas.save();
		canvas.rotate((clockHand / totalNbTick) * 360.0f, centerX, centerY);

		final int handWidth = handImage.getWidth();
		final int handHeight = handImage.getHeight();

		final android.graphics.Rect cRect = new android.graphics.Rect(centerX - handWidth / 2, centerY - handHeight / 2,
				centerX + handWidth / 2, centerY + handHeight / 2);
		canvas.clipRect(cRect);

		canvas.drawBitmap(handImage, centerX - handWidth / 2, centerY - handHeight / 2, mPaint);
		canvas.restore();
	}
}
