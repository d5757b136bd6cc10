/*
 * Keeps an in-memory copy of saved design entries in two lists, my-design (group ids from 1000)
 * and download (group ids from 2000), and mirrors every change to a content provider on a
 * background queue. A write goes through updateItemToDb, which picks add or update by group id,
 * changes the list at once and queues a DbThreadInfo; handleAsyncDbTask then runs at most one
 * AsyncDbTask at a time, in batches. Startup calls loadAllFromDb, which reads both provider tables
 * into the lists, sorts them newest first and decodes each preview PNG in the background. Row ids
 * are slots 0 to 99 per list, tracked by the occupied flag lists that every add and remove
 * updates.
 */
package com.almero.homedeco;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;
import com.almero.homedeco.widget.DecoPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DesignFileDb {
    private final String TAG = "MyDesignFileDb";
    private Context mContext;

    /**
     * Lowest group id of the my-design range; group ids below DOWNLOAD_OFFSET go to the my-design
     * list and table.
     */
    public static final int MYDESIGN_OFFSET = 1000;
    /**
     * Group ids at or above this value select the download list, occupied flags and provider
     * table.
     */
    public static final int DOWNLOAD_OFFSET = 2000;
    /**
     * Operation codes stored in DbThreadInfo and dispatched in AsyncDbTask.doInBackground.
     */
    public static final int THREAD_ADD = 0;
    public static final int THREAD_UPDATE = 1;
    public static final int THREAD_REMOVE = 2;
    public static final int INVALID_INDEX = -1;
    /**
     * Caps both the group ids handed out per range and the row id slots per list.
     */
    public static final int MAX_GROUP_COUNT = 100;
    /**
     * Orders by sequence descending, so an entry with sequence 200 comes before one with 100,
     * putting the newest design first.
     */
    public static final Comparator<DesignFileItemInfo > GROUP_COMPARATOR =
            new Comparator<DesignFileItemInfo >() {
        @Override
        public final int compare(DesignFileItemInfo l, DesignFileItemInfo r) {
            return Long.compare(r.sequence, l.sequence);
        }
    };

    private ArrayList<DesignFileItemInfo> mItemsMyDesignFileDb = new ArrayList<DesignFileItemInfo>();
    private ArrayList<DesignFileItemInfo> mItemsDownloadDb = new ArrayList<DesignFileItemInfo>();
    /**
     * Index i is true while row id i is used in the my-design table; each list holds
     * MAX_GROUP_COUNT flags.
     */
    private List<Boolean> mMyDesignFileDbOccupied = new ArrayList<Boolean>();
    private List<Boolean> mDownloadDbOccupied = new ArrayList<Boolean>();

    /**
     * Pending provider writes in first-in first-out order; handleAsyncDbTask takes batches from
     * the front.
     */
    private ArrayList<DbThreadInfo> mDbBuffer = new ArrayList<DbThreadInfo>();
    /**
     * True while no AsyncDbTask from this queue is running; cleared on dispatch and set again in
     * onPostExecute.
     */
    private boolean AsyncDbStateIdle = true;

    private CallbackDB mCallbackDB;

    public interface CallbackDB {
         void onCompleted();
    }

    public interface Callback {
        void onUpdatedPreview();
    }

    /**
     * The occupied lists get their 100 false flags only here, so getAvailableDbIndex and the set
     * calls rely on this having run.
     */
    DesignFileDb(Context context) {
        mContext = context;

        for (int i = 0 ; i < MAX_GROUP_COUNT ; i++) {
            mMyDesignFileDbOccupied.add(false);
            mDownloadDbOccupied.add(false);
        }
    }

    /**
     * Lets a new dispatch start even if a task from an earlier session never reached
     * onPostExecute.
     */
    public void initDbInfo() {
        Debug.LogD(TAG, "initDbInfo()");
        AsyncDbStateIdle = true;
    }

    /**
     * The callback fires once, when a batch finishes and the queue is empty, and is then cleared,
     * so it must be set again for each wait.
     */
    public void setCallBackDB(CallbackDB callbackDB) {
        mCallbackDB = callbackDB;
    }

    public int getNewMyDesignGroupId() {
        return getNewGroupId(mItemsMyDesignFileDb, MYDESIGN_OFFSET, MAX_GROUP_COUNT);
    }

    public int getNewDownloadGroupId() {
        return getNewGroupId(mItemsDownloadDb, DOWNLOAD_OFFSET, MAX_GROUP_COUNT);
    }

    /**
     * Returns the lowest id in the range that no entry in groupList uses; with groups 1000 and
     * 1001 present it returns 1002.
     */
    public int getNewGroupId(ArrayList<DesignFileItemInfo> groupList, int groupIdOffset, int maxGroup) {
        int newGroupId = groupIdOffset;
        boolean groupIdExist = false;

        // A null list, or a list that uses every id in the range, leaves newGroupId at
        // groupIdOffset, so an occupied id can come back.
        if (groupList != null) {
            for (int groupId = groupIdOffset; groupId < groupIdOffset + maxGroup; groupId++) {
                groupIdExist = false;
                for (int i = 0; i < groupList.size(); i++) {
                    DesignFileItemInfo ItemInfo = (DesignFileItemInfo) groupList.get(i);
                    if (ItemInfo != null && ItemInfo.groupId == groupId) {
                        groupIdExist = true;
                        break;
                    }
                }

                if (!groupIdExist) {
                    newGroupId = groupId;
                    break;
                }
            }
        }

        return newGroupId;
    }

    /**
     * Picks the list by range and returns a new list of its entries with this group id, empty if
     * none.
     */
    public ArrayList<DesignFileItemInfo> getGroupItemsFromDb(int groupId) {
        ArrayList<DesignFileItemInfo> itemsDb = getItemsDb(groupId);
        ArrayList<DesignFileItemInfo> items = new ArrayList<DesignFileItemInfo>();

        if (itemsDb != null && items != null) {
            for (int i = 0; i < itemsDb.size(); i++) {
                DesignFileItemInfo ItemInfo = (DesignFileItemInfo) itemsDb.get(i);
                if (ItemInfo != null && ItemInfo.groupId == groupId) {
                    items.add(ItemInfo);
                }
            }
        }

        return items;
    }

    /**
     * Each removeItemfromDb call removes the first remaining entry of the group from memory at
     * once, so n calls clear all n entries.
     */
    public void removeGroupItemsFromDb(int groupId) {
        ArrayList<DesignFileItemInfo > groupinfo = getGroupItemsFromDb(groupId);

        if (groupinfo != null) {
            for (int index = 0; index < groupinfo.size(); index++) {
                removeItemfromDb(groupinfo.get(index));
            }
        }
    }

    /**
     * Matches by group id only: the result is the index of the first entry with the same group,
     * not of this exact object.
     */
    private int findItemIndexInDb(DesignFileItemInfo item) {
        return item != null ? findGroupIndex(item.groupId) : INVALID_INDEX;
    }

    /**
     * Any group id below DOWNLOAD_OFFSET, even one under MYDESIGN_OFFSET, maps to the my-design
     * list.
     */
    public ArrayList<DesignFileItemInfo> getItemsDb(int groupId) {
        return groupId >= DOWNLOAD_OFFSET ? mItemsDownloadDb : mItemsMyDesignFileDb;
    }

    /**
     * Returns a new list holding my-design entries first, then downloads.
     */
    public ArrayList<DesignFileItemInfo> getAllItemsDb(Context context) {
        ArrayList<DesignFileItemInfo> allList = new ArrayList<DesignFileItemInfo>();
        allList.addAll(mItemsMyDesignFileDb);
        allList.addAll(mItemsDownloadDb);

        ArrayList<String> fileNames = DecoPreference.getFilePath(mContext);

        // Designs that a widget shows (their paths in DecoPreference) are left out.
        if (fileNames != null && fileNames.size() > 0) {
            Iterator<DesignFileItemInfo> iterator = allList.iterator();
            while (iterator.hasNext()) {
                if (fileNames.contains(iterator.next().filePath)) {
                    iterator.remove();
                }
            }
        }

        return allList;
    }

    /**
     * Returns -1 when no entry in the matching list has this group id.
     */
    private int findGroupIndex(int groupId) {
        ArrayList<DesignFileItemInfo> itemsDb = getItemsDb(groupId);
        if(itemsDb != null) {
            for(int i=0; i< itemsDb.size(); i++) {
                DesignFileItemInfo itemInfo = itemsDb.get(i);
                if(itemInfo.groupId == groupId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addItemToDb(DesignFileItemInfo item) {
        updateItemToDb(item);
    }

    public void addItemsToDb(ArrayList<DesignFileItemInfo> items) {
        if (items != null) {
            for(int index = 0; index < items.size(); index++) {
                updateItemToDb(items.get(index));
            }
        }
    }

    /**
     * An existing group means update, otherwise add; a null item does nothing.
     */
    public void updateItemToDb(DesignFileItemInfo item) {
        boolean update = false;
        if(item != null) {
            int index = findItemIndexInDb(item);
            if (index >= 0) {
                ArrayList<DesignFileItemInfo> itemsDb = getItemsDb(item.groupId);
                DesignFileItemInfo itemInfo = itemsDb.get(index);

                if(itemInfo != null && item.groupId == itemInfo.groupId) {
                    update = true;
                }

                if (update) {
                    // Copies the row id of the stored entry so the provider update targets the
                    // same row.
                    item.id = itemInfo.id;

                    addToThreadDb(THREAD_UPDATE, item, index);
                }
            } else  {
                // The index is unused for adds; the row id comes from the first free occupied
                // slot.
                addToThreadDb(THREAD_ADD, item, 0);
            }
        }
    }

    /**
     * The stored instance, not the argument, is queued and removed, so list removal and bitmap
     * recycling act on the object the list holds.
     */
    public void removeItemfromDb(DesignFileItemInfo item) {
        int index = findItemIndexInDb(item);
        if(index >= 0) {
            ArrayList<DesignFileItemInfo> itemsDb = getItemsDb(item.groupId);
            DesignFileItemInfo app = itemsDb.get(index);
            addToThreadDb(THREAD_REMOVE, app, index);
        }
    }

    /**
     * Deletes on the calling thread instead of through the queue, then recycles bitmaps and frees
     * list entries and slots.
     */
    public void removeItemsfromDbSync(ArrayList<DesignFileItemInfo> itemList) {
        // All items are expected in one range, since the table is chosen from the first item's
        // group id.
        removeItemsFromDataBase(itemList);

        for(DesignFileItemInfo item : itemList) {
            recycleBitmap(item);
            removeItemToItemsDb(item, item.id);
        }
    }

    private List<Boolean> getDbOccupiedList(int groupId) {
        return (groupId >= DOWNLOAD_OFFSET) ? mDownloadDbOccupied: mMyDesignFileDbOccupied;
    }

    /**
     * Lowest free row id in the matching range, or -1 when all 100 slots are used.
     */
    private int getAvailableDbIndex(int groupId) {
        List<Boolean> dbOccupied = getDbOccupiedList(groupId);
        if(dbOccupied != null) {
            for (int i=0; i< MAX_GROUP_COUNT; i++) {
                    if(dbOccupied.get(i) == false) {
                            return i;
                    }
            }
        }
        return -1;
    }

    private void setDbOccupied(int groupId, int index, boolean value) {
        List<Boolean> dbOccupied = getDbOccupiedList(groupId);

        // Indexes of MAX_GROUP_COUNT or more are ignored instead of throwing.
        if(dbOccupied != null && index < MAX_GROUP_COUNT) {
            dbOccupied.set(index, value);
        }
    }

    private Uri getContentUri(int groupId) {
        return groupId >= DOWNLOAD_OFFSET
                ? DesignFileProvider.CONTENT_URI_DOWNLOAD
                :DesignFileProvider.CONTENT_URI_MYDESIGN;
    }

    /**
     * Row URI for one entry, the provider path for the range with the row id appended.
     */
    private Uri getContentUri(int groupId, int id) {
        return groupId >= DOWNLOAD_OFFSET
                    ? Uri.parse("content://com.almero.homedeco.provider.designfile/download/" + id)
                    :Uri.parse("content://com.almero.homedeco.provider.designfile/mydesign/" + id);
    }

    /**
     * Runs on the AsyncDbTask worker thread; provider failures are only logged, so the in-memory
     * list may already hold an entry the table lacks.
     */
    private void addItemToDataBase(DesignFileItemInfo item) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        // Row ids of 100 or more are not inserted.
        if (item != null && item.id < MAX_GROUP_COUNT) {
            // A recycled preview is not written, since onAddToDatabase would read it; the item is
            // logged instead.
            if(item.previewBitmap != null && item.previewBitmap.isRecycled()) {
                Log.w(TAG, "addItemToDataBase error cause bitmap recycled");
                DesignFileItemInfo.showInfo(item, true);
            } else {
                item.onAddToDatabase(values);
                try {
                    Debug.LogD(TAG, "Add Design items id " + item.id);
                    cr.insert(getContentUri(item.groupId), values);
                } catch (Exception e) {
                    Log.w(TAG, "Design items addItemToDataBase interrupted: " + e);
                }
            }
        }
    }

    /**
     * Same checks as the insert, then updates the single row addressed by group range and row id.
     */
    private void updateItemInDataBase(DesignFileItemInfo item) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = mContext.getContentResolver();
        if (item != null) {
            if(item.previewBitmap != null && item.previewBitmap.isRecycled()) {
                Log.w(TAG, "updateItemInDataBase error cause bitmap recycled");
                DesignFileItemInfo.showInfo(item, true);
            } else {
                item.onAddToDatabase(values);
                try {
                    Debug.LogD(TAG, "Update Design items id " + item.id);
                    cr.update(getContentUri(item.groupId, item.id), values, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "Design items updateItemInDataBase interrupted: " + e);
                }
            }
        }
    }

    /**
     * Deletes one row by range and row id; a failure is logged and the in-memory removal is not
     * undone.
     */
    private void removeItemFromDataBase(DesignFileItemInfo item) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            Debug.LogD(TAG, "Delete Apps items id " + item.id);
            cr.delete(getContentUri(item.groupId, item.id), null, null);
        } catch (Exception e) {
            Log.w(TAG, "Design items removeItemFromDataBase interrupted: " + e);
        }
    }

    /**
     * Removes rows by group id in a single delete, with Utilities.makePlaceholders building the
     * selection for as many ids as the list holds.
     */
    private void removeItemsFromDataBase(ArrayList<DesignFileItemInfo> itemList) {
        final ContentResolver cr = mContext.getContentResolver();
        try {
            String[] groupIds = new String[itemList.size()];
            for(int i=0; i< itemList.size(); i++) {
                Debug.LogD(TAG, "Delete Apps items groupId " + itemList.get(i).groupId);
                groupIds[i] = "" + itemList.get(i).groupId;
            }
            // An empty list throws here; the catch logs it and nothing is deleted.
            int groupId = itemList.get(0).groupId;
            cr.delete(getContentUri(groupId), "groupId IN ("
                    + Utilities.makePlaceholders(groupIds.length)
                    + ")",
                    groupIds);
        } catch (Exception e) {
            Log.w(TAG, "Design items removeItemFromDataBase interrupted: " + e);
        }
    }

    /**
     * Recycles the old preview only when the update carries a different Bitmap; recycling a shared
     * instance would break the new entry's preview.
     */
    private void recycleBitmapIfneed(DesignFileItemInfo originItem, DesignFileItemInfo updateItem) {
        if(originItem != null && updateItem != null && originItem.previewBitmap != updateItem.previewBitmap) {
            recycleBitmap(originItem);
        }
    }

    /**
     * Also nulls the reference, so later checks see no bitmap instead of a recycled one.
     */
    private void recycleBitmap(DesignFileItemInfo item) {
        if(item != null && item.previewBitmap != null)  {
            if(!item.previewBitmap.isRecycled())
               item.previewBitmap.recycle();

            item.previewBitmap = null;
        }
    }

    /**
     * Loads my-design rows, then download rows, into their lists on the calling thread.
     */
    public void loadAllFromDb() {
        final long t = SystemClock.uptimeMillis();
        Debug.LogD(TAG, "LoadAllFromDB()");

        loadandAddItem(DesignFileProvider.CONTENT_URI_MYDESIGN, null, null, null);

        Debug.LogD(TAG, "Loaded MyDesign in " + (SystemClock.uptimeMillis() - t) + "ms" + " mItemsMyDesignFileDb.size()=" + mItemsMyDesignFileDb.size());
        // Rows are inserted at the front as read, so this sort sets the order, newest sequence
        // first, regardless of query order.
        Collections.sort(getItemsDb(MYDESIGN_OFFSET), GROUP_COMPARATOR);
        // Preview decoding for this list starts in the background while the download table is
        // read; it holds the DesignFileDb lock, so download rows being added wait for it.
        runAsyncFileLoadTask(MYDESIGN_OFFSET, null);

        loadandAddItem(DesignFileProvider.CONTENT_URI_DOWNLOAD, null, null, null);

        Debug.LogD(TAG, "Loaded Download in " + (SystemClock.uptimeMillis() - t) + "ms" + " mItemsDownloadDb.size()=" + mItemsDownloadDb.size());
        Collections.sort(getItemsDb(DOWNLOAD_OFFSET), GROUP_COMPARATOR);
        runAsyncFileLoadTask(DOWNLOAD_OFFSET, null);
    }

    /**
     * With a non-null itemsDb, an existing entry of the same group is dropped before each row is
     * added, so a reload replaces entries instead of duplicating them.
     */
    public void loadandAddItem(Uri uri, String selection, String[] selectionArgs, ArrayList<DesignFileItemInfo> itemsDb) {
        try {
            final ContentResolver cr = mContext.getContentResolver();
            Cursor c = cr.query(uri, null, selection, selectionArgs, null);

            try {
                // A missing _id, filePath or appsPlay_cid column throws, and the outer catch logs
                // it and ends the load.
                final int id = c.getColumnIndexOrThrow("_id");
                // groupId and sequence may be missing columns; then getColumnIndex gives -1,
                // reading the row fails and only that row is skipped.
                final int groupId = c.getColumnIndex("groupId");
                final int sequence = c.getColumnIndex("sequence");
                final int filePath = c.getColumnIndexOrThrow("filePath");
                final int appsPlay_cid = c.getColumnIndexOrThrow("appsPlay_cid");

                while (c.moveToNext()) {
                    try {
                        DesignFileItemInfo item = new DesignFileItemInfo();

                        item.id = c.getInt(id);
                        item.groupId = c.getInt(groupId);
                        item.sequence = c.getLong(sequence);
                        item.filePath = c.getString(filePath);
                        item.appsPlay_cid = c.getString(appsPlay_cid);

                        // Runs before the add so the freed slot and the new row id do not collide.
                        if(itemsDb != null)
                            removeItemAtOnce(itemsDb, item);

                        // Places the row at the front of its list and marks its row id occupied.
                        addItemToItemsDb(item, item.id);
                        DesignFileItemInfo.showInfo(item, true);

                    } catch (Exception e) {
                        Log.w(TAG, "Design items loading interrupted: " + e);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Design loading cursor interrupted: " + e);
        }
    }

    /**
     * The index comes from the list chosen by the item's group, so itemsDb must be that same list.
     */
    private void removeItemAtOnce(ArrayList<DesignFileItemInfo> itemsDb, DesignFileItemInfo item) {
        int index = findItemIndexInDb(item);

        if(index >= 0 ) {
            DesignFileItemInfo originItem = (DesignFileItemInfo) itemsDb.get(index);
            recycleBitmap(originItem);
            itemsDb.remove(index);
            // Frees the slot of the loaded row's id, which is then marked occupied again by the
            // add that follows.
            setDbOccupied(item.groupId, item.id, false);
            Debug.LogD(TAG, " deleted from ItemsDb item.id " + item.id);
        }
    }

    /**
     * Recycles every preview and empties both lists and both occupied lists.
     */
    public void destroy() {
        resetDb(mItemsMyDesignFileDb);
        resetDb(mItemsDownloadDb);
        // Clears the occupied flags entirely instead of setting them to false, so only the
        // constructor can fill them again.
        resetOccupied(mMyDesignFileDbOccupied);
        resetOccupied(mDownloadDbOccupied);
    }

    private void resetDb(ArrayList<DesignFileItemInfo> db) {
        if(db != null) {
            for (int i = 0; i < db.size(); i++) {
                recycleBitmap(db.get(i));
            }
            db.clear();
        }
    }

    private void resetOccupied(List<Boolean> occupied) {
        if(occupied != null) {
            occupied.clear();
        }
    }

    /**
     * Synchronized on DesignFileDb, the lock AsyncFileLoadTask holds while it walks a list, so
     * adds wait for decoding to finish.
     */
    private synchronized void addItemToItemsDb(DesignFileItemInfo item, int id) {
        if(item != null && id >= 0) {
            if(item.groupId >= DOWNLOAD_OFFSET) {
                // New entries go to the front, so the most recent add is at index 0.
                mItemsDownloadDb.add(0, item);
                mDownloadDbOccupied.set(id, true);
            } else {
                mItemsMyDesignFileDb.add(0, item);
                mMyDesignFileDbOccupied.set(id, true);
            }
        }
    }

    /**
     * List removal uses ArrayList.remove(Object), which needs the instance or an equal one that
     * the list holds.
     */
    private synchronized void removeItemToItemsDb(DesignFileItemInfo item, int id) {
        if(item != null && id >= 0) {
            if(item.groupId >= DOWNLOAD_OFFSET) {
                mItemsDownloadDb.remove(item);
                mDownloadDbOccupied.set(id, false);
            } else {
                mItemsMyDesignFileDb.remove(item);
                mMyDesignFileDbOccupied.set(id, false);
            }
        }
    }

    /**
     * One queued provider write: the item and its operation code.
     */
    private class DbThreadInfo {
        private DesignFileItemInfo itemInfo;
        private int operation;

        DbThreadInfo() {
        }

        void set(DesignFileItemInfo item, int op) {
            itemInfo = item;
            operation = op;
        }
    }

    /**
     * Changes the in-memory list right away and queues the matching provider write; the provider
     * lags behind memory.
     */
    private void addToThreadDb(int sort, DesignFileItemInfo item, int index) {
        if(item != null) {
            switch (sort) {
                case THREAD_ADD:
                        // If every slot is used, getAvailableDbIndex returns -1 and the add is
                        // dropped silently.
                        int id = getAvailableDbIndex(item.groupId);

                        if(id >=0 ) {
                            item.id = id;
                            if(addToThread(sort, item)) {
                                addItemToItemsDb(item, id);
                            }
                        }
                    break;
                case THREAD_UPDATE:
                    if(addToThread(sort, item)) {
                        // The entry at index is read before set replaces it, so its old preview
                        // can be compared and recycled.
                        DesignFileItemInfo originItem = (DesignFileItemInfo) getItemsDb(item.groupId).get(index);
                        recycleBitmapIfneed(originItem, item);

                        getItemsDb(item.groupId).set(index, item);
                    }
                    break;
                case THREAD_REMOVE:
                    // recycleBitmap runs before the item reaches the worker; the write path only
                    // sends the delete.
                    if(addToThread(sort, item)) {
                        recycleBitmap(item);
                        removeItemToItemsDb(item, item.id);
                    }
                    break;
            }
        }
    }

    /**
     * Only group ids of MYDESIGN_OFFSET or more reach the provider queue.
     */
    private boolean handleThread(DesignFileItemInfo item) {
        return item != null && item.groupId >= MYDESIGN_OFFSET;
    }

    /**
     * Returns true for any non-null item, even when handleThread rejects it, so callers still
     * change memory without a provider write.
     */
    private boolean addToThread(int sort, DesignFileItemInfo item) {
        boolean added = false;

        if(item != null) {
            if (handleThread(item)) {
                DbThreadInfo dbinfo = new DbThreadInfo();
                dbinfo.set(item, sort);
                if (mDbBuffer != null)
                    mDbBuffer.add(dbinfo);

                handleAsyncDbTask();
            }
            // Set outside the handleThread check, so rejected items still count as added.
            added = true;
        }

        return added;
    }

    // AsyncTask
    private class AsyncDbTask extends AsyncTask<DbThreadInfo, Void, Integer> {

        AsyncDbTask() {
        }

        /**
         * Runs the batch on a worker thread in queue order; an unknown operation code is skipped.
         */
        @Override
        protected Integer doInBackground(DbThreadInfo... params) {
            final int numberOfParams = params.length;

            Debug.LogD(TAG, " doInBackground " + numberOfParams);

            for (int i = 0; i < numberOfParams; i++) {
                DbThreadInfo info = params[i];

                switch(info.operation) {
                    case THREAD_ADD:
                        addItemToDataBase(info.itemInfo);
                        break;
                    case THREAD_UPDATE:
                        updateItemInDataBase(info.itemInfo);
                        break;
                    case THREAD_REMOVE:
                        removeItemFromDataBase(info.itemInfo);
                        break;
                }
            }

           return 0;
        }

        /**
         * Runs on the main thread after the batch, marks the queue idle and dispatches the next
         * batch, or fires the callback when the queue is empty.
         */
        @Override
        protected void onPostExecute(Integer result) {
            AsyncDbStateIdle = true;
            handleAsyncDbTask();

        }

    }

    /**
     * Sends 10, 5, 3 or 1 pending writes per task, by how many wait; with 7 pending it sends 5,
     * then 1, then 1 as each task completes.
     */
    private void handleAsyncDbTask() {
        if (mDbBuffer != null && mDbBuffer.size() > 0 ) {
            if(AsyncDbStateIdle) {
                AsyncDbStateIdle = false;

                // The entries are passed to execute before removeDbBuffer drops the same leading
                // entries, so each write is sent exactly once.
                if (mDbBuffer.size() >= 10) {
                    new AsyncDbTask().execute(
                        mDbBuffer.get(0), mDbBuffer.get(1), mDbBuffer.get(2), mDbBuffer.get(3), mDbBuffer.get(4),
                        mDbBuffer.get(5), mDbBuffer.get(6), mDbBuffer.get(7), mDbBuffer.get(8), mDbBuffer.get(9));

                    removeDbBuffer(10);
                } else if (mDbBuffer.size() >= 5) {
                    new AsyncDbTask().execute(
                        mDbBuffer.get(0), mDbBuffer.get(1), mDbBuffer.get(2), mDbBuffer.get(3), mDbBuffer.get(4));

                    removeDbBuffer(5);
                } else if (mDbBuffer.size() >= 3) {
                    new AsyncDbTask().execute(
                        mDbBuffer.get(0), mDbBuffer.get(1), mDbBuffer.get(2));

                    removeDbBuffer(3);
                } else {
                    new AsyncDbTask().execute(
                            mDbBuffer.get(0));

                    removeDbBuffer(1);

                }
            }
        } else {
            // Reached when a finished task finds nothing pending, so the callback means every
            // queued write has been run.
            if(mCallbackDB != null) {
                mCallbackDB.onCompleted();
                mCallbackDB = null;
            }
        }
    }

    /**
     * Removes up to count entries from the front and stops early if the buffer runs out.
     */
    private void removeDbBuffer(int count) {
        for(int i = 0 ; i < count ; i++) {
            if (mDbBuffer.size() > 0) {
                mDbBuffer.remove(0);
            }
        }
    }

    /**
     * Builds a my-design entry with a fresh group id and sends it through the add path; the
     * returned item already has its row id when a slot was free.
     */
    public DesignFileItemInfo wirteMyDesignDb(String filePath, Bitmap preview, boolean isSaving) {
        DesignFileItemInfo item = new DesignFileItemInfo();
        item.groupId = getNewMyDesignGroupId();
        // The current time as sequence makes this design sort first under GROUP_COMPARATOR.
        item.sequence = System.currentTimeMillis();
        item.filePath = filePath;
        item.isSaving = isSaving;
        item.previewBitmap = preview;

        addItemToDb(item);

        return item;
    }

    /**
     * Decodes previews for the whole list when fileNames is null, otherwise only for listed paths;
     * group ids under MYDESIGN_OFFSET start nothing.
     */
    public void runAsyncFileLoadTask(int groupId, ArrayList<String> fileNames) {
        if (groupId >= MYDESIGN_OFFSET) {
            DesignHomeFile dhf = new DesignHomeFile(getItemsDb(groupId), fileNames);
            new AsyncFileLoadTask().execute(dhf);
        }
    }

    private class DesignHomeFile {
        ArrayList<DesignFileItemInfo> mItemInfos;
        ArrayList<String> mFileNames;

        public DesignHomeFile(ArrayList<DesignFileItemInfo> itemsDb, ArrayList<String> fileNames) {
            mItemInfos = itemsDb;
            mFileNames = fileNames;
        }
    }

    private class AsyncFileLoadTask extends AsyncTask<DesignHomeFile, Void, Void> {

        AsyncFileLoadTask() {
        }

        @Override
        protected Void doInBackground(DesignHomeFile... dhf) {
            // The outer lock is the task object itself; the inner one on DesignFileDb is what
            // keeps the lists from changing during the walk.
            synchronized (this) {
                DesignHomeFile designHomeFile  = dhf[0];

                ArrayList<DesignFileItemInfo> designFileList = designHomeFile.mItemInfos;
                ArrayList<String> fileNames = designHomeFile.mFileNames;

                // The DesignFileDb monitor is held while iterating, the same lock that
                // addItemToItemsDb and removeItemToItemsDb take.
                synchronized(DesignFileDb.this) {
                    for(DesignFileItemInfo item : designFileList) {
                        // Each matched path is removed from fileNames, so the caller's list
                        // shrinks and a path decodes only once.
                        if (fileNames == null || fileNames.contains(item.filePath)) {
                            if(fileNames != null) {
                                fileNames.remove(item.filePath);
                            }
                            // The preview is a PNG in the app files directory, named after the
                            // design file as derived by FileUtil from item.filePath.
                            String fileName = (String) (mContext.getFilesDir() + File.separator
                                    + FileUtil.getFileName(FileUtil.getFileFullName(item.filePath)) + ".png");
                            item.previewBitmap = BitmapFactory.decodeFile(fileName);

                            // Stops the walk once every requested name has been found.
                            if(fileNames != null && fileNames.size() <= 0) {
                                break;
                            }
                        }
                    }
                }
            }

           return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    public int getMyDesignCount() {
        return mItemsMyDesignFileDb.size();
    }

    public int getDownloadCount() {
        return mItemsDownloadDb.size();
    }

    /**
     * Returns the first my-design entry whose filePath equals fileName, or null when none matches.
     */
    public DesignFileItemInfo getMyDesignFileItemInfo(String fileName) {
        ArrayList<DesignFileItemInfo> itemsDb = getItemsDb(DesignFileDb.MYDESIGN_OFFSET);

        DesignFileItemInfo item = null;

        Iterator<DesignFileItemInfo> iterator = itemsDb.iterator();
        while (iterator.hasNext()) {
            item = (DesignFileItemInfo) iterator.next();
            if (item.filePath.equals(fileName)) {
                return item;
            }
            item = null;
        }

        return item;
    }

    /**
     * Clears the new flag on download entries only, in memory; nothing is written to the provider.
     */
    public void removeAllNewBadges() {
        ArrayList<DesignFileItemInfo> items = getItemsDb(DesignFileDb.DOWNLOAD_OFFSET);

        Iterator<DesignFileItemInfo> iterator = items.iterator();

        while (iterator.hasNext()) {
            iterator.next().isNew = false;
        }
    }
}
