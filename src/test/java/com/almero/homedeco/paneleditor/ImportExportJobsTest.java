/*
 * Drives PanelImportExportActivity through each MODE extra with Robolectric and checks the
 * designs, files, broadcasts and result codes each mode leaves behind. Design files are written
 * under external storage, then handed to the activity as a file Uri (mode 1) or through
 * GetContentMultiActivity's answer (mode 2); mode 3 takes home-screen group ids and mode 4 takes
 * my-design file names. Results are checked in the databases DecoApplication returns, in the app's
 * private files, in the broadcasts TestSupport records and in the shadow's result code. Each start
 * idles the looper so that posted work has finished before anything is asserted.
 */
package com.almero.homedeco.paneleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.filemanager.GetContentMultiActivity;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.utils.FileUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * PanelImportExportActivity: preview of a design file (mode 1), import of picked files (mode 2) and
 * of home screens (mode 3) into my designs, export of my designs to storage (mode 4).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportJobsTest {
    /**
     * Built fresh before each test; it supplies the application, the DecoDb, looper idling and the
     * record of sent broadcasts that the assertions read.
     */
    private TestSupport t;

    @Before
    public void setUp() {
        t = new TestSupport();
    }

    /** A design file on external storage, as another phone would export it. */
    private File designFile(String name) {
        // The 20x10 preview goes into the design file that t builds; mode 2 later expects every
        // imported item to carry a preview bitmap.
        Bitmap preview = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Files go to a Download folder under external storage, and the folder is created first so
        // that the path exists before anything is written to it.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        FileUtil.writeFile(file.getPath(), t.designFile(preview));
        return file;
    }

    private PanelImportExportActivity start(Intent intent) {
        // setup() runs create, start and resume; the idle that follows lets posted work finish
        // before the activity is returned.
        PanelImportExportActivity activity = Robolectric.buildActivity(PanelImportExportActivity.class, intent)
                .setup().get();
        t.idle();
        return activity;
    }

    /** Mode 1 on a design file that the file manager opens; it loads the file for the editor. */
    private PanelImportExportActivity startPreview() {
        Intent intent = new Intent(t.app, PanelImportExportActivity.class);
        intent.putExtra("MODE", 1);
        intent.putExtra("RUNDESIGNHOMEURI", Uri.fromFile(designFile("preview.dhf")));
        PanelImportExportActivity activity = start(intent);
        // Running the main looper for a further second lets delayed tasks run, so the editor's
        // start can be read from the shadow afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void mode1PreviewsAFileInTheEditorAndReturnsItsGroup() {
        PanelImportExportActivity activity = startPreview();

        // The activity opens the editor for a result; a missing group_index would give -1 and fail
        // the row checks below.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PanelEditorMain.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("confirm_button_visible", false));
        int group = editor.getIntExtra("group_index", -1);
        DecoDb db = DecoApplication.getDb();
        // The group built from the loaded file holds two rows, and its first cell keeps the title
        // "cell" that TestSupport puts in the design.
        assertEquals(2, db.getGroupItemsFromDb(group).size());
        assertEquals("cell", db.getCellListinGroupFromDb(group).get(0).title);

        // Answering OK stands for the user confirming in the editor; the group index is passed
        // back unchanged to the activity's caller.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(group, shadowOf(activity).getResultIntent().getIntExtra("group_index", -1));
        // the caller owns the group now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Idling a second first gives any delayed clean-up its chance to run, so two remaining
        // rows show that nothing deleted the group after OK.
        assertEquals(2, db.getGroupItemsFromDb(group).size());
    }

    @Test
    public void mode1DropsTheGroupWhenThePreviewIsCancelled() {
        PanelImportExportActivity activity = startPreview();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled preview must leave no rows for the group once the looper has run.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_CANCELED, null);
        t.idle();
        assertTrue(DecoApplication.getDb().getGroupItemsFromDb(editor.getIntExtra("group_index", -1)).isEmpty());
    }

    /** Starts mode 2 and lets the file manager stand-in pick every .dhf on external storage. */
    private PanelImportExportActivity importPickedFiles() {
        PanelImportExportActivity activity = start(new Intent(t.app, PanelImportExportActivity.class).putExtra("MODE", 2));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is started with this custom action, so the activity depends on the file
        // manager being able to answer it.
        assertEquals("com.almero.filemanager.GET_CONTENT_MULTI", pick.getAction());
        // The picker gets a copy of the request intent and is only created; its result code and
        // intent are then passed back unchanged, in the same way a real answer would arrive.
        GetContentMultiActivity picker = Robolectric.buildActivity(GetContentMultiActivity.class, new Intent(pick)).create().get();

        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        t.idle();
        return activity;
    }

    @Test
    public void mode2ImportsPickedFilesIntoMyDesigns() {
        // The two files are the .dhf files on storage, so the picker returns two and each count
        // below is 2.
        designFile("one.dhf");
        designFile("two.dhf");

        PanelImportExportActivity activity = importPickedFiles();

        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        assertEquals(2, designDb.getMyDesignCount());
        // Each imported item must be copied into the app's files directory with its preview
        // decoded.
        for (DesignFileItemInfo item : designDb.getItemsDb(DesignFileDb.MYDESIGN_OFFSET)) {
            assertTrue(new File(t.app.getFilesDir(), item.filePath).exists());
            assertTrue(item.previewBitmap != null);
        }
        Intent update = t.lastSent("com.almero.homedeco.action.UPDATE");
        // One UPDATE broadcast lists every imported name, while SAVE_COMPLETE goes out once per
        // file: two files give one UPDATE with two names and two SAVE_COMPLETE broadcasts.
        assertEquals(1000, update.getIntExtra("design_list_offset", 0));
        assertEquals(1, update.getIntExtra("design_file_db_mode", 0));
        assertEquals(2, update.getStringArrayListExtra("design_file_data_name").size());
        assertEquals(2, t.sent("com.almero.homedeco.action.SAVE_COMPLETE").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mode3SavesHomeScreenGroupsAsMyDesigns() throws Exception {
        DecoDb decoDb = t.db;
        int group = decoDb.getNewDecoGroupId();
        // Rows are added to a new group and the looper is idled so that they are stored before
        // mode 3 reads them.
        decoDb.addItemsToDb(TestSupport.designRows(group));
        t.idle();
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        groupIds.add(group);

        // The ids travel as a serializable ArrayList<Integer> under "groupIds".
        PanelImportExportActivity activity = start(new Intent(t.app, PanelImportExportActivity.class)
                .putExtra("MODE", 3).putExtra("groupIds", groupIds));

        DesignFileItemInfo mine = DecoApplication.getDesignFileDb().getItemsDb(DesignFileDb.MYDESIGN_OFFSET).get(0);
        JSONArray file = new JSONArray(FileUtil.readPrivateFile(t.app, mine.filePath));
        assertEquals(3, file.length()); // version header, group row, cell
        // Index 2 is the cell row, after the version header and the group row.
        assertEquals("cell", file.getJSONObject(2).getString("title"));
        // The group's picture is saved beside the design as a PNG named after the design file.
        assertTrue(new File(t.app.getFilesDir(), FileUtil.getFileName(mine.filePath) + ".png").exists());
        // SAVE_COMPLETE names the new design's group id, while UPDATE names its file path.
        assertEquals(mine.groupId, t.lastSent("com.almero.homedeco.action.SAVE_COMPLETE")
                .getIntExtra("design_file_update_groupid", -1));
        assertEquals(mine.filePath, t.lastSent("com.almero.homedeco.action.UPDATE")
                .getStringArrayListExtra("design_file_data_name").get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private String addMyDesign() {
        return t.addMyDesign(null).filePath;
    }

    private PanelImportExportActivity startExport(String name) {
        // export_storage false with a single name makes the activity ask for the export name in a
        // dialog.
        return start(new Intent(t.app, PanelImportExportActivity.class).putExtra("MODE", 4)
                .putExtra("DesignFileNames", new String[] { name }).putExtra("export_storage", false));
    }

    @Test
    public void mode4ExportsUnderTheNameGivenInTheDialog() {
        String name = addMyDesign();
        PanelImportExportActivity activity = startExport(name);

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) nameDialog.findViewById(R.id.text_input_edit_text);
        // The name field is prefilled with a default that starts with "Design Home_".
        assertTrue(field.getText().toString().startsWith("Design Home_"));
        field.setText("Living room");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();

        // The typed name gets the .dhf extension in the export folder, and the content must equal
        // the private copy byte for byte.
        File exported = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Living room.dhf");
        assertEquals(FileUtil.readPrivateFile(t.app, name), FileUtil.readFile(exported.getPath()));
        // A second dialog reports the end of the export; only closing it sets RESULT_OK and
        // finishes the activity.
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        finished.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
        t.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mode4AsksAgainForANameThatExists() {
        String name = addMyDesign();
        // An existing Taken.dhf with content "[]" makes the name clash.
        File taken = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Taken.dhf");
        taken.getParentFile().mkdirs();
        FileUtil.writeFile(taken.getPath(), "[]");
        startExport(name);

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.text_input_edit_text)).setText("Taken");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();

        // The clash is reported with a toast naming the typed name; the existing file stays "[]"
        // and a new name dialog replaces the first.
        assertEquals(t.app.getString(R.string.export_file_toast, "Taken"), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", FileUtil.readFile(taken.getPath()));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != nameDialog && again.isShowing());
    }

    @Test
    public void mode2ReportsAFileThatCannotBeCopiedAndCloses() throws Exception {
        designFile("one.dhf");
        File files = t.app.getFilesDir(); // the app's files cannot take the copy
        // The files directory is emptied, removed and replaced by a regular file at the same path,
        // so no copy can be written beneath it.
        for (File file : files.listFiles()) {
            file.delete();
        }
        files.delete();
        files.createNewFile();

        PanelImportExportActivity activity = importPickedFiles();

        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fail.isShowing());
        // The failure dialog names the file in double quotes.
        assertTrue(((TextView) fail.findViewById(R.id.popup_contents_text)).getText().toString().contains("\"one.dhf\""));
        // Confirming the failure dialog closes the activity.
        fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mode3SavesAGroupWithoutPictureWithoutTheOneBefore() {
        // The first group gets TestSupport's design rows, whose save writes a PNG in mode 3; the
        // second is a plain group from addGroup.
        int red = t.db.getNewDecoGroupId();
        t.db.addItemsToDb(TestSupport.designRows(red));
        t.idle();
        int plain = t.addGroup();
        t.idle();
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        groupIds.add(red);
        groupIds.add(plain);

        start(new Intent(t.app, PanelImportExportActivity.class).putExtra("MODE", 3).putExtra("groupIds", groupIds));

        // Index 1 is the plain group's design; it must have no PNG, so the first group's picture
        // is not carried over to it.
        String saved = t.lastSent("com.almero.homedeco.action.UPDATE").getStringArrayListExtra("design_file_data_name").get(1);
        assertFalse(new File(t.app.getFilesDir(), FileUtil.getFileName(saved) + ".png").exists());
    }

    @Test
    public void mode4ExportsUnderTheGivenNameWhenTheScreenTurns() {
        String name = addMyDesign();
        // The controller is kept so that the activity can be recreated in the middle of the
        // export.
        ActivityController<PanelImportExportActivity> export = Robolectric.buildActivity(PanelImportExportActivity.class,
                new Intent(t.app, PanelImportExportActivity.class).putExtra("MODE", 4)
                        .putExtra("DesignFileNames", new String[] { name }).putExtra("export_storage", false)).setup();
        t.idle();
        export.recreate(); // while the name is asked
        t.idle();

        // After recreation the name dialog is shown again, and the answer given there must still
        // reach the export.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.text_input_edit_text)).setText("Living room");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper is run here, so the click has been handled when the second recreate
        // comes.
        shadowOf(Looper.getMainLooper()).idle();
        export.recreate(); // while the file is written
        t.idle();

        File exported = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Living room.dhf");
        assertEquals(FileUtil.readPrivateFile(t.app, name), FileUtil.readFile(exported.getPath()));
    }

    @Test
    public void mode4KeepsAnExportedFileOfTheNumberedNames() {
        String first = addMyDesign();
        String second = addMyDesign();
        // Exporting two designs under "Living room" brings the numbered names into play, and
        // "Living room(1).dhf" already exists with content "[]".
        File taken = new File(DesignShareConst.PANEL_PATH_DB_EXPORT, "Living room(1).dhf");
        taken.getParentFile().mkdirs();
        FileUtil.writeFile(taken.getPath(), "[]");
        start(new Intent(t.app, PanelImportExportActivity.class).putExtra("MODE", 4)
                .putExtra("DesignFileNames", new String[] { first, second }).putExtra("export_storage", false));

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.text_input_edit_text)).setText("Living room");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();

        // The existing numbered file keeps its content, and the clash is reported by a toast
        // naming the base name.
        assertEquals("[]", FileUtil.readFile(taken.getPath()));
        assertEquals(t.app.getString(R.string.export_file_toast, "Living room"), ShadowToast.getTextOfLatestToast());
    }
}
