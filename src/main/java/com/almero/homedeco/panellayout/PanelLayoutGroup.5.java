package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import java.util.List;

/**
 * Editing surface that builds shape and text objects into per-cell decor views and routes
 * text-style changes to the selected object of the selected cell.
 */
public class PanelLayoutGroup extends RelativeLayout {

	private Context mContext;
	private Callback mCallback;
	
	// layout view
	private PanelLayoutCover mCoverLayout;
	
    // edit data
	private int mSelectedCellId;
	/**
	 * Indexed directly by cell id in setFrameIndex, so a cell's position in this list must equal
	 * its id.
	 */
	private List<CellInfo> mEditCellList;
	
	// type edit
	private int mTextSize;
	/**
	 * The m-prefixed style fields cache the last value set or read; getters refresh them from the
	 * selected object and return the cached value when nothing is selected.
	 */
	private int mTextColor;
	private String mTextTypeFileName;
	private int mTextAlign;
	private boolean mTextBold;
	private boolean mTextUnderline;
	private boolean mTextShadow;
	
	public void addShapeImageInfo(ObjectInfo info, boolean pUndo) {
		// At most 30 objects; past that the user gets a toast and nothing is added.
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		// imageIndex below 100 means a filled shape, 100 and above means an outline shape at
		// imageIndex % 100, e.g. 103 is outline 3. The outline index is checked against the length
		// of PANEL_SHAPE_IDS.
		if (!PanelUtil.isValidIndex(info.imageIndex, PanelResource.PANEL_SHAPE_IDS) &&
				!PanelUtil.isValidIndex(info.imageIndex % 100, PanelResource.PANEL_SHAPE_IDS))
			return;
		
		PanelLayoutDecor decor = getDecor(info.cellId);
		PanelLayoutObject newObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_shape, null);
		if (decor != null && newObject != null) {
			newObject.init(decor, info);
			if (info.imageIndex < 100) {
				newObject.addImage(PanelResource.PANEL_SHAPE_IDS[info.imageIndex], info.imageColor, false);
			}
			else {
				newObject.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[info.imageIndex % 100], info.imageColor, false);
			}
			// Restores a stored object, so pUndo lets the caller decide whether this add is
			// recorded.
			decor.addObject(newObject, false, pUndo);
		}
	}
		
	/**
	 * Builds a shape copy on the cover layout instead of adding it to the decor.
	 */
	private void addCloneShapeImageInfo(ObjectInfo info) {
		if (!PanelUtil.isValidIndex(info.imageIndex, PanelResource.PANEL_SHAPE_IDS) &&
				!PanelUtil.isValidIndex(info.imageIndex % 100, PanelResource.PANEL_SHAPE_IDS))
			return;
		
		// Deselect the current object before the clone is shown.
		if (mCallback != null)
			mCallback.selectDecoObject(false, true);
		
		PanelLayoutDecor decor = getDecor(info.cellId);
		if (decor == null)
			return;
		
		PanelLayoutObject cloneObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_shape, null);
		// A clone needs both the inflated view and the cover layout to attach to; without either,
		// nothing is added.
		if (cloneObject == null || mCoverLayout == null)
			return;
		
		cloneObject.initCloneObject(mCoverLayout, decor, info);
		if (info.imageIndex < 100) {
			cloneObject.addImage(PanelResource.PANEL_SHAPE_IDS[info.imageIndex], info.imageColor, true);
		}
		else {
			cloneObject.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[info.imageIndex % 100], info.imageColor, true);
		}
		
		mCoverLayout.addCloneObject(cloneObject);
	}
	
	/**
	 * Adds a new filled shape picked by the user. Only filled indices are accepted here, never the
	 * 100+ outline form. Type 3 marks a shape.
	 */
	public void addShapeImageIndex(int cellId, int index) {
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		if (!PanelUtil.isValidIndex(index, PanelResource.PANEL_SHAPE_IDS))
			return;
		
		ObjectInfo info = new ObjectInfo();
		info.cellId = cellId;
		info.type = 3;
		info.imageIndex = index;

		PanelLayoutDecor decor = getDecor(cellId);
		PanelLayoutObject newObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_shape, null);
		if (decor != null && newObject != null) {
			newObject.init(decor, info);
			// -1 is passed as the color for a newly picked shape.
			newObject.addImage(PanelResource.PANEL_SHAPE_IDS[index], -1, true);
			decor.addObject(newObject, true, true);
		}
	}
	
	public void addShapeImageIndex(int index) {
		addShapeImageIndex(mSelectedCellId, index);
	}
	
	public void addImageResource(int cellId, int resId) {
		// Maps a sticker resource id to its position in PANEL_STICKER_IDS before adding.
		addImageIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_STICKER_IDS));
	}

	public void addImageResource(int resId) {
		addImageResource(mSelectedCellId, resId);
	}

	public void addTextInfo(ObjectInfo info, boolean pUndo) {
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		
		PanelLayoutDecor decor = getDecor(info.cellId);
		PanelLayoutObject newObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_text, null);
		if (decor != null && newObject != null) {
			newObject.init(decor, info);
			newObject.addText(info.text, info.textSize, info.textColor,
					info.textTypeFileName, info.textAlign, info.textBold, info.textUnderline, info.textShadow, info.textItalic, false);
			decor.addObject(newObject, false, pUndo);
		}
	}
	
	private void addCloneTextInfo(ObjectInfo info) {
		if (mCallback != null)
			mCallback.selectDecoObject(false, true);
		
		PanelLayoutDecor decor = getDecor(info.cellId);
		if (decor == null)
			return;
		
		PanelLayoutObject cloneObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_text, null);
		if (cloneObject == null || mCoverLayout == null)
			return;
		
		cloneObject.initCloneObject(mCoverLayout, decor, info);
		cloneObject.addText(info.text, info.textSize, info.textColor,
				info.textTypeFileName, info.textAlign, info.textBold, info.textUnderline, info.textShadow, info.textItalic, true);
		
		mCoverLayout.addCloneObject(cloneObject);
	}
	
	public void addTextPresetIndex(int index) {
		addTextPresetIndex(mSelectedCellId, index);
	}
	
	/**
	 * Presets 0 to 5 pair a preset color with a font from R.array.font_path. Any other valid index
	 * falls back to black with the first font. All use size 15 and align 3 and start with no text.
	 * The object is added to mSelectedCellId, not to cellId.
	 */
	public void addTextPresetIndex(int cellId, int index) {
		if (!PanelUtil.isValidIndex(index, PanelResource.PANEL_TEXT_THUMB_IDS))
			return;
		
		String[] fontPathArray = mContext.getResources().getStringArray(R.array.font_path);
		switch (index) {
		case 0 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[0]),
					fontPathArray[0], 3, false, false, false, false);
			break;
		case 1 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[1]),
					fontPathArray[9], 3, false, false, false, false);
			break;
		case 2 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[2]),
					fontPathArray[12], 3, false, false, false, false);
			break;
		case 3 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[3]),
					fontPathArray[6], 3, true, false, false, false);
			break;
		case 4 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[4]),
					fontPathArray[4], 3, false, false, false, false);
			break;
		case 5 :
			addText(mSelectedCellId, null, 15, PanelResource.getColor(mContext, PanelResource.PRESET_TEXT_COLOR_VALUES[5]),
					fontPathArray[11], 3, false, false, false, false);
			break;
		default :
			addText(mSelectedCellId, null, 15, Color.BLACK,
					fontPathArray[0], 3, false, false, false, false);
			break;
		}
		
		// The preset has no text yet, so the keypad opens for entry.
		showKeypad(null, true, true);
	}
	
	/**
	 * Type 2 marks a text object. The new object is always added with undo.
	 */
	public void addText(int cellId, String text, int textSize, int textColor, String textTypeFileName,
			int textAlign, boolean bold, boolean underline, boolean shadow, boolean italic) {
		if (getObjectCount() >= 30) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		
		ObjectInfo info = new ObjectInfo();
		info.cellId = cellId;
		info.type = 2;
		info.text = text;
		info.textSize = textSize;
		info.textColor = textColor;
		info.textTypeFileName = textTypeFileName;
		info.textAlign = textAlign;
		info.textBold = bold;
		info.textUnderline = underline;
		info.textShadow = shadow;
		info.textItalic = italic;
		
		PanelLayoutDecor decor = getDecor(cellId);
		PanelLayoutObject newObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_text, null);
		if (decor != null && newObject != null) {
			newObject.init(decor, info);
			newObject.addText(text, textSize, textColor, textTypeFileName, textAlign, bold, underline, shadow, italic, true);
			decor.addObject(newObject, true, true);
		}
	}
	
	public void setTextSize(int cellId, int size, boolean pUndo) {
		mTextSize = size;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(mTextSize, tempInfo.textColor, tempInfo.textTypeFileName,
						tempInfo.textAlign, tempInfo.textBold, tempInfo.textUnderline, tempInfo.textShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextSize(int size) {
		setTextSize(mSelectedCellId, size, false);
	}
	
	public void setTextSize(int size, boolean pushUndo) {
		setTextSize(mSelectedCellId, size, pushUndo);
	}
	
	public int getTextSize() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextSize = tempInfo.textSize;
			}
		}
		return mTextSize;
	}
	
	/**
	 * Rebuilds the cached color with a new alpha and the same RGB. It reads mTextColor as last
	 * cached, so a getter must run first to pick up the selected object's color.
	 */
	private int setTextAlpha(int alpha) {
		return Color.argb(alpha, Color.red(mTextColor),
				Color.green(mTextColor), Color.blue(mTextColor));
	}
	
	public int getTextAlpha() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextColor = tempInfo.textColor;
			}
		}
		return Color.alpha(mTextColor);
	}
	
	public void setTextAlpha(int alpha, boolean pushUndo) {
		setTextAlpha(mSelectedCellId, alpha, pushUndo);
	}
	
	public void setTextAlpha(int cellId, int alpha, boolean pUndo) {
		// The cached color with the new alpha is applied to mSelectedCellId; the cellId argument
		// is not used.
		mTextColor= setTextAlpha(alpha);
		setTextColor(mSelectedCellId, mTextColor, pUndo);
	}
	
	public void setTextColor(int cellId, int color, boolean pUndo) {
		mTextColor = color;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				obj.setTextColor(mTextColor);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextColor(int cellId, int color, int alpha, boolean pUndo) 
	{
		// Transparent is stored as is instead of taking the alpha. Otherwise the alpha replaces
		// the top byte: alpha 128 with 0xFFFF0000 gives 0x80FF0000. Alpha should be 0 to 255;
		// higher bits are shifted out.
		if (color == Color.TRANSPARENT)
			mTextColor = color;
		else
			mTextColor = alpha << 24 | 0xffffff & color;

		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				obj.setTextColor(mTextColor);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextColor(int color, boolean pushUndo) {
		// getTextAlpha runs first, so the selected object's current alpha carries over to the new
		// color.
		setTextColor(mSelectedCellId, color, getTextAlpha(), pushUndo);
	}
	
	public void setTextColor(int color) {
		// keep the current alpha of the selected text
		setTextColor(mSelectedCellId, color, getTextAlpha(), true);
	}
	
	public int getTextColor() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextColor = tempInfo.textColor;
			}
		}
		return mTextColor;
	}
	
	public int getTextColorNoAlpha() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextColor = tempInfo.textColor;
			}
		}
		// OR with 0xFF000000 forces alpha to 255 and keeps the RGB bytes.
		return 255 << 24 | mTextColor;
	}
	
	public void setTextTypeFileName(int cellId, String textTypeFileName, boolean pUndo) {
		mTextTypeFileName = textTypeFileName;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(tempInfo.textSize, tempInfo.textColor, mTextTypeFileName, 
						tempInfo.textAlign, tempInfo.textBold, tempInfo.textUnderline, tempInfo.textShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextTypeFileName(String textTypeFileName) {
		setTextTypeFileName(mSelectedCellId, textTypeFileName, false);
	}
	
	public void setTextTypeFileName(String textTypeFileName, boolean pushUndo) {
		if (pushUndo) {
			// Undo is prepared before the change so the pushUndo after it can record the edit.
			onPrepareUndo();
		}
		
		setTextTypeFileName(mSelectedCellId, textTypeFileName, pushUndo);
	}
	
	public String getTextTypeFileName() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextTypeFileName = tempInfo.textTypeFileName;
			}
		}
		return mTextTypeFileName;
	}
	
	public void setTextAlign(int cellId, int align, boolean pUndo) {
		mTextAlign = align;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(tempInfo.textSize, tempInfo.textColor, tempInfo.textTypeFileName,
						mTextAlign, tempInfo.textBold, tempInfo.textUnderline, tempInfo.textShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextAlign(int align) {
		setTextAlign(mSelectedCellId, align, false);
	}
	
	public void setTextAlign(int align, boolean pushUndo) {
		if (pushUndo) {
			onPrepareUndo();
		}
		
		setTextAlign(mSelectedCellId, align, pushUndo);
	}
	
	public int getTextAlign() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextAlign = tempInfo.textAlign;
			}
		}
		return mTextAlign;
	}
	
	public void setTextBold(int cellId, boolean bold, boolean pUndo) {
		mTextBold = bold;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(tempInfo.textSize, tempInfo.textColor, tempInfo.textTypeFileName,
						tempInfo.textAlign, mTextBold, tempInfo.textUnderline,
						tempInfo.textShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextBold(boolean bold) {
		setTextBold(mSelectedCellId, bold, false);
	}
	
	public void setTextBold(boolean bold, boolean pushUndo) {
		if (pushUndo) {
			onPrepareUndo();
		}
		
		setTextBold(mSelectedCellId, bold, pushUndo);
	}
	
	public boolean getTextBold() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextBold = tempInfo.textBold;
			}
		}
		return mTextBold;
	}
	
	public void setTextUnderline(int cellId, boolean underline, boolean pUndo) {
		mTextUnderline = underline;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(tempInfo.textSize, tempInfo.textColor, tempInfo.textTypeFileName,
						tempInfo.textAlign, tempInfo.textBold, mTextUnderline,
						tempInfo.textShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextUnderline(boolean underline) {
		setTextUnderline(mSelectedCellId, underline, false);
	}
	
	public void setTextUnderline(boolean underline, boolean pushUndo) {
		if (pushUndo) {
			onPrepareUndo();
		}
		
		setTextUnderline(mSelectedCellId, underline, pushUndo);
	}
	
	public boolean getTextUnderline() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextUnderline = tempInfo.textUnderline;
			}
		}
		return mTextUnderline;
	}
	
	public void setTextShadow(int cellId, boolean shadow, boolean pUndo) {
		mTextShadow = shadow;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				obj.setText(tempInfo.textSize, tempInfo.textColor, tempInfo.textTypeFileName,
						tempInfo.textAlign, tempInfo.textBold, tempInfo.textUnderline,
						mTextShadow, tempInfo.textItalic);
				if (pUndo)
					pushUndo("undo_chg", obj);
			}
		}
	}
	
	public void setTextShadow(boolean shadow) {
		setTextShadow(mSelectedCellId, shadow, false);
	}
	
	public void setTextShadow(boolean shadow, boolean pushUndo) {
		if (pushUndo) {
			onPrepareUndo();
		}
		
		setTextShadow(mSelectedCellId, shadow, pushUndo);
	}
	
	public boolean getTextShadow() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextShadow = tempInfo.textShadow;
			}
		}
		return mTextShadow;
	}
	
	/**
	 * A cell's frame index is -1 when the index is invalid or the decor rejects it, so the stored
	 * cell never holds a frame that is not shown.
	 */
	public void setFrameIndex(int cellId, int index, boolean pushUndo) {
		if (pushUndo) {
			// The frame undo entry is pushed before the cell is checked or changed.
			pushUndo("undo_frm", null);
		}
		
		// cellId must be a valid index into mEditCellList.
		if (mEditCellList == null || mEditCellList.get(cellId) == null)
			return;
		
		if (PanelUtil.isValidIndex(index, PanelResource.PANEL_FRAME_THUMB_IDS))
			mEditCellList.get(cellId).frameIndex = index;
		else
			mEditCellList.get(cellId).frameIndex = -1;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			// If the decor cannot apply the frame, the stored index is reset so it matches what is
			// displayed.
			if (!decor.setFrameIndex(mEditCellList.get(cellId).frameIndex))
				mEditCellList.get(cellId).frameIndex = -1;
		}
	}
	
}
