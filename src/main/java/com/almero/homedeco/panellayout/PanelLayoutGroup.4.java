package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import java.util.List;
import java.util.Map;

/**
 * Panel editor surface. It stacks a decor layer, a launch layer and an optional cover, with one
 * child per cell at position cellId. It also holds the cell, object, undo and redo lists being
 * edited.
 */
public class PanelLayoutGroup extends RelativeLayout {
	/**
	 * Static, so every instance shares the same widget cell list.
	 */
	private static List<PanelDbUtil.CellInfo> mWidgetCellInfos;

	private Context mContext;
	private RelativeLayout mDecorLayout;
	private RelativeLayout mLaunchLayout;
	private PanelLayoutCover mCoverLayout;

	public boolean mDrawCellRect;

	private float mPanelHeight;
	private float mPanelCellW;
	private float mPanelCellH;
	private int mSelectedCellId;

	private float mTabHeight;
	private float mTabOffset;

	private float mScaleFactor;

	private int mEditMode;
    private int mPostTabMode = 0;
	
	private List<Map<String, Object>> mUndoList;
	private List<Map<String, Object>> mRedoList;
	private List<PanelDbUtil.CellInfo> mEditCellList;
	private List<PanelDbUtil.ObjectInfo> mEditObjectList;

	private Callback mCallback;

	private final CellMargin mCellMargin = new CellMargin();

	public void removeEditObject(PanelDbUtil.ObjectInfo obj, boolean pushUndo) {
		if (mEditObjectList != null && obj != null) {
			Debug.LogE(false, "UNDO", " replaceEditObject " + obj.uniqueId);
			// Matches by uniqueId and removes only the first match. A null list, a null object or
			// no match does nothing.
			for (int i = 0; i < mEditObjectList.size(); i++) {
				PanelDbUtil.ObjectInfo info = mEditObjectList.get(i);
				if (info != null && obj.uniqueId == info.uniqueId) {
					Debug.LogE(false, "UNDO", " removed " + i);
					mEditObjectList.remove(i);
					return;
				}
			}
		}
	}

	public void replaceEditObject(PanelDbUtil.ObjectInfo obj) {
		if (mEditObjectList != null && obj != null) {
			Debug.LogE(false, "UNDO", " replaceEditObject " + obj.uniqueId);
			for (int i = 0; i < mEditObjectList.size(); i++) {
				PanelDbUtil.ObjectInfo info = mEditObjectList.get(i);
				if (info != null && obj.uniqueId == info.uniqueId) {
					Debug.LogE(false, "UNDO", " replaced " + i);
					// Inserting before the match and then removing the shifted old entry keeps the
					// object at the same list position. Only the first entry with that uniqueId is
					// replaced.
					mEditObjectList.add(i, obj);
					mEditObjectList.remove(i + 1);
					return;
				}
			}
		}
	}

	public int getCellCount() {
		return mEditCellList == null ? 0 : mEditCellList.size();
	}

	public int getObjectCount() {
		return mEditObjectList == null ? 0 : mEditObjectList.size();
	}

	public int getUndoCount() {
		int count = 0;
		if (mUndoList != null) {
			int size = mUndoList.size();
			if (size == 1) {
				// a single change entry that does not differ from the current object counts as nothing
				Map<String, Object> map = mUndoList.get(size - 1);
				// Every entry must carry a String under "undo_type", or this throws. The
				// comparison is by the ObjectInfo string form.
				if (((String) map.get("undo_type")).equals("undo_chg")) {
					PanelLayoutObject undoObj = (PanelLayoutObject) map.get("undo_obj");
					PanelDbUtil.ObjectInfo undoInfo = (PanelDbUtil.ObjectInfo) map.get("undo_info");
					if (undoInfo.toString().equals(undoObj.getObjectInfo().toString())) {
						return count;
					}
				}
			}
			count = mUndoList.size();
		}
		return count;
	}

	public int getRedoCount() {
		int count = 0;
		if (mRedoList != null) {
			int size = mRedoList.size();
			if (size == 1) {
				// a single change entry that does not differ from the current object counts as nothing
				Map<String, Object> map = mRedoList.get(size - 1);
				if (((String) map.get("undo_type")).equals("undo_chg")) {
					PanelLayoutObject undoObj = (PanelLayoutObject) map.get("undo_obj");
					PanelDbUtil.ObjectInfo undoInfo = (PanelDbUtil.ObjectInfo) map.get("undo_info");
					if (undoInfo.toString().equals(undoObj.getObjectInfo().toString())) {
						return count;
					}
				}
			}
			count = mRedoList.size();
		}
		return count;
	}

	public void setPostTabUpdate(int editMode) {
		mPostTabMode = editMode;
	}

	public void setLayout(int editMode) {
		disableObjectCloneMode();
		setTextMode(false);
		showKeypad(null, false, false);
		showSpoid(false);
		clearUndo();
		clearRedo();

		int count = mDecorLayout.getChildCount();
		// Indexes decor children, launch children and mEditCellList with the same i, so all three
		// must have the same length and order.
		for (int i = 0; i < count; i++) {
			PanelLayoutDecor decor = getDecor(i);
			if (decor != null) {
				decor.setObjectDim();
				decor.enforceInvalidate();
			}

			PanelLayoutLaunch launch = getLaunch(i);
			if (launch != null) {
				ImageView delete = launch.getDelete();
				ImageView empty = launch.getEmpty();
				TextView widgetArea = launch.getWidgetarea();
				PanelDbUtil.CellInfo cellInfo = mEditCellList.get(i);

				// Mode 3 shows the edit decorations; modes 1 and 2 dim the launch layer to 0.3;
				// mode 0 hides the cover, drops clone objects and forces a redraw.
				if (editMode == 3) {
					if (PanelUtil.isValidIndex(getLiveStickerResourcesIndex(cellInfo.liveIndex),
							PanelResource.PANEL_LIVE_THUMB_IDS)) {
						empty.setVisibility(GONE);
					} else if (!TextUtils.isEmpty(cellInfo.title)) {
						empty.setVisibility(GONE);
					} else {
						empty.setVisibility(VISIBLE);
					}
					launch.setEdge(mSelectedCellId == i ? 1 : 0);
					if (cellInfo.type != 0) {
						delete.setVisibility(mSelectedCellId == i ? VISIBLE : GONE);
					}
					if (mWidgetCellInfos != null) {
						widgetArea.setVisibility(isLaunchHasOverwrapWidget(launch) ? VISIBLE : GONE);
					}
					invisibleLaunchTitle(i, mEditCellList.get(i).skipDraw);
				} else {
					delete.setVisibility(GONE);
					empty.setVisibility(GONE);
					widgetArea.setVisibility(GONE);
					launch.setEdge(0);
					invisibleLaunchTitle(i, mEditCellList.get(i).skipDraw);
				}
			}
		}

		if (editMode != 2 && editMode != 1) {
			mLaunchLayout.setAlpha(1.0f);
		} else {
			mLaunchLayout.setAlpha(0.3f);
		}

		setDecorObjectDim();
		releaseObject();

		if (mCoverLayout != null) {
			mCoverLayout.setVisibility(editMode == 0 ? GONE : VISIBLE);
		}

		if (!PanelUtil.equalf(mScaleFactor, 1.0f)) {
			mScaleFactor = 1.0f;
			setScaleX(mScaleFactor);
			setScaleY(mScaleFactor);
		}

		setLayoutAlign(1);
		mCallback.changeTab();

		if (mCoverLayout != null && editMode == 0) {
			mCoverLayout.removeCloneObject();
		}
		if (editMode == 3) {
			enableObjectAlign();
		}

		((PanelEditorMain) getContext()).showFirstRunCling();

		if (editMode == 0) {
			invalidate();
		}
	}

	public void setTabHeight(float tabHeight) {
		mTabHeight = tabHeight;
		// Offset is how far panel plus tab overflow this view. With a panel of 800, a tab of 120
		// and a height of 850 it is 70; a negative result is clamped to 0. getHeight is 0 before
		// the first layout.
		mTabOffset = mPanelHeight + mTabHeight - getHeight();
		mTabOffset = mTabOffset > 0.0f ? mTabOffset : 0.0f;
	}

	public float getTabHeight() {
		return mTabHeight;
	}

	/**
	 * Cells are found later by child position, so they must be added in cellId order starting at
	 * 0. cellInfo is appended to the edit list even on reload.
	 */
	public void addCell(final int cellId, final PanelDbUtil.CellInfo cellInfo,
			boolean reload) {

		// add cellinfo
		mEditCellList.add(cellInfo);

		if (reload) {
			// Reload keeps the existing views and only empties the decor. Later steps, including
			// the type 5 getLaunch call, need the launch view to exist already.
			PanelLayoutDecor decor = getDecor(cellId);
			if (decor != null) decor.removeAllViews();
		} else {
			// add to decor area
			RelativeLayout.LayoutParams decorLayoutParams = new RelativeLayout.LayoutParams(
					(int) (cellInfo.spanX * mPanelCellW),
					(int) (cellInfo.spanY * mPanelCellH));
			decorLayoutParams.leftMargin = (int) (cellInfo.cellX * mPanelCellW);
			decorLayoutParams.topMargin = (int) (cellInfo.cellY * mPanelCellH);

			RelativeLayout decorParentLayout = new RelativeLayout(mContext);
			if (decorParentLayout != null) {
				decorParentLayout.setId(cellId);

				mDecorLayout.addView(decorParentLayout, decorLayoutParams);

				int addCellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
				int addCellHeight = CellMargin.getCellHeight(mCellMargin, cellInfo);
				// Margin table index assumes a grid six cells wide; cellX 2, cellY 1 gives index
				// 8.
				int cellIdx = cellInfo.cellX + (cellInfo.cellY * 6);
				RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(
						addCellWidth, addCellHeight);
				cellParams.leftMargin = (int) mCellMargin.cellXYMargin[cellIdx][0];
				cellParams.topMargin = (int) mCellMargin.cellXYMargin[cellIdx][2];
				
				PanelLayoutDecor decor = new PanelLayoutDecor(mContext);
				if (decor != null) {
					decor.init(this, cellId);
					decorParentLayout.addView(decor, cellParams);
				}
				
				RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(
						addCellWidth, addCellHeight);
				// Launch views sit in panel coordinates, so the cell origin is added to the inner
				// margin. With cellX 2, a cell width of 100 and a left margin of 6, the view lands
				// at 206.
				coverLayoutParams.leftMargin = ((int) (cellInfo.cellX * mPanelCellW)) + cellParams.leftMargin;
				coverLayoutParams.topMargin = ((int) (cellInfo.cellY * mPanelCellH)) + cellParams.topMargin;
				
				PanelLayoutLaunch launch = (PanelLayoutLaunch) inflate(mContext, R.layout.panel_layout_launch, null);
				launch.init(this, cellId, cellInfo);
				mLaunchLayout.addView(launch, coverLayoutParams);
				
				if (mCoverLayout != null) {
					mCoverLayout.setParams(coverLayoutParams, cellId);
				}
			}
		}

		// add background
		if (PanelUtil.isValidIndex(cellInfo.bgIndex,
				PanelResource.PANEL_BACKGROUND_PRESET_IDS)) {
			setBackgroundIndex(cellId, cellInfo.bgIndex);
		}
		else if (cellInfo.bgImage != null) {
			setBackgroundImage(cellId, cellInfo.bgImage, false);
		}
		else {
			if (cellInfo.bgColor != 0) {
				// a background color is set, so don't draw the cell rect
				mDrawCellRect = false;
			}
			setBackgroundColor(cellId, cellInfo.bgColor);
		}

		// add frame
		if (PanelUtil.isValidIndex(cellInfo.frameIndex,
				PanelResource.PANEL_FRAME_THUMB_IDS)) {
			setFrameIndex(cellId, cellInfo.frameIndex, false);
		}

		// add icon
		if ((cellInfo.type == 1) || 
			(cellInfo.type == 2) ||
			(cellInfo.type == 4)) {
			if (!TextUtils.isEmpty(cellInfo.title)) {
				// text 
				setLaunchTitle(cellId, cellInfo.type, cellInfo.title, cellInfo.action);
				
				// icon 
				if (cellInfo.iconImage != null) {
					setLaunchIconBitmap(cellId, cellInfo.iconImage);
				} else if (PanelUtil.isValidIndex(cellInfo.iconIndex,
						PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS)) {
					setLaunchIconIndex(cellId, cellInfo.iconIndex);
				} else /* default icon */ {
					setLaunchIconResource(cellId, PanelResource.PANEL_LAUNCH_ICON_DEFAULT_ID);
				}
				
				invisibleLaunchTitle(cellId, cellInfo.skipDraw);
				setLaunchTitleLayout(cellId, cellInfo.livePosX, cellInfo.livePosY);
			} else {
				setLaunchClear(cellId);
			}
		}
		if (cellInfo.type == 3) {
			setLaunchImageInfo(cellId, cellInfo);
		}
		if (cellInfo.type == 5) {
			PanelLayoutLaunch launch = getLaunch(cellId);
			launch.setWidgetArea(true);
		}
	}

	public void setEditMode(int editmode) {
		setEditMode(editmode, true);
	}

	public void setEditMode(int editmode, boolean setLayout) {
		mEditMode = editmode;
		if (setLayout) setLayout(mEditMode);
	}

	public int getEditMode() {
		return mEditMode;
	}

	public int getSelectedCellId() {
		return mSelectedCellId;
	}

	public void setSelectedCellId(int cellId) {
		mSelectedCellId = cellId;
	}

	public PanelLayoutDecor getDecor(int cellId) {
		if (mDecorLayout != null) {
			// Each decor is wrapped in its own RelativeLayout, so the decor is child 0 of the
			// child at position cellId. Returns null when cellId is out of range.
			RelativeLayout rl = (RelativeLayout) mDecorLayout.getChildAt(cellId);
			if (rl != null) return (PanelLayoutDecor) rl.getChildAt(0);
		}
		return null;
	}

	public PanelLayoutDecor getDecor() {
		return getDecor(mSelectedCellId);
	}
	
	public PanelLayoutLaunch getLaunch(int cellId) {
		return (PanelLayoutLaunch) mLaunchLayout.getChildAt(cellId);
	}
	
	public PanelLayoutLaunch getLaunch() {
		return getLaunch(mSelectedCellId);
	}
	
	public PanelLayoutCover getCover() {
		return mCoverLayout;
	}
	
	public void addImageInfoWith(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		// A valid preset sticker index wins over a bitmap; with neither, nothing is added.
		if (objectInfo != null) {
			if (PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
				addImageInfo(objectInfo, pushundo);
			} else if (objectInfo.imageBitmap != null) {
				addBitmapImageInfo(objectInfo, pushundo);
			}
		}
	}
	
	public void addImageInfo(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		// At most 30 objects; beyond that a toast is shown and nothing is added.
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		if (PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
			PanelLayoutDecor decor = getDecor(objectInfo.cellId);
			PanelLayoutObject object = null;

			object = (PanelLayoutObject) inflate(mContext, R.layout.panel_layout_object_image, null);

			if (decor != null && object != null) {
				object.init(decor, objectInfo);

				object.addImage(PanelResource.getResourceID(PanelResource.PANEL_STICKER_IDS, objectInfo.imageIndex), false);

				decor.addObject(object, false, pushundo);
			}
			
		}
	}

	/**
	 * Clone objects go to the cover layout, not the edit object list, and no object limit is
	 * checked.
	 */
	private void addCloneImageInfo(PanelDbUtil.ObjectInfo objectInfo) {
		if (PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
			PanelLayoutDecor decor = getDecor(objectInfo.cellId);
			PanelLayoutObject cloneObject = (PanelLayoutObject) inflate(mContext, R.layout.panel_layout_object_image, null);

			if (decor != null && cloneObject != null && mCoverLayout != null) {
				cloneObject.initCloneObject(mCoverLayout, decor, objectInfo);
				cloneObject.addImage(PanelResource.PANEL_STICKER_IDS[objectInfo.imageIndex], true);
				mCoverLayout.addCloneObject(cloneObject);
			}
		}
	}

	private void addBitmapImageInfo(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		// Runs only when imageIndex is not a valid preset, so a preset index always takes priority
		// over the bitmap.
		if (!PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
			PanelLayoutDecor decor = getDecor(objectInfo.cellId);
			PanelLayoutObject object = (PanelLayoutObject) inflate(mContext, R.layout.panel_layout_object_image, null);

			if (decor != null && object != null) {
				object.init(decor, objectInfo);

				if (objectInfo.imageBitmap != null) {
					object.addImage(objectInfo.imageBitmap, false);
					decor.addObject(object, false, pushundo);
				}
			}
		}
	}

	private void addCloneBitmapImageInfo(PanelDbUtil.ObjectInfo objectInfo) {
		if (!PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
			PanelLayoutDecor decor = getDecor(objectInfo.cellId);
			PanelLayoutObject cloneObject = (PanelLayoutObject) inflate(mContext, R.layout.panel_layout_object_image, null);

			if (decor != null && cloneObject != null && mCoverLayout != null) {
				cloneObject.initCloneObject(mCoverLayout, decor, objectInfo);

				if (objectInfo.imageBitmap != null) {
					cloneObject.addImage(objectInfo.imageBitmap, true);
					mCoverLayout.addCloneObject(cloneObject);
				}
			}
		}
	}
        
	/**
	 * No object limit is checked on this path.
	 */
	public void addImagePhotopunch(int cellId, Bitmap bitmap) {

		PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
		objectInfo.cellId = cellId;
		objectInfo.type = 1;
		objectInfo.imageBitmap = bitmap;

		PanelLayoutDecor decor = getDecor(cellId);
		PanelLayoutObject object = (PanelLayoutObject) inflate(mContext, R.layout.panel_layout_object_image, null);

		if (decor != null && object != null) {
			object.init(decor, objectInfo);
			object.addImage(bitmap, true);
			decor.addObject(object, true, true);
		}
	}

	public void addImagePhotopunch(Bitmap bitmap) {
		addImagePhotopunch(bitmap, true);
	}

	public void addImagePhotopunch(Bitmap bitmap, boolean removeSpace) {
		if (bitmap != null) {
			if (removeSpace) {
				// crop away the transparent margin around the image
				int nWidth = bitmap.getWidth();
				int nHeight = bitmap.getHeight();
				int endWidth = 0, endHeight = 0;
				int startWidth = nWidth, startHeight = nHeight;
				int bitmapColor = 0;
				Bitmap mCuttingBitmap = null;

				// Scans every pixel for any non-zero ARGB value, which is about width times height
				// getPixel calls. Only fully transparent black counts as empty.
				for (int i = 0; i < nHeight; i++) {
					for (int j = 0; j < nWidth; j++) {
						bitmapColor = bitmap.getPixel(j, i);

						if (bitmapColor != 0) {
							if (j > endWidth)
								endWidth = j;

							if (i > endHeight)
								endHeight = i;

							if (j > 0 && j < startWidth)
								startWidth = j;

							if (i > 0 && i < startHeight)
								startHeight = i;
						}
					}
				}

				// Crop bounds come from the scan above. Columns or rows at index 0 never become a
				// start bound, and the end bound is excluded from the width. For opaque columns 10
				// to 49, the crop starts at 10 and is 39 pixels wide.
				if (endWidth - startWidth > 0 && endHeight - startHeight > 0) {
					mCuttingBitmap = Bitmap.createBitmap(bitmap, startWidth,
							startHeight, endWidth - startWidth, endHeight
									- startHeight);
				} else {
					// With no usable bounds (an empty image or a single opaque line), the bitmap
					// is added uncropped and is not recycled.
					addImagePhotopunch(mSelectedCellId, bitmap);
					return;
				}

				if (mCuttingBitmap != null) {
					// A mutable ARGB_8888 copy is handed on, because both the cut bitmap and the
					// source are recycled right after. Callers must not touch the passed bitmap
					// once this returns.
					Bitmap copyBitmap = mCuttingBitmap.copy(Bitmap.Config.ARGB_8888, true);
					addImagePhotopunch(mSelectedCellId,  copyBitmap);
					mCuttingBitmap.recycle();
				}
				bitmap.recycle();
			} else {
				addImagePhotopunch(mSelectedCellId, bitmap);
			}
		}
	}

	public void addImageIndex(int cellId, int index) {

		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		// An invalid index is ignored silently after the limit check.
		if(PanelUtil.isValidIndex(index,PanelResource.PANEL_STICKER_IDS)){
			PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
			objectInfo.cellId = cellId;
			objectInfo.type = 1;
			objectInfo.imageIndex = index;

			PanelLayoutDecor decor = getDecor(cellId);
			PanelLayoutObject object = (PanelLayoutObject) inflate(mContext,
					R.layout.panel_layout_object_image, null);

			if (decor != null && object != null) {
				object.init(decor, objectInfo);

				object.addImage(
						PanelResource.PANEL_STICKER_IDS[index], true);
				decor.addObject(object, true, true);
			}
		}
	}

	public void addImageBitmap(int cellId, Bitmap bitmap) {
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
		objectInfo.cellId = cellId;
		objectInfo.type = 1;
		objectInfo.imageBitmap = bitmap;

		PanelLayoutDecor decor = getDecor(cellId);
		PanelLayoutObject object = (PanelLayoutObject) inflate(mContext,
				R.layout.panel_layout_object_image, null);

		if (decor != null && object != null) {
			object.init(decor, objectInfo);

			object.addImage(bitmap, true);
			decor.addObject(object, true, true);
		}

	}
	
	public void addImageIndex(int index) {
		addImageIndex(mSelectedCellId, index);
	}

	public void addImageBitmap(Bitmap bitmap) {
		addImageBitmap(mSelectedCellId, bitmap);
	}
}
