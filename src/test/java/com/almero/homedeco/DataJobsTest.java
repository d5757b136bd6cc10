/*
 * Robolectric tests of the data layer, run through a fresh TestSupport fixture and the
 * application's ContentResolver. The tests cover several things: restarting the application after
 * rows already exist, cloning preset 1 into a new deco group through DecoDb, and a full insert,
 * query, update and delete round trip on each provider with its change notifications. They also
 * check the preset table's seeded groups and how row URIs are treated. Cursor-counting helpers
 * close every cursor they are given.
 */
package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.almero.homedeco.designfilelist.SDcardMountReceiver;
import com.almero.homedeco.paneldb.PanelDbCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * The data layer: app start (job 1), the deco, custom, preset and design-file providers as a caller
 * outside the app uses them (job 2), and the group bookkeeping of DecoDb that placing a widget and
 * the design list rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    private TestSupport t;
    private ContentResolver cr;

    @Before
    public void setUp() {
        // Each test gets its own fixture; its app, db and idle() are all the tests use of it.
        t = new TestSupport();
        // All provider calls go through this resolver by URI, not through the providers' objects.
        cr = t.app.getContentResolver();
    }

    @Test
    public void appStartLoadsBothDatabasesAndRegistersItsReceivers() {
        assertTrue(t.app instanceof DecoApplication);
        List<Class<?>> receivers = new ArrayList<Class<?>>();
        // These receivers were registered by the application start the runner performed, before
        // onCreate is called again below.
        for (ShadowApplication.Wrapper w : shadowOf(t.app).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(PackageReceiver.class));
        assertTrue(receivers.contains(SDcardMountReceiver.class));
        // A package-removed broadcast with a package: data URI must match some registered
        // receiver.
        assertTrue(shadowOf(t.app).hasReceiverForIntent(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example"))));

        // rows an earlier run left: deco group 100 and one of my designs
        ContentValues group = new ContentValues();
        // The deco row sits in group 100, so after reload the next free deco group id is 100 + 1 =
        // 101.
        group.put("_id", 0);
        group.put("groupId", 100);
        group.put("type", 0);
        cr.insert(DecoProvider.CONTENT_URI, group);
        ContentValues design = new ContentValues();
        design.put("_id", 0);
        design.put("groupId", 1000);
        design.put("filePath", "mine.dhf");
        cr.insert(DesignFileProvider.CONTENT_URI_MYDESIGN, design);

        // onCreate runs a second time so the databases it loads see the rows inserted above.
        t.app.onCreate();

        DecoDb db = DecoApplication.getDb();
        assertEquals(1, db.getDecoGroupListFromDb().size());
        assertEquals(101, db.getNewDecoGroupId());
        assertEquals("mine.dhf", DecoApplication.getDesignFileDb().getMyDesignFileItemInfo("mine.dhf").filePath);
        // Groups 1 to 5 are the seeded presets; group 6 does not exist.
        for (int preset = 1; preset <= 5; preset++) {
            assertTrue("preset " + preset, db.isGroupAvailable(preset));
        }
        assertEquals(5, db.getPresetGroupListFromDb().size());
        assertFalse(db.isGroupAvailable(6));
    }

    @Test
    public void presetClonedIntoDecoGroupKeepsItsCellsAndRemovingTheGroupRemovesItsRows() {
        DecoDb db = t.db;
        // With no deco rows yet, the first new deco group id is the offset itself.
        assertEquals(DecoDb.DECOGROUP_OFFSET, db.getNewDecoGroupId());

        // the way a widget or the design list clones preset 1
        assertTrue(db.isGroupAvailable(1));
        // Preset 1 has no cells until createPresetDb builds it; afterwards it has 11.
        assertEquals(0, db.getCellListinGroupFromDb(1).size());
        PanelDbCreator.createPresetDb(t.app, 1);
        ArrayList<DecoItemInfo> presetCells = db.getCellListinGroupFromDb(1);
        assertEquals(11, presetCells.size());
        ArrayList<DecoItemInfo> preset = db.getGroupItemsFromDb(1);
        int group = db.getNewDecoGroupId();
        // Each preset item is copied with only its group changed, so the new group mirrors the
        // preset.
        for (DecoItemInfo item : preset) {
            DecoItemInfo copy = new DecoItemInfo(item);
            copy.group = group;
            db.addItemToDb(copy);
        }
        // The row counts below are taken only after the main looper's pending work has run.
        t.idle();
        // Once the new group has rows, the next free id moves one past it.
        assertEquals(group + 1, db.getNewDecoGroupId());
        assertEquals(preset.size(), rows(group));

        // a later start reads the same cells back from the deco provider
        DecoDb reread = new DecoDb(t.app);
        reread.loadAllFromDb();
        ArrayList<DecoItemInfo> cells = reread.getCellListinGroupFromDb(group);
        assertEquals(presetCells.size(), cells.size());
        for (int i = 0; i < cells.size(); i++) {
            DecoItemInfo a = presetCells.get(i), b = cells.get(i);
            assertEquals(a.cellId, b.cellId);
            assertEquals(a.cellX + "," + a.cellY + " " + a.spanX + "x" + a.spanY,
                    b.cellX + "," + b.cellY + " " + b.spanX + "x" + b.spanY);
        }

        // Removing the group deletes its rows, frees its id for reuse and leaves preset 1's 11
        // cells untouched.
        db.removeGroupItemsFromDb(group);
        t.idle();
        assertEquals(0, rows(group));
        assertFalse(db.isGroupAvailable(group));
        assertEquals(group, db.getNewDecoGroupId());
        assertEquals(11, db.getCellListinGroupFromDb(1).size());
    }

    @Test
    public void outsideCallerInsertsQueriesUpdatesAndDeletesInEveryTable() {
        // The three item tables accept groupId, type and title. The design-file tables below take
        // groupId, sequence and filePath instead.
        for (Uri dir : new Uri[] { DecoProvider.CONTENT_URI, CustomProvider.CONTENT_URI,
                PresetProvider.CONTENT_URI }) {
            ContentValues v = new ContentValues();
            v.put("_id", 500);
            v.put("groupId", 42);
            v.put("type", 1);
            v.put("title", "old");
            roundTrip(dir, v, "title", "new");
        }
        for (Uri dir : new Uri[] { DesignFileProvider.CONTENT_URI_MYDESIGN,
                DesignFileProvider.CONTENT_URI_DOWNLOAD }) {
            ContentValues v = new ContentValues();
            v.put("_id", 7);
            v.put("groupId", 42);
            v.put("sequence", 123L);
            v.put("filePath", "/old.dhf");
            roundTrip(dir, v, "filePath", "/new.dhf");
        }
    }

    /**
     * Inserts v into dir, finds it by groupId 42, changes one column through the row URI, reads it
     * back, deletes it, and checks the notifications. Each call passes dir as the message, so a
     * failure names the table.
     */
    private void roundTrip(Uri dir, ContentValues v, String column, String newValue) {
        Uri item = Uri.withAppendedPath(dir, v.getAsString("_id"));
        final List<Uri> changes = new ArrayList<Uri>();
        // Registered with descendants included, so notifications sent for row URIs under dir also
        // arrive here.
        cr.registerContentObserver(dir, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        assertNotNull(dir.toString(), cr.insert(dir, v));
        assertEquals(dir.toString(), 1, count(cr.query(dir, null, "groupId=?", new String[] { "42" }, null)));

        ContentValues change = new ContentValues();
        change.put(column, newValue);
        assertEquals(dir.toString(), 1, cr.update(item, change, null, null));
        Cursor c = cr.query(item, null, null, null, null);
        assertTrue(dir.toString(), c.moveToFirst());
        assertEquals(newValue, c.getString(c.getColumnIndexOrThrow(column)));
        assertEquals(1, c.getCount());
        c.close();

        assertEquals(dir.toString(), 1, cr.delete(item, null, null));
        assertEquals(dir.toString(), 0, count(cr.query(dir, null, "groupId=?", new String[] { "42" }, null)));

        t.idle();
        // One notification each for insert, update and delete. The third, from the delete, must
        // name the row URI.
        assertEquals(dir.toString(), 3, changes.size());
        assertEquals(item, changes.get(2));
    }

    @Test
    public void onlyThePresetTableStartsWithTheFivePresetGroups() {
        // Rows of type 0 ordered by groupId must run 1, 2, 3 and so on. Each must carry an image
        // blob that decodes to a bitmap, and there must be exactly 5.
        Cursor c = cr.query(PresetProvider.getContentUri(), null, "type=?", new String[] { "0" }, "groupId");
        int group = 0;
        while (c.moveToNext()) {
            assertEquals(++group, c.getInt(c.getColumnIndexOrThrow("groupId")));
            byte[] image = c.getBlob(c.getColumnIndexOrThrow("imageBitmap"));
            assertNotNull("preview of group " + group, BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        c.close();
        assertEquals(5, group);

        // The deco and custom tables start empty.
        assertEquals(0, count(cr.query(DecoProvider.getContentUri(), null, null, null, null)));
        assertEquals(0, count(cr.query(CustomProvider.getContentUri(), null, null, null, null)));
    }

    @Test
    public void rowUrisNameTheRowAndTakeNoOtherSelection() {
        // A table URI reports a dir MIME type and a row URI (id 110 here) reports an item type.
        assertEquals("vnd.android.cursor.dir/deco", cr.getType(DecoProvider.getContentUri()));
        assertEquals("vnd.android.cursor.item/preset", cr.getType(PresetProvider.getContentUri(110)));
        try {
            // A row URI combined with a selection is rejected rather than merged with it.
            cr.delete(DecoProvider.getContentUri(3), "groupId=?", new String[] { "100" });
            fail("a row URI with a selection");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Inserting into a row URI is rejected.
            cr.insert(CustomProvider.getContentUri(3), new ContentValues());
            fail("insert into a row URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Closes the cursor after reading its count, so callers can pass a query result directly.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Number of deco table rows in the given group.
     */
    private int rows(int group) {
        return count(cr.query(DecoProvider.CONTENT_URI, null, "groupId=?", new String[] { String.valueOf(group) }, null));
    }
}
