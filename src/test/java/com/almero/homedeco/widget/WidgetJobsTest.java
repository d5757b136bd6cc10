package com.almero.homedeco.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget on Robolectric's widget host: bind a design, draw its cells, redraw on the app's
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	Application app;
	ShadowAppWidgetManager host;
	DecoDb db;
	int cellW, cellH;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WidgetTestHost.resetStatics();
		host = shadowOf(AppWidgetManager.getInstance(app));
		host.setAlwaysRecreateViewsDuringUpdate(true);
		db = DecoApplication.getDb();
		cellW = app.getResources().getDimensionPixelSize(R.dimen.cell_width);
		cellH = app.getResources().getDimensionPixelSize(R.dimen.cell_height);
	}

	int placeWidget() {
		return host.createWidget(DecoWidgetProvider.class, R.layout.widgetframe);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	void configure(int widgetId, int group, String file) {
		Intent i = new Intent(DecoWidgetProvider.ACTION_CONFIGURE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		i.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		if (file != null)
			i.putExtra("filePath", file);
		send(i);
	}

	ViewGroup frame(int widgetId) {
		return (ViewGroup) host.getViewFor(widgetId).findViewById(R.id.widget_frame_id);
	}

	boolean showsText(int widgetId, int stringId) {
		ArrayList<View> found = new ArrayList<View>();
		host.getViewFor(widgetId).findViewsWithText(found, app.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void configureWithPresetClonesItIntoANewGroupAndDrawsItsCells() {
		int id = placeWidget();
		shadowOf(app).clearStartedServices();
		configure(id, 1, null);

		int group = DecoPreference.get(app, id);
		assertTrue(group >= DecoDb.DECOGROUP_OFFSET);
		ArrayList<DecoItemInfo> cells = db.getCellListinGroupFromDb(group);
		assertFalse(cells.isEmpty());
		ViewGroup frame = frame(id);
		assertEquals(cells.size(), frame.getChildCount());
		// preset 1 starts with a 4x2 cell at 0,0, then a 2x2 cell at 4,0
		assertEquals(4 * cellW, frame.getChildAt(0).getLayoutParams().width);
		assertEquals(2 * cellH, frame.getChildAt(0).getLayoutParams().height);
		assertEquals(4 * cellW, frame.getChildAt(1).getX(), 0.5f);
		// the preset has a weather cell, so the live-cell service is started to keep it current
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DecoWidgetService.class.getName(), service.getComponent().getClassName());
		assertFalse(service.getBooleanExtra("STOP_UPDATING", false));
	}

	@Test
	public void launcherDefaultWorkspaceConfigureBindsAClonedPreset() {
		int id = placeWidget();
		Intent i = new Intent(DecoWidgetProvider.ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		i.putExtra(DecoWidgetProvider.GROUP_INDEX, "2");
		send(i);

		int group = DecoPreference.get(app, id);
		assertTrue(group >= DecoDb.DECOGROUP_OFFSET);
		assertEquals(db.getCellListinGroupFromDb(group).size(), frame(id).getChildCount());
	}

	@Test
	public void configureWithDecoGroupBindsItAsItIs() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 8);
		int id = placeWidget();
		configure(id, group, null);

		assertEquals(group, DecoPreference.get(app, id));
		// a group of bare cells gets the description overlay on top of its one cell
		assertEquals(2, frame(id).getChildCount());
		assertTrue(showsText(id, R.string.widget_description));
	}

	@Test
	public void configureWithDesignFileLoadsItIntoANewGroup() throws Exception {
		int source = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, source, 0, 0, 0, 3, 8);
		WidgetTestHost.addCell(db, source, 1, 3, 0, 3, 8);
		JSONArray file = new JSONArray();
		file.put(DesignFileUtil.makeVersionInfo(app.getResources()));
		file.put(DesignFileUtil.makeJSONObjectByDecoItemInfo(db.getGroupInfoFromDb(source)));
		for (DecoItemInfo cell : db.getCellListinGroupFromDb(source))
			file.put(DesignFileUtil.makeJSONObjectByDecoItemInfo(cell));
		assertTrue(FileUtil.writeFilePrivate(app, "two_columns.dhf", file.toString()));

		int id = placeWidget();
		configure(id, 1000, "two_columns.dhf");

		int group = DecoPreference.get(app, id);
		assertNotEquals(source, group);
		assertEquals("two_columns.dhf", DecoPreference.getFilePath(app, id));
		ViewGroup frame = frame(id);
		assertEquals(3 * cellW, frame.getChildAt(1).getX(), 0.5f);
		assertEquals(8 * cellH, frame.getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void drawsLaunchCellWithTitleAndATapThatChecksThePackage() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 2, 3, 2, 1);
		WidgetTestHost.addLauncher(db, group, 0, "Mail", "com.example.mail/.Inbox");
		int id = placeWidget();
		configure(id, group, null);

		View cell = frame(id).getChildAt(0);
		assertEquals(2 * cellW, cell.getX(), 0.5f);
		assertEquals(3 * cellH, cell.getY(), 0.5f);
		assertEquals("Mail", ((TextView) cell.findViewById(R.id.launch_title)).getText().toString());

		assertTrue(cell.findViewById(R.id.widget_focus).performClick());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.almero.homedeco.CheckPackageExistanceActivity", started.getComponent().getClassName());
		assertEquals("com.example.mail/.Inbox", started.getStringExtra("LAUNCH_ACTION"));
	}

	@Test
	public void focusLayerLayoutFollowsThePadding() {
		assertEquals(R.layout.widgetframe_focus, UpdateCell.getWidgetFrameFocusLayout(0));
		assertEquals(R.layout.widgetframe_focus_padding08, UpdateCell.getWidgetFrameFocusLayout(8));
		assertEquals(R.layout.widgetframe_focus_padding08, UpdateCell.getWidgetFrameFocusLayout(9));
		assertEquals(R.layout.widgetframe_focus_padding22, UpdateCell.getWidgetFrameFocusLayout(22));
		assertEquals(R.layout.widgetframe_focus, UpdateCell.getWidgetFrameFocusLayout(23));
	}

	@Test
	public void changedRedrawsOnlyTheWidgetShowingThatGroup() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 8);
		int id = placeWidget();
		configure(id, group, null);
		View before = host.getViewFor(id);

		WidgetTestHost.addCell(db, group, 1, 0, 0, 1, 1);
		Intent other = new Intent(DecoWidgetProvider.ACTION_CHANGED);
		other.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		other.putExtra(DecoWidgetProvider.GROUP_INDEX, group + 1);
		send(other);
		assertEquals(before, host.getViewFor(id));

		Intent changed = new Intent(DecoWidgetProvider.ACTION_CHANGED);
		changed.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		send(changed);
		assertNotEquals(before, host.getViewFor(id));
		assertEquals(3, frame(id).getChildCount());
	}

	@Test
	public void occupiedWidgetAreaLosesItsPlaceholder() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 4);
		WidgetTestHost.addWidgetArea(db, group, 0);
		int id = placeWidget();
		configure(id, group, null);
		ViewGroup cell = (ViewGroup) frame(id).getChildAt(0);
		assertEquals(1, cell.getChildCount());

		Intent occupied = new Intent(DecoWidgetProvider.ACTION_OCCUPIED);
		occupied.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		occupied.putExtra(DecoWidgetProvider.CELL_INDEX, 0);
		occupied.putExtra(DecoWidgetProvider.OCCUPIED, 2);
		send(occupied);

		cell = (ViewGroup) frame(id).getChildAt(0);
		assertEquals(0, cell.getChildCount());
	}

	@Test
	public void notificationOverlayComesAndGoes() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 8);
		WidgetTestHost.addWidgetArea(db, group, 0);
		int id = placeWidget();
		configure(id, group, null);
		assertFalse(showsText(id, R.string.widget_restore_noti));

		Intent noti = new Intent(DecoWidgetProvider.ACTION_NOTIFICATION);
		noti.putExtra(DecoWidgetProvider.NOTIFICATION, true);
		noti.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		send(noti);
		assertTrue(showsText(id, R.string.widget_restore_noti));

		noti.putExtra(DecoWidgetProvider.NOTIFICATION, false);
		send(noti);
		assertFalse(showsText(id, R.string.widget_restore_noti));
	}

	@Test
	public void removedDropsTheGroupAndDataClearedShowsTheClearedNotice() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 8);
		int id = placeWidget();
		configure(id, group, null);

		Intent removed = new Intent(DecoWidgetProvider.ACTION_REMOVED);
		removed.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		send(removed);
		assertTrue(db.getGroupItemsFromDb(group).isEmpty());

		send(new Intent(DecoWidgetProvider.ACTION_DATA_CLEARED));
		assertTrue(showsText(id, R.string.widget_data_cleared));
	}

	@Test
	public void deletedWidgetLetsGoOfItsGroupAndDisablingStopsTheService() {
		int group = WidgetTestHost.addGroup(db);
		WidgetTestHost.addCell(db, group, 0, 0, 0, 6, 8);
		int id = placeWidget();
		configure(id, group, null);

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		send(deleted);
		assertEquals(-1, DecoPreference.get(app, id));
		assertTrue(db.getGroupItemsFromDb(group).isEmpty());

		shadowOf(app).clearStartedServices();
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(DecoWidgetService.class.getName(), stop.getComponent().getClassName());
		assertTrue(stop.getBooleanExtra("STOP_UPDATING", false));
	}
}
