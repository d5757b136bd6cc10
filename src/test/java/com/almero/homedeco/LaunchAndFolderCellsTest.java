/*
 * Simulates taps on the widget's cells. TestSupport installs fake apps, builds a group with a cell
 * and a launcher, places a widget and returns the intent behind a titled cell. Each test starts
 * the targeted activity with that intent, then checks the next activity the application started,
 * any AlertDialog shown, and whether the tapped activity is finishing. Folder cells are launchers
 * whose launch data names FolderPopupActivity's package and class. Their extra data lists app
 * components, and only installed ones are offered.
 */
package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.almero.homedeco.folderpopup.FolderPopupActivity;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Taps on the widget's launch and folder cells: the PendingIntent the widget set starts
 * CheckPackageExistanceActivity or FolderPopupActivity, which start the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndFolderCellsTest {

	TestSupport t;

	@Before
	public void setUp() {
		// A new fixture per test, so installed apps, groups and widgets do not carry over.
		t = new TestSupport();
	}

	/** The activity the tap started, run to the end of its onCreate/onResume. */
	static <T extends android.app.Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs the activity through its create and resume steps, so anything it starts or
		// shows in onCreate is already recorded.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void tapOnALaunchCellStartsTheApp() {
		t.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		// The second argument of addCell and addLauncher is the same number (0 here, 3 below),
		// which ties the launcher to that cell.
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 6, 8);
		t.addLauncher(group, 0, "Mail", TestSupport.launchApp("com.example.mail", "com.example.mail.Inbox"), null);
		int widget = t.placeWidget(group);

		// The widget's intent for the "Mail" cell must go to CheckPackageExistanceActivity, not
		// straight to the app.
		Intent tap = t.tapCell(widget, "Mail");
		assertEquals(CheckPackageExistanceActivity.class.getName(), tap.getComponent().getClassName());
		CheckPackageExistanceActivity check = start(CheckPackageExistanceActivity.class, tap);

		// The app's own activity is started in a new task, and the checking activity finishes
		// itself.
		Intent started = shadowOf(t.app).getNextStartedActivity();
		assertEquals("com.example.mail.Inbox", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(check.isFinishing());
	}

	@Test
	public void aShortcutCellStartsItsStoredIntent() {
		t.installApp("com.android.contacts", "com.android.contacts.ViewContact", "Contacts");
		Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/lookup/0r1"));
		// The shortcut intent is stored as its toUri(0) string inside the JSON launch data. The
		// started intent must carry its action and data.
		Intent tap = new Intent().putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_ACTION,
				PanelDbUtil.makeJSONAppString("com.android.contacts", "com.android.contacts.ViewContact", shortcut.toUri(0)));
		CheckPackageExistanceActivity check = start(CheckPackageExistanceActivity.class, tap);

		Intent started = shadowOf(t.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(shortcut.getData(), started.getData());
		assertTrue(check.isFinishing());
	}

	@Test
	public void launchDataOfNoAppOrOfAnUninstalledOrDisabledAppStartsNothing() {
		// launch data that names no app: the activity just closes
		Intent tap = new Intent().putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_ACTION, "com.example.mail/.Inbox");
		// Launch data that is not the JSON app form closes the activity without showing a dialog.
		assertTrue(start(CheckPackageExistanceActivity.class, tap).isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		// an uninstalled app is explained in a dialog that closes the activity
		tap = new Intent()
				.putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_ACTION, TestSupport.launchApp("com.example.gone", "com.example.gone.Main"))
				.putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_TITLE, "Gone");
		CheckPackageExistanceActivity check = start(CheckPackageExistanceActivity.class, tap);
		// For an app that is not installed, the activity stays open while the dialog shows. Only
		// the positive button finishes it, and nothing is started.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(t.app.getString(R.string.paneleditor_dialog_notinstalled), dialogText(dialog));
		assertFalse(check.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.idle();
		assertTrue(check.isFinishing());
		assertNull(shadowOf(t.app).getNextStartedActivity());

		t.installApp("com.example.off", "com.example.off.Main", "Off");
		// For a disabled app, the dialog text is the disabled message formatted with the cell's
		// title.
		t.app.getPackageManager().setApplicationEnabledSetting("com.example.off",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		tap = new Intent()
				.putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_ACTION, TestSupport.launchApp("com.example.off", "com.example.off.Main"))
				.putExtra(CheckPackageExistanceActivity.EXTRA_LAUNCH_TITLE, "Off");
		start(CheckPackageExistanceActivity.class, tap);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(t.app.getString(R.string.paneleditor_dialog_disabled, "Off"), dialogText(dialog));
		assertNull(shadowOf(t.app).getNextStartedActivity());
	}

	@Test
	public void tapOnAFolderCellListsItsAppsAndStartsTheOneTapped() {
		t.installApp("com.example.chess", "com.example.chess.Board", "Chess");
		t.installApp("com.example.go", "com.example.go.Board", "Go");
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 6, 8);
		// The folder lists three apps, but the last one is not installed. The grid therefore shows
		// 2 entries in listed order, so position 1 is Go.
		t.addLauncher(group, 0, "Games", TestSupport.launchApp(FolderPopupActivity.FOLDER_PACKAGE, FolderPopupActivity.FOLDER_CLASS),
				TestSupport.folder("Games", "com.example.chess/com.example.chess.Board", "com.example.go/com.example.go.Board",
						"com.example.gone/com.example.gone.Main"));
		int widget = t.placeWidget(group);

		Intent tap = t.tapCell(widget, "Games");
		assertEquals(FolderPopupActivity.class.getName(), tap.getComponent().getClassName());
		FolderPopupActivity popup = start(FolderPopupActivity.class, tap);

		assertEquals("Games", ((TextView) popup.findViewById(R.id.folder_title_text)).getText().toString());
		GridView grid = (GridView) popup.findViewById(R.id.folder_grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getNumColumns());
		assertEquals("Go", ((AppEntry) grid.getAdapter().getItem(1)).getLabel());

		// Tapping an entry starts that app as a launcher intent and finishes the popup.
		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(t.app).getNextStartedActivity();
		assertEquals("com.example.go.Board", started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void anEmptyFolderAsksAndIsRemovedAndTheWidgetIsTold() {
		// The folder's only app is not installed, so opening it shows a dialog naming the folder
		// instead of a grid.
		int group = t.addGroup();
		t.addCell(group, 3, 0, 0, 6, 8);
		t.addLauncher(group, 3, "Old", TestSupport.launchApp(FolderPopupActivity.FOLDER_PACKAGE, FolderPopupActivity.FOLDER_CLASS),
				TestSupport.folder("Old", "com.example.gone/com.example.gone.Main"));
		int widget = t.placeWidget(group);

		FolderPopupActivity popup = start(FolderPopupActivity.class, t.tapCell(widget, "Old"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogText(dialog).contains("Old"));
		assertNotNull(t.findLauncher(group, 3));

		// Confirming deletes the launcher from cell 3 and sends CHANGED with the group's index,
		// after which the widget no longer shows the folder.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.idle();
		assertNull(t.findLauncher(group, 3));
		assertEquals(group, t.lastSent("com.almero.homedeco.action.CHANGED").getIntExtra("group_index", -1));
		assertFalse(t.widgetShows(widget, "Old"));
		assertTrue(popup.isFinishing());
	}

	static String dialogText(AlertDialog dialog) {
		// Both the folder and launch dialogs put their message in this view.
		return ((TextView) dialog.findViewById(R.id.popup_contents_text)).getText().toString();
	}
}
