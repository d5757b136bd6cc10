package com.almero.homedeco.widget;

import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.utils.WeatherData;
import com.almero.homedeco.utils.WeatherState;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test side of the widget tests: puts designs into the app's DecoDb as the editor would, and
 * clears the widget classes' process-wide state, which on a device lives as long as the process
 * but here would carry one test's Android objects into the next.
 */
final class WidgetTestHost {

	static void resetStatics() {
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mAppWidgetManager", null);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mNotificationEnable", 0);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mNotifingGroup", -1);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mLastWidgetChangedGroup", -1);
		ReflectionHelpers.setStaticField(DecoWidgetService.class, "mWeatherReceiver", null);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "pm", null);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "mPostClockUpdate", false);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "lastUpdateTime", 0);
		WeatherData.reset();
		WeatherState.setWeatherState(WeatherState.IDLE);
		WeatherState.mLastStateChangeTime = 0;
	}

	static int addGroup(DecoDb db) {
		DecoItemInfo item = new DecoItemInfo();
		item.group = db.getNewDecoGroupId();
		item.type = DecoItemInfo.TYPE_GROUP;
		db.addItemToDb(item);
		return item.group;
	}

	static DecoItemInfo cellItem(int group, int cellId, int subInfo) {
		DecoItemInfo item = new DecoItemInfo();
		item.group = group;
		item.type = DecoItemInfo.TYPE_CELL;
		item.cellId = cellId;
		item.subInfo = subInfo;
		return item;
	}

	static void addCell(DecoDb db, int group, int cellId, int cellX, int cellY, int spanX, int spanY) {
		DecoItemInfo item = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAYOUT);
		item.cellX = cellX;
		item.cellY = cellY;
		item.spanX = spanX;
		item.spanY = spanY;
		db.addItemToDb(item);
	}

	static void addLauncher(DecoDb db, int group, int cellId, String title, String action) {
		DecoItemInfo item = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAUNCHER);
		item.title = title;
		item.action = action;
		db.addItemToDb(item);
	}

	static void addWidgetArea(DecoDb db, int group, int cellId) {
		db.addItemToDb(cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_WIDGET_AREA));
	}

	/**
	 * A live cell at x, y pixels in its cell: sequence 0 analog clock, 1 digital clock, 2 weather,
	 * 3 calendar, 4 search.
	 */
	static void addLiveCell(DecoDb db, int group, int cellId, int sequence, int x, int y, int color) {
		DecoItemInfo item = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LIVE_STICKER);
		item.cellX = x;
		item.cellY = y;
		item.sequence = DecoItemInfo.LIVESTICKER_SORT + sequence;
		item.color = color;
		db.addItemToDb(item);
	}
}
