/*
 * Caches decoration records in three in-memory lists chosen by group id: below 20 is preset, 20 to
 * 99 is custom, and 100 or more is deco. Every change is applied to the cache at once and queued
 * for a content provider. The queue is drained in order by one AsyncTask at a time, in batches of
 * 10, 5, 3 or 1 records. Two fixed-size occupancy lists track which row ids are taken for custom
 * and deco records, so new rows get the lowest free id. When the queue empties, a one-shot
 * callback runs and a broadcast is sent. A second flow writes the records of the scratch group
 * NO_WIDGET_GROUP_ID to a private JSON design file with a preview image, then removes that group
 * from the cache.
 */
package com.almero.homedeco;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.almero.homedeco.designfilelist.CommonProgress;
import com.almero.homedeco.designfilelist.DesignFileListUtil;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class DecoDb {

	private static final String TAG = "DecoDb";

	/**
	 * Returned by the index lookups and by getAvailableDbIndex when nothing matches or no row id
	 * is free.
	 */
	public static final int INVALID_INDEX = -1;
	/**
	 * Width of a group id range: getNewGroupId tries offset through offset + 9, and
	 * setGroupToWidgetID accepts only 100 to 109.
	 */
	public static final int MAX_GROUP_COUNT = 10;
	/**
	 * Length of each occupancy list and upper bound on custom and deco row ids; addItemToDataBase
	 * writes no item whose id is at or above it.
	 */
	public static final int MAX_DECO_ON_DB = 1000;

	/**
	 * Lower bounds of the group ranges used by getItemsDb, getContentUri and getDbOccupiedList,
	 * e.g. group 25 is custom and group 104 is deco.
	 */
	public static final int PRESETGROUP_OFFSET = 0;
	public static final int CUSTOMGROUP_OFFSET = 20;
	public static final int DECOGROUP_OFFSET = 100;

	/**
	 * 9999 falls in the deco range, so its records are cached and queued, but AsyncDbTask skips
	 * them; they are never written to a provider.
	 */
	public static final int NO_WIDGET_GROUP_ID = 9999;
	
	/**
	 * Operation codes carried by DbThreadInfo and dispatched in addToThreadDb and AsyncDbTask.
	 */
	public static final int THREAD_ADD = 0;
	public static final int THREAD_UPDATE = 1;
	public static final int THREAD_REMOVE = 2;

	/**
	 * Set by makeMyDesignFile and used only for the save progress dialog and toast.
	 */
	Context mUIContext;
	/**
	 * Used for the content resolver, private files and broadcasts, including from background
	 * threads.
	 */
	private Context mContext;
	private ArrayList<DecoItemInfo> mItemsCustomDb = new ArrayList<DecoItemInfo>();
	private ArrayList<DecoItemInfo> mItemsDecoDb = new ArrayList<DecoItemInfo>();
	private ArrayList<DecoItemInfo> mItemsPresetDb = new ArrayList<DecoItemInfo>();

	/**
	 * Indexed by provider row id; true means a cached record holds that id. Preset ids are not
	 * tracked here.
	 */
	private List<Boolean> mDecoDbOccupied = new ArrayList<Boolean>();
	private List<Boolean> mCustomDbOccupied = new ArrayList<Boolean>();

	/**
	 * FIFO of pending provider writes; handleAsyncDbTask removes entries from the front as each
	 * batch starts.
	 */
	private ArrayList<DbThreadInfo> mDbBuffer = new ArrayList<DbThreadInfo>();

	/**
	 * False while an AsyncDbTask runs; this keeps at most one batch in flight, so writes reach the
	 * provider in queue order.
	 */
	private boolean AsyncDbStateIdle = true;
	/**
	 * True from the first batch of a drain until the queue is found empty.
	 */
	private boolean mDbWriting = false;
	private Callback mCallback;
	private DesignFileSaveCallback mDesignFileSaveCallback;
	boolean mShowProgress;

	/**
	 * Both occupancy lists start with 1000 false entries so that List.set can address any row id
	 * below MAX_DECO_ON_DB.
	 */
	DecoDb(Context context) {
		mContext = context;
		for (int i = 0; i < MAX_DECO_ON_DB; i++) {
			mDecoDbOccupied.add(false);
			mCustomDbOccupied.add(false);
		}
	}

	public void initDbInfo() {
		// Marks no batch as running, so the next handleAsyncDbTask call can start a task.
		AsyncDbStateIdle = true;
	}

	public void setCallback(Callback callback) {
		// One-shot: handleAsyncDbTask calls it when it finds the queue empty and then clears it.
		mCallback = callback;
	}

	public interface Callback {
		void onCompleted();
	}

	public int getNewCustomGroupId() {
		// Picks the first unused id in 20 to 29; e.g. with custom groups 20 and 21 present it
		// returns 22.
		ArrayList<DecoItemInfo> CustomItems = getCustomGroupListFromDb();
		return getNewGroupId(CustomItems, CUSTOMGROUP_OFFSET, MAX_GROUP_COUNT);
	}

	public int getNewDecoGroupId() {
		ArrayList<DecoItemInfo> DecoItems = getDecoGroupListFromDb();
		return getNewGroupId(DecoItems, DECOGROUP_OFFSET, MAX_GROUP_COUNT);
	}

	public int getNewGroupId(ArrayList<DecoItemInfo> ItemInfos, int offSet,
			int maxOffset) {
		// Returns the first id in offSet to offSet + maxOffset - 1 that no record's group field
		// uses; a null list, or all ids taken, gives offSet itself.
		boolean bCheck = false;

		if (ItemInfos != null) {
			for (int groupId = offSet; groupId < offSet + maxOffset; groupId++) {
				bCheck = false;
				for (int checkIndex = 0; checkIndex < ItemInfos.size(); checkIndex++) {
					DecoItemInfo ItemInfo = ItemInfos.get(checkIndex);
					if (ItemInfo != null && ItemInfo.group == groupId) {
						bCheck = true;
						break;
					}
				}
				if (bCheck == false) {
					return groupId;
				}
			}
		}
		return offSet;
	}

	public ArrayList<DecoItemInfo> getCustomGroupListFromDb() {
		return getGroupListFromDb(mItemsCustomDb, CUSTOMGROUP_OFFSET,
				MAX_GROUP_COUNT);
	}

	public ArrayList<DecoItemInfo> getDecoGroupListFromDb() {
		return getGroupListFromDb(mItemsDecoDb, DECOGROUP_OFFSET,
				MAX_GROUP_COUNT);
	}

	public ArrayList<DecoItemInfo> getPresetGroupListFromDb() {
		return getGroupListFromDb(mItemsPresetDb, PRESETGROUP_OFFSET,
				MAX_GROUP_COUNT);
	}

	public ArrayList<DecoItemInfo> getGroupListFromDb(
			ArrayList<DecoItemInfo> ItemInfos, int offSet, int maxOffset) {

		// Keeps only group header records whose id lies in offSet to offSet + maxOffset, both ends
		// included; only a null list yields null.
		if (ItemInfos != null) {
			ArrayList<DecoItemInfo> GroupItems = new ArrayList<DecoItemInfo>();
			int groupCount = ItemInfos.size();
			for (int checkIndex = 0; checkIndex < groupCount; checkIndex++) {
				DecoItemInfo ItemInfo = ItemInfos.get(checkIndex);
				if (ItemInfo != null && ItemInfo.type == DecoItemInfo.TYPE_GROUP // group
						&& ItemInfo.group >= offSet
						&& ItemInfo.group <= offSet + maxOffset) {
					GroupItems.add(ItemInfo);
				}
			}
			return GroupItems;
		} else {
			return null;
		}
	}

	public DecoItemInfo getGroupInfoFromDb(int group) {
		DecoItemInfo GroupItem = null;
		// findGroupIndex searches the same list that getItemsDb returns for this group, so the
		// index is valid for it.
		int listIndex = findGroupIndex(group);

		if (listIndex >= 0) {
			ArrayList<DecoItemInfo> GroupItems = getItemsDb(group);
			GroupItem = GroupItems.get(listIndex);
		}
		return GroupItem;
	}

	public ArrayList<DecoItemInfo> getCellListinGroupFromDb(int filterGroup) {
		ArrayList<DecoItemInfo> filteredItems;
		// This check may reload the group from its provider; a group with no header record yields
		// null rather than an empty list.
		if (!isGroupAvailable(filterGroup)) {

			return null;
		}
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);

		filteredItems = new ArrayList<DecoItemInfo>();

		if (ItemInfos == null || filteredItems == null) {
			return filteredItems;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null
					&& ItemInfo.group == filterGroup
					&& ItemInfo.type == DecoItemInfo.TYPE_CELL // cell
					&& ItemInfo.subInfo == DecoItemInfo.CELL_SUBINFO_LAYOUT) {
				filteredItems.add(ItemInfo);
			}

		}
		// Layout cells come back ordered by Utilities.CELLID_COMPARATOR.
		Collections.sort(filteredItems, Utilities.CELLID_COMPARATOR);
		return filteredItems;
	}

	public ArrayList<DecoItemInfo> getLiveStickerItemsinGroupFromDb(
			int filterGroup) {
		// Unlike the layout query, there is no availability check and no reload here.
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);
		ArrayList<DecoItemInfo> filteredItems = new ArrayList<DecoItemInfo>();

		if (ItemInfos == null || filteredItems == null) {
			return filteredItems;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null
					&& ItemInfo.group == filterGroup
					&& ItemInfo.type == DecoItemInfo.TYPE_CELL // cell
					&& ItemInfo.subInfo == DecoItemInfo.CELL_SUBINFO_LIVE_STICKER) {
				// skip entries at slot 4 of each 50-id unit
				if (ItemInfo.sequence % DecoItemInfo.LIVESTICKER_SORT != DecoItemInfo.WIDGET_SEARCH) {
					filteredItems.add(ItemInfo);
				}
			}

		}
		// Callers get null, not an empty list, when no live sticker passes the filter.
		if (filteredItems.size() <= 0) {
			filteredItems = null;
		}
		return filteredItems;
	}

	public ArrayList<DecoItemInfo> getLauncherItemsFromDb() {
		// Searches only the deco list, across every group, and yields null when no launcher cell
		// exists.
		ArrayList<DecoItemInfo> ItemInfos = mItemsDecoDb;
		ArrayList<DecoItemInfo> filteredItems = new ArrayList<DecoItemInfo>();

		if (ItemInfos == null || filteredItems == null) {
			return filteredItems;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null
					&& ItemInfo.type == DecoItemInfo.TYPE_CELL // cell
					&& ItemInfo.subInfo == DecoItemInfo.CELL_SUBINFO_LAUNCHER) {
				filteredItems.add(ItemInfo);
			}

		}
		if (filteredItems.size() <= 0) {
			filteredItems = null;
		}
		return filteredItems;
	}

	public boolean isGroupLayoutOnly(int filterGroup) {
		// Header records are ignored; the first non-layout cell or any object makes the answer
		// false, and a group with no records counts as layout-only.
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);

		if (ItemInfos == null) {
			return true;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null) {
				if (ItemInfo.group == filterGroup) {
					if (ItemInfo.type == DecoItemInfo.TYPE_CELL) {
						// case : layout
						if (ItemInfo.subInfo == DecoItemInfo.CELL_SUBINFO_LAYOUT) {
							continue;
						} else {
							return false;
						}

					} else if (ItemInfo.type == DecoItemInfo.TYPE_ITEM) {
						// object
						return false;
					}
				}
			}

		}
		return true;
	}

	public void setGroupToWidgetID(int groupID, int widgetId) {
		// Only deco groups 100 to 109 are handled; other ids return without any change.
		if (groupID < DecoDb.DECOGROUP_OFFSET
				|| groupID >= DecoDb.DECOGROUP_OFFSET + DecoDb.MAX_GROUP_COUNT) {
			return;
		}
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(groupID);
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				if (ItemInfo != null) {
					if (ItemInfo.group == groupID) {
						if (ItemInfo.type == DecoItemInfo.TYPE_GROUP) {
							// The widget id is kept in the header's sequence field; i indexes the
							// same list, so the queued update replaces this slot.
							ItemInfo.sequence = widgetId;
							addToThreadDb(DecoDb.THREAD_UPDATE, ItemInfo, i);
							break;
						}
					}
				}
			}
		}
	}

	public boolean setWidgetOccupied(int groupId, int cellId, int skipDraw) {
		if ((groupId > -1) && (cellId > -1)) {
			// Changes the cached cell in place, since findCellItemInfo returns the stored
			// instance, and queues a write only when skipDraw actually changes; returns whether it
			// did.
			DecoItemInfo CellInfo = findCellItemInfo(groupId, cellId, DecoItemInfo.CELL_SUBINFO_WIDGET_AREA);

			if ((CellInfo != null) && (CellInfo.skipDraw != skipDraw)) {
				CellInfo.skipDraw = skipDraw;
				addToThreadDb(DecoDb.THREAD_UPDATE, CellInfo,
						findItemIndexInDb(CellInfo));
				return true;
			}
		}
		return false;

	}

	// groups from 1000 on are always treated as available
	public boolean isGroupAvailable(int group) {
		// This includes NO_WIDGET_GROUP_ID, so the scratch group never triggers a provider reload.
		if (group >= 1000) {
			return true;
		}
		return isGroupAvailable(group, false);

	}

	public boolean isGroupAvailable(int group, boolean bRetry) {

		// A miss on the first pass reloads the group's rows from its provider and checks once
		// more; bRetry limits this to one reload.
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(group);
		int cnt = 0;

		if (ItemInfos != null) {
			cnt = ItemInfos.size();
		} else {
			return false;
		}

		for (int i = 0; i < cnt; i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null) {
				if (ItemInfo.group == group) {
					if (ItemInfo.type == DecoItemInfo.TYPE_GROUP) {
						return true;
					}
				}
			}
		}

		if (bRetry == false) {
			loadGroupItemsFromDb(group);
			return isGroupAvailable(group, true);
		}

		return false;
	}

	public ArrayList<DecoItemInfo> getGroupItemsFromDb(int filterGroup) {
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);
		// Returns headers, cells and objects of the group in list order, in a new list the caller
		// may keep while the cache changes.
		ArrayList<DecoItemInfo> filteredItems = new ArrayList<DecoItemInfo>();

		if (ItemInfos == null || filteredItems == null) {
			return filteredItems;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null) {
				if (ItemInfo.group == filterGroup) {
					filteredItems.add(ItemInfo);
				}
			}
		}
		return filteredItems;
	}

	// remove all cells and objects in group

	public void removeGroupItemsFromDb(int groupId) {
		// Iterates a separate filtered copy, so removals from the cached list cannot shift this
		// loop.
		ArrayList<DecoItemInfo> groupinfo = getGroupItemsFromDb(groupId);
		if (groupinfo != null) {
			for (int inx = 0; inx < groupinfo.size(); inx++) {
				removeItemfromDb(groupinfo.get(inx));
			}
		}

	}

	public void removeGroupItemsFromDbDelayed(final int groupId, int DelayMillis) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeGroupItemsFromDb(groupId);
			}
		}, DelayMillis);

	}

	// get All cell infos in groups and add to Items; array is sorted by subInfo;
	// position, content
	public ArrayList<DecoItemInfo> getCellInfosFromDb(int filterGroup,
			int filterCell) {
		// Every sub-record of one cell in the group, such as position and content.
		ArrayList<DecoItemInfo> Items = new ArrayList<DecoItemInfo>();

		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);
		if (ItemInfos == null || Items == null) {
			return Items;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null) {
				if (ItemInfo.group == filterGroup
						&& ItemInfo.type == DecoItemInfo.TYPE_CELL
						&& ItemInfo.cellId == filterCell) {
					Items.add(ItemInfo);

				}
			}
		}
		Collections.sort(Items, Utilities.SUBINFO_COMPARATOR);
		return Items;
	}

	public ArrayList<DecoItemInfo> getObjectItemsFromDb(int filterGroup) {
		ArrayList<DecoItemInfo> Items = new ArrayList<DecoItemInfo>();

		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(filterGroup);
		if (ItemInfos == null || Items == null) {
			return Items;
		}

		for (int i = 0; i < ItemInfos.size(); i++) {
			DecoItemInfo ItemInfo = ItemInfos.get(i);
			if (ItemInfo != null) {
				if (ItemInfo.group == filterGroup
						&& ItemInfo.type == DecoItemInfo.TYPE_ITEM) {
					Items.add(ItemInfo);
				}
			}
		}

		// Objects come back ordered by Utilities.SECQUENCE_COMPARATOR.
		Collections.sort(Items, Utilities.SECQUENCE_COMPARATOR);

		return Items;
	}

	public void addItemToDb(DecoItemInfo ItemInfo) { // make sure no same item

		// Routed through updateItemToDb, so a record whose key already exists is updated instead
		// of added twice.
		updateItemToDb(ItemInfo);
	}

	public void addItemsToDb(ArrayList<DecoItemInfo> ItemInfos) {
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				updateItemToDb(ItemInfo);
			}
		}
	}

	public void updateItemToDb(DecoItemInfo ItemInfo) {
		if (ItemInfo == null) {
			return;
		}

		boolean update = false;

		// Matching uses the key for the record's type (see findItemIndexInDb), not its row id.
		int listIndex = findItemIndexInDb(ItemInfo);
		if (listIndex >= 0) { // update
			ArrayList<DecoItemInfo> ItemInfos = getItemsDb(ItemInfo.group);
			DecoItemInfo originItem = ItemInfos.get(listIndex);

			if (originItem != null) {
				// imageBitmap is compared by reference, so a new Bitmap object counts as a change
				// even if its pixels are the same.
				if ((ItemInfo.cellX != originItem.cellX)
						|| (ItemInfo.cellY != originItem.cellY)
						|| (ItemInfo.spanX != originItem.spanX)
						|| (ItemInfo.spanY != originItem.spanY)
						|| (ItemInfo.padding != originItem.padding)
						|| (ItemInfo.skipDraw != originItem.skipDraw)
						|| (!Utilities.isSameString(ItemInfo.title,
								originItem.title))
						|| (!Utilities.isSameString(ItemInfo.action,
								originItem.action))
						|| (!Utilities.isSameString(ItemInfo.itemInfo,
								originItem.itemInfo))
						|| (ItemInfo.color != originItem.color)
						|| (ItemInfo.imageRes != originItem.imageRes)
						|| (ItemInfo.imageBitmap != originItem.imageBitmap)) {
					update = true;
				}
			}

			if (update) {
				// The new object takes the stored row id so the provider update hits the same row;
				// when nothing differs, no write is queued.
				ItemInfo.id = originItem.id;
				addToThreadDb(THREAD_UPDATE, ItemInfo, listIndex);
			}
		} else {
			// listIndex is ignored for adds; a row id is assigned in addToThreadDb.
			addToThreadDb(THREAD_ADD, ItemInfo, 0);
		}
	}

	public void removeItemfromDb(DecoItemInfo ItemInfo) {
		// The stored instance, not the argument, is queued, so its row id builds the delete URI
		// and the cache removes and recycles that object.
		int listIndex = findItemIndexInDb(ItemInfo);
		if (listIndex >= 0) {
			ArrayList<DecoItemInfo> ItemInfos = getItemsDb(ItemInfo.group);
			DecoItemInfo ItemInfo1 = ItemInfos.get(listIndex);
			addToThreadDb(THREAD_REMOVE, ItemInfo1, listIndex);
		}
	}

	private List<Boolean> getDbOccupiedList(int group) {
		// NO_WIDGET_GROUP_ID also maps to the deco list; preset groups fall through to the custom
		// list.
		if (group >= DECOGROUP_OFFSET) {
			return mDecoDbOccupied;
		} else {
			return mCustomDbOccupied;
		}
	}

	private int getAvailableDbIndex(int group) {
		// Preset ids are computed, not looked up: group * 100 + record count + 10, e.g. group 3
		// with 5 records gets 315.
		if (group < CUSTOMGROUP_OFFSET) { // preset
			ArrayList<DecoItemInfo> groupItems = getGroupItemsFromDb(group); // not
																				// efficent;
			if (groupItems != null) {
				int cellID = group * (MAX_DECO_ON_DB / 10) + groupItems.size()
						+ 10;
				return cellID;
			}
		} else {
			List<Boolean> occupied = getDbOccupiedList(group);
			if (occupied != null) {
				// Lowest free slot wins; with all 1000 slots taken this returns INVALID_INDEX and
				// the add is dropped.
				for (int i = 0; i < MAX_DECO_ON_DB; i++) {
					if (occupied.get(i) == false)
						return i;
				}
			}
		}

		return INVALID_INDEX;
	}

	private void setDbOccupied(int group, int id, boolean occupied) {
		List<Boolean> occupieds = getDbOccupiedList(group);
		// Ids at or above MAX_DECO_ON_DB are ignored, since the lists have exactly that many
		// slots.
		if (occupieds != null && id < MAX_DECO_ON_DB)
			occupieds.set(id, occupied);
	}

	private int findItemIndexInDb(DecoItemInfo ItemInfo) {
		if (ItemInfo == null)
			return INVALID_INDEX;
		// The lookup key depends on the type: group id for headers; group, cellId and subInfo for
		// cells; group and sequence for objects.
		if (ItemInfo.type == DecoItemInfo.TYPE_GROUP) { // group
			return findGroupIndex(ItemInfo.group);
		} else if (ItemInfo.type == DecoItemInfo.TYPE_CELL) { // cell
			return findCellIndex(ItemInfo.group, ItemInfo.cellId,
					ItemInfo.subInfo);
		} else { // object
			return findItemIndex(ItemInfo.group, ItemInfo.cellId,
					ItemInfo.sequence);
		}
	}

	public ArrayList<DecoItemInfo> getItemsDb(int group) {
		// Maps a group id to its cached list: below 20 preset, 100 and above deco, otherwise
		// custom.
		if (group < CUSTOMGROUP_OFFSET) {
			return mItemsPresetDb;
		} else if (group >= DECOGROUP_OFFSET) {
			return mItemsDecoDb;
		} else {
			return mItemsCustomDb;
		}
	}

	private int findGroupIndex(int group) {
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(group);
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				if (ItemInfo.type == DecoItemInfo.TYPE_GROUP
						&& ItemInfo.group == group) {
					return i;
				}
			}
		}
		return INVALID_INDEX;
	}

	private int findCellIndex(int group, int cellId, int subInfo) {
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(group);
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				if (ItemInfo.type == DecoItemInfo.TYPE_CELL
						&& ItemInfo.group == group && ItemInfo.cellId == cellId
						&& ItemInfo.subInfo == subInfo) {
					return i;
				}
			}
		}
		return INVALID_INDEX;
	}

	private int findItemIndex(int group, int cellId, int id) {

		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(group);
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				if (ItemInfo.type == DecoItemInfo.TYPE_ITEM
						&& ItemInfo.group == group && ItemInfo.sequence == id) {
					return i;
				}
			}
		}
		return INVALID_INDEX;
	}

	private DecoItemInfo findCellItemInfo(int group, int cellId, int subInfo) {
		ArrayList<DecoItemInfo> ItemInfos = getItemsDb(group);
		if (ItemInfos != null) {
			for (int i = 0; i < ItemInfos.size(); i++) {
				DecoItemInfo ItemInfo = ItemInfos.get(i);
				if (ItemInfo.type == DecoItemInfo.TYPE_CELL
						&& ItemInfo.group == group && ItemInfo.cellId == cellId
						&& ItemInfo.subInfo == subInfo) {
					// Returns the cached instance itself, so callers that change it change the
					// cache.
					return ItemInfo;
				}
			}
		}
		return null;
	}

	private Uri getContentUri(int group) {
		// Same range split as getItemsDb, choosing which provider a group's rows live in.
		Uri contentUri;
		if (group < CUSTOMGROUP_OFFSET) { // preset
			contentUri = PresetProvider.getContentUri();
		} else if (group >= DECOGROUP_OFFSET) {
			contentUri = DecoProvider.getContentUri();
		} else {
			contentUri = CustomProvider.getContentUri();
		}
		return contentUri;
	}

	private Uri getContentUri(int group, int id) {
		Uri contentUri;
		if (group < CUSTOMGROUP_OFFSET) { // preset
			// Row URI for one record, addressed by its provider id.
			contentUri = PresetProvider.getContentUri(id);
		} else if (group >= DECOGROUP_OFFSET) {
			contentUri = DecoProvider.getContentUri(id);
		} else {
			contentUri = CustomProvider.getContentUri(id);
		}
		return contentUri;
	}

	private void addItemToDataBase(DecoItemInfo ItemInfo) {
		// Runs on an AsyncDbTask background thread.
		ContentValues values = new ContentValues();
		ContentResolver cr = mContext.getContentResolver();
		if (ItemInfo != null && ItemInfo.id < MAX_DECO_ON_DB) {
			// A recycled bitmap cannot be serialized, so the record is logged and not written.
			if (ItemInfo.imageBitmap != null && ItemInfo.imageBitmap.isRecycled()) {
				Log.w(TAG, "addItemToDataBase error cause bitmap recycled");
				DecoItemInfo.showInfo(ItemInfo, true);
			} else {
				try {
					ItemInfo.onAddToDatabase(values);
					// Insert failures are only logged; the cached record stays as it is.
					cr.insert(getContentUri(ItemInfo.group), values);
				} catch (Exception ex) {
					Log.w(TAG, "deco items addItemToDataBase interrupted: " + ex);
				}
			}
		}
	}

	private void updateItemInDataBase(DecoItemInfo ItemInfo) {
		ContentValues values = new ContentValues();
		ContentResolver cr = mContext.getContentResolver();

		if (ItemInfo != null) {
			if (ItemInfo.imageBitmap != null && ItemInfo.imageBitmap.isRecycled()) {
				Log.w(TAG, "updateItemInDataBase error cause bitmap recycled");
				DecoItemInfo.showInfo(ItemInfo, true);
			}else{
				ItemInfo.onAddToDatabase(values);
				try {
					// Addresses the row by the id copied from the original in updateItemToDb.
					cr.update(getContentUri(ItemInfo.group, ItemInfo.id), values, null, null);
				} catch (Exception ex) {
					Log.w(TAG, "deco items updateItemInDataBase interrupted: " + ex);
				}
			}
		}
	}

	private void removeItemFromDataBase(DecoItemInfo ItemInfo) {
		ContentResolver cr = mContext.getContentResolver();
		try {
			// Delete errors are only logged; the cached copy was already removed in addToThreadDb.
			cr.delete(getContentUri(ItemInfo.group, ItemInfo.id), null, null);
		} catch (Exception ex) {
			Log.w(TAG, "deco items removeItemFromDataBase interrupted: " + ex);
		}
	}

	private void recycleBitmapIfneed(DecoItemInfo originItem, DecoItemInfo newItem) {
		if (originItem == null || newItem == null) {
			return;
		}
		// The bitmap survives only when the new record holds the same reference, since the new
		// record still draws it.
		if (originItem.imageBitmap != newItem.imageBitmap) {
			recycleBitmap(originItem);
		}
	}

	private void recycleBitmap(DecoItemInfo originItem) {
		if (originItem == null) {
			return;
		}
		if (originItem.imageBitmap != null) {
			if (!originItem.imageBitmap.isRecycled()) {
				originItem.imageBitmap.recycle();
			}
			// The field is nulled so that no later path uses or recycles the same bitmap again.
			originItem.imageBitmap = null;
		}
	}

	public void loadAllFromDb() {
		// Loads deco and custom rows but not presets, and passes no list to check, so each row is
		// appended without looking for a loaded copy.
		loadandAddItem(DecoProvider.getContentUri(), null, null, null);
		loadandAddItem(CustomProvider.getContentUri(), null, null, null);

	}

	public void loadGroupItemsFromDb(int groupId) {
		// Passing the group's cached list makes each loaded row replace an already cached copy
		// with the same key.
		loadandAddItem(getContentUri(groupId), "groupId" + "=?",
				new String[] { String.valueOf(groupId) }, getItemsDb(groupId));

	}

	private void loadandAddItem(Uri contentUri, String selection,
			String[] selectionArgs, ArrayList<DecoItemInfo> checkedItems) {
		try {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(contentUri, null, selection, selectionArgs,
					null);
			try {
				// groupId, spanY and padding are looked up with getColumnIndex, which gives -1 if
				// absent; the other columns must exist or the load is abandoned and logged.
				final int idIndex = c
						.getColumnIndexOrThrow("_id");
				final int groupIndex = c
						.getColumnIndex("groupId");
				final int typeIndex = c
						.getColumnIndexOrThrow("type");
				final int cellIdIndex = c
						.getColumnIndexOrThrow("cellId");
				final int subinfoIndex = c
						.getColumnIndexOrThrow("subInfo");
				final int sequenceIndex = c
						.getColumnIndexOrThrow("sequence");
				final int cellXIndex = c
						.getColumnIndexOrThrow("cellX");
				final int cellYIndex = c
						.getColumnIndexOrThrow("cellY");
				final int spanXIndex = c
						.getColumnIndexOrThrow("spanX");
				final int spanYIndex = c.getColumnIndex("spanY");
				final int paddingIndex = c
						.getColumnIndex("padding");
				final int skipDrawIndex = c
						.getColumnIndexOrThrow("skipDraw");
				final int titleIndex = c
						.getColumnIndexOrThrow("title");
				final int actionIndex = c
						.getColumnIndexOrThrow("action");
				final int itemIndex = c
						.getColumnIndexOrThrow("itemInfo");
				final int colorIndex = c
						.getColumnIndexOrThrow("color");
				final int imageResIndex = c
						.getColumnIndexOrThrow("imageRes");
				final int imageBitmapIndex = c
						.getColumnIndexOrThrow("imageBitmap");

				while (c.moveToNext()) {
					// A failure on one row is logged and skips only that row.
					try {
						DecoItemInfo ItemInfo;

						ItemInfo = new DecoItemInfo();
						ItemInfo.id = c.getInt(idIndex);
						ItemInfo.group = c.getInt(groupIndex);
						ItemInfo.type = c.getInt(typeIndex);
						ItemInfo.cellId = c.getInt(cellIdIndex);
						ItemInfo.subInfo = c.getInt(subinfoIndex);
						ItemInfo.sequence = c.getInt(sequenceIndex);
						ItemInfo.cellX = c.getInt(cellXIndex);
						ItemInfo.cellY = c.getInt(cellYIndex);
						ItemInfo.spanX = c.getInt(spanXIndex);
						ItemInfo.spanY = c.getInt(spanYIndex);
						ItemInfo.padding = c.getInt(paddingIndex);
						ItemInfo.skipDraw = c.getInt(skipDrawIndex);

						ItemInfo.title = c.getString(titleIndex);
						ItemInfo.action = c.getString(actionIndex);
						ItemInfo.itemInfo = c.getString(itemIndex);
						ItemInfo.color = c.getInt(colorIndex);
						ItemInfo.imageRes = c.getInt(imageResIndex);
						ItemInfo.imageBitmap = Utilities.getBitmapFromCursor(c,
								imageBitmapIndex);
						if (checkedItems != null) {
							removeItemAtOnce(checkedItems, ItemInfo);
						}
						// Also marks the row id occupied for custom and deco groups.
						addItemToItemsDb(ItemInfo, ItemInfo.id);

					} catch (Exception ex) {
						Log.w(TAG, "Deco items loading interrupted: " + ex);
					}
				}
			} finally {
				c.close();
			}
		} catch (Exception ex) {
			Log.w(TAG, "Deco loading cursor interrupted: " + ex);
		}
	}

	public void removeItemsFromDataBase(int group) { // mainly GroupId
		// Deletes all rows of the group synchronously, bypassing the queue, and leaves the cached
		// lists and occupancy untouched.
		ContentResolver cr = mContext.getContentResolver();
		try {
			cr.delete(getContentUri(group), "groupId" + "=?",
					new String[] { String.valueOf(group) });
		} catch (Exception ex) {
			Log.w(TAG, "deco items removeItemFromDataBase interrupted: " + ex);
		}
	}

	// drops an already loaded copy of the item before it is reloaded
	public void removeItemAtOnce(ArrayList<DecoItemInfo> checkedItems,
			DecoItemInfo ItemInfo) {

		// The index comes from getItemsDb for the record's group, which is the list
		// loadGroupItemsFromDb passes as checkedItems.
		int listIndex = findItemIndexInDb(ItemInfo);
		if (listIndex >= 0) {
			DecoItemInfo originItem = checkedItems.get(listIndex);
			recycleBitmap(originItem);
			checkedItems.remove(listIndex);
			// Frees the incoming row's id; addItemToItemsDb marks it taken again right after.
			setDbOccupied(ItemInfo.group, ItemInfo.id, false);
			Debug.LogD(false, "DecoDb", " deleted from ItemsDb item.id "
					+ ItemInfo.id);

		}
	}

	public void destroy() {
		// Recycles every cached bitmap and empties the lists; the occupancy lists are emptied to
		// size zero as well.
		resetDb(mItemsCustomDb);
		resetDb(mItemsDecoDb);
		resetDb(mItemsPresetDb);

		resetOccupied(mDecoDbOccupied);
		resetOccupied(mCustomDbOccupied);
	}

	private void resetDb(ArrayList<DecoItemInfo> itemsDb) {
		if (itemsDb != null) {
			for (int i = 0; i < itemsDb.size(); i++) {
				DecoItemInfo ItemInfo = itemsDb.get(i);
				recycleBitmap(ItemInfo);
			}
			itemsDb.clear();
		}
	}

	private void resetOccupied(List<Boolean> occupied) {
		if (occupied != null) {
			occupied.clear();
		}
	}

	private void addItemToItemsDb(DecoItemInfo ItemInfo, int id) {
		// For custom and deco groups id indexes an occupancy list, so it must be below
		// MAX_DECO_ON_DB.
		if (ItemInfo != null && id >= 0) {
			if (ItemInfo.group < CUSTOMGROUP_OFFSET) {
				mItemsPresetDb.add(ItemInfo);
			} else if (ItemInfo.group >= DECOGROUP_OFFSET) {
				mItemsDecoDb.add(ItemInfo);
				mDecoDbOccupied.set(id, true);
			} else {
				mItemsCustomDb.add(ItemInfo);
				mCustomDbOccupied.set(id, true);
			}
		}
	}

	private void removeItemToItemsDb(DecoItemInfo ItemInfo, int id) {
		if (ItemInfo != null && id >= 0) {
			// Removal uses List.remove(Object), then frees the row id in the matching occupancy
			// list.
			if (ItemInfo.group >= DECOGROUP_OFFSET) {
				mItemsDecoDb.remove(ItemInfo);
				setDbOccupied(ItemInfo.group, ItemInfo.id, false);
			} else if (ItemInfo.group < CUSTOMGROUP_OFFSET) {
				mItemsPresetDb.remove(ItemInfo);
			} else if (ItemInfo.group >= CUSTOMGROUP_OFFSET
					&& ItemInfo.group < CUSTOMGROUP_OFFSET + MAX_GROUP_COUNT) {
				mItemsCustomDb.remove(ItemInfo);
				setDbOccupied(ItemInfo.group, ItemInfo.id, false);
			}

		}
	}

	private void addToThreadDb(int type, DecoItemInfo ItemInfo, int listIndex) {
		// addToThread returns true for every non-null record, so the cache changes even for preset
		// records that are never queued.
		switch (type) {
		case THREAD_ADD:
			if (ItemInfo != null) {
				// The row id is reserved here, before the write runs, so a second add queued
				// before the first lands gets a different id.
				int id = getAvailableDbIndex(ItemInfo.group);
				if (id >= 0) {
					ItemInfo.id = id;
					if (addToThread(type, ItemInfo)) {
						addItemToItemsDb(ItemInfo, id);
					}
				}
			}
			break;
		case THREAD_REMOVE:
			if (ItemInfo != null) {
				if (addToThread(type, ItemInfo)) {
					// Records of NO_WIDGET_GROUP_ID keep their bitmap when removed from the cache.
					if (ItemInfo.group != NO_WIDGET_GROUP_ID) {
						recycleBitmap(ItemInfo);
					}
					removeItemToItemsDb(ItemInfo, ItemInfo.id);
				}
			}
			break;
		case THREAD_UPDATE:
			if (ItemInfo != null) {
				if (addToThread(type, ItemInfo)) {
					// listIndex must point into getItemsDb for this group; the old entry's bitmap
					// is recycled only if the new record holds a different one.
					DecoItemInfo originItem = getItemsDb(ItemInfo.group).get(
							listIndex);
					recycleBitmapIfneed(originItem, ItemInfo);
					getItemsDb(ItemInfo.group).set(listIndex, ItemInfo);
				}
			}
			break;
		}
	}

	// Async DbUpdate
	private class DbThreadInfo {
		/**
		 * Holds a reference to the cached record, so fields changed before the batch runs are what
		 * get written.
		 */
		private DecoItemInfo itemInfo;
		private int operation;

		DbThreadInfo() {
		}

		void set(DecoItemInfo iInfo, int op) {
			itemInfo = iInfo;
			operation = op;
		}
	}

	private boolean handleThread(DecoItemInfo ItemInfo) {
		boolean bhandle = false;
		// True for group 20 and above, including NO_WIDGET_GROUP_ID.
		if (ItemInfo != null && ItemInfo.group >= CUSTOMGROUP_OFFSET) { // preset items are not written
			bhandle = true;
		}

		return bhandle;

	}

	private boolean addToThread(int type, DecoItemInfo ItemInfo) {
		DbThreadInfo dbinfo;
		// The returned true tells addToThreadDb to change the cache, whether or not a write was
		// queued.
		if (ItemInfo != null) {
			if (handleThread(ItemInfo)) {
				dbinfo = new DbThreadInfo();
				dbinfo.set(ItemInfo, type);
				if (mDbBuffer != null) {
					mDbBuffer.add(dbinfo);
				}
				handleAsyncDbTask();
			}
			return true;
		}
		return false;

	}

	private void handleAsyncDbTask() {
		// When idle, starts one task with the largest batch of 10, 5, 3 or 1 the queue can fill;
		// e.g. 7 queued run as 5, then 1, then 1.
		if (mDbBuffer != null && (mDbBuffer.size() > 0)) {

			// While busy, entries just wait; onPostExecute calls back here to start the next
			// batch.
			if (AsyncDbStateIdle) {
				mDbWriting = true;
				AsyncDbStateIdle = false;
				if (mDbBuffer.size() >= 10) {

					new AsyncDbTask().execute(mDbBuffer.get(0),
							mDbBuffer.get(1), mDbBuffer.get(2),
							mDbBuffer.get(3), mDbBuffer.get(4),
							mDbBuffer.get(5), mDbBuffer.get(6),
							mDbBuffer.get(7), mDbBuffer.get(8),
							mDbBuffer.get(9));
					removeDbBuffer(10);

				} else if (mDbBuffer.size() >= 5) {

					new AsyncDbTask().execute(mDbBuffer.get(0),
							mDbBuffer.get(1), mDbBuffer.get(2),
							mDbBuffer.get(3), mDbBuffer.get(4));
					removeDbBuffer(5);

				} else if (mDbBuffer.size() >= 3) {
					new AsyncDbTask().execute(mDbBuffer.get(0),
							mDbBuffer.get(1), mDbBuffer.get(2));
					removeDbBuffer(3);
				} else {
					
					new AsyncDbTask().execute(mDbBuffer.get(0));
					removeDbBuffer(1);
				}

			}
		} else {
			// Reached when the queue is empty, either after the last batch or on a call with
			// nothing queued.
			if (mCallback != null) {
				mCallback.onCompleted();
				mCallback = null;
			}
			mDbWriting = false;
			sendDecoDBWritingBroadcast();
		}
	}

	private void removeDbBuffer(int numto) {
		// Drops up to numto entries from the front, stopping early if the queue runs short.
		for (int i = 0; i < numto; i++) {
			if (mDbBuffer.size() > 0) {
				mDbBuffer.remove(0);
			}
		}
	}

	/**
	 * Runs one batch of provider writes off the UI thread, in queue order, then chains the next
	 * batch.
	 */
	private class AsyncDbTask extends
			AsyncTask<DbThreadInfo, Void, Integer> {
		@Override
		protected Integer doInBackground(DbThreadInfo... params) {
			synchronized (this) {
				int count = params.length;
				for (int i = 0; i < count; i++) {
					DbThreadInfo dbInfo = params[i];
					// Records of the scratch group are skipped, so they never reach a provider.
					if (dbInfo.itemInfo.group != NO_WIDGET_GROUP_ID) {
						switch (dbInfo.operation) {
						case THREAD_ADD:
							addItemToDataBase(dbInfo.itemInfo);
							break;
						case THREAD_UPDATE:
							updateItemInDataBase(dbInfo.itemInfo);
							break;
						case THREAD_REMOVE:
							removeItemFromDataBase(dbInfo.itemInfo);
							break;
						}
					}
				}
			}
			return 0;
		}

		/**
		 * Runs on the UI thread: frees the idle flag and either starts the next batch or completes
		 * the drain.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			AsyncDbStateIdle = true;
			handleAsyncDbTask();
		}

	}

	//MyDesign saving;
	
    public void setDesignFileSaveCallback(DesignFileSaveCallback designFileSaveCallback){
    	mDesignFileSaveCallback = designFileSaveCallback;
    }
    
    public interface DesignFileSaveCallback{
    	void onSaveCompleted(boolean saveSuccess);
    }

	/**
	 * Stores the UI context and progress flag in fields of DecoDb, so a second call before the
	 * first finishes replaces them for both.
	 */
	public void makeMyDesignFile(Context context, String filePath, Bitmap preview, int groupId,
			boolean showProgress, int toastMsgId){
    	mUIContext = context;    	
    	mShowProgress = showProgress;    	
    	DesignFileSaveInfo saveInfo = new DesignFileSaveInfo(filePath, preview, groupId, toastMsgId);
    	new AsyncTaskSaveMyDesign().execute(saveInfo);
    }
    private class DesignFileSaveInfo{
    	String mFilePath;
    	Bitmap mPreview;
    	int mGroupId;
    	int mToastMsgId;
    	
    	DesignFileSaveInfo(String filePath, Bitmap preview, int groupId, int toastMsgId){
    		mFilePath = filePath;
    		mPreview = preview;
    		mGroupId = groupId;
    		mToastMsgId = toastMsgId;
    	}
    }

    private class AsyncTaskSaveMyDesign extends AsyncTask<DesignFileSaveInfo, Void, String>{
    	DesignFileSaveInfo mDesignFileSaveInfo;
    	boolean mSuccess = true;
    	ArrayList<DecoItemInfo> mDecoItemInfos;
    	
    	/**
    	 * The scratch group is read on the UI thread before the background work starts.
    	 */
    	@Override
    	protected void onPreExecute() {
    		// getGroupItemsFromDb returns a new list, so later cache removals do not shrink this
    		// snapshot, though the records are shared.
    		mDecoItemInfos = getGroupItemsFromDb(NO_WIDGET_GROUP_ID);
    		if(mShowProgress){
    			CommonProgress.showProgress(mUIContext, mUIContext.getResources().getString(R.string.paneleditor_dialog_save_progress), false);
    		}
    	}
		@Override
		protected String doInBackground(DesignFileSaveInfo... params) {
			// A cancelled task returns early, and AsyncTask then calls onCancelled instead of
			// onPostExecute.
			if(isCancelled()){
				return null;
			}
			mDesignFileSaveInfo = params[0];
			String filePath = mDesignFileSaveInfo.mFilePath;
			Bitmap preview = mDesignFileSaveInfo.mPreview;
			ArrayList<DecoItemInfo> decoItemInfos = mDecoItemInfos;
			
			JSONArray jsonArray = DesignFileUtil.makeJSONArrayByDecoItemInfos(mContext, decoItemInfos, preview);
			// The JSON array is written as text to a private file at filePath.
			boolean result = FileUtil.writeFilePrivate(mContext, filePath, jsonArray.toString());
			if(result){
				if(preview != null){
					// The preview PNG is named from FileUtil.getFileName of the file's full name
					// with .png appended.
					FileUtil.saveBitmapPrivateFile(mContext, FileUtil.getFileName(FileUtil.getFileFullName(filePath)) + ".png", preview);
				}else{
					Log.e(TAG, "AsyncTaskSaveMyDesign preview is null");
				}
			}else{
				// A failed write deletes the file and marks the save as failed for onPostExecute.
				mContext.deleteFile(filePath);
				mSuccess = false;
			}
			return filePath;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(mShowProgress){
				CommonProgress.hideProgress();
			}
			// Callback and toast run only on success; on failure the target group's cached records
			// are removed instead.
			if(mSuccess){

				ArrayList<String> savedFileList = new ArrayList<String>();
				savedFileList.add(mDesignFileSaveInfo.mFilePath);

				//set isSaving
				ArrayList<DesignFileItemInfo> designFileItemInfos = DecoApplication.getDesignFileDb().getItemsDb(DesignFileDb.MYDESIGN_OFFSET); 
				for(DesignFileItemInfo designFileItemInfo : designFileItemInfos){
					if(designFileItemInfo.filePath.equals(mDesignFileSaveInfo.mFilePath)){
						designFileItemInfo.isSaving = false;
						break;
					}
				}
				
				DesignFileListUtil.sendUpdateBroadcast(mContext, mDesignFileSaveInfo.mGroupId);

				if(mDesignFileSaveCallback != null){
					mDesignFileSaveCallback.onSaveCompleted(mSuccess);
				}
				if(mUIContext != null){
					PanelUtil.showToast(mUIContext, mDesignFileSaveInfo.mToastMsgId, Toast.LENGTH_SHORT);
				}
			}else{
				// A failed save removes the target group's cached records and queues their
				// deletion.
				removeGroupItemsFromDb(mDesignFileSaveInfo.mGroupId);
			}
			
			// The scratch group is removed from the cache whether the save worked or not.
			removeGroupItemsFromDb(NO_WIDGET_GROUP_ID);
		}
    
    }
    
    public boolean getDbWriting(){
    	// True from the first queued write until handleAsyncDbTask finds the queue empty.
    	return mDbWriting;
    }
    
    public void sendDecoDBWritingBroadcast(){
    	// Sent with no extras whenever a drain ends, after mDbWriting becomes false.
    	Intent intent = new Intent("com.almero.homedeco.action.DECODB_WRITING");
    	mContext.sendBroadcast(intent);
    }
}
