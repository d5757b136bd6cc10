/*
 * Builds one-cell widgets holding a live cell chosen by sequence, sends the time, screen and date
 * broadcasts, and reads back what the host shows. Values are checked through content descriptions
 * and digit images. Each digit drawable is one solid colour, so the pixel at (1,1) of the shown
 * bitmap tells which drawable is on screen. Broadcasts follow startService, which registers the
 * time receiver. For weather, the request the service starts is handed to WeatherService, and the
 * result depends on the reading stored in WeatherProvider beforehand.
 */
package com.almero.homedeco.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;

import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.utils.Utilities;
import com.almero.homedeco.utils.WeatherInterface;
import com.almero.weather.WeatherProvider;
import com.almero.weather.WeatherService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Live cells kept current by DecoWidgetService and the DecoWidgetReceiver it registers: clocks,
 * calendar, search taps and the weather reading from the weather app (stand-in in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetLiveCellsTest {

	TestSupport t;

	@Before
	public void setUp() {
		t = new TestSupport();
	}

	void send(String action) {
		t.send(new Intent(action));
	}

	/** Places a widget showing one full-size cell with the given live cell, white, at 20,30. */
	int widgetWithLiveCell(int sequence) {
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 6, 8);
		// In these tests sequence 0 is the analog clock, 1 the digital clock, 2 weather, 3
		// calendar and 4 search.
		t.addLiveCell(group, 0, sequence, 20, 30, Color.WHITE);
		return t.placeWidget(group);
	}

	/** Runs the service the way the provider starts it; it registers the time receiver. */
	void startService() {
		// t.idle then lets any work the service posted finish before the test goes on.
		Robolectric.buildService(DecoWidgetService.class, new Intent(t.app, DecoWidgetService.class))
				.create().startCommand(0, 1);
		t.idle();
	}

	View view(int widgetId, int viewId) {
		return t.host.getViewFor(widgetId).findViewById(viewId);
	}

	/** The colour of a placeholder drawable, each of which is one solid colour of its own. */
	int colorOf(int drawableId) {
		// Decodes the resource directly, so the expected colour comes from the drawable the widget
		// would show.
		return BitmapFactory.decodeResource(t.app.getResources(), drawableId).getPixel(1, 1);
	}

	int colorShown(int widgetId, int viewId) {
		// The ImageView must hold a BitmapDrawable; its (1,1) pixel is compared with colorOf.
		return ((BitmapDrawable) ((ImageView) view(widgetId, viewId)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void timeTickRedrawsTheClockWithTheCurrentTime() {
		int id = widgetWithLiveCell(1);
		startService();
		View before = t.host.getViewFor(id);

		// Hour and minute without padding, in the device's 12 or 24 hour setting, matching the
		// clock's content description.
		SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(t.app) ? "H m" : "h m");
		String expected = format.format(new Date());
		send(Intent.ACTION_TIME_TICK);

		assertNotEquals(before, t.host.getViewFor(id));
		assertEquals(20f, view(id, R.id.widget_clock_digital).getX(), 0.5f);
		assertEquals(30f, view(id, R.id.widget_clock_digital).getY(), 0.5f);
		String shown = view(id, R.id.widget_clock_digital).getContentDescription().toString();
		String after = format.format(new Date());
		// The minute can roll over between computing expected and the tick, so the following time
		// is accepted too; shown is the failure message.
		assertTrue(shown, shown.equals(expected) || shown.equals(after));
		String minute = shown.substring(shown.indexOf(' ') + 1);
		// Digit drawable ids are taken as consecutive from widget_clock_digital_0, so minute 47
		// selects widget_clock_digital_0 + 7.
		int lastDigit = minute.charAt(minute.length() - 1) - '0';
		assertEquals(colorOf(R.drawable.widget_clock_digital_0 + lastDigit), colorShown(id, R.id.digital_clock_min2));
	}

	@Test
	public void screenOffPostponesClockRedrawUntilScreenOn() {
		// the 00:00 tick redraws even with the screen off: keep this test's clock away from it
		TimeZone zone = TimeZone.getDefault();
		// At UTC hour 23 or 0 the test uses GMT+6, where the hour is 5 or 6; otherwise it uses
		// UTC.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(utcHour == 23 || utcHour == 0 ? "GMT+06:00" : "UTC"));
		try {
			int id = widgetWithLiveCell(0);
			startService();
			send(Intent.ACTION_SCREEN_OFF);
			// The broadcast and the power manager both report the screen off before the tick is
			// sent.
			shadowOf((PowerManager) t.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
			View before = t.host.getViewFor(id);

			send(Intent.ACTION_TIME_TICK);
			// While the screen is off the tick must leave the same view object in the host.
			assertSame(before, t.host.getViewFor(id));

			shadowOf((PowerManager) t.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
			send(Intent.ACTION_SCREEN_ON);
			// Turning the screen back on brings the postponed redraw.
			assertNotEquals(before, t.host.getViewFor(id));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void timeZoneChangeRedrawsTheAnalogClockInTheNewZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			int id = widgetWithLiveCell(0);
			startService();
			// the zone the clock was first made in can be at most one of these two
			for (String newZone : new String[] { "Pacific/Honolulu", "Asia/Tokyo" }) {
				// The app's time reads follow the JVM default zone; the finally block restores it
				// for the tests that follow.
				TimeZone.setDefault(TimeZone.getTimeZone(newZone));
				send(Intent.ACTION_TIMEZONE_CHANGED);

				Time now = new Time(); // made in the new zone, on the clock the app reads
				now.setToNow();
				String shown = view(id, R.id.widget_clock_analog).getContentDescription().toString();
				// The description starts with the hour, possibly as a float, so the first token is
				// parsed and truncated.
				assertEquals(now.hour, (int) Float.parseFloat(shown.split(" ")[0]));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dateChangeRedrawsTheCalendarWithTodaysDate() {
		int id = widgetWithLiveCell(3);
		startService();
		View before = t.host.getViewFor(id);

		send(Intent.ACTION_DATE_CHANGED);

		assertNotEquals(before, t.host.getViewFor(id));
		Calendar today = Calendar.getInstance();
		// Day of month % 10 picks the second digit, so the 27th gives widget_calendar_num_0 + 7.
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so minus 1 offsets from widget_calendar_day_00.
		assertEquals(colorOf(R.drawable.widget_calendar_num_0 + today.get(Calendar.DAY_OF_MONTH) % 10),
				colorShown(id, R.id.calendar_day2));
		assertEquals(colorOf(R.drawable.widget_calendar_day_00 + today.get(Calendar.DAY_OF_WEEK) - 1),
				colorShown(id, R.id.calendar_dayofweek));
	}

	@Test
	public void searchCellStartsTextAndVoiceSearch() {
		int id = widgetWithLiveCell(4);

		// performClick is true when a listener handled the tap; each tap must start an activity
		// with its search action.
		assertTrue(view(id, R.id.widget_google).performClick());
		assertEquals("android.search.action.GLOBAL_SEARCH", shadowOf(t.app).getNextStartedActivity().getAction());
		assertTrue(view(id, R.id.widget_voice).performClick());
		assertEquals("android.speech.action.WEB_SEARCH", shadowOf(t.app).getNextStartedActivity().getAction());
	}

	/** The service asks the weather app for an update; the stand-in answers as the weather app would. */
	void weatherAppAnswers() {
		// Skips earlier started services until the weather request turns up.
		Intent request;
		do {
			request = shadowOf(t.app).getNextStartedService();
		} while (!WeatherInterface.ACTION_WEATHER_REQUEST.equals(request.getAction()));
		// The request must be addressed to the weather app's package; it is then run directly
		// through WeatherService.
		assertEquals("com.almero.weather", request.getPackage());
		Robolectric.buildService(WeatherService.class, request).create().startCommand(0, 1);
		t.idle();
	}

	@Test
	public void weatherCellShowsTemperatureAndIconFromTheWeatherApp() {
		// The provider is registered under its authority before a reading is stored in it.
		Robolectric.buildContentProvider(WeatherProvider.class).create(WeatherProvider.AUTHORITY);
		// Code 1 with temperature 23: positive and two digits, so the minus stays hidden, the tens
		// view shows and the units view shows 3.
		WeatherProvider.setCurrentWeather(t.app, "1", "23");
		int id = widgetWithLiveCell(2);
		// Until the weather app answers, the cell shows its waiting view.
		assertEquals(View.VISIBLE, view(id, R.id.widget_weather_wait).getVisibility());

		startService();
		weatherAppAnswers();

		assertEquals(View.GONE, view(id, R.id.widget_weather_wait).getVisibility());
		assertEquals(View.GONE, view(id, R.id.widget_weather_nodata).getVisibility());
		assertEquals(View.GONE, view(id, R.id.widget_weather_minus).getVisibility());
		assertEquals(View.VISIBLE, view(id, R.id.widget_weather_xx).getVisibility());
		// The units digit is tinted: widget_weather_3 recoloured with the light-type text colour
		// on white gives the pixel the widget must show.
		int digitColor = ColorUtil.getWeatherTextColor(ColorUtil.TYPE_LIGHT, Color.WHITE);
		assertEquals(Utilities.getColornizedImage(t.app, R.drawable.widget_weather_3, digitColor).getPixel(1, 1),
				colorShown(id, R.id.widget_weather_x));
		// weather code 1 is sunny, the third icon
		assertEquals(colorOf(R.drawable.widget_weather_icon_03), colorShown(id, R.id.widget_weather_icon));
	}

	@Test
	public void weatherCellShowsNoDataWhenTheWeatherAppHasNoReading() {
		Robolectric.buildContentProvider(WeatherProvider.class).create(WeatherProvider.AUTHORITY);
		// No reading is stored, so the answer leaves the cell on its no-data view.
		int id = widgetWithLiveCell(2);

		startService();
		weatherAppAnswers();

		assertEquals(View.VISIBLE, view(id, R.id.widget_weather_nodata).getVisibility());
		assertEquals(View.GONE, view(id, R.id.widget_weather_temp).getVisibility());
		assertEquals(View.GONE, view(id, R.id.widget_weather_wait).getVisibility());
	}
}
