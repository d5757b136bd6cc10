package com.almero.homedeco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.almero.homedeco.widget.DecoWidgetProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test side of the cells and receivers tests: installs apps on the device, puts cells into the
 * app's DecoDb as the editor would, and places the app's widget on Robolectric's widget host.
 */
final class CellsTestSupport {

	final Application app = RuntimeEnvironment.getApplication();
	final DecoDb db = DecoApplication.getDb();
	final ShadowAppWidgetManager host;

	CellsTestSupport() {
		// the widget provider keeps the AppWidgetManager of the process; here each test has its own
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mAppWidgetManager", null);
		host = shadowOf(AppWidgetManager.getInstance(app));
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// the app's background tasks (database writes, store downloads) run at once, so a
		// broadcast is handled when idle() returns and no task outlives its test
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	PackageInfo installApp(String packageName, String className, String label) {
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = className;
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = new ApplicationInfo();
		activity.applicationInfo.packageName = packageName;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = activity.applicationInfo;
		info.activities = new ActivityInfo[] { activity };
		shadowOf(app.getPackageManager()).installPackage(info);
		return info;
	}

	/** A new deco group with one 6x8 cell. */
	int addGroup() {
		DecoItemInfo group = new DecoItemInfo();
		group.group = db.getNewDecoGroupId();
		group.type = DecoItemInfo.TYPE_GROUP;
		db.addItemToDb(group);
		return group.group;
	}

	void addCell(int group, int cellId, int cellX, int cellY, int spanX, int spanY) {
		DecoItemInfo cell = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAYOUT);
		cell.cellX = cellX;
		cell.cellY = cellY;
		cell.spanX = spanX;
		cell.spanY = spanY;
		db.addItemToDb(cell);
	}

	/** The launcher row of a cell, as PanelDbUtil.parseCellLauncher writes it. */
	DecoItemInfo addLauncher(int group, int cellId, String title, String action, String folder) {
		DecoItemInfo launcher = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAUNCHER);
		launcher.title = title;
		launcher.action = action;
		launcher.itemInfo = folder;
		db.addItemToDb(launcher);
		return launcher;
	}

	DecoItemInfo findLauncher(int group, int cellId) {
		ArrayList<DecoItemInfo> launchers = db.getLauncherItemsFromDb();
		if (launchers != null) {
			for (DecoItemInfo item : launchers) {
				if (item.group == group && item.cellId == cellId)
					return item;
			}
		}
		return null;
	}

	/** Places a widget and binds it to the group, as the launcher and the design list do. */
	int placeWidget(int group) {
		int id = host.createWidget(DecoWidgetProvider.class, R.layout.widgetframe);
		Intent configure = new Intent(DecoWidgetProvider.ACTION_CONFIGURE);
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		configure.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		send(configure);
		return id;
	}

	boolean widgetShows(int widgetId, String text) {
		ArrayList<View> found = new ArrayList<View>();
		host.getViewFor(widgetId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The user's tap on the widget's cell: the intent its PendingIntent starts. */
	Intent tapCell(int widgetId, String title) {
		ArrayList<View> found = new ArrayList<View>();
		host.getViewFor(widgetId).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View cell = found.get(0);
		while (cell.getParent() instanceof View && cell.findViewById(R.id.widget_focus) == null)
			cell = (View) cell.getParent();
		cell.findViewById(R.id.widget_focus).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The broadcasts the app sent with this action. */
	ArrayList<Intent> sent(String action) {
		ArrayList<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction()))
				found.add(intent);
		}
		return found;
	}

	private static DecoItemInfo cellItem(int group, int cellId, int subInfo) {
		DecoItemInfo item = new DecoItemInfo();
		item.group = group;
		item.type = DecoItemInfo.TYPE_CELL;
		item.cellId = cellId;
		item.subInfo = subInfo;
		return item;
	}
}
