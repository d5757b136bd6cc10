/*
 * Starts PanelEditorMain with intents shaped like those of its callers (the widget service's
 * action, the widget's tap with only a group, the design list, the importer's preview) and checks
 * what each start shows and what the edits do. Tests click buttons, answer started activities
 * through the shadow, dispatch touch events and call tab methods directly, then read the
 * PanelLayoutGroup's cell and object lists, the stored rows through PanelDbUtil, the recorded
 * broadcasts and the result code. seedGroup writes three cells, bindWidget places a widget over
 * them, and start(Intent) rebuilds the controller, editor and panel fields that later helpers use,
 * so helpers must be called in that order. The nested providers, registered under the "media"
 * authority, supply the gallery's pictures, and the IME shadow makes the keyboard report itself
 * active.
 */
package com.almero.homedeco.paneleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.designfilelist.DesignFileListActivity;
import com.almero.homedeco.designfilelist.DesignFileListConst;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.panellayout.PanelLayoutLaunch;
import com.almero.homedeco.panellayout.PanelLayoutObject;
import com.almero.homedeco.panelview.PanelViewConst;
import com.almero.homedeco.panelview.PanelViewGallery;
import com.almero.homedeco.widget.DecoPreference;
import com.almero.homedeco.widget.DecoWidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * The panel editor's jobs (issue 6), each started with the intent its caller sends: the widget
 * service for a bound widget, the widget's own tap, the design list, the importer's preview and the
 * preset creator's export. The test plays the pickers, the gallery and the keyboard. The screen is
 * as wide as the six widget cells of a panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PanelEditorJobsTest {

    /**
     * Built fresh before each test; it supplies the app, the widget host, installed apps, taps,
     * broadcasts and idling.
     */
    private TestSupport t;

    /**
     * Kept so that a test can pause, stop or destroy the editor before starting a new one.
     */
    private ActivityController<PanelEditorMain> controller;
    /**
     * editor and panel are replaced on every start(Intent); tests read panel for cell and object
     * lists and the edit mode.
     */
    private PanelEditorMain editor;
    private PanelLayoutGroup panel;
    /**
     * Set by bindWidget or directly by a test; group is read back from DecoPreference for the
     * widget, not taken from the seeded id.
     */
    private int appWidgetId;
    private int group;

    @Test
    public void opensThePanelOfABoundWidgetWithItsCells() {
        start();

        // seedGroup's three cells give three launch views, the first showing the Clock app, and
        // the editor opens in preview mode 0.
        assertEquals(3, panel.getCellInfoList().size());
        assertEquals(0, panel.getEditMode());
        ViewGroup launchCells = (ViewGroup) editor.findViewById(R.id.launch_layout);
        assertEquals(3, launchCells.getChildCount());
        assertEquals("Clock", ((PanelLayoutLaunch) launchCells.getChildAt(0)).getTitle().getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.panel_tab_preview).getVisibility());
    }

    @Test
    public void textDecorationsOfALoadedPresetGetTheWidthOfTheirCell() {
        // No seedGroup here: the widget's group comes from whatever placeWidget(1) stored, read
        // back through DecoPreference.
        appWidgetId = t.placeWidget(1);
        group = DecoPreference.get(t.app, appWidgetId);
        start(widgetServiceStart(appWidgetId, group));

        ArrayList<View> texts = new ArrayList<View>();
        // Every view whose text matches "HOME" must have a positive maximum width, taken from its
        // cell.
        editor.findViewById(R.id.panel_layout).findViewsWithText(texts, "HOME", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(texts.isEmpty());
        for (View text : texts)
            assertTrue(((TextView) text).getMaxWidth() > 0);
    }

    @Test
    public void backgroundTakesAColourAPresetImageAndAGalleryPicture() throws Exception {
        start();
        // Colour entry 3 is expected to set the selected cell's background to
        // panel_color_preset_03.
        PanelTabBackgtound tab = pickBackgroundColour(3);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(t.app.getResources().getColor(R.color.panel_color_preset_03), selectedCell().bgColor);

        // Entry 1 of the Images page sets a background image on the selected cell.
        tab.onItemClick("Images", 1);
        t.idle();
        assertNotNull(selectedCell().bgImage);

        // the gallery crops into the file the tab hands over, then answers OK
        tab.onItemClick("Gallery", 0);
        // The gallery is started with PANEL_REQUEST_GALLERY and an "output" Uri; the test writes a
        // 36x48 green PNG to that path before answering.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PanelConst.PANEL_REQUEST_GALLERY, pick.requestCode);
        Uri output = pick.intent.getParcelableExtra("output");
        Bitmap picture = Bitmap.createBitmap(36, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(output.getPath());
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        // The pixel read back is green, so the cell's image was loaded from the file the crop
        // wrote.
        assertEquals(Color.GREEN, selectedCell().bgImage.getPixel(0, 0));
    }

    @Test
    @Config(shadows = ShadowActiveInputMethodManager.class)
    public void decorationsAreAddedChangedTypedAndDeleted() {
        start();
        enterMode(R.id.button_decor, 2);
        PanelTabDecor tab = (PanelTabDecor) editor.findViewById(R.id.decor_tabhost);

        // Sticker, shape and text objects get types 1, 3 and 2 in the panel's object list, in the
        // order they are added.
        tab.onItemClick("Stickers", 2);
        tab.onItemClick("Shapes", 0);
        assertEquals(2, panel.getObjectInfoList().size());
        assertEquals(1, panel.getObjectInfoList().get(0).type);
        PanelDbUtil.ObjectInfo shape = panel.getObjectInfoList().get(1);
        assertEquals(3, shape.type);

        // the shape is selected: its colour list sets its colour, its bar the alpha
        tab.setDecorTabColorViewVisibility(true);
        // Colour ids are entry indices, so id 7 is preset 07; only the low 24 bits are compared
        // because the alpha is set apart by the bar.
        tab.findViewById(R.id.shape_color_layout).findViewById(R.id.panel_view_color).findViewById(7).performClick();
        assertEquals(t.app.getResources().getColor(R.color.panel_color_preset_07) & 0xFFFFFF, shape.imageColor & 0xFFFFFF);

        tab.onItemClick("Text", 0);
        PanelDbUtil.ObjectInfo text = panel.getObjectInfoList().get(2);
        assertEquals(2, text.type);
        // the text size bar sets the size of the selected text
        ((android.widget.SeekBar) tab.findViewById(R.id.text_size_seekbar_view)).setProgress(20);
        // Progress 20 on the size bar gives the selected text size 31.
        assertEquals(31, text.textSize);
        // a tap on the text opens the panel's text input; what is typed there goes to the text
        panel.showKeypad(null, true, true);
        assertEquals(View.VISIBLE, editor.getPanelTextInput().getVisibility());
        ((EditText) editor.getPanelTextInput().findViewById(R.id.panel_edit_text)).setText("Hello");
        assertEquals("Hello", text.text);

        PanelLayoutObject selected = panel.getDecor().getSelectedObject();
        // The delete button belongs to the selected object, the text just added, so three objects
        // drop to two.
        selected.findViewById(R.id.obj_delete).performClick();
        assertEquals(2, panel.getObjectInfoList().size());
    }

    @Test
    public void launchCellsTakeAnAppAFolderAndAShortcutFromThePicker() {
        // The app is installed so that the picker's answer can give the cell an icon.
        t.installApp("com.example.notes", "com.example.notes.Main", "Notes");
        start();
        enterMode(R.id.button_launch, 3);
        PanelTabLaunch tab = editor.getPanelTabLaunch();

        // the launch menu of the empty cell: App starts the picker
        panel.getCover().setSelectedCellId(1);
        // Menu entry 0 starts the picker with PANEL_REQUEST_APPLICATION and the flag asking for
        // applications.
        Intent pick = pickFromMenu(tab, 0, PanelConst.PANEL_REQUEST_APPLICATION);
        assertTrue(pick.getBooleanExtra(PanelConst.PANEL_LAUNCH_APPLICATION, false));
        Intent app = new Intent();
        // launch_type 1 becomes cell type 1, and the title and action are copied to cell 1, the
        // selected cell.
        app.putExtra("launch_type", 1);
        app.putExtra("launch_packagename", "com.example.notes");
        app.putExtra("launch_classname", "com.example.notes.Main");
        app.putExtra("launch_title", "Notes");
        app.putExtra("launch_action", TestSupport.launchApp("com.example.notes", "com.example.notes.Main"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, app);
        assertEquals(1, panel.getCellInfoList().get(1).type);
        assertEquals("Notes", panel.getCellInfoList().get(1).title);
        assertNotNull(panel.getCellInfoList().get(1).iconImage);

        // label modes of the selected cell
        tab.findViewById(R.id.launch_icononly).performClick();
        // The icon-only button sets skipDraw of the selected cell to LAUNCH_ICONONLY.
        assertEquals(PanelLayoutLaunch.LAUNCH_ICONONLY, panel.getCellInfoList().get(1).skipDraw);

        panel.getCover().setSelectedCellId(2);
        Intent folder = new Intent();
        // Entry 1 asks for a folder; launch_type 2 gives cell type 2 with the folder's title on
        // cell 2.
        folder.putExtra("launch_type", 2);
        folder.putExtra("launch_title", "Work");
        folder.putExtra("launch_action", TestSupport.folder("Work", "com.example.notes/com.example.notes.Main"));
        shadowOf(editor).receiveResult(pickFromMenu(tab, 1, PanelConst.PANEL_REQUEST_FOLDER), Activity.RESULT_OK, folder);
        assertEquals(2, panel.getCellInfoList().get(2).type);
        assertEquals("Work", panel.getCellInfoList().get(2).title);

        panel.getCover().setSelectedCellId(0);
        Intent shortcut = new Intent();
        // Entry 3 asks for a shortcut; its action wraps a call intent, as a URI string, in the app
        // JSON, and launch_type 4 gives cell type 4 on cell 0.
        shortcut.putExtra("launch_type", 4);
        shortcut.putExtra("launch_title", "Call home");
        shortcut.putExtra("launch_action", PanelDbUtil.makeJSONAppString("com.example.notes", "com.example.notes.Main",
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:12345")).toUri(0)));
        shortcut.putExtra("launch_icon", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(editor).receiveResult(pickFromMenu(tab, 3, PanelConst.PANEL_REQUEST_SHORTCUT), Activity.RESULT_OK, shortcut);
        assertEquals(4, panel.getCellInfoList().get(0).type);
        assertEquals("Call home", panel.getCellInfoList().get(0).title);
    }

    @Test
    public void aTapOnAnEmptyLaunchCellOpensItsLaunchMenu() {
        start();
        enterMode(R.id.button_launch, 3);
        // Child 1 is a seeded cell with no type, so its empty view is shown; the tap lands at its
        // centre.
        View empty = ((PanelLayoutLaunch) ((ViewGroup) editor.findViewById(R.id.launch_layout)).getChildAt(1)).getEmpty();
        t.tap(editor, empty, empty.getWidth() / 2, empty.getHeight() / 2);

        assertEquals(1, panel.getSelectedCellId());
        // The tap both selects cell 1 and opens the launch menu dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTapJustInsideTheTopOfALowerCellSelectsThatCell() {
        start();
        enterMode(R.id.button_background, 1);
        View lower = ((ViewGroup) editor.findViewById(R.id.launch_layout)).getChildAt(2);
        // Tapping two pixels below the top edge of cell 2 must select cell 2.
        t.tap(editor, lower, lower.getWidth() / 2, 2);

        assertEquals(2, panel.getSelectedCellId());
    }

    @Test
    public void undoRedoAndAlignWorkOnTheSelectedDecoration() {
        start();
        enterMode(R.id.button_decor, 2);
        View undo = editor.getActionBar().getCustomView().findViewById(R.id.deco_button_undo);
        View redo = editor.getActionBar().getCustomView().findViewById(R.id.deco_button_redo);
        View align = editor.getActionBar().getCustomView().findViewById(R.id.deco_button_align);
        // Undo starts disabled because nothing has changed yet.
        assertFalse(undo.isEnabled());

        ((PanelTabDecor) editor.findViewById(R.id.decor_tabhost)).onItemClick("Stickers", 2);
        assertEquals(1, panel.getObjectInfoList().size());
        assertTrue(undo.isEnabled());
        // Undo removes the added sticker and enables redo, and redo adds it back.
        undo.performClick();
        assertEquals(0, panel.getObjectInfoList().size());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(1, panel.getObjectInfoList().size());

        // a second sticker, selected, goes to the top left corner, then one step right
        ((PanelTabDecor) editor.findViewById(R.id.decor_tabhost)).onItemClick("Stickers", 3);
        t.idle();
        PanelDbUtil.ObjectInfo sticker = panel.getObjectInfoList().get(1);
        // The second sticker is placed away from the left edge, so moving it to the top left
        // corner is visible.
        assertTrue(sticker.posX > 0);
        assertTrue(align.isEnabled());
        align.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.align_main_layout).getVisibility());
        editor.findViewById(R.id.align_button_tl).performClick();
        assertEquals(0, sticker.posX);
        assertEquals(0, sticker.posY);
        editor.findViewById(R.id.align_button_right).performClick();
        assertEquals(3, sticker.posX);
    }

    @Test
    public void aDragStraightToTheSideIsUndoneAsAMove() {
        start();
        enterMode(R.id.button_decor, 2);
        ((PanelTabDecor) editor.findViewById(R.id.decor_tabhost)).onItemClick("Stickers", 2);
        t.idle();
        // The sticker's position before the drag, to compare with after the drag and after the
        // undo.
        int x0 = panel.getObjectInfoList().get(0).posX;
        int y0 = panel.getObjectInfoList().get(0).posY;
        // the new sticker is selected: its image is dragged 40 px straight to the right
        View image = panel.getDecor().getSelectedObject().findViewById(R.id.obj_data_image);
        long down = SystemClock.uptimeMillis();
        // Down at (100,100), move to (140,100) and up: a 40 px horizontal drag, so posX grows by
        // 40 and posY stays the same.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 140, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 140, 100, 0));
        t.idle();
        assertEquals(x0 + 40, panel.getObjectInfoList().get(0).posX);
        assertEquals(y0, panel.getObjectInfoList().get(0).posY);

        // Undo reverts the move, not the adding: the sticker stays and its x returns to x0.
        editor.getActionBar().getCustomView().findViewById(R.id.deco_button_undo).performClick();
        t.idle();
        assertEquals(1, panel.getObjectInfoList().size());
        assertEquals(x0, panel.getObjectInfoList().get(0).posX);
    }

    @Test
    public void applySavesTheGroupAndTheWidgetRedrawsWhileCancelLeavesIt() {
        start();
        pickBackgroundColour(5);
        int colour = t.app.getResources().getColor(R.color.panel_color_preset_05);
        backToPreview();

        // cancel: nothing is kept
        editor.findViewById(R.id.button_cancle).performClick();
        t.idle();
        assertTrue(editor.isFinishing());
        // After cancel the stored first cell still has background 0, so the chosen colour was
        // never written.
        assertEquals(0, PanelDbUtil.getCellInfoList(2, group).get(0).bgColor);

        // A second editor on the same widget makes the same change and applies it.
        start(widgetServiceStart(appWidgetId, group));
        pickBackgroundColour(5);
        backToPreview();
        // The widget's host view before Apply; a different view afterwards shows the widget was
        // redrawn.
        View before = t.host.getViewFor(appWidgetId);
        editor.findViewById(R.id.button_apply).performClick();
        t.idle();

        assertTrue(editor.isFinishing());
        assertEquals(colour, PanelDbUtil.getCellInfoList(2, group).get(0).bgColor);
        assertNotSame(before, t.host.getViewFor(appWidgetId));
    }

    @Test
    public void anInterruptedEditIsOfferedAgainAndRestored() {
        start();
        pickBackgroundColour(6);
        int colour = t.app.getResources().getColor(R.color.panel_color_preset_06);

        // the user leaves the editor; the widget offers the edit; the launcher later starts the
        // editor again on the widget's group
        controller.pause().stop();
        t.idle();
        // Stopping the editor with unsaved changes sends a notification broadcast that offers the
        // edit for the widget's group.
        Intent notice = t.lastSent(DecoWidgetProvider.ACTION_NOTIFICATION);
        assertTrue(notice.getBooleanExtra(DecoWidgetProvider.NOTIFICATION, false));
        assertEquals(group, notice.getIntExtra(DecoWidgetProvider.GROUP_INDEX, -1));
        controller.destroy();
        start(widgetServiceStart(appWidgetId, group));

        // The new editor asks whether to restore; accepting brings back the colour and enables
        // Apply.
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(restore);
        assertTrue(restore.isShowing());
        restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();
        assertEquals(colour, panel.getCellInfoList().get(0).bgColor);
        assertTrue(editor.findViewById(R.id.button_apply).isEnabled());
        // the rows of the group are still the saved ones until Apply
        assertEquals(0, PanelDbUtil.getCellInfoList(2, group).get(0).bgColor);
    }


    @Test
    public void applyIsOfferedForAnEditOrForADesignFileThatWasChangedOnLoading() {
        bindWidget();
        // the widget's own tap (UpdateCell): only the group
        Intent tap = new Intent(t.app, PanelEditorMain.class);
        tap.putExtra("group_index", group);
        start(tap);
        // A widget tap carrying only the group opens with Apply disabled until something is
        // edited.
        assertFalse(editor.findViewById(R.id.button_apply).isEnabled());
        pickBackgroundColour(2);
        backToPreview();
        assertTrue(editor.findViewById(R.id.button_apply).isEnabled());
        editor.findViewById(R.id.button_cancle).performClick();

        // the widget service, for a design file whose apps had to be changed
        Intent service = widgetServiceStart(appWidgetId, group);
        // enforce_update false with update_design_file true enables Apply without any edit.
        service.putExtra("enforce_update", false);
        service.putExtra("update_design_file", true);
        start(service);
        assertTrue(editor.findViewById(R.id.button_apply).isEnabled());
    }

    @Test
    public void aDesignOfTheListIsSavedAsANewMyDesign() throws Exception {
        // Group 150 is seeded with no widget; the intent loads it as a design from the list with
        // no file name.
        seedGroup(150);
        Intent intent = new Intent(t.app, PanelEditorMain.class);
        intent.putExtra("db_type", 2);
        intent.putExtra("db_import", true);
        intent.putExtra("group_index", 150);
        intent.putExtra("design_file_name", (String) null);
        intent.putExtra("panel_call_from", PanelConst.PANEL_EDITOR_CALL_FROM_VEGA);
        intent.putExtra("update_design_file", false);
        start(intent);
        // From this caller the Apply row is hidden and Save is the way out.
        assertEquals(View.GONE, editor.findViewById(R.id.button_apply_layout).getVisibility());
        DesignFileDb designs = DecoApplication.getDesignFileDb();
        int count = designs.getMyDesignCount();

        // Save finishes with RESULT_OK and appends one my design, found at index count of the
        // list.
        editor.findViewById(R.id.button_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(count + 1, designs.getMyDesignCount());
        String path = designs.getItemsDb(DesignFileDb.MYDESIGN_OFFSET).get(count).filePath;
        // The file is read only after idling, once posted work has finished.
        t.idle();
        File file = new File(t.app.getFilesDir(), path);
        // a design file: preview and version first, then the rows of the panel
        assertTrue(new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8")).length() > 2);
    }

    @Test
    public void theImportersPreviewReadsItsIntDbIdAndAnswersOk() {
        seedGroup(160);
        // PanelImportExportActivity: db_id as an int, for a result (PanelDbCreator sends it as a long)
        Intent preview = new Intent(t.app, PanelEditorMain.class);
        preview.putExtra("db_type", 2);
        // db_id is put as an int here, while confirm_button_visible makes Apply answer the caller.
        preview.putExtra("db_id", 160);
        preview.putExtra("db_import", true);
        preview.putExtra("confirm_button_visible", true);
        preview.putExtra("group_index", 160);
        start(preview);
        assertEquals(3, panel.getCellInfoList().size());
        // In this preview both the preview tab and the Save row are hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.panel_tab_preview).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.button_save_layout).getVisibility());
        editor.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void theActionBarIconOpensTheDesignListOnItsLastTab() {
        start();
        View icon = editor.getActionBar().getCustomView().findViewById(R.id.actionbar_icon);
        icon.performClick();
        ShadowActivity.IntentForResult list = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(new ComponentName(t.app, DesignFileListActivity.class), list.intent.getComponent());
        // The first opening of the design list starts at offset 0.
        assertEquals(0, list.intent.getIntExtra(DesignFileListConst.DESIGN_LIST_OFFSET_KEY, -1));

        // the list's back key answers with the tab it showed
        Intent back = new Intent();
        back.putExtra(DesignFileListConst.DESIGN_FILE_LIST_MULTI_SELECT_CALL_KEY, DesignFileListActivity.TAB_MYDESIGN);
        // The list answers with the tab it showed, and the next opening starts on that tab.
        shadowOf(editor).receiveResult(list.intent, Activity.RESULT_OK, back);
        icon.performClick();
        assertEquals(DesignFileListActivity.TAB_MYDESIGN, shadowOf(editor).getNextStartedActivityForResult().intent
                .getIntExtra(DesignFileListConst.DESIGN_LIST_OFFSET_KEY, -1));
    }

    @Test
    public void aGroupWithoutCellsClosesTheEditor() {
        // Group 170 was never seeded, so the editor finds no cells and finishes at once.
        start(widgetServiceStart(1, 170));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theImagesTabPagesToItsLastPreset() {
        start();
        // The Images page swiped to its last page must show preset bg_image_02_04 in one of its
        // thumbs.
        PanelViewGallery gallery = backgroundPage(1);
        assertTrue(shownResources(gallery.getSelectedView()).contains(R.drawable.bg_image_02_04));
    }

    @Test
    public void theLastOfFifteenPicturesIsShownAndPicked() throws Exception {
        // The provider answers every query on the "media" authority with fifteen pictures, ids 101
        // to 115.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        start();
        PanelViewGallery gallery = backgroundPage(2);
        View thumb = gallery.getSelectedView().findViewById(PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS[1]);
        t.tap(editor, thumb, 1, 1);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The crop is started on id 115, the fifteenth row (100 + 15), so the last picture is both
        // shown and picked.
        assertEquals(115, ContentUris.parseId(crop.intent.getData()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG pixels and tags
    public void aGalleryPhotoTaggedToTurnAQuarterIsShownTurnedClockwise() throws Exception {
        Robolectric.setupContentProvider(TurnedPhotoStandIn.class, "media");
        start();
        PanelViewGallery gallery = backgroundPage(2);
        ImageView thumb = (ImageView) gallery.getSelectedView().findViewById(PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS[1]);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // the photo's red top is on the right once it is turned clockwise
        int left = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        int right = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2);
        assertTrue(Color.blue(left) > Color.red(left));
        assertTrue(Color.red(right) > Color.blue(right));
    }

    @Test
    public void leavingTheBackgroundTabStopsTheLoadOfItsSecondEntry() {
        // With the same fifteen pictures, the background tab is entered and left twice before a
        // full run of the looper.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        start();
        PanelViewGallery gallery = backgroundPage(2);
        backToPreview();
        // in and out again before the first load has run, then in once more and out
        editor.findViewById(R.id.button_background).performClick();
        editor.getActionBar().getCustomView().findViewById(R.id.panel_editor_button_actionbar).performClick();
        editor.findViewById(R.id.button_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.getActionBar().getCustomView().findViewById(R.id.panel_editor_button_actionbar).performClick();
        t.idle();
        // Only one load must have added to the gallery; the stopped load leaves the adapter at a
        // single entry.
        assertEquals(1, gallery.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    /** The keyboard of the device: it takes input once a text is tapped. */
    @Implements(InputMethodManager.class)
    public static class ShadowActiveInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            // Reporting an active input method lets the panel's text input open during the test.
            return true;
        }
    }

    /** The media store of the device: fifteen pictures, ids 101 to 115, as small PNG files. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and each row holds four values (id, path,
            // width, height), so the projection must have four columns or addRow fails.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 15; i++) {
                // Each query writes fifteen 30x30 PNG files into the cache dir; row i gets id 100
                // + i and the file's path.
                File file = new File(getContext().getCacheDir(), "picture" + i + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    // query cannot throw a checked exception, so the IOException is wrapped.
                    throw new RuntimeException(e);
                }
                cursor.addRow(new Object[] { 100 + i, file.getPath(), 30, 30 });
            }
            return cursor;
        }

        /**
         * onCreate returns true so that the provider is registered; the other operations do
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The media store of the device: one square photo, red above blue, tagged to turn 90 degrees. */
    public static class TurnedPhotoStandIn extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A 40x40 photo is filled blue and then red on its top half, rows 0 to 19, through a
            // clip rectangle.
            File file = new File(getContext().getCacheDir(), "photo.jpg");
            Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            Canvas top = new Canvas(photo);
            top.clipRect(0, 0, 40, 20);
            top.drawColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            try {
                // The orientation tag is written into the saved JPEG, so a reader that honours it
                // turns the photo clockwise and the red half ends up on the right.
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                exif.saveAttributes();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row, id 101, with the photo's path and its 40x40 size.
            cursor.addRow(new Object[] { 101, file.getPath(), 40, 40 });
            return cursor;
        }
    }

    /** The background tab on its Images (1) or Gallery (2) page, swiped to its last page. */
    private PanelViewGallery backgroundPage(int page) {
        // Enters background mode 1, switches to the given page, then selects the gallery's last
        // position; each step is idled so that its loads finish.
        enterMode(R.id.button_background, 1);
        PanelTabBackgtound tab = (PanelTabBackgtound) editor.findViewById(R.id.background_tabhost);
        tab.setCurrentTab(page);
        t.idle();
        PanelViewGallery gallery = (PanelViewGallery) tab.findViewById(R.id.tab_gallery);
        gallery.setSelection(gallery.getCount() - 1);
        t.idle();
        return gallery;
    }

    /** The drawables the thumbs of a page show. */
    private static List<Integer> shownResources(View page) {
        List<Integer> found = new ArrayList<Integer>();
        for (int id : PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS) {
            ImageView thumb = (ImageView) page.findViewById(id);
            // Thumbs that are missing or empty are skipped; the others report the resource id
            // their drawable was made from.
            if (thumb != null && thumb.getDrawable() != null)
                found.add(shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
        return found;
    }

    @Before
    public void setUp() {
        // Runs before every test, so no state carries over between tests.
        t = new TestSupport();
    }

    /** Opens the editor the way the widget service does for a newly bound widget. */
    private void start() {
        // The widget must be bound first, since its id and group fill the intent.
        bindWidget();
        start(widgetServiceStart(appWidgetId, group));
    }

    /** A custom layout of three cells, bound to a new widget the way the launcher binds it. */
    private void bindWidget() {
        // The group is seeded as 20 and the widget placed on it; group is then read back from
        // DecoPreference for the widget.
        seedGroup(20);
        appWidgetId = t.placeWidget(20);
        group = DecoPreference.get(t.app, appWidgetId);
    }

    /** Three cells; the first one holds an app. */
    private void seedGroup(int groupId) {
        // Only the first cell is a Clock launch cell with an icon; cells 1 and 2 stay empty, which
        // the launch tests rely on.
        t.installApp("com.example.clock", "com.example.clock.Main", "Clock");
        List<PanelDbUtil.CellInfo> cells = new ArrayList<PanelDbUtil.CellInfo>();
        PanelDbUtil.CellInfo clock = TestSupport.cellInfo(0, 0, 0, 6, 2);
        clock.type = 1;
        clock.title = "Clock";
        clock.action = TestSupport.launchApp("com.example.clock", "com.example.clock.Main");
        clock.skipDraw = PanelLayoutLaunch.LAUNCH_ICONTITLE;
        clock.iconImage = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cells.add(clock);
        cells.add(TestSupport.cellInfo(1, 0, 2, 3, 3));
        cells.add(TestSupport.cellInfo(2, 3, 2, 3, 3));
        // Group info is set before the cell rows are stored under type 2.
        PanelDbUtil.setGroupInfo(groupId, null);
        PanelDbUtil.setCellInfoList(cells, 2, groupId);
    }

    /** The widget service's start of the editor (DecoWidgetService.startEditor). */
    private static Intent widgetServiceStart(int widgetId, int groupIndex) {
        // The intent names only the editor's action, not its class, with enforce_update true and
        // update_design_file false.
        Intent intent = new Intent("com.almero.homedeco.myhomeeditor");
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("group_index", groupIndex);
        intent.putExtra("enforce_update", true);
        intent.putExtra("update_design_file", false);
        return intent;
    }

    private void start(Intent intent) {
        // setup() runs the full start; the idle lets posted work finish before the editor and its
        // panel are read.
        controller = Robolectric.buildActivity(PanelEditorMain.class, intent).setup();
        t.idle();
        editor = controller.get();
        panel = (PanelLayoutGroup) editor.findViewById(R.id.panel_layout);
    }

    private void enterMode(int button, int editMode) {
        // The button is clicked and the looper idled, then the mode is checked: background 1,
        // decoration 2, launch 3.
        editor.findViewById(button).performClick();
        t.idle();
        assertEquals(editMode, panel.getEditMode());
    }

    private void backToPreview() {
        // The action bar button returns the panel to preview mode 0.
        editor.getActionBar().getCustomView().findViewById(R.id.panel_editor_button_actionbar).performClick();
        t.idle();
        assertEquals(0, panel.getEditMode());
    }

    /** Chooses an entry of the launch menu; the picker it starts is returned. */
    private Intent pickFromMenu(PanelTabLaunch tab, int entry, int requestCode) {
        // The menu is shown, the entry clicked and the started picker checked for its request code
        // and for PanelLaunchGridListActivity.
        tab.showLaunchMenu(true);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        assertEquals(new ComponentName(t.app, PanelLaunchGridListActivity.class), pick.intent.getComponent());
        return pick.intent;
    }

    /** The background tab's colour list, entry index (PanelViewColor gives each its index as id). */
    private PanelTabBackgtound pickBackgroundColour(int index) {
        enterMode(R.id.button_background, 1);
        PanelTabBackgtound tab = (PanelTabBackgtound) editor.findViewById(R.id.background_tabhost);
        // The colour entry is found by its index as id and clicked, which applies it to the
        // selected cell.
        tab.findViewById(R.id.panel_view_color).findViewById(index).performClick();
        return tab;
    }

    private PanelDbUtil.CellInfo selectedCell() {
        // The selected cell id is used as the position in the cell list, so ids must match list
        // order.
        return panel.getCellInfoList().get(panel.getSelectedCellId());
    }
}
