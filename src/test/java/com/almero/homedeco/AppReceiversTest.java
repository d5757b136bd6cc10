/*
 * Robolectric tests that drive the app's receivers through broadcasts and the store activity, then
 * check the design file db, the files dir, the panel cells, the widgets and the intents sent in
 * reply. Each test gets a fresh TestSupport, which provides the app, send, lastSent and helpers
 * that build groups, cells, launch cells and widgets. putInStore writes a design into the store's
 * catalogue, and downloadFromStore starts the store activity so that design is handed over for
 * registration. download then finds the registered item by its store cid.
 */
package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.almero.app.appsplay.AppsPlayActivity;
import com.almero.homedeco.designfilelist.DesignFileListConst;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's broadcast receivers: store downloads (DesignFileReceiver), package changes
 * (PackageReceiver, registered by DecoApplication) and secret contacts (SecretContactReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {

	/**
	 * The store asks for a download to be registered with REGIST_REQUEST and is answered with
	 * REGIST_RESPONSE. The answer carries the CID and a result, which these tests expect to be 1
	 * when the design is accepted and 0 when it is refused.
	 */
	static final String REGIST_REQUEST = "android.intent.action.ALMERO_DESIGNHOME_REGIST_REQUEST";
	static final String REGIST_RESPONSE = "android.intent.action.ALMERO_DESIGNHOME_REGIST_RESPONSE";

	TestSupport t;
	DesignFileDb designDb;

	@Before
	public void setUp() {
		t = new TestSupport();
		// The application's shared design file db, read directly to check what the receivers
		// registered.
		designDb = DecoApplication.getDesignFileDb();
	}

	/** A design in the store's catalogue whose preview is a picture of the given size. */
	void putInStore(String cid, int previewWidth) throws Exception {
		// The preview width is the only thing that changes between calls, so a replaced design can
		// be told apart by it (30 first, then 50). The height stays 20.
		Bitmap preview = Bitmap.createBitmap(previewWidth, 20, Bitmap.Config.ARGB_8888);
		preview.eraseColor(Color.BLUE);
		JSONArray design = new JSONArray();
		// The design file is a JSON array whose first entry is the version info that holds the
		// preview.
		design.put(DesignFileUtil.makeVersionInfo(t.app.getResources(), preview));
		AppsPlayActivity.catalogue().mkdirs();
		// Named after the cid, so the registered item's filePath is expected to be "<cid>.dhf".
		FileUtil.writeFile(new File(AppsPlayActivity.catalogue(), cid + ".dhf").getPath(), design.toString());
	}

	/** The user downloads the store's catalogue. */
	void downloadFromStore() {
		Intent view = new Intent("com.almero.app.appsplay.action.VIEW").putExtra("ENTRY_TYPE", 5);
		// Only create() is run; the asserts that follow idle() rely on the work the activity
		// started having finished.
		Robolectric.buildActivity(AppsPlayActivity.class, view).create();
		t.idle();
	}

	DesignFileItemInfo download(String cid) {
		// Scans only the download groups. Null when no item has the cid, which the tests use to
		// show that a request was refused.
		for (DesignFileItemInfo item : designDb.getItemsDb(DesignFileDb.DOWNLOAD_OFFSET)) {
			if (cid.equals(item.appsPlay_cid))
				return item;
		}
		return null;
	}

	@Test
	public void aDownloadedDesignIsRegisteredWithItsPreviewAndTheStoreIsAnswered() throws Exception {
		putInStore("4711", 30);
		downloadFromStore();

		DesignFileItemInfo item = download("4711");
		assertNotNull(item);
		assertTrue(item.isNew);
		assertTrue(item.groupId >= DesignFileDb.DOWNLOAD_OFFSET);
		assertEquals("4711.dhf", item.filePath);
		Cursor row = t.app.getContentResolver().query(DesignFileProvider.CONTENT_URI_DOWNLOAD, null,
				DesignFileProvider.APPSPLAY_CID + "=?", new String[] { "4711" }, null);
		assertEquals(1, row.getCount());
		row.close();
		// The file is moved, not copied: it now sits in the files dir and is gone from the store's
		// download folder. The preview is saved beside it as "<cid>.png".
		assertTrue(new File(t.app.getFilesDir(), "4711.dhf").isFile());
		assertFalse(new File(storeDownloads(), "4711.dhf").exists());
		assertNotNull(BitmapFactory.decodeFile(new File(t.app.getFilesDir(), "4711.png").getPath()));

		assertNotNull(t.lastSent("com.almero.homedeco.action.DOWNLOAD_COMPLETE"));
		Intent update = t.lastSent("com.almero.homedeco.action.UPDATE");
		// The UPDATE intent names the download list's offset and the registered file names.
		assertEquals(DesignFileDb.DOWNLOAD_OFFSET, update.getIntExtra("design_list_offset", -1));
		assertEquals("4711.dhf", update.getStringArrayListExtra("design_file_data_name").get(0));
		Intent response = t.lastSent(REGIST_RESPONSE);
		assertEquals("4711", response.getStringExtra("CID"));
		assertEquals(1, response.getIntExtra("result", -1));
	}

	@Test
	public void aSecondDownloadOfTheSameDesignReplacesItAndAMissingFileIsRefused() throws Exception {
		putInStore("4711", 30);
		downloadFromStore();
		int group = download("4711").groupId;
		int downloads = designDb.getDownloadCount();

		putInStore("4711", 50);
		downloadFromStore();
		// Downloading the same cid again replaces the existing design. The count and group id stay
		// the same, and the preview becomes the new 50-pixel-wide one.
		assertEquals(downloads, designDb.getDownloadCount());
		assertEquals(group, download("4711").groupId);
		assertEquals(50, download("4711").previewBitmap.getWidth());

		Intent request = new Intent(REGIST_REQUEST)
				.putExtra("FILENAME", new File(storeDownloads(), "none.dhf").getPath())
				.putExtra("CID", "999");
		// A request naming a file that does not exist is answered with 0 for its CID and registers
		// nothing.
		t.send(request);
		Intent response = t.lastSent(REGIST_RESPONSE);
		assertEquals("999", response.getStringExtra("CID"));
		assertEquals(0, response.getIntExtra("result", -1));
		assertNull(download("999"));
	}

	@Test
	public void aSecondDownloadWhoseFileIsMissingKeepsTheDesignAlreadyDownloaded() throws Exception {
		putInStore("4711", 30);
		downloadFromStore();

		// The first download moved 4711.dhf out of the store folder, so this request finds no
		// file. It is refused, and the design and preview already registered stay intact.
		t.send(new Intent(REGIST_REQUEST)
				.putExtra("FILENAME", new File(storeDownloads(), "4711.dhf").getPath())
				.putExtra("CID", "4711"));
		assertEquals(0, t.lastSent(REGIST_RESPONSE).getIntExtra("result", -1));
		assertTrue(new File(t.app.getFilesDir(), download("4711").filePath).isFile());
		assertTrue(new File(t.app.getFilesDir(), "4711.png").isFile());

		// a good second download of the same name keeps the new file
		downloadFromStore();
		assertTrue(new File(t.app.getFilesDir(), download("4711").filePath).isFile());
	}

	@Test
	public void theNewBadgeClearsWhenSeenAndWhenTheLauncherRestarts() throws Exception {
		putInStore("1", 30);
		putInStore("2", 30);
		downloadFromStore();

		Intent seen = new Intent(DesignFileListConst.DESIGN_FILE_ACTION_NEW_CONFIRM).putExtra("groupId", download("1").groupId);
		// Confirming one group clears only that group's new badge; design 2 keeps its badge.
		t.send(seen);
		assertFalse(download("1").isNew);
		assertTrue(download("2").isNew);

		// A launcher restart clears the new badge of every download still marked.
		t.send(new Intent("com.almero.homedeco.action.LAUNCHER_RESTARTED"));
		assertFalse(download("2").isNew);
	}

	@Test
	public void aRemovedPackageLosesItsLaunchCellsAndTheWidgetIsTold() {
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 3, 8);
		t.addCell(group, 1, 3, 0, 3, 8);
		t.addLauncher(group, 0, "Mail", TestSupport.launchApp("com.example.mail", "com.example.mail.Inbox"), null);
		t.addLauncher(group, 1, "Maps", TestSupport.launchApp("com.example.maps", "com.example.maps.Main"), null);

		// an update (replacing) keeps the cell
		t.send(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail").putExtra(Intent.EXTRA_REPLACING, true));
		// A removal with EXTRA_REPLACING set is an update, so the launch cell stays.
		assertNotNull(t.findLauncher(group, 0));

		t.send(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail"));
		assertNull(t.findLauncher(group, 0));
		assertNotNull(t.findLauncher(group, 1));
		// Only the removed package's cell goes, and CHANGED names the affected group so the widget
		// redraws.
		assertEquals(group, t.lastSent("com.almero.homedeco.action.CHANGED").getIntExtra("group_index", -1));
	}

	@Test
	public void aRemovedPackageLeavesTheCellsOfAnAppWhoseNameBeginsWithIt() {
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 3, 8);
		t.addLauncher(group, 0, "Mail Pro", TestSupport.launchApp("com.example.mail.pro", "com.example.mail.pro.Inbox"), null);

		// The removed package name is only a prefix of this app's package, so its cell must stay.
		t.send(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail"));
		assertNotNull(t.findLauncher(group, 0));
	}

	@Test
	public void dataClearedOfTheHomeScreenClearsTheWidgets() {
		// the launcher: the home screen activity
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		// CATEGORY_DEFAULT is added so that a home lookup with MATCH_DEFAULT_ONLY, like the one in
		// Utilities.getHomeScreePackageName, resolves to this app.
		homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
		t.installApp("com.example.launcher", "com.example.launcher.Home", "Home", homeFilter);
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 6, 8);
		int widget = t.placeWidget(group);
		String cleared = t.app.getString(R.string.widget_data_cleared);
		ActivityManager am = (ActivityManager) t.app.getSystemService(Context.ACTIVITY_SERVICE);

		// another app's data: nothing happens
		t.send(packageIntent(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.example.mail"));
		assertFalse(t.widgetShows(widget, cleared));
		assertNull(t.lastSent("com.almero.homedeco.action.DELETE_DATA"));

		t.send(packageIntent(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.example.launcher"));
		// Clearing the home screen's data shows the cleared text on the widget, sends DELETE_DATA
		// and clears this app's own user data.
		assertTrue(t.widgetShows(widget, cleared));
		assertNotNull(t.lastSent("com.almero.homedeco.action.DELETE_DATA"));
		assertTrue(shadowOf(am).isApplicationUserDataCleared());
	}

	@Test
	public void contactsMovedToSecretLoseTheirShortcutCellsAndTheWidgetsRedraw() {
		Uri secret = Uri.parse("content://com.android.contacts/contacts/lookup/0r7");
		Uri other = Uri.parse("content://com.android.contacts/contacts/lookup/0r8");
		int group = t.addGroup();
		t.addCell(group, 0, 0, 0, 3, 8);
		t.addCell(group, 1, 3, 0, 3, 8);
		t.addLauncher(group, 0, "Anna", contactShortcut(secret), null);
		t.addLauncher(group, 1, "Ben", contactShortcut(other), null);
		int widget = t.placeWidget(group);
		assertTrue(t.widgetShows(widget, "Anna"));

		// without the lookupUri list nothing is removed
		t.send(new Intent(SecretContactReceiver.SECRET_CONTACT_ACTION_SECRET));
		assertNotNull(t.findLauncher(group, 0));

		ArrayList<Uri> moved = new ArrayList<Uri>();
		moved.add(secret);
		// The receiver acts only on URIs listed under "lookupUri". Only the matching shortcut cell
		// is removed, and the widget redraws without it.
		t.send(new Intent(SecretContactReceiver.SECRET_CONTACT_ACTION_SECRET).putParcelableArrayListExtra("lookupUri", moved));
		assertNull(t.findLauncher(group, 0));
		assertNotNull(t.findLauncher(group, 1));
		assertFalse(t.widgetShows(widget, "Anna"));
		assertTrue(t.widgetShows(widget, "Ben"));
	}

	static Intent packageIntent(String action, String packageName) {
		// A "package:" data URI, as the system's package broadcasts carry.
		return new Intent(action, Uri.fromParts("package", packageName, null));
	}

	/** A contact shortcut cell, as the shortcut picker stores the contacts app's answer. */
	static String contactShortcut(Uri contact) {
		Intent shortcut = new Intent("com.android.contacts.action.QUICK_CONTACT", contact);
		// The contact URI travels inside the serialised intent stored in the cell, which is what a
		// secret-contact broadcast is matched against.
		return PanelDbUtil.makeJSONAppString("com.android.contacts", "com.android.contacts.QuickContactActivity", shortcut.toUri(0));
	}

	/** Where the store stand-in writes its downloads. */
	static File storeDownloads() {
		// The download folder under external storage that the store uses, checked to confirm that
		// a registered file was moved out of it.
		return new File(Environment.getExternalStorageDirectory(), "AppsPlay/download");
	}
}
