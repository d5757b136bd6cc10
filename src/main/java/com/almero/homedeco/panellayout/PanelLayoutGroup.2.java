package com.almero.homedeco.panellayout;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.almero.homedeco.Debug;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelLayoutGroup extends RelativeLayout {
	private List<PanelDbUtil.CellInfo> mEditCellList;
	private RelativeLayout mDecorLayout;
	private int mEditMode;
	private int mSelectedCellId;
	private long mOrigDbId;
	/**
	 * Static, so it is shared by every instance; clearAll recycles it and sets it to null whatever
	 * removeAllViews is.
	 */
	public static Bitmap mPreviewBitmap = null;
	Bitmap mSpoidBackgroundImage;
	private Callback mCallback;

	public boolean mDrawCellRect;
	private List<Map<String, Object>> mUndoList;
	private List<Map<String, Object>> mRedoList;
	private List<PanelDbUtil.CellInfo> mOrigCellList = null;
	private List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;
	
	private List<PanelDbUtil.ObjectInfo> mEditObjectList;
	private PanelLayoutCover mCoverLayout;
	private RelativeLayout mLaunchLayout;

	
	/**
	 * Gives every cell in the list that holds the same Bitmap instance as info its own copy, so
	 * later recycling of info's bitmaps does not reach the list.
	 */
	private void cloneCellBitmapBeforeRecycled(PanelDbUtil.CellInfo info, List<PanelDbUtil.CellInfo> cellList)	{
		if(info != null)	{			
			for(int i = 0; i < cellList.size(); i++){
				PanelDbUtil.CellInfo cellInfo = cellList.get(i);
				if(cellInfo != null)	{
					if(info.bgImage != null && info.bgImage == cellInfo.bgImage) {						
						// copyBitmap returns null for an already recycled source, so a shared
						// recycled bitmap leaves this field null.
						cellInfo.bgImage = copyBitmap(info.bgImage);
					}
					if(info.iconImage != null && info.iconImage == cellInfo.iconImage) {
						cellInfo.iconImage = copyBitmap(info.iconImage);
					}
				}
			}
		}
	}
	
	private void cloneCellBgBitmapBeforeRecycled(PanelDbUtil.CellInfo info, List<PanelDbUtil.CellInfo> cellList)	{
		if(info != null)	{			
			for(int i = 0; i < cellList.size(); i++){
				PanelDbUtil.CellInfo cellInfo = cellList.get(i);
				if(cellInfo != null && info.bgImage != null && info.bgImage == cellInfo.bgImage) {						
					cellInfo.bgImage = copyBitmap(info.bgImage);
				}
			}
		}
	}
	
	private void cloneCellIconBitmapBeforeRecycled(PanelDbUtil.CellInfo info, List<PanelDbUtil.CellInfo> cellList)	{
		if(info != null)	{			
			for(int i = 0; i < cellList.size(); i++){
				PanelDbUtil.CellInfo cellInfo = cellList.get(i);
				if(cellInfo != null && info.iconImage != null && info.iconImage == cellInfo.iconImage) {
					cellInfo.iconImage = copyBitmap(info.iconImage);
				}
			}
		}
	}
		
	// Removes stored sub info of the original cells that the new cell list no longer uses
	private void removeUselessCellSubinfo(List<PanelDbUtil.CellInfo> newList, List<PanelDbUtil.CellInfo> originList) {
		if(newList == null || originList == null)
			return;

		boolean isDeleted = false;
		
		PanelDbUtil.CellInfo newInfo;
		PanelDbUtil.CellInfo originInfo;
		for(int i = 0; i < originList.size(); i++){
			originInfo = originList.get(i);
			
			if(originInfo != null){
				// Despite its name, isDeleted becomes true when the original cell is still present
				// in the new list under the same cellId; if it stays false, every sub info the
				// cell holds is removed.
				isDeleted = false;
				for (int j = 0; j < newList.size(); j++) {
					newInfo = newList.get(j);
					if(newInfo != null && newInfo.cellId == originInfo.cellId){
						// Bitmaps are compared by reference, so a new Bitmap instance with
						// identical pixels still counts as a change.
						if(newInfo.bgColor != originInfo.bgColor
								|| newInfo.bgIndex != originInfo.bgIndex
								|| newInfo.bgImage != originInfo.bgImage) {
							// The copy is made before the removal call, so cells in the new list
							// that held the same instance keep a bitmap of their own.
							cloneCellBgBitmapBeforeRecycled(originInfo, newList);
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 1);
						}
						if(newInfo.frameIndex != originInfo.frameIndex
							|| newInfo.frameImage != originInfo.frameImage) {
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 2);
						}
						
						if(newInfo.type != originInfo.type
							|| newInfo.liveIndex != originInfo.liveIndex
							|| !Utilities.isSameString(newInfo.action, originInfo.action)) {
							if(originInfo.liveIndex >= 0) {
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 3);
							}
							if(originInfo.type == 5) {
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 5);
							}
							if(originInfo.iconImage != null) {
								cloneCellIconBitmapBeforeRecycled(originInfo, newList);
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 4);
							}
						}
						
						if(originInfo.iconImage != null
							&& newInfo.iconImage != originInfo.iconImage) {
							cloneCellIconBitmapBeforeRecycled(originInfo, newList);
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 4);
						}
						isDeleted = true;
						break;
					}
				}
				
				if(!isDeleted) {
					if(originInfo.bgColor != 0
							|| originInfo.bgIndex >= 0
							|| originInfo.bgImage != null) {
						cloneCellBgBitmapBeforeRecycled(originInfo, newList);
						PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 1);
					}
					if(originInfo.frameIndex > 0
							|| originInfo.frameImage != null) {
						PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 2);
					}
					if(originInfo.liveIndex >= 0) {
						PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 3);
					}					
					if(originInfo.iconImage != null) {
						cloneCellIconBitmapBeforeRecycled(originInfo, newList);
						PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 4);
					}
				}
			}
		}
	}

	private void cloneObjectBitmapBeforeRecycled(PanelDbUtil.ObjectInfo info, List<PanelDbUtil.ObjectInfo> objList)	{
		if(info != null)	{
			PanelDbUtil.ObjectInfo objectInfo;
			
			for(int i = 0; i < objList.size(); i++){
				objectInfo = objList.get(i);
				if(objectInfo != null && info.imageBitmap != null && info.imageBitmap == objectInfo.imageBitmap) {						
					objectInfo.imageBitmap = info.imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
		}
	}
	
	/**
	 * Objects are paired by position, not by id, and only the first min(originSize, editListSize)
	 * pairs are compared; for example, with 5 original and 3 edited objects, indexes 0 to 2 are
	 * compared and 3 and 4 are removed.
	 */
	private void removeUselessObjectinfo(List<PanelDbUtil.ObjectInfo> editList, List<PanelDbUtil.ObjectInfo> originList) {
		if(editList == null || originList == null)
			return;
		
		PanelDbUtil.ObjectInfo editInfo, originInfo;
		int size;
		int originSize = originList.size();
		int editListSize = editList.size();
		if (originSize > editListSize)
			size = editListSize;
		else
			size = originSize;
		
		for (int i = 0; i < size; i++) {
			editInfo= editList.get(i);
			originInfo = originList.get(i);
			if (editInfo == null || originInfo == null)
				continue;
			
			// A pair counts as changed when the object moved to another cell or its bitmap
			// instance was replaced.
			if (editInfo.cellId != originInfo.cellId || (originInfo.imageBitmap != null && editInfo.imageBitmap != originInfo.imageBitmap)) {
				if (originInfo.imageBitmap != null)
					cloneObjectBitmapBeforeRecycled(originInfo, editList);
				PanelDbUtil.removeObjectInfo((int)mOrigDbId, originInfo, i);
			}
		}
				
		PanelDbUtil.ObjectInfo objectInfo;
		// Original entries beyond the edited list's length have no counterpart and are always
		// removed.
		for(int i = editList.size(); i < originSize; i++){
			objectInfo = originList.get(i);
			if(objectInfo != null && objectInfo.imageBitmap != null) {
				cloneObjectBitmapBeforeRecycled(objectInfo, editList);
			}	
			PanelDbUtil.removeObjectInfo((int)mOrigDbId, objectInfo, i);
		}
	}
	
	private Bitmap copyBitmap(Bitmap image)	{
		if( image == null || image.isRecycled()) {
			return null;
		}
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Recycles target only when it is a different instance from origin, and returns null in that
	 * case; callers assign the result back so the field never keeps a recycled bitmap. With origin
	 * null, any non-null target is recycled.
	 */
	private Bitmap recycleIfneed(Bitmap target, Bitmap origin) {
		if(target != null && target != origin) {
			if(!target.isRecycled()) {
				target.recycle();
			}
			target = null;
		}
		return target;
	}
			
	private void recycleUnusedBgBitmap(PanelDbUtil.CellInfo editInfo, List<PanelDbUtil.CellInfo> cellList) {		
		if(isSameBgImegeExist(editInfo, cellList))
			return;
		
		if(editInfo.bgImage != null) {
			editInfo.bgImage.recycle();
			editInfo.bgImage = null;
		}
	}
	
	private void recycleUnusedIconBitmap(PanelDbUtil.CellInfo editInfo, List<PanelDbUtil.CellInfo> cellList) {			
		if(isSameIconImageExist(editInfo, cellList))
			return;
		
		if(editInfo.iconImage != null) {
			editInfo.iconImage.recycle();
			editInfo.iconImage = null;
		}
	}
	
	/**
	 * Frees bitmaps created during an edit that is being discarded, while keeping those still
	 * shared with the original lists. Nothing is recycled when cellContentsChanged() reports no
	 * change.
	 */
	public void recycleUnusedBitmapWhenCancel() {
		if(!cellContentsChanged()) {
			return;
		}
		
		PanelDbUtil.CellInfo editInfo;
		PanelDbUtil.CellInfo originInfo;
		
		if(mOrigCellList != null && mEditCellList != null)	{
			// Once the cell area changed, indexes no longer line up, so each edited cell is
			// checked against the whole original list instead of its positional counterpart.
			if(checkCellAreaChanged(mOrigCellList, mEditCellList)) {
				for(int i= 0; i < mEditCellList.size(); i++) {
					editInfo = mEditCellList.get(i);					
					if(editInfo != null && mOrigCellList != null) {			
						recycleUnusedBgBitmap(editInfo, mOrigCellList);
						recycleUnusedIconBitmap(editInfo, mOrigCellList);
					}
				}
			} else {
				for (int i = 0; i < mEditCellList.size(); i++) {
					editInfo = mEditCellList.get(i);
					
					if (i < mOrigCellList.size()) {
						originInfo = mOrigCellList.get(i);
						
						if(editInfo != null && originInfo != null) {
							editInfo.bgImage = recycleIfneed(editInfo.bgImage, originInfo.bgImage);
							editInfo.iconImage = recycleIfneed(editInfo.iconImage, originInfo.iconImage);
						}	
					} else {
						editInfo.bgImage = recycleIfneed(editInfo.bgImage, null);
						editInfo.iconImage = recycleIfneed(editInfo.iconImage, null);
					}
				}
			}
		}			
		
		if(mEditObjectList != null && mOrigObjectList != null) {
			PanelDbUtil.ObjectInfo objectInfo;
			for(int i = 0; i < mEditObjectList.size(); i++) {
				objectInfo = mEditObjectList.get(i);

				if(objectInfo != null && objectInfo.imageBitmap != null 
						&& !isSameBitmapExist(objectInfo, mOrigObjectList)) {
					objectInfo.recycle();
				}
			}
		}
	}

	public void recycleSpoidBgImage() {
		mSpoidBackgroundImage = recycleIfneed(mSpoidBackgroundImage, null);
	}		

	public void releaseObject(){
		
		PanelLayoutDecor panelLayoutDecor = getDecor();
		if(panelLayoutDecor != null){
			panelLayoutDecor.setPressedObject(null);
			panelLayoutDecor.setSelectedObject(null);
			
			if(mCallback != null){
				mCallback.selectDecoObject(false, true);
				mCallback.enableAlign();
			}
		}
	}

	public void clearAll()	{
		clearAll(false);
	}

	public void clearAll(boolean removeAllViews) {
		// Undo and redo entries are cleared first, while the edit and original lists still hold
		// the bitmaps they share with those entries.
		clearUndo();
		clearRedo();
		if (mDecorLayout != null) {
			int cellVal = mDecorLayout.getChildCount();
			
			// Mode 0 resets every kind of cell content; modes 1, 2 and 3 each reset only part of
			// it.
			if (mEditMode == 0) {
				mDrawCellRect = true;
				for (int i = 0; i < cellVal; i++) {
					setBackgroundIndex(i, -1);
					setFrameIndex(i, -1, false);
					PanelLayoutDecor dec = getDecor(i);
					if (dec != null)
						dec.removeAllObject();
					
					setLaunchClear(i);
				}
			} else if (mEditMode == 1) {
				mDrawCellRect = true;
				for (int i = 0; i < cellVal; i++)
					setBackgroundIndex(i, -1);
					
				if (mCallback != null)
					mCallback.onBackgroundColorChanged();

			} else if (mEditMode == 2) {
				for (int i = 0; i < cellVal; i++) {
					setFrameIndex(i, -1, false);
					PanelLayoutDecor dec = getDecor(i);
					if (dec != null)
						dec.removeAllObject();
				}
			} else if (mEditMode == 3) {
				for (int i = 0; i < cellVal; i++) {
					setLaunchClear(i);
				}								
			}
			
			if(removeAllViews) {
				if(mCoverLayout != null)	{
					mCoverLayout.resetParams();	
				}
				mDecorLayout.removeAllViews();
			}
		}		
		if(removeAllViews && mLaunchLayout != null)	{
			mLaunchLayout.removeAllViews();
		}		
		mPreviewBitmap = recycleIfneed(mPreviewBitmap, null);
	}
	

		
	private void removeViews() {
		
		if(mCoverLayout != null)
		{
			mCoverLayout.resetParams();
			
		}
		
		if (mDecorLayout != null) {
			int cellVal = mDecorLayout.getChildCount();
			
			if (mEditMode == 0) {
				mDrawCellRect = true;
				for (int i = 0; i < cellVal; i++) {
					setBackgroundIndex(i, -1);
					setFrameIndex(i, -1, false);
					PanelLayoutDecor dec = getDecor(i);
					if (dec != null)
						dec.removeAllObject(false);
					setLaunchClear(i);
				}				
			}				
			
				mDecorLayout.removeAllViews();
		}		
		if(mLaunchLayout != null)
		{
				mLaunchLayout.removeAllViews();
		}
	}
	
	
	public void clearUndo()	{
		if (mUndoList != null)	{
			recycleUndoBitmap();
			int prevSize = mUndoList.size();
			mUndoList.clear();
			int currSize = mUndoList.size();
			// The callback is notified only when entries were actually dropped, so mCallback must
			// be set whenever the list is non-empty.
			if(prevSize != currSize)	{
				mCallback.enableUndo();
			}
		}		
	}

	public void clearRedo()	{
		if (mRedoList != null)	{
			recycleRedoBitmap();
			int prevSize = mRedoList.size();
			mRedoList.clear();
			int currSize = mRedoList.size();
			if(prevSize != currSize)	{
				mCallback.enableRedo();
			}
		}
	}
	
	public void recycleUndoBitmap()	{
		if(mUndoList != null && mUndoList.size() > 0) {
			int size = mUndoList.size();			
			for(int i = 0; i < size; i++)	{
				Map<String, Object> map = mUndoList.get(i);
				// Every entry must carry a String under "undo_type"; pushUndo always stores one.
				// Frame entries are skipped.
				if(((String)map.get("undo_type")).equals("undo_frm") == false) {
					if(map.get("undo_info") instanceof PanelDbUtil.ObjectInfo) {
						PanelDbUtil.ObjectInfo info = (PanelDbUtil.ObjectInfo)map.get("undo_info");
						
						// A bitmap is recycled only when neither the original nor the edited list
						// still holds that instance. For cells, only bgImage is considered.
						if(info != null && info.imageBitmap != null
							&& !isSameBitmapExist(info, mOrigObjectList) && !isSameBitmapExist(info, mEditObjectList)) {				
							info.imageBitmap = recycleIfneed(info.imageBitmap, null);
						}
					} else if(map.get("undo_info") instanceof PanelDbUtil.CellInfo)	{
						PanelDbUtil.CellInfo info = (PanelDbUtil.CellInfo)map.get("undo_info");

						if(info != null && info.bgImage != null
								&& !isSameBitmapExist(info, mOrigCellList) && !isSameBitmapExist(info, mEditCellList)){
							info.bgImage = recycleIfneed(info.bgImage, null);
						}
					}					
				}
			}
		}		
	}
	
	public void recycleRedoBitmap()	{
		if(mRedoList != null && mRedoList.size() > 0) {
			int size = mRedoList.size();			
			for(int i = 0; i < size; i++)	{
				Map<String, Object> map = mRedoList.get(i);				
				if(((String)map.get("undo_type")).equals("undo_frm") == false) {
					if(map.get("undo_info") instanceof PanelDbUtil.ObjectInfo) {
						PanelDbUtil.ObjectInfo info = (PanelDbUtil.ObjectInfo)map.get("undo_info");
						
						if(info != null && info.imageBitmap != null
							&& !isSameBitmapExist(info, mOrigObjectList) && !isSameBitmapExist(info, mEditObjectList)) {				
							info.imageBitmap = recycleIfneed(info.imageBitmap, null);
						}
					} else if(map.get("undo_info") instanceof PanelDbUtil.CellInfo)	{
						PanelDbUtil.CellInfo info = (PanelDbUtil.CellInfo)map.get("undo_info");

						if(info != null && info.bgImage != null
								&& !isSameBitmapExist(info, mOrigCellList) && !isSameBitmapExist(info, mEditCellList)){
							info.bgImage = recycleIfneed(info.bgImage, null);
						}
					}					
				}
			}
		}		
	}
	
	/**
	 * tag must not be null. Cell tags index mEditCellList and the decor by mSelectedCellId, which
	 * must be a valid cell index.
	 */
	public void pushUndo(String tag, PanelLayoutObject obj)	{
		pushUndo(tag, obj, false);
	}

	public void pushUndo(String tag, PanelLayoutObject obj, boolean isMerged) {

		if(null != obj)
		{
			if(obj.mIsListenerObject)
				return;
			PanelDbUtil.ObjectInfo objInfo = obj.getObjectInfo();
			if( objInfo != null ){
				// Text objects without text are not recorded, except when added
				if( objInfo.type == 2 
						&& !tag.equals("undo_add") && TextUtils.isEmpty(objInfo.text)){
					return;
				}
			}
		}		
		// Any new action discards the redo history.
		if(mRedoList != null) {
			clearRedo();
			mCallback.enableRedo();
		}
		 
		if (mUndoList != null){	
			int prevSize = mUndoList.size();
			if (tag.equals("undo_frm") ) {
				Map <String, Object> map = new HashMap<String, Object>();
				map.put("undo_type", tag);
				map.put("undo_obj", getDecor(mSelectedCellId));
				map.put("undo_info", mEditCellList.get(mSelectedCellId).clone(false));
				mUndoList.add(map);
			} else if (tag.equals("undo_bg_color") || tag.equals("undo_bg_index") || tag.equals("undo_bg_image") ) {
				Map <String, Object> map = new HashMap<String, Object>();
				map.put("undo_type", tag);
				map.put("undo_obj", getDecor(mSelectedCellId));
				map.put("undo_info", mEditCellList.get(mSelectedCellId).clone(true));
				mUndoList.add(map);				
			} else if (tag.equals("undo_launch_move") || tag.equals("undo_launch_add")  || tag.equals("undo_launch_delete") 
					|| tag.equals("undo_launch_visibility") || tag.equals("undo_launch_widgetarea")) {
				Map <String, Object> map = new HashMap<String, Object>();
				map.put("undo_type", tag);
				map.put("undo_obj", getLaunch(mSelectedCellId));
				map.put("undo_skipdraw", mEditCellList.get(mSelectedCellId).skipDraw);
				
				if(tag.equals("undo_launch_delete"))	{					
					// A delete also records the live position.
					map.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
					map.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
				}	
				map.put("undo_info", mEditCellList.get(mSelectedCellId).clone(true));
				mUndoList.add(map);				
			} else {
				// For object tags, nothing is recorded when obj is null.
				if (obj != null) {
					Map <String, Object> map = new HashMap<String, Object>();
					map.put("undo_type", tag);
					
					map.put("undo_obj", obj);
					map.put("undo_info", obj.getObjectInfo().clone(false, true));
					mUndoList.add(map);
				}
			}
			
			int currSize = mUndoList.size();
			// A merged push enables undo only once the list holds more than one entry; for
			// example, a merged push onto an empty list leaves size 1 and does not call
			// enableUndo.
			if (tag.equals("undo_add") || (prevSize != currSize && !isMerged) || (mUndoList.size() > 1 && isMerged)) {
				mCallback.enableUndo();
			}
		}
		
	}
	
	/**
	 * Drops the latest entry without recycling its bitmaps and without notifying the callback.
	 */
	public void cancelUndo() {
		if(mUndoList != null){
			int nSize = mUndoList.size();
			if( nSize != 0){
				mUndoList.remove(nSize - 1 );
				Debug.LogE(false, "UNDO"," cancelUndo  size "+mUndoList.size());
			}
		}
	}
}
