/*
 * Tests of the design list and its multi-select screen, driven as a user would drive them. Each
 * test gets a new TestSupport, which resets the app's static state and holds background tasks
 * until idle() runs them. A test seeds designs through TestSupport or DesignFileDb, opens
 * DesignFileListActivity at a tab, and then acts through grid taps, long-click dialogs and menu
 * items. It checks the intents started, DecoDb and DesignFileDb rows, files on disk, broadcasts,
 * dialogs and toasts. The multi-select and store screens are built from the intents the list
 * starts, so the extras the list writes are the ones those screens read.
 */
package com.almero.homedeco.designfilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.almero.app.appsplay.AppsPlayActivity;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.DesignFileProvider;
import com.almero.homedeco.DesignFileReceiver;
import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelImportExportActivity;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.widget.DecoWidgetProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The design list (DesignFileListActivity with its preset, my-design and download tabs) and the
 * multi-select screen (DesignFileListMultiSelect): open, new design, delete, export, upload and
 * import of home screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignListJobsTest {
    /**
     * Made new in setUp for each test; every helper below and every idle() goes through it.
     */
    private TestSupport t;

    @Before
    public void setUp() {
        // Must be made before any activity is built, because it points the AsyncTask executor at
        // its own queue; a task started earlier would not wait for idle().
        t = new TestSupport();
        // A full system partition; the app's data partition has room.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100000, 0, 0);
        // registerStats takes a block count, then free blocks, then available blocks, so the data
        // partition is fully free here; uploadNeedsRoomOnTheDataPartition registers it again with
        // none free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
    }

    /** One of my designs with a blue preview, or without a preview. */
    private DesignFileItemInfo addMyDesign(boolean withPreview) {
        // A null preview goes through to TestSupport.addMyDesign, which stores the design with no
        // preview.
        Bitmap preview = null;
        if (withPreview) {
            preview = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            preview.eraseColor(Color.BLUE);
        }
        return t.addMyDesign(preview);
    }

    private DesignFileListActivity startList(int tab) {
        Intent intent = new Intent(t.app, DesignFileListActivity.class);
        // The extra selects the pager tab that is current on open: 0 presets, 1 my designs, 2
        // downloads, as the grid(activity, tab) lookups in the tests use them.
        intent.putExtra("design_list_offset", tab);
        // setup() takes the activity through create, start, resume and visible; the idle() after
        // it runs the background loads that fill the grids.
        DesignFileListActivity activity = Robolectric.buildActivity(DesignFileListActivity.class, intent).setup().get();
        t.idle();
        // taps are taken once the open animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static GridView grid(DesignFileListActivity activity, int tab) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // the position, so tab is the pager position and the fragment must already be attached.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return (GridView) fragment.getView().findViewById(R.id.thumb_view);
    }

    /** A my design, which the store also offers in its catalogue. */
    private DesignFileItemInfo addMyDesignTheStoreOffers() {
        // The design needs a preview, because it is copied into the store's catalogue, from which
        // AppsPlayActivity later downloads it.
        DesignFileItemInfo mine = addMyDesign(true);
        File catalogue = AppsPlayActivity.catalogue();
        catalogue.mkdirs();
        // The catalogue copy has its own name, so the store offers it as a design of its own and
        // not as the same file.
        FileUtil.copyFile(new File(t.app.getFilesDir(), mine.filePath), new File(catalogue, "store_design.dhf"));
        return mine;
    }

    private static void tap(GridView grid, int position) {
        // The view is null and the id is the position; the click goes to the grid's
        // OnItemClickListener, as a user's tap would.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void tabsListPresetsMyDesignsAndDownloadsFromTheStore() {
        addMyDesignTheStoreOffers();

        DesignFileListActivity activity = startList(1);
        // Five preset tiles; the "1 + 1" on the next line is the new-design tile at position 0
        // plus the one design of mine.
        assertEquals(5, grid(activity, 0).getAdapter().getCount());
        assertEquals(1 + 1, grid(activity, 1).getAdapter().getCount());
        GridView downloads = grid(activity, 2);
        // Before any download the tab holds only the button that opens the store.
        assertEquals(1, downloads.getAdapter().getCount());

        // the download tab's button opens the store, which downloads and registers the design
        tap(downloads, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.almero.app.appsplay.action.VIEW", store.getAction());
        // create() alone runs the store's onCreate, which does the download; idle() then runs the
        // tasks that register the design, so the grid grows from 1 to 2.
        Robolectric.buildActivity(AppsPlayActivity.class, store).create();
        t.idle();

        assertEquals(1 + 1, downloads.getAdapter().getCount());
    }

    @Test
    public void tappingAPresetOpensACopyInTheEditorForAResultAndDropsTheCopyAfterwards() {
        DesignFileListActivity activity = startList(0);
        tap(grid(activity, 0), 0);
        t.idle();

        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PanelEditorMain.class.getName(), editor.getComponent().getClassName());
        // The copy's group must come from DECOGROUP_OFFSET upward, apart from the preset's own
        // group 1 that the tile at position 0 reads from.
        int copy = editor.getIntExtra("group_index", -1);
        assertTrue(copy >= DecoDb.DECOGROUP_OFFSET);
        DecoDb db = DecoApplication.getDb();
        // the preset's cells were made and copied under the new group
        int presetRows = db.getGroupItemsFromDb(1).size();
        assertTrue(presetRows > 1);
        assertEquals(presetRows, db.getGroupItemsFromDb(copy).size());

        // A cancelled editor still drops the copy, so preset groups never gain rows from a visit
        // to the editor.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_CANCELED, null);
        t.idle();
        assertTrue(db.getGroupItemsFromDb(copy).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // copying a recycled bitmap throws, as on a device
    public void presetTappedAfterTheLaunchersDefaultWorkspaceBindOpensInTheEditor() {
        // a view showing a preset icon keeps the drawable Resources caches and hands every caller
        BitmapDrawable icon = (BitmapDrawable) t.app.getResources().getDrawable(R.drawable.preset_icon_gallery);
        // The launcher's default-workspace bind, with the group given as the string "2", comes
        // first, so the preset tap below runs after it.
        t.placeWidget(new Intent(DecoWidgetProvider.ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE)
                .putExtra(DecoWidgetProvider.GROUP_INDEX, "2"));
        DesignFileListActivity activity = startList(0);
        tap(grid(activity, 0), 1);
        t.idle();

        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PanelEditorMain.class.getName(), editor.getComponent().getClassName());
        // The icon was taken from Resources before the bind and the tap; it must still be
        // unrecycled after both, or the cached bitmap would fail wherever else it is shown.
        assertFalse(icon.getBitmap().isRecycled());
    }

    @Test
    public void tappingMyDesignLoadsItsFileIntoAGroupForTheEditor() {
        DesignFileItemInfo mine = addMyDesign(true);
        DesignFileListActivity activity = startList(1);
        // Position 1 is the design, since the new-design tile holds position 0.
        tap(grid(activity, 1), 1);
        t.idle();

        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(mine.filePath, editor.getStringExtra("design_file_name"));
        // The test fixes panel_call_from at 3 for one of my designs;
        // openingANewDownloadTellsTheReceiverItWasSeen fixes 4 for a download.
        assertEquals(3, editor.getIntExtra("panel_call_from", 0));
        int group = editor.getIntExtra("group_index", -1);
        DecoDb db = DecoApplication.getDb();
        // designRows gives a group row and one 2x1 cell, so the loaded group has 2 rows and its
        // first cell spans 2.
        assertEquals(2, db.getGroupItemsFromDb(group).size());
        assertEquals(2, db.getCellListinGroupFromDb(group).get(0).spanX);

        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        t.idle();
        // After RESULT_OK the loaded group is gone as well, as the preset copy is after a cancel.
        assertTrue(db.getGroupItemsFromDb(group).isEmpty());
    }

    @Test
    public void newDesignOpensThePanelMakerOfTheEditor() {
        DesignFileListActivity activity = startList(1);
        tap(grid(activity, 1), 0);

        Intent maker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.almero.homedeco.myhomeeditor", maker.getAction());
        assertTrue(maker.getBooleanExtra("launch_panel_maker", false));
        // Resolving the action through the package manager shows that the implicit intent reaches
        // PanelEditorMain through its manifest filter.
        ResolveInfo editor = t.app.getPackageManager().resolveActivity(maker, 0);
        assertEquals(PanelEditorMain.class.getName(), editor.activityInfo.name);
    }

    @Test
    public void newDesignIsRefusedAtThirtyDesigns() {
        // Thirty rows without files or previews are enough to reach the count that stops a new
        // design.
        for (int i = 0; i < 30; i++) {
            DecoApplication.getDesignFileDb().wirteMyDesignDb("design" + i + ".dhf", null, false);
        }
        t.idle();
        DesignFileListActivity activity = startList(1);
        tap(grid(activity, 1), 0);

        // At the limit no activity starts and the list shows the max dialog in its place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(t.app.getString(R.string.design_file_list_mydesign_max_body),
                ((TextView) alert.findViewById(R.id.popup_contents_text)).getText().toString());
    }

    @Test
    public void deletingOneDesignRemovesItsRowAndFiles() {
        DesignFileItemInfo mine = addMyDesign(true);
        DesignFileListActivity activity = startList(1);
        GridView grid = grid(activity, 1);

        // Long-pressing position 1 opens the option dialog for the one design; the confirm dialog
        // after it must be answered with the positive button before anything is deleted.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // upload, export, delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();

        assertEquals(0, DecoApplication.getDesignFileDb().getMyDesignCount());
        // Only the new-design tile is left in the grid.
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(new File(t.app.getFilesDir(), mine.filePath).exists());
        assertFalse(new File(t.app.getFilesDir(), FileUtil.getFileName(mine.filePath) + ".png").exists());
        // The content provider must also show no rows for my designs, not just the DesignFileDb
        // count.
        Cursor rows = t.app.getContentResolver().query(DesignFileProvider.CONTENT_URI_MYDESIGN, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        Intent update = t.lastSent("com.almero.homedeco.action.UPDATE");
        // The UPDATE broadcast carries db mode 3 with the name of the deleted file.
        assertEquals(3, update.getIntExtra("design_file_db_mode", 0));
        assertEquals(mine.filePath, update.getStringArrayListExtra("design_file_data_name").get(0));
    }

    @Test
    public void openingANewDownloadTellsTheReceiverItWasSeen() {
        DesignFileItemInfo mine = addMyDesign(true);
        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        DesignFileItemInfo download = new DesignFileItemInfo();
        download.groupId = designDb.getNewDownloadGroupId();
        // The download reuses my design's file and preview, so opening it loads a real design.
        download.filePath = mine.filePath;
        download.previewBitmap = mine.previewBitmap;
        download.isNew = true;
        designDb.addItemToDb(download);
        t.idle();

        DesignFileListActivity activity = startList(2);
        tap(grid(activity, 2), 1);
        t.idle();

        // The assertion reads the very object given to addItemToDb, so the list is expected to
        // clear isNew on that same instance.
        assertFalse(download.isNew);
        Intent seen = t.lastSent("com.almero.homedeco.action.DESIGN_FILE_NEW_CONFIRM");
        assertEquals(download.groupId, seen.getIntExtra("groupId", -1));
        List<ResolveInfo> receivers = t.app.getPackageManager().queryBroadcastReceivers(seen, 0);
        // The manifest routes the confirm broadcast to DesignFileReceiver.
        assertEquals(DesignFileReceiver.class.getName(), receivers.get(0).activityInfo.name);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(4, editor.getIntExtra("panel_call_from", 0));
    }

    @Test
    public void aDownloadAfterTheListWasRecreatedShowsInTheDownloadTab() {
        addMyDesignTheStoreOffers();
        Intent intent = new Intent(t.app, DesignFileListActivity.class).putExtra("design_list_offset", 2);
        ActivityController<DesignFileListActivity> list = Robolectric.buildActivity(DesignFileListActivity.class, intent).setup();
        // The activity is recreated before the download, so the assertion below checks the new
        // instance from list.get().
        list.recreate(); // the screen turns
        t.idle();

        Robolectric.buildActivity(AppsPlayActivity.class,
                new Intent("com.almero.app.appsplay.action.VIEW").putExtra("ENTRY_TYPE", 5)).create();
        t.idle();
        assertEquals(1 + 1, grid(list.get(), 2).getCount());
    }

    @Test
    public void aDownloadMovingIntoTheCellOfADeletedNewOneShowsNoNewBadge() {
        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        DesignFileItemInfo older = new DesignFileItemInfo(); // its file has no preview
        // Each getNewDownloadGroupId call gives a fresh id; the two downloads need separate ids to
        // be listed as two items.
        older.groupId = designDb.getNewDownloadGroupId();
        older.filePath = "older.dhf";
        designDb.addItemToDb(older);
        DesignFileItemInfo newer = new DesignFileItemInfo();
        newer.groupId = designDb.getNewDownloadGroupId();
        newer.filePath = "newer.dhf";
        newer.previewBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        newer.isNew = true;
        designDb.addItemToDb(newer);
        t.idle();
        // Newer sits at position 1 with its new badge shown, and older follows it.
        DesignFileListActivity activity = startList(2);
        GridView grid = grid(activity, 2);

        // Position 1 is newer; after it is deleted, older moves into position 1, where the badge
        // was shown, and must not show it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // storage, delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();

        assertEquals(1 + 1, grid.getCount());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.new_image).getVisibility());
    }

    private DesignFileListMultiSelect startMultiSelect(Intent intent) {
        // The intent comes from the list's own start, so the mode and the extras are the ones the
        // list wrote.
        DesignFileListMultiSelect select = Robolectric.buildActivity(DesignFileListMultiSelect.class, intent)
                .setup().get();
        t.idle();
        return select;
    }

    @Test
    public void multiSelectDeletesRowsAndFiles() {
        DesignFileItemInfo first = addMyDesign(true);
        DesignFileItemInfo second = addMyDesign(false);
        DesignFileListActivity activity = startList(1);

        shadowOf(activity).clickMenuItem(R.id.design_file_list_menu_delete);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test fixes multi_mode at 3 for delete; the other tests fix 2 for export, 1 for
        // upload and 4 for importing home screens.
        assertEquals(3, intent.getIntExtra("multi_mode", 0));
        DesignFileListMultiSelect select = startMultiSelect(intent);
        GridView mine = (GridView) select.findViewById(R.id.thumb_view_01);
        // The multi-select grid has no new-design tile, so positions 0 and 1 are the two designs.
        tap(mine, 0);
        tap(mine, 1);
        select.findViewById(R.id.confirm_button_right).performClick();
        t.idle();

        // Confirming finishes the screen once the deletes have run.
        assertTrue(select.isFinishing());
        assertEquals(0, DecoApplication.getDesignFileDb().getMyDesignCount());
        for (DesignFileItemInfo item : new DesignFileItemInfo[] { first, second }) {
            assertFalse(new File(t.app.getFilesDir(), item.filePath).exists());
        }
        // Only the first design was saved with a preview, so only its picture file is checked.
        assertFalse(new File(t.app.getFilesDir(), FileUtil.getFileName(first.filePath) + ".png").exists());
        // One UPDATE broadcast names both deleted files.
        assertEquals(2, t.lastSent("com.almero.homedeco.action.UPDATE")
                .getStringArrayListExtra("design_file_data_name").size());
    }

    @Test
    public void multiSelectExportHandsTheCheckedFilesToTheExporter() {
        DesignFileItemInfo first = addMyDesign(true);
        addMyDesign(true);
        DesignFileListActivity activity = startList(1);

        shadowOf(activity).clickMenuItem(R.id.design_file_list_menu_import_export);
        // import from storage, export to storage
        // without an SD card the export goes to internal storage without asking
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("multi_mode", 0));
        DesignFileListMultiSelect select = startMultiSelect(intent);
        GridView mine = (GridView) select.findViewById(R.id.thumb_view_01);
        tap(mine, 1); // the list is newest first
        select.findViewById(R.id.confirm_button_right).performClick();

        Intent export = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(PanelImportExportActivity.class.getName(), export.getComponent().getClassName());
        // The exporter is started for a result in MODE 4 with only the one checked name.
        assertEquals(4, export.getIntExtra("MODE", 0));
        assertEquals(first.filePath, export.getStringArrayExtra("DesignFileNames")[0]);
        assertEquals(1, export.getStringArrayExtra("DesignFileNames").length);
        // The default of true passed here makes the assertion fail if the extra is missing; it
        // must be present and false when there is no SD card.
        assertFalse(export.getBooleanExtra("export_storage", true));

        // Only the exporter's RESULT_OK finishes the multi-select screen.
        shadowOf(select).receiveResult(export, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
    }

    @Test
    public void multiSelectUploadsAtMostFiveDesignsToTheStore() {
        for (int i = 0; i < 6; i++) {
            addMyDesign(true);
        }
        addMyDesign(false); // without a preview a design is not offered for upload
        DesignFileListActivity activity = startList(1);

        shadowOf(activity).clickMenuItem(R.id.design_file_list_menu_upload);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("multi_mode", 0));
        DesignFileListMultiSelect select = startMultiSelect(intent);
        GridView mine = (GridView) select.findViewById(R.id.thumb_view_01);
        // The six designs with previews are listed; the one without a preview is left out.
        assertEquals(6, mine.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            tap(mine, i);
        }
        // The sixth tap is refused with the max toast, so five stay checked.
        assertEquals(t.app.getString(R.string.design_file_list_upload_max_toast), ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.confirm_button_right).performClick();

        Intent store = shadowOf(select).getNextStartedActivity();
        assertEquals("com.almero.app.appsplay.action.VIEW", store.getAction());
        // The test fixes ENTRY_TYPE at 6 for an upload, and EX_LIST must carry just the five
        // checked names.
        assertEquals(6, store.getIntExtra("ENTRY_TYPE", 0));
        ArrayList<String> uploads = store.getStringArrayListExtra("EX_LIST");
        assertEquals(5, uploads.size());
        Robolectric.buildActivity(AppsPlayActivity.class, store).create();
        // The store's onCreate puts each upload into its catalogue, giving five files.
        assertEquals(5, AppsPlayActivity.catalogue().list().length);
        assertTrue(select.isFinishing());
    }

    @Test
    public void uploadNeedsRoomOnTheDataPartition() {
        addMyDesign(true);
        // Overrides the setUp registration with no free or available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 0, 0);
        DesignFileListActivity activity = startList(1);

        shadowOf(activity).clickMenuItem(R.id.design_file_list_menu_upload);
        // With no room the list starts nothing, so no store screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void importingHomeScreensStopsAtThirtyDesigns() {
        DecoDb decoDb = t.db;
        // Three home screens to offer for import; with 28 designs stored there is room for only
        // two more.
        for (int i = 0; i < 3; i++) {
            t.addGroup();
        }
        for (int i = 0; i < 28; i++) {
            DecoApplication.getDesignFileDb().wirteMyDesignDb("design" + i + ".dhf", null, false);
        }
        t.idle();
        DesignFileListActivity activity = startList(1);

        shadowOf(activity).clickMenuItem(R.id.design_file_list_menu_import_export);
        // import home screens, import from storage, export to storage
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(4, intent.getIntExtra("multi_mode", 0));
        DesignFileListMultiSelect select = startMultiSelect(intent);
        GridView screens = (GridView) select.findViewById(R.id.thumb_view_01);
        assertEquals(3, screens.getAdapter().getCount());
        tap(screens, 0);
        tap(screens, 1);
        tap(screens, 2);
        // The third tap goes over the limit and the toast gives the 2 that are still allowed.
        assertEquals(t.app.getString(R.string.design_file_list_max_toast, 2), ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.confirm_button_right).performClick();

        Intent importer = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(3, importer.getIntExtra("MODE", 0));
        ArrayList<Integer> picked = importer.getIntegerArrayListExtra("groupIds");
        ArrayList<DecoItemInfo> listed = decoDb.getDecoGroupListFromDb();
        // Only the first two taps are passed to the importer, in the order of
        // getDecoGroupListFromDb.
        assertEquals(2, picked.size());
        assertEquals(listed.get(0).group, (int) picked.get(0));
        assertEquals(listed.get(1).group, (int) picked.get(1));
    }
}
