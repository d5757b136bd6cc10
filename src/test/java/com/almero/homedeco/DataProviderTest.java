package com.almero.homedeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: the deco, custom, preset and design-file providers as a caller outside the app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void outsideCallerInsertsQueriesUpdatesAndDeletesInEveryTable() {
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

    private void roundTrip(Uri dir, ContentValues v, String column, String newValue) {
        Uri item = Uri.withAppendedPath(dir, v.getAsString("_id"));
        final List<Uri> changes = new ArrayList<Uri>();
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

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dir.toString(), 3, changes.size());
        assertEquals(item, changes.get(2));
    }

    @Test
    public void onlyThePresetTableStartsWithTheFivePresetGroups() {
        Cursor c = cr.query(PresetProvider.getContentUri(), null, "type=?", new String[] { "0" }, "groupId");
        int group = 0;
        while (c.moveToNext()) {
            assertEquals(++group, c.getInt(c.getColumnIndexOrThrow("groupId")));
            byte[] image = c.getBlob(c.getColumnIndexOrThrow("imageBitmap"));
            assertNotNull("preview of group " + group, BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        c.close();
        assertEquals(5, group);

        assertEquals(0, count(cr.query(DecoProvider.getContentUri(), null, null, null, null)));
        assertEquals(0, count(cr.query(CustomProvider.getContentUri(), null, null, null, null)));
    }

    @Test
    public void rowUrisNameTheRowAndTakeNoOtherSelection() {
        assertEquals("vnd.android.cursor.dir/deco", cr.getType(DecoProvider.getContentUri()));
        assertEquals("vnd.android.cursor.item/preset", cr.getType(PresetProvider.getContentUri(110)));
        try {
            cr.delete(DecoProvider.getContentUri(3), "groupId=?", new String[] { "100" });
            fail("a row URI with a selection");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            cr.insert(CustomProvider.getContentUri(3), new ContentValues());
            fail("insert into a row URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }
}
