package com.almero.homedeco.paneleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.filemanager.GetContentMultiActivity;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.utils.FileUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * PanelImportExportActivity: preview of a design file (mode 1), import of picked files (mode 2) and
 * of home screens (mode 3) into my designs, export of my designs to storage (mode 4).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportJobsTest {
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Application mApp;

    @Before
    public void setUp() {
        // AsyncTasks run on the test thread when drain() says so.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        mApp = RuntimeEnvironment.getApplication();
    }

    private void drain() {
        do {
            while (!mTasks.isEmpty()) {
                mTasks.poll().run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!mTasks.isEmpty());
    }

    private static ArrayList<DecoItemInfo> rows(int group) {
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

    /** A design file on external storage, as another phone would export it. */
    private File designFile(String name) throws Exception {
        JSONArray json = DesignFileUtil.makeJSONArrayByDecoItemInfos(mApp, rows(0), rows(0).get(0).imageBitmap);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        FileUtil.writeFile(file.getPath(), json.toString());
        return file;
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static int countBroadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private PanelImportExportActivity start(Intent intent) {
        PanelImportExportActivity activity = Robolectric.buildActivity(PanelImportExportActivity.class, intent)
                .setup().get();
        drain();
        return activity;
    }

    @Test
    public void mode1PreviewsAFileInTheEditorAndReturnsItsGroup() throws Exception {
        Intent intent = new Intent(mApp, PanelImportExportActivity.class);
        intent.putExtra("MODE", 1);
        intent.putExtra("RUNDESIGNHOMEURI", Uri.fromFile(designFile("preview.dhf")));
        PanelImportExportActivity activity = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PanelEditorMain.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("confirm_button_visible", false));
        int group = editor.getIntExtra("group_index", -1);
        DecoDb db = DecoApplication.getDb();
        assertEquals(2, db.getGroupItemsFromDb(group).size());
        assertEquals("cell", db.getCellListinGroupFromDb(group).get(0).title);

        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(group, shadowOf(activity).getResultIntent().getIntExtra("group_index", -1));
        // the caller owns the group now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, db.getGroupItemsFromDb(group).size());
    }

    @Test
    public void mode1DropsTheGroupWhenThePreviewIsCancelled() throws Exception {
        Intent intent = new Intent(mApp, PanelImportExportActivity.class);
        intent.putExtra("MODE", 1);
        intent.putExtra("RUNDESIGNHOMEURI", Uri.fromFile(designFile("preview.dhf")));
        PanelImportExportActivity activity = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(editor, Activity.RESULT_CANCELED, null);
        drain();
        assertTrue(DecoApplication.getDb().getGroupItemsFromDb(editor.getIntExtra("group_index", -1)).isEmpty());
    }

    /** Starts mode 2 and lets the file manager stand-in pick every .dhf on external storage. */
    private PanelImportExportActivity importPickedFiles() {
        PanelImportExportActivity activity = start(new Intent(mApp, PanelImportExportActivity.class).putExtra("MODE", 2));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.almero.filemanager.GET_CONTENT_MULTI", pick.getAction());
        GetContentMultiActivity picker = Robolectric.buildActivity(GetContentMultiActivity.class, new Intent(pick)).create().get();

        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        drain();
        return activity;
    }

    @Test
    public void mode2ImportsPickedFilesIntoMyDesigns() throws Exception {
        designFile("one.dhf");
        designFile("two.dhf");

        PanelImportExportActivity activity = importPickedFiles();

        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        assertEquals(2, designDb.getMyDesignCount());
        for (DesignFileItemInfo item : designDb.getItemsDb(DesignFileDb.MYDESIGN_OFFSET)) {
            assertTrue(new File(mApp.getFilesDir(), item.filePath).exists());
            assertTrue(item.previewBitmap != null);
        }
        Intent update = lastBroadcast("com.almero.homedeco.action.UPDATE");
        assertEquals(1000, update.getIntExtra("design_list_offset", 0));
        assertEquals(1, update.getIntExtra("design_file_db_mode", 0));
        assertEquals(2, update.getStringArrayListExtra("design_file_data_name").size());
        assertEquals(2, countBroadcasts("com.almero.homedeco.action.SAVE_COMPLETE"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mode3SavesHomeScreenGroupsAsMyDesigns() throws Exception {
        DecoDb decoDb = DecoApplication.getDb();
        int group = decoDb.getNewDecoGroupId();
        decoDb.addItemsToDb(rows(group));
        drain();
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        groupIds.add(group);

        PanelImportExportActivity activity = start(new Intent(mApp, PanelImportExportActivity.class)
                .putExtra("MODE", 3).putExtra("groupIds", groupIds));

        DesignFileItemInfo mine = DecoApplication.getDesignFileDb().getItemsDb(DesignFileDb.MYDESIGN_OFFSET).get(0);
        JSONArray file = new JSONArray(FileUtil.readPrivateFile(mApp, mine.filePath));
        assertEquals(3, file.length()); // version header, group row, cell
        assertEquals("cell", file.getJSONObject(2).getString("title"));
        assertTrue(new File(mApp.getFilesDir(), FileUtil.getFileName(mine.filePath) + ".png").exists());
        assertEquals(mine.groupId, lastBroadcast("com.almero.homedeco.action.SAVE_COMPLETE")
                .getIntExtra("design_file_update_groupid", -1));
        assertEquals(mine.filePath, lastBroadcast("com.almero.homedeco.action.UPDATE")
                .getStringArrayListExtra("design_file_data_name").get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private String addMyDesign() {
        String name = "mine.dhf";
        FileUtil.writeFilePrivate(mApp, name,
                DesignFileUtil.makeJSONArrayByDecoItemInfos(mApp, rows(1000), null).toString());
        DecoApplication.getDesignFileDb().wirteMyDesignDb(name, null, false);
        drain();
        return name;
    }

    private PanelImportExportActivity startExport(String name) {
        return start(new Intent(mApp, PanelImportExportActivity.class).putExtra("MODE", 4)
                .putExtra("DesignFileNames", new String[] { name }).putExtra("export_storage", false));
    }

    @Test
    public void mode4ExportsUnderTheNameGivenInTheDialog() {
        String name = addMyDesign();
        PanelImportExportActivity activity = startExport(name);

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) nameDialog.findViewById(R.id.text_input_edit_text);
        assertTrue(field.getText().toString().startsWith("Design Home_"));
        field.setText("Living room");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        File exported = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Living room.dhf");
        assertEquals(FileUtil.readPrivateFile(mApp, name), FileUtil.readFile(exported.getPath()));
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        finished.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
        drain();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mode4AsksAgainForANameThatExists() {
        String name = addMyDesign();
        File taken = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Living room.dhf");
        taken.getParentFile().mkdirs();
        FileUtil.writeFile(taken.getPath(), "[]");
        startExport(name);

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.text_input_edit_text)).setText("Living room");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        assertEquals(mApp.getString(R.string.export_file_toast, "Living room"), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", FileUtil.readFile(taken.getPath()));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != nameDialog && again.isShowing());
    }
}
