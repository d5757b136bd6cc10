/*
 * Holds one design file record: the persisted row id, group, sequence, stored file path and a
 * store-side content id, plus in-memory state (preview bitmap and the new, checked and saving
 * flags). onAddToDatabase writes only the persisted columns into ContentValues, and the copy
 * constructor duplicates those columns along with a mutable bitmap copy.
 */
package com.almero.homedeco;

import android.content.ContentValues;
import android.graphics.Bitmap;

public class DesignFileItemInfo {
	private static final String TAG = "DesignFileItemInfo";
        
	public int id;
	public int groupId;
	public long sequence;
	public String filePath;

	public Bitmap previewBitmap = null;
    public String appsPlay_cid;
    public boolean isNew;
    public boolean checked = false;
    public boolean isSaving;

    public DesignFileItemInfo() {
	}
	
	/**
	 * Copies the persisted fields and cid only, so isNew, checked and isSaving keep their
	 * defaults. The preview is a new bitmap, so recycling one instance's preview leaves the
	 * other's intact.
	 */
	public DesignFileItemInfo(DesignFileItemInfo info) {
        this.id = info.id;
        this.groupId  = info.groupId;
        this.sequence = info.sequence;
        this.filePath  = info.filePath;
        
		if(info.previewBitmap != null) {
			this.previewBitmap = info.previewBitmap.copy(info.previewBitmap.getConfig(), true);
		}
		this.appsPlay_cid = info.appsPlay_cid;
	}
	
	
	/**
	 * Writes the five columns DesignFileProvider names; extras and the in-memory flags are never
	 * put here.
	 */
	void onAddToDatabase(ContentValues values) {
		values.put(DesignFileProvider._ID, id);
		values.put(DesignFileProvider.GROUP_ID, groupId);
		values.put(DesignFileProvider.SEQUENCE, sequence);
		values.put(DesignFileProvider.FILE_PATH, filePath);
		values.put(DesignFileProvider.APPSPLAY_CID, appsPlay_cid);
    }

	public static void showInfo(DesignFileItemInfo item, boolean isAllInfo) {
		if(item != null) {
			if(isAllInfo) {
				Debug.LogD(TAG, " Design item id " + item.id + " groupId " + item.groupId + " sequence : " + item.sequence + " filePath " + item.filePath + " appsPlay_cid " + item.appsPlay_cid);
			}
			else {
				Debug.LogD(TAG, " Load Item id " + item.id + " groupId " + item.groupId + " filePath " + item.filePath);
	
			}
		}
		else {
			Debug.LogD(TAG, " item is null");
		}
	}
}
