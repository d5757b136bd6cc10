/*
 * Drives the widget through TestSupport. Each test builds groups and cells in the DecoDb, places a
 * widget bound to a preset, a group or a design file, then sends broadcasts with the
 * DecoWidgetProvider actions. The checks read back DecoPreference's widget-to-group mapping, the
 * database and the child views of the host's current view. Sizes and positions are compared in
 * pixels against the cell_width and cell_height dimensions, so a cell spanning w by h cells must
 * measure w*cellW by h*cellH.
 */
package com.almero.homedeco.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The widget on Robolectric's widget host: bind a design, draw its cells, redraw on the app's
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	/**
	 * Made fresh for each test in setUp; holds the app context, database and widget host that the
	 * checks read.
	 */
	TestSupport t;
	DecoDb db;
	/**
	 * Pixel size of one grid cell, so spans and positions given in cells can be checked as
	 * multiples.
	 */
	int cellW, cellH;

	@Before
	public void setUp() {
		t = new TestSupport();
		db = t.db;
		cellW = t.app.getResources().getDimensionPixelSize(R.dimen.cell_width);
		cellH = t.app.getResources().getDimensionPixelSize(R.dimen.cell_height);
	}

	/**
	 * Looked up from the host's current view each time, because a redraw gives the host a
	 * different view object.
	 */
	ViewGroup frame(int widgetId) {
		return (ViewGroup) t.host.getViewFor(widgetId).findViewById(R.id.widget_frame_id);
	}

	boolean showsText(int widgetId, int stringId) {
		return t.widgetShows(widgetId, t.app.getString(stringId));
	}

	/** One cell of the whole panel in the group, and a new widget bound to it. */
	int widgetWithOneCell(int group) {
		// A 6 by 8 span at column 0, row 0 as cell 0, which the helper's comment calls the whole
		// panel.
		t.addCell(group, 0, 0, 0, 6, 8);
		return t.placeWidget(group);
	}

	@Test
	public void configureWithPresetClonesItIntoANewGroupAndDrawsItsCells() {
		// Group index 1 names a preset. Configuring clones it under a new index at or above
		// DECOGROUP_OFFSET, as the next lines check.
		int id = t.placeWidget(1);

		int group = DecoPreference.get(t.app, id);
		assertTrue(group >= DecoDb.DECOGROUP_OFFSET);
		ArrayList<DecoItemInfo> cells = db.getCellListinGroupFromDb(group);
		assertFalse(cells.isEmpty());
		ViewGroup frame = frame(id);
		// Exactly one child view per cell, so this preset gets no extra overlay child.
		assertEquals(cells.size(), frame.getChildCount());
		// preset 1 starts with a 4x2 cell at 0,0, then a 2x2 cell at 4,0, then a cell at 0,2
		assertEquals(4 * cellW, frame.getChildAt(0).getLayoutParams().width);
		assertEquals(2 * cellH, frame.getChildAt(0).getLayoutParams().height);
		// The second cell starts at column 4, so its x must be 4 cellW; the 0.5 tolerance absorbs
		// float positions.
		assertEquals(4 * cellW, frame.getChildAt(1).getX(), 0.5f);
		assertEquals(2 * cellH, frame.getChildAt(2).getY(), 0.5f);
		// the preset has a weather cell, so the live-cell service is (last) started to keep it current
		Intent service = null;
		// Drains the queue of started services and keeps the last, since other services may be
		// started before it.
		for (Intent next; (next = shadowOf(t.app).getNextStartedService()) != null;)
			service = next;
		assertEquals(DecoWidgetService.class.getName(), service.getComponent().getClassName());
		// A missing STOP_UPDATING extra reads as false, so this is a start request, not the stop
		// that disabling sends.
		assertFalse(service.getBooleanExtra("STOP_UPDATING", false));
	}

	@Test
	public void launcherDefaultWorkspaceConfigureBindsAClonedPreset() {
		// The launcher's default-workspace action passes GROUP_INDEX as a string, here preset 2,
		// and still ends with a cloned group.
		int id = t.placeWidget(new Intent(DecoWidgetProvider.ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE)
				.putExtra(DecoWidgetProvider.GROUP_INDEX, "2"));

		int group = DecoPreference.get(t.app, id);
		assertTrue(group >= DecoDb.DECOGROUP_OFFSET);
		assertEquals(db.getCellListinGroupFromDb(group).size(), frame(id).getChildCount());
	}

	@Test
	public void configureWithDecoGroupBindsItAsItIs() {
		int group = t.addGroup();
		int id = widgetWithOneCell(group);

		assertEquals(group, DecoPreference.get(t.app, id));
		// a group of bare cells gets the description overlay on top of its one cell
		assertEquals(2, frame(id).getChildCount());
		assertTrue(showsText(id, R.string.widget_description));
	}

	@Test
	public void configureWithDesignFileLoadsItIntoANewGroup() throws Exception {
		int source = t.addGroup();
		t.addCell(source, 0, 0, 0, 3, 8);
		t.addCell(source, 1, 3, 0, 3, 8);
		JSONArray file = new JSONArray();
		// A design file is a JSON array: version info first, then the group's object, then one
		// object per cell.
		file.put(DesignFileUtil.makeVersionInfo(t.app.getResources()));
		file.put(DesignFileUtil.makeJSONObjectByDecoItemInfo(db.getGroupInfoFromDb(source)));
		for (DecoItemInfo cell : db.getCellListinGroupFromDb(source))
			file.put(DesignFileUtil.makeJSONObjectByDecoItemInfo(cell));
		// Written to app-private storage; the configure intent then names it by its bare file
		// name.
		assertTrue(FileUtil.writeFilePrivate(t.app, "two_columns.dhf", file.toString()));

		int id = t.placeWidget(new Intent(DecoWidgetProvider.ACTION_CONFIGURE)
				.putExtra(DecoWidgetProvider.GROUP_INDEX, 1000).putExtra("filePath", "two_columns.dhf"));

		int group = DecoPreference.get(t.app, id);
		assertNotEquals(source, group);
		assertEquals("two_columns.dhf", DecoPreference.getFilePath(t.app, id));
		ViewGroup frame = frame(id);
		// The second cell of the file starts at column 3 and spans 8 rows, as written into source.
		assertEquals(3 * cellW, frame.getChildAt(1).getX(), 0.5f);
		assertEquals(8 * cellH, frame.getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void focusLayerLayoutFollowsThePadding() {
		// Only these four values are pinned: 0 and 23 give the plain focus layout, 9 gives
		// padding08 and 22 gives padding22.
		assertEquals(R.layout.widgetframe_focus, UpdateCell.getWidgetFrameFocusLayout(0));
		assertEquals(R.layout.widgetframe_focus_padding08, UpdateCell.getWidgetFrameFocusLayout(9));
		assertEquals(R.layout.widgetframe_focus_padding22, UpdateCell.getWidgetFrameFocusLayout(22));
		assertEquals(R.layout.widgetframe_focus, UpdateCell.getWidgetFrameFocusLayout(23));
	}

	@Test
	public void changedRedrawsOnlyTheWidgetShowingThatGroup() {
		int group = t.addGroup();
		int id = widgetWithOneCell(group);
		// View does not override equals, so comparing host views tells whether the host holds a
		// new view object, that is, whether the widget redrew.
		View before = t.host.getViewFor(id);

		// A 1x1 cell added in the database only; it appears in the widget only after a redraw.
		t.addCell(group, 1, 0, 0, 1, 1);
		Intent other = new Intent(DecoWidgetProvider.ACTION_CHANGED);
		other.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The intent names another group, so this widget must keep its view even though its widget
		// id is in the intent.
		other.putExtra(DecoWidgetProvider.GROUP_INDEX, group + 1);
		t.send(other);
		assertEquals(before, t.host.getViewFor(id));

		Intent changed = new Intent(DecoWidgetProvider.ACTION_CHANGED);
		changed.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		t.send(changed);
		assertNotEquals(before, t.host.getViewFor(id));
		// Two cells plus the description overlay.
		assertEquals(3, frame(id).getChildCount());
	}

	@Test
	public void occupiedWidgetAreaLosesItsPlaceholder() {
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 6, 4);
		// Gives cell 0 a widget area, which shows as one placeholder child inside that cell.
		t.addWidgetArea(group, 0);
		int id = t.placeWidget(group);
		ViewGroup cell = (ViewGroup) frame(id).getChildAt(0);
		assertEquals(1, cell.getChildCount());

		Intent occupied = new Intent(DecoWidgetProvider.ACTION_OCCUPIED);
		occupied.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		occupied.putExtra(DecoWidgetProvider.CELL_INDEX, 0);
		occupied.putExtra(DecoWidgetProvider.OCCUPIED, 2);
		// Once this broadcast is handled, the redrawn cell 0 has no children left.
		t.send(occupied);

		cell = (ViewGroup) frame(id).getChildAt(0);
		assertEquals(0, cell.getChildCount());
	}

	@Test
	public void notificationOverlayComesAndGoes() {
		int group = t.addGroup();
		t.addWidgetArea(group, 0);
		int id = widgetWithOneCell(group);
		assertFalse(showsText(id, R.string.widget_restore_noti));

		Intent noti = new Intent(DecoWidgetProvider.ACTION_NOTIFICATION);
		noti.putExtra(DecoWidgetProvider.NOTIFICATION, true);
		noti.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		t.send(noti);
		assertTrue(showsText(id, R.string.widget_restore_noti));

		// The same intent is sent again with the flag off, and the overlay must go.
		noti.putExtra(DecoWidgetProvider.NOTIFICATION, false);
		t.send(noti);
		assertFalse(showsText(id, R.string.widget_restore_noti));
	}

	@Test
	public void removedDropsTheGroupAndDataClearedShowsTheClearedNotice() {
		int group = t.addGroup();
		int id = widgetWithOneCell(group);

		Intent removed = new Intent(DecoWidgetProvider.ACTION_REMOVED);
		removed.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		t.send(removed);
		// ACTION_REMOVED deletes the group's items from the database.
		assertTrue(db.getGroupItemsFromDb(group).isEmpty());

		// The broadcast carries no group; the widget still bound to the removed group shows the
		// cleared notice.
		t.send(new Intent(DecoWidgetProvider.ACTION_DATA_CLEARED));
		assertTrue(showsText(id, R.string.widget_data_cleared));
	}

	@Test
	public void deletedWidgetLetsGoOfItsGroupAndDisablingStopsTheService() {
		int group = t.addGroup();
		int id = widgetWithOneCell(group);

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		t.send(deleted);
		// Once the widget is deleted, DecoPreference.get returns -1 for it and the group's items
		// are gone.
		assertEquals(-1, DecoPreference.get(t.app, id));
		assertTrue(db.getGroupItemsFromDb(group).isEmpty());

		// Clears earlier starts so that the next started service is the one caused by disabling.
		shadowOf(t.app).clearStartedServices();
		t.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		Intent stop = shadowOf(t.app).getNextStartedService();
		assertEquals(DecoWidgetService.class.getName(), stop.getComponent().getClassName());
		assertTrue(stop.getBooleanExtra("STOP_UPDATING", false));
	}
}
