package com.almero.homedeco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.homedeco.designfilelist.CommonProgress;
import com.almero.homedeco.designfilelist.DesignFileListUtil;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.paneleditor.PanelLaunchGridListActivity;
import com.almero.homedeco.paneleditor.PanelTabDecor;
import com.almero.homedeco.paneleditor.PanelTabLaunch;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.WeatherData;
import com.almero.homedeco.utils.WeatherState;
import com.almero.homedeco.widget.DecoWidgetProvider;
import com.almero.homedeco.widget.DecoWidgetReceiver;
import com.almero.homedeco.widget.DecoWidgetService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test side shared by the test classes that run the app: made in @Before, it gives each test
 * a new process and plays the device around the app (installed apps, the widget host, the
 * launcher's broadcasts, the user's taps), and puts designs into the app's DecoDb as the editor
 * would.
 */
public final class TestSupport {

	public final Application app = RuntimeEnvironment.getApplication();
	public final DecoDb db = DecoApplication.getDb();
	public final ShadowAppWidgetManager host;
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

	public TestSupport() {
		resetStatics();
		// The app's background tasks (DecoDb and DesignFileDb writes, design copies, file loads,
		// store downloads) wait here until idle() runs them on the test thread, after execute()
		// has returned as on a device; none outlives its test.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		host = shadowOf(AppWidgetManager.getInstance(app));
		host.setAlwaysRecreateViewsDuringUpdate(true);
	}

	/**
	 * The app keeps Android objects and screen state in static fields that on a device live as long
	 * as the process; here each test is a new process, so they start as a new process has them.
	 */
	private static void resetStatics() {
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mAppWidgetManager", null);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mNotificationEnable", 0);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mNotifingGroup", -1);
		ReflectionHelpers.setStaticField(DecoWidgetProvider.class, "mLastWidgetChangedGroup", -1);
		ReflectionHelpers.setStaticField(DecoWidgetService.class, "mContext", null);
		ReflectionHelpers.setStaticField(DecoWidgetService.class, "mWeatherReceiver", null);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "pm", null);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "mPostClockUpdate", false);
		ReflectionHelpers.setStaticField(DecoWidgetReceiver.class, "lastUpdateTime", 0);
		WeatherData.reset();
		WeatherState.setWeatherState(WeatherState.IDLE);
		WeatherState.mLastStateChangeTime = 0;
		CommonProgress.mProgress = null;
		ReflectionHelpers.setStaticField(PanelUtil.class, "mDisplay", null);
		ReflectionHelpers.setStaticField(PanelUtil.class, "mToast", null);
		ReflectionHelpers.setStaticField(PanelLaunchGridListActivity.class, "sLauncherApps", null);
		ReflectionHelpers.setStaticField(PanelTabDecor.class, "mColorViewVisible", false);
		ReflectionHelpers.setStaticField(PanelTabLaunch.class, "mSettingViewVisible", false);
		PanelLayoutGroup.resetRestoreState();
	}

	/**
	 * Runs the app's background tasks and what is due on the main looper, and what the app posts
	 * for the next 100 ms, until nothing more is started.
	 */
	public void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			while (!tasks.isEmpty()) {
				tasks.poll().run();
				main.idle();
			}
			main.idleFor(100, TimeUnit.MILLISECONDS);
		} while (!tasks.isEmpty());
	}

	public void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	/** The broadcasts the app sent with this action, oldest first. */
	public ArrayList<Intent> sent(String action) {
		ArrayList<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction()))
				found.add(intent);
		}
		return found;
	}

	/** The last broadcast the app sent with this action, or null. */
	public Intent lastSent(String action) {
		ArrayList<Intent> sent = sent(action);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** Installs an app whose one activity is in the launcher. */
	public void installApp(String packageName, String className, String label) {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		installApp(packageName, className, label, launcher);
	}

	/** Installs an app whose one activity answers the given intents. */
	public void installApp(String packageName, String className, String label, IntentFilter filter) {
		ComponentName component = new ComponentName(packageName, className);
		ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** An app of a launch cell, as the launch picker stores it. */
	public static String launchApp(String packageName, String className) {
		return PanelDbUtil.makeJSONAppString(packageName, className, null);
	}

	/** A folder of a launch cell, as the launch picker stores it; apps given as "package/class". */
	public static String folder(String name, String... apps) {
		List<AppEntry> entries = new ArrayList<AppEntry>();
		for (String app : apps) {
			AppEntry entry = new AppEntry(null);
			entry.setPackageName(app.split("/")[0]);
			entry.setClassName(app.split("/")[1]);
			entries.add(entry);
		}
		return PanelDbUtil.makeJSONFolderString(entries, name);
	}

	/** A new deco group, without cells. */
	public int addGroup() {
		DecoItemInfo group = new DecoItemInfo();
		group.group = db.getNewDecoGroupId();
		group.type = DecoItemInfo.TYPE_GROUP;
		db.addItemToDb(group);
		return group.group;
	}

	public void addCell(int group, int cellId, int cellX, int cellY, int spanX, int spanY) {
		DecoItemInfo cell = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAYOUT);
		cell.cellX = cellX;
		cell.cellY = cellY;
		cell.spanX = spanX;
		cell.spanY = spanY;
		db.addItemToDb(cell);
	}

	/** The launcher row of a cell, as PanelDbUtil.parseCellLauncher writes it; folder may be null. */
	public void addLauncher(int group, int cellId, String title, String action, String folder) {
		DecoItemInfo launcher = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LAUNCHER);
		launcher.title = title;
		launcher.action = action;
		launcher.itemInfo = folder;
		db.addItemToDb(launcher);
	}

	/** A place on the cell for another app's widget. */
	public void addWidgetArea(int group, int cellId) {
		db.addItemToDb(cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_WIDGET_AREA));
	}

	/**
	 * A live cell at x, y pixels in its cell: sequence 0 analog clock, 1 digital clock, 2 weather,
	 * 3 calendar, 4 search.
	 */
	public void addLiveCell(int group, int cellId, int sequence, int x, int y, int color) {
		DecoItemInfo item = cellItem(group, cellId, DecoItemInfo.CELL_SUBINFO_LIVE_STICKER);
		item.cellX = x;
		item.cellY = y;
		item.sequence = DecoItemInfo.LIVESTICKER_SORT + sequence;
		item.color = color;
		db.addItemToDb(item);
	}

	public DecoItemInfo findLauncher(int group, int cellId) {
		ArrayList<DecoItemInfo> launchers = db.getLauncherItemsFromDb();
		if (launchers != null) {
			for (DecoItemInfo item : launchers) {
				if (item.group == group && item.cellId == cellId)
					return item;
			}
		}
		return null;
	}

	private static DecoItemInfo cellItem(int group, int cellId, int subInfo) {
		DecoItemInfo item = new DecoItemInfo();
		item.group = group;
		item.type = DecoItemInfo.TYPE_CELL;
		item.cellId = cellId;
		item.subInfo = subInfo;
		return item;
	}

	/** A cell as the editor's panel holds it. */
	public static PanelDbUtil.CellInfo cellInfo(int id, int cellX, int cellY, int spanX, int spanY) {
		PanelDbUtil.CellInfo cell = new PanelDbUtil.CellInfo(id);
		cell.cellX = cellX;
		cell.cellY = cellY;
		cell.spanX = spanX;
		cell.spanY = spanY;
		return cell;
	}

	/** The rows of a small design: its group (with a red picture) and one 2x1 cell titled "cell". */
	public static ArrayList<DecoItemInfo> designRows(int group) {
		ArrayList<DecoItemInfo> items = new ArrayList<DecoItemInfo>();
		DecoItemInfo groupRow = new DecoItemInfo();
		groupRow.group = group;
		groupRow.type = DecoItemInfo.TYPE_GROUP;
		groupRow.imageBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		groupRow.imageBitmap.eraseColor(Color.RED);
		items.add(groupRow);
		DecoItemInfo cell = new DecoItemInfo();
		cell.group = group;
		cell.type = DecoItemInfo.TYPE_CELL;
		cell.cellId = 1;
		cell.spanX = 2;
		cell.spanY = 1;
		cell.title = "cell";
		items.add(cell);
		return items;
	}

	/** A design file of designRows, as the app writes one; preview may be null. */
	public String designFile(Bitmap preview) {
		return DesignFileUtil.makeJSONArrayByDecoItemInfos(app, designRows(0), preview).toString();
	}

	/** A design file with its preview in the app's files, listed as one of my designs. */
	public DesignFileItemInfo addMyDesign(Bitmap preview) {
		String name = DesignFileListUtil.getMyDesignFileName(app);
		FileUtil.writeFilePrivate(app, name, designFile(preview));
		FileUtil.saveBitmapPrivateFile(app, FileUtil.getFileName(name) + ".png", preview);
		DesignFileItemInfo item = DecoApplication.getDesignFileDb().wirteMyDesignDb(name, preview, false);
		idle();
		return item;
	}

	/** Places a widget and binds it to the group, as the launcher and the design list do. */
	public int placeWidget(int group) {
		return placeWidget(new Intent(DecoWidgetProvider.ACTION_CONFIGURE).putExtra(DecoWidgetProvider.GROUP_INDEX, group));
	}

	/** Places a widget on the host and sends the launcher's configure broadcast for it. */
	public int placeWidget(Intent configure) {
		int id = host.createWidget(DecoWidgetProvider.class, R.layout.widgetframe);
		send(configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		return id;
	}

	public boolean widgetShows(int widgetId, String text) {
		ArrayList<View> found = new ArrayList<View>();
		host.getViewFor(widgetId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The user's tap on the widget's cell with this title: the intent its PendingIntent starts. */
	public Intent tapCell(int widgetId, String title) {
		ArrayList<View> found = new ArrayList<View>();
		host.getViewFor(widgetId).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View cell = found.get(0);
		while (cell.getParent() instanceof View && cell.findViewById(R.id.widget_focus) == null)
			cell = (View) cell.getParent();
		cell.findViewById(R.id.widget_focus).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The user's tap x, y pixels into the view, given to the activity as its window gets it. */
	public void tap(Activity activity, View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		idle();
	}
}
