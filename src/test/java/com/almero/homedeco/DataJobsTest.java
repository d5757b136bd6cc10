package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.almero.homedeco.designfilelist.SDcardMountReceiver;
import com.almero.homedeco.paneldb.PanelDbCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 1 (app start) and the group bookkeeping of DecoDb that placing a widget and the design list
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    @Test
    public void appStartLoadsBothDatabasesAndRegistersItsReceivers() {
        assertTrue(app instanceof DecoApplication);
        List<Class<?>> receivers = new ArrayList<Class<?>>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(PackageReceiver.class));
        assertTrue(receivers.contains(SDcardMountReceiver.class));
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example"))));

        // rows an earlier run left: deco group 100 and one of my designs
        ContentValues group = new ContentValues();
        group.put("_id", 0);
        group.put("groupId", 100);
        group.put("type", 0);
        cr.insert(DecoProvider.CONTENT_URI, group);
        ContentValues design = new ContentValues();
        design.put("_id", 0);
        design.put("groupId", 1000);
        design.put("filePath", "mine.dhf");
        cr.insert(DesignFileProvider.CONTENT_URI_MYDESIGN, design);

        app.onCreate();

        DecoDb db = DecoApplication.getDb();
        assertEquals(1, db.getDecoGroupListFromDb().size());
        assertEquals(101, db.getNewDecoGroupId());
        assertEquals("mine.dhf", DecoApplication.getDesignFileDb().getMyDesignFileItemInfo("mine.dhf").filePath);
        for (int preset = 1; preset <= 5; preset++) {
            assertTrue("preset " + preset, db.isGroupAvailable(preset));
        }
        assertEquals(5, db.getPresetGroupListFromDb().size());
        assertFalse(db.isGroupAvailable(6));
    }

    @Test
    public void presetClonedIntoDecoGroupKeepsItsCellsAndRemovingTheGroupRemovesItsRows() throws Exception {
        DecoDb db = DecoApplication.getDb();
        assertEquals(DecoDb.DECOGROUP_OFFSET, db.getNewDecoGroupId());

        // the way a widget or the design list clones preset 1
        assertTrue(db.isGroupAvailable(1));
        assertEquals(0, db.getCellListinGroupFromDb(1).size());
        PanelDbCreator.createPresetDb(app, 1);
        ArrayList<DecoItemInfo> presetCells = db.getCellListinGroupFromDb(1);
        assertEquals(11, presetCells.size());
        ArrayList<DecoItemInfo> preset = db.getGroupItemsFromDb(1);
        int group = db.getNewDecoGroupId();
        for (DecoItemInfo item : preset) {
            DecoItemInfo copy = new DecoItemInfo(item);
            copy.group = group;
            db.addItemToDb(copy);
        }
        waitForWrites(db);
        assertEquals(group + 1, db.getNewDecoGroupId());
        assertEquals(preset.size(), rows(group));

        // a later start reads the same cells back from the deco provider
        DecoDb reread = new DecoDb(app);
        reread.loadAllFromDb();
        ArrayList<DecoItemInfo> cells = reread.getCellListinGroupFromDb(group);
        assertEquals(presetCells.size(), cells.size());
        for (int i = 0; i < cells.size(); i++) {
            DecoItemInfo a = presetCells.get(i), b = cells.get(i);
            assertEquals(a.cellId, b.cellId);
            assertEquals(a.cellX + "," + a.cellY + " " + a.spanX + "x" + a.spanY,
                    b.cellX + "," + b.cellY + " " + b.spanX + "x" + b.spanY);
        }

        db.removeGroupItemsFromDb(group);
        waitForWrites(db);
        assertEquals(0, rows(group));
        assertFalse(db.isGroupAvailable(group));
        assertEquals(group, db.getNewDecoGroupId());
        assertEquals(11, db.getCellListinGroupFromDb(1).size());
    }

    private int rows(int group) {
        Cursor c = cr.query(DecoProvider.CONTENT_URI, null, "groupId=?",
                new String[] { String.valueOf(group) }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The provider writes run in AsyncTasks; each batch's onPostExecute starts the next. */
    private static void waitForWrites(DecoDb db) throws InterruptedException {
        for (int i = 0; i < 1000 && db.getDbWriting(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("writes pending", db.getDbWriting());
    }
}
