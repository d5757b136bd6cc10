package com.almero.homedeco.panelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.TestSupport;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.panellayout.PanelLayoutGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The panel maker inside the editor: a new grid from the design list's "new design", and a re-grid
 * of the design being edited from the preview tab's panel maker button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PanelMakerJobsTest {

    private TestSupport t;
    private PanelEditorMain editor;

    @Before
    public void setUp() {
        t = new TestSupport();
    }

    @Test
    public void mergedCellsOfANewGridAreSavedAsADesignGroup() {
        newDesignWithTopLeftCellsMerged();

        assertFalse(editor.isPanelMakerVisible());
        // 48 cells less the 5 merged away; the merged one first, by its top-left cell.
        ArrayList<DecoItemInfo> rows = DecoApplication.getDb().getCellListinGroupFromDb(20);
        assertEquals(43, rows.size());
        DecoItemInfo merged = rows.get(0);
        assertEquals(0, merged.cellX);
        assertEquals(0, merged.cellY);
        assertEquals(3, merged.spanX);
        assertEquals(2, merged.spanY);
        assertEquals(1, rows.get(1).spanX);
        assertEquals(3, rows.get(1).cellX);
        // The editor goes on with the new grid.
        PanelLayoutGroup panel = (PanelLayoutGroup) editor.findViewById(R.id.panel_layout);
        assertEquals(43, panel.getCellInfoList().size());
        assertEquals(3, panel.getCellInfoList().get(0).spanX);
    }

    @Test
    public void theSameGridIsNotSavedTwice() {
        newDesignWithTopLeftCellsMerged();
        newDesignWithTopLeftCellsMerged();

        assertEquals(editor.getString(R.string.panelmaker_toast_save_same_grid), ShadowToast.getTextOfLatestToast());
        assertNull(DecoApplication.getDb().getCellListinGroupFromDb(21));
    }

    @Test
    public void reGridKeepsDecorationsOnTheirCells() {
        List<PanelDbUtil.CellInfo> cells = new ArrayList<PanelDbUtil.CellInfo>();
        cells.add(TestSupport.cellInfo(0, 0, 0, 3, 2));
        cells.add(TestSupport.cellInfo(1, 3, 0, 3, 2));
        cells.add(TestSupport.cellInfo(2, 0, 2, 6, 3));
        List<PanelDbUtil.ObjectInfo> objects = new ArrayList<PanelDbUtil.ObjectInfo>();
        objects.add(text(0, "left"));
        objects.add(text(2, "wide"));
        PanelDbUtil.setGroupInfo(100, null);
        PanelDbUtil.setCellInfoList(cells, 2, 100);
        PanelDbUtil.setObjectInfoList(t.app, objects, 2, 100);

        Intent intent = new Intent("com.almero.homedeco.myhomeeditor");
        intent.putExtra("group_index", 100);
        start(intent);
        editor.findViewById(R.id.button_panelmaker).performClick();
        t.idle();
        PanelMakerMain maker = (PanelMakerMain) editor.findViewById(R.id.panel_maker_main_layout);
        assertEquals(PanelMakerMain.MODE_PANEL_EDITOR, maker.getPanelMakerMode());

        drag(maker, 0, 0, 0, 3);     // the two top cells become one
        View save = editor.findViewById(R.id.button_save);
        t.tap(editor, save, save.getWidth() / 2, save.getHeight() / 2);

        assertFalse(editor.isPanelMakerVisible());
        PanelLayoutGroup panel = (PanelLayoutGroup) editor.findViewById(R.id.panel_layout);
        List<PanelDbUtil.CellInfo> regrid = panel.getCellInfoList();
        assertEquals(2, regrid.size());
        assertEquals(6, regrid.get(0).spanX);
        assertEquals(2, regrid.get(1).cellY);
        List<PanelDbUtil.ObjectInfo> decorations = panel.getObjectInfoList();
        assertEquals(2, decorations.size());
        for (PanelDbUtil.ObjectInfo o : decorations) {
            // "left" stays on the merged top cell, "wide" follows its cell from id 2 to id 1.
            assertEquals(o.text, o.text.equals("left") ? 0 : 1, o.cellId);
        }
        // Nothing of the design is saved until the editor saves it.
        assertEquals(3, DecoApplication.getDb().getCellListinGroupFromDb(100).size());
    }

    @Test
    public void aMergeAcrossAMergedColumnTakesInTheWholeColumn() {
        PanelMakerMain maker = startNewDesignMaker();

        drag(maker, 0, 1, 2, 1);     // column 1, rows 0-2
        drag(maker, 1, 0, 1, 3);     // row 1 across it: no corner of the column lies in the row
        tapSave();

        // One block of rows 0-2 and columns 0-3, no overlapping blocks.
        ArrayList<DecoItemInfo> rows = DecoApplication.getDb().getCellListinGroupFromDb(20);
        assertEquals(37, rows.size());
        assertEquals(4, rows.get(0).spanX);
        assertEquals(3, rows.get(0).spanY);
    }

    /** MyDesignFragment's new design, rows 0-1 and columns 0-2 merged into one cell, saved. */
    private void newDesignWithTopLeftCellsMerged() {
        PanelMakerMain maker = startNewDesignMaker();
        assertEquals(PanelMakerMain.MODE_MERGE, maker.getPanelMakerMode());

        drag(maker, 0, 0, 1, 2);
        tapSave();
    }

    /** MyDesignFragment's new design: the editor opens on the panel maker. */
    private PanelMakerMain startNewDesignMaker() {
        Intent intent = new Intent("com.almero.homedeco.myhomeeditor");
        intent.putExtra("appWidgetId", 0);
        intent.putExtra("launch_panel_maker", true);
        intent.putExtra("panel_call_from", 2);
        start(intent);
        return (PanelMakerMain) editor.findViewById(R.id.panel_maker_main_layout);
    }

    private void tapSave() {
        View save = editor.findViewById(R.id.button_save);
        t.tap(editor, save, save.getWidth() / 2, save.getHeight() / 2);
    }

    private void start(Intent intent) {
        editor = Robolectric.buildActivity(PanelEditorMain.class, intent).setup().get();
        t.idle();
    }

    /** A finger put down on one cell of the maker's grid, moved to another and lifted. */
    private void drag(PanelMakerMain maker, int row0, int col0, int row1, int col1) {
        // The maker ignores touches in its first 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        PanelMakerMergeLayout grid = (PanelMakerMergeLayout) maker.findViewById(R.id.panel_maker_merge);
        int[] makerAt = new int[2];
        int[] gridAt = new int[2];
        maker.getLocationInWindow(makerAt);
        grid.getLocationInWindow(gridAt);
        float cellW = grid.getResources().getDimension(R.dimen.panelmaker_cell_width);
        float cellH = grid.getResources().getDimension(R.dimen.panelmaker_cell_height);
        float x0 = gridAt[0] - makerAt[0] + grid.getPaddingLeft() + (col0 + 0.5f) * cellW;
        float y0 = gridAt[1] - makerAt[1] + grid.getPaddingTop() + (row0 + 0.5f) * cellH;
        float x1 = gridAt[0] - makerAt[0] + grid.getPaddingLeft() + (col1 + 0.5f) * cellW;
        float y1 = gridAt[1] - makerAt[1] + grid.getPaddingTop() + (row1 + 0.5f) * cellH;
        long down = SystemClock.uptimeMillis();
        maker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        t.idle();
        maker.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // The frame after the move: drawing the touched cells sets the selection that the lift
        // merges (Robolectric draws no frames by itself).
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        maker.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        t.idle();
    }

    private static PanelDbUtil.ObjectInfo text(int cellId, String text) {
        PanelDbUtil.ObjectInfo o = new PanelDbUtil.ObjectInfo(cellId);
        o.type = 2;
        o.text = text;
        o.textSize = 15;
        o.width = 40;
        o.height = 20;
        return o;
    }
}
