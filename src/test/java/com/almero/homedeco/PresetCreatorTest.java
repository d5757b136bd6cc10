/*
 * Drives PanelDbCreator's list of five presets. Clicking one rebuilds that preset's cells in the
 * database and starts PanelEditorMain with the preset database type and the export flag. The
 * editor's export menu item then writes pictures and cell lists under
 * PANEL_PATH_EXPORT/preset/dbid_1003. A fixed screen size is set for every test.
 */
package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.almero.homedeco.paneldb.PanelDbConst;
import com.almero.homedeco.paneldb.PanelDbCreator;
import com.almero.homedeco.paneleditor.PanelConst;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.utils.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The preset creator: a preset picked from its list is rebuilt and opened in the editor, whose
 * export writes the preset's pictures and cell lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PresetCreatorTest {

	@Test
	public void aPickedPresetIsRebuiltOpenedForExportAndExported() {
		TestSupport t = new TestSupport();
		// the device's external storage, where the export folder goes
		new File(PanelConst.EX_MEM_PATH).mkdirs();
		PanelDbCreator creator = Robolectric.buildActivity(PanelDbCreator.class).setup().get();
		ListView list = creator.getListView();
		assertEquals(5, list.getAdapter().getCount());

		// Position 2, the third row, selects group 1003, whose export files are numbered 03.
		list.performItemClick(null, 2, 2);
		assertFalse(t.db.getCellListinGroupFromDb(1003).isEmpty());
		Intent open = shadowOf(creator).getNextStartedActivity();
		assertEquals(PanelEditorMain.class.getName(), open.getComponent().getClassName());
		assertEquals(PanelDbConst.DB_TYPE_PRESET, open.getIntExtra(PanelConst.PANEL_EXTRA_DB_TYPE, -1));
		assertTrue(open.getBooleanExtra(PanelConst.PANEL_EXTRA_DB_EXPORT, false));

		PanelEditorMain editor = Robolectric.buildActivity(PanelEditorMain.class, open).setup().get();
		// Runs the editor's pending main-looper work before export is clicked.
		t.idle();
		assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_export));

		File folder = new File(PanelConst.PANEL_PATH_EXPORT + "/preset/dbid_1003");
		File preview = new File(folder, "preset_group03.png");
		assertTrue(preview.length() > 0);
		assertTrue(new File(folder, "preset_group03_cell_00.png").isFile());
		// The exported files must be non-empty, except objects_str.txt, which only has to exist.
		String cells = FileUtil.readFile(new File(folder, "cellInfos_str.txt").getPath());
		assertTrue(cells.length() > 0);
		assertTrue(new File(folder, "cellInfo_xml.txt").length() > 0);
		assertTrue(new File(folder, "objects_str.txt").isFile());
	}

	@Test
	public void theExportedLaunchCellsKeepTheirActionInsideTheAttribute() {
		TestSupport t = new TestSupport();
		new File(PanelConst.EX_MEM_PATH).mkdirs();
		PanelDbCreator creator = Robolectric.buildActivity(PanelDbCreator.class).setup().get();
		creator.getListView().performItemClick(null, 2, 2);
		PanelEditorMain editor = Robolectric.buildActivity(PanelEditorMain.class, shadowOf(creator).getNextStartedActivity()).setup().get();
		t.idle();
		shadowOf(editor).clickMenuItem(R.id.menu_export);

		String cells = FileUtil.readFile(PanelConst.PANEL_PATH_EXPORT + "/preset/dbid_1003/cellInfo_xml.txt");
		// The action attribute's value must start with the JSON brace.
		assertTrue(cells.contains("deco:action=\"{(")); // JSON quotes written as ( and ), as for itemInfo
		// The pattern matches when a deco:action value, read up to its first quote, is followed by
		// more text on the same line. The test requires that no line does this.
		assertFalse(cells.matches("(?s).*deco:action=\"[^\"\n]*\"[^\n]+\n.*"));
	}
}
