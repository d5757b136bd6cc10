/*
 * Checks the static helpers of Utilities and FileUtil under Robolectric with native graphics, so
 * bitmaps hold real pixels. One test carries a bitmap from ContentValues through a MatrixCursor
 * into JSON text and back to a bitmap, comparing every pixel, then checks each step's no-image
 * case. Others check that merging draws on a copy, that the file name helpers strip directories
 * and only the last extension, and that three DecoItemInfo comparators each order by their own
 * field. sortedBy builds inputs on which a comparator reading the wrong field gives a different
 * order.
 */
package com.almero.homedeco.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.almero.homedeco.DecoItemInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    /**
     * The path of an item image: db blob -> Base64 in the design file JSON -> bitmap again; a
     * missing image is null all the way, and reads as "" or "null" from the JSON.
     */
    @Test
    public void bitmapSurvivesDbAndDesignFileRoundTrip() throws Exception {
        // A 3x2 image with one opaque red pixel and one half-transparent green pixel, so the
        // comparison below covers alpha as well as colour.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.TRANSPARENT);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(2, 1, 0x8000ff00);

        ContentValues values = new ContentValues();
        Utilities.writeBitmap(values, "imageBitmap", image);
        MatrixCursor cursor = new MatrixCursor(new String[] { "imageBitmap" });
        // Row one holds the blob written above; row two, added next, has a null column for the
        // no-image checks further down.
        cursor.addRow(new Object[] { values.getAsByteArray("imageBitmap") });
        cursor.addRow(new Object[] { null });
        cursor.moveToFirst();

        JSONObject object = new JSONObject();
        // The blob of column 0 goes into the JSON as a string; serialising and parsing the JSON
        // again means the read path sees the text a design file would hold.
        object.put("imageBitmap", Utilities.getBitmapStringFromCursor(cursor, 0));
        JSONObject read = new JSONObject(object.toString());
        // For a non-empty value getJSONString must hand back the Base64 text itself, or the
        // decoded bitmap could not match the original.
        byte[] bytes = Base64.decode(Utilities.getJSONString(read.getString("imageBitmap")), Base64.DEFAULT);
        Bitmap back = Utilities.getBitmapFromByteArray(bytes);

        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        // getPixels with stride 3 fills 6 ints row by row: red at index 0, the green pixel at
        // (2,1) at index 5, transparent elsewhere.
        int[] expected = new int[6];
        int[] actual = new int[6];
        image.getPixels(expected, 0, 3, 0, 0, 3, 2);
        back.getPixels(actual, 0, 3, 0, 0, 3, 2);
        assertArrayEquals(expected, actual);

        // no image: null all the way, and a null column reads as no bitmap
        assertNull(Utilities.getByteArrayFromBitmap(null));
        // Row two's null column must read as null both as a string and as a bitmap.
        cursor.moveToNext();
        assertNull(Utilities.getBitmapStringFromCursor(cursor, 0));
        assertNull(Utilities.getBitmapFromCursor(cursor, 0));
        // An empty string and the literal text "null" both count as absent, so either form in a
        // design file gives no image.
        assertNull(Utilities.getJSONString(""));
        assertNull(Utilities.getJSONString("null"));
    }

    @Test
    public void mergeDrawsOnACopyOfTheCachedBackground() {
        Bitmap background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        Bitmap icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);

        // The 1x1 red icon goes at x 2, y 1 on the 4x4 blue background.
        Bitmap merged = Utilities.mergeBitmapandBitmap(icon, background, 2, 1);

        assertEquals(Color.RED, merged.getPixel(2, 1));
        assertEquals(Color.BLUE, merged.getPixel(0, 0));
        // The background is still blue at (2,1), so the merge drew on a copy and the caller's
        // bitmap can be reused.
        assertEquals(Color.BLUE, background.getPixel(2, 1));
    }

    @Test
    public void fileNameHelpersOnPathsAndBareNames() {
        // Everything up to the last slash is dropped, spaces stay, and a bare name comes back as
        // it is.
        assertEquals("My Home.dhf", FileUtil.getFileFullName("/sdcard/Design Home/My Home.dhf"));
        assertEquals("My Home.dhf", FileUtil.getFileFullName("My Home.dhf"));
        assertEquals("My Home", FileUtil.getFileName("/sdcard/Design Home/My Home.dhf"));
        assertEquals("mydesign_3", FileUtil.getFileName("mydesign_3.dhf"));
        // Only the last extension is removed: a.b.dhf gives a.b.
        assertEquals("a.b", FileUtil.getFileName("a.b.dhf"));
        // A dot in a directory name is not an extension: with no dot after the last slash the name
        // stays whole.
        assertEquals("noext", FileUtil.getFileName("/dir.v2/noext"));
    }

    @Test
    public void comparatorsSortAscending() {
        // Field 0, 1 and 2 select cellId, subInfo and sequence in sortedBy; each key must come out
        // as 1, 2, 5.
        assertEquals(Arrays.asList(1, 2, 5), sortedBy(Utilities.CELLID_COMPARATOR, 0));
        assertEquals(Arrays.asList(1, 2, 5), sortedBy(Utilities.SUBINFO_COMPARATOR, 1));
        assertEquals(Arrays.asList(1, 2, 5), sortedBy(Utilities.SECQUENCE_COMPARATOR, 2));
    }

    /** Sorts items whose field (0 cellId, 1 subInfo, 2 sequence) is 5, 1, 2; the other fields
     * run the other way so that a comparator on the wrong field fails. */
    private static List<Integer> sortedBy(Comparator<DecoItemInfo> comparator, int field) {
        int[] keys = { 5, 1, 2 };
        List<DecoItemInfo> items = new ArrayList<DecoItemInfo>();
        for (int i = 0; i < keys.length; i++) {
            DecoItemInfo item = new DecoItemInfo();
            // Items 0, 1 and 2 get 10, 9 and 8 in the other fields. A comparator reading one of
            // those would order the items 2, 1, 0 and read back 2, 1, 5 instead of 1, 2, 5.
            item.cellId = field == 0 ? keys[i] : 10 - i;
            item.subInfo = field == 1 ? keys[i] : 10 - i;
            item.sequence = field == 2 ? keys[i] : 10 - i;
            items.add(item);
        }
        // All keys differ, so the result does not depend on how ties are ordered.
        Collections.sort(items, comparator);
        List<Integer> result = new ArrayList<Integer>();
        for (DecoItemInfo item : items) {
            result.add(field == 0 ? item.cellId : field == 1 ? item.subInfo : item.sequence);
        }
        return result;
    }
}
