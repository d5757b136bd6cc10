package com.almero.homedeco.panellayout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelTabLaunch;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelLayoutGroup extends RelativeLayout {

	// Common
	private Callback mCallback;
	private int mClickMode;
	public int mDbType;
	public long mDbId;
	public boolean mDrawCellRect;
	public float mPanelLayoutGroupRemainHeight;

	// For saving
	private List<PanelDbUtil.CellInfo> mOrigCellList = null;
	private List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;
	private List<PanelDbUtil.ObjectInfo> mOrigObjectListForSave;
	private List<PanelDbUtil.CellInfo> mOrigCellListForSave;

	// For editor
	private int mEditMode;
	private int mHeight;
	private int mWidth;
	private boolean mFirstLoading = false;
	private static boolean mRestoreNow = false;
	private RelativeLayout mDecorLayout;
	private InputMethodManager mInputManager;
	private List<PanelDbUtil.CellInfo> mEditCellList; // cell list being edited
	private List<PanelDbUtil.ObjectInfo> mEditObjectList; // object list being edited
	private Context mContext;
	private TextView mVirtualText;
	private boolean mTextMode;
	private boolean mTextSkip;

	private ArrayList<Integer> mColorHistoryList = new ArrayList<Integer>();
	
	public static List<PanelDbUtil.CellInfo> mEditCellListForExport;
	public static List<PanelDbUtil.ObjectInfo> mEditObjectListForExport;

	Bitmap mSpoidBackgroundImage;
	ImageView mSpoidBackgroundView;

	// in case of toggle shrink mode
	private boolean mLayoutGroupShrinkMode;
	private boolean mChangeShrinkMode;
	private int mLayoutYOffsetBeforeScale;

	// for drawing rectangle
	private static final Paint mBorderPaint = new Paint();
	private static final int mDimColor = Color.argb(46, 255, 255, 255);
	private static final int mOuterColor = Color.argb(128, 0, 0, 0);
	private static final int mInnerColor = Color.argb(128, 255, 255, 255);

	private void setSelectedCellFocus(boolean isFocused) {
		if (getCover() != null && getCover().getSelectedCell() != null) {
			getCover().getSelectedCell().setPressed(isFocused);
		}
	}

	private void setSelectedLaunchEmptyCell(boolean isFocused) {
		if (getLaunch() != null && getLaunch().getEmpty() != null) {
			getLaunch().getEmpty().setPressed(isFocused);
		}
	}

	private void doPanelClick() {
		if (mEditMode == 2) {
			// mTextSkip suppresses exactly one keypad request and is cleared afterwards.
			if (mTextMode == true && mTextSkip == false) {
				showKeypad(null, false, true);
			} else if (mTextMode == false && mTextSkip == false) {
				showKeypad(null, false, false);
			}
			mTextSkip = false;
		}
	}

	/**
	 * Only an ACTION_UP in click mode 2 counts as a click. Every ACTION_UP resets the mode to 0.
	 */
	public boolean onPanelClick(MotionEvent event) {
		boolean bClicked = false;

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mClickMode == 2) {
				bClicked = true;
				doPanelClick();
			}
			mClickMode = 0;
		}

		return bClicked;
	}

	// launch
	View mLabelIcon;

	public void setLabelButton(View icon_label) {
		mLabelIcon = icon_label;
	}

	public void updateLabelButton() {
		if (mLabelIcon != null) {
			mLabelIcon.setSelected(isShownLaunchTitle());
		}
	}

	/**
	 * Only the launch at changedCellId gets the edge and the delete button. An id matching no
	 * child clears every edge.
	 */
	public void changeEdge(int changedCellId) {
		if (mDecorLayout != null) {
			int count = mDecorLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				PanelLayoutLaunch launch = getLaunch(i);
				if (launch != null) {
					launch.setEdge(changedCellId == i ? 1 : 0);
					if (changedCellId == i) {
						// The delete button is shown only when the empty view is hidden.
						if (launch.isEmptyVisible() == false)
							launch.getDelete().setVisibility(View.VISIBLE);
						launch.setDeleteLayout();
					} else {
						launch.getDelete().setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	public void setRemainAreaHeight(float remainHeight) {
		mPanelLayoutGroupRemainHeight = remainHeight;
	}

	public void setDecoColorViewVisibility(boolean isVisible) {
		if (mCallback != null) {
			mCallback.selectDecoObject(isVisible, true);
		}
	}

	public boolean setLaunchSettingViewVisibility(boolean isVisible) {
		boolean bIsFolder = false;
		if (mEditCellList != null && mEditCellList.size()-1 >= getSelectedCellId()) {
			int type = mEditCellList.get(getSelectedCellId()).type;
			// A type 3 cell always closes the launch settings and returns false. A type 2 cell is
			// treated as a folder.
			if (type == 3) {
				bIsFolder = false;
				mCallback.selectLaunchObject(false, bIsFolder);
				return false;
			} else if (type == 2) {
				bIsFolder = true;
			}
		}
		if (mCallback != null)
			mCallback.selectLaunchObject(isVisible, bIsFolder);
		
		return true;
	}

	public void setDecoTabColorViewAllGone() {
		if (mCallback != null) {
			mCallback.decoTabColorViewAllGone();
		}
	}

	public void decoTabOpen(boolean open) {
		if (mCallback != null) {
			mCallback.decoOpenTab(open);
		}
	}

	public boolean getDecorColorViewVisible() {
		return (mCallback != null) ? mCallback.isDecorColorViewVisible() : false;
	}

	public float getTabTopOffset() {
		// Returns -1 when no callback is set.
		return (mCallback != null) ? mCallback.getTabTopOffset() : -1.0f;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = getWidth();
		mHeight = getHeight();

		// The first layout after setLayoutGroupInit(true) triggers the load, after mWidth and
		// mHeight have been updated.
		if (mFirstLoading) {
			load(mDbType, mDbId, mEditMode, mRestoreNow);
		}
		
		if (mEditMode == 0 || mEditMode == 4) {
			setDrawCellRect(checkConditionEditPreviewDrawCellRect());
			// Mode 0 and mode 4 are the preview modes. The 0.9 scale is applied once per
			// setShrinkMode call. On the loading pass the flag is still cleared, so no scale is
			// applied on that pass.
			if (mLayoutGroupShrinkMode == true && mChangeShrinkMode == true) {
				mChangeShrinkMode = false;
				if (!mFirstLoading) {
					setY(mLayoutYOffsetBeforeScale);
					setScaleX(0.9f);
					setScaleY(0.9f);
				}
			}
		} else {
			setDrawCellRect(true);
			setBackground(null);
			// All other modes undo the shrink transform and always draw cell rects.
			if (mLayoutGroupShrinkMode == false && mChangeShrinkMode == true) {
				setX(0.0f);
				setY(0.0f);
				setScaleX(1.0f);
				setScaleY(1.0f);
				mChangeShrinkMode = false;
			}
		}
		if (mFirstLoading)
			mFirstLoading = false;
	}

	// for drawing panel layout group
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw dim
		if ((mEditMode == 0 || mEditMode == 4)
				&& mBorderPaint != null) {
			// mBorderPaint is static and shared by every instance, so its color must be set before
			// each use.
			mBorderPaint.setColor(mDimColor);
			drawRect(canvas, 0, 0, getWidth(), getHeight());
		}

		// draw panel cell rect
		super.dispatchDraw(canvas);

		// draw boder
		if ((mEditMode == 0 || mEditMode == 4)
				&& mBorderPaint != null) {
			mBorderPaint.setColor(mOuterColor);
			// The outer dark lines sit on a 1-pixel inset and the inner light lines on a 2 to 3
			// pixel inset, giving a double border.
			drawBoderLine(canvas, 0, 1, getWidth(), 1); // top
			drawBoderLine(canvas, 0, getHeight() - 1, getWidth(), getHeight() - 1); // bottom
			drawBoderLine(canvas, 1, 2, 1, getHeight() - 2); // left
			drawBoderLine(canvas, getWidth() - 1, 2, getWidth() - 1, getHeight() - 2); // right

			mBorderPaint.setColor(mInnerColor);
			drawBoderLine(canvas, 2, 3, getWidth() - 2 , 3); // top
			drawBoderLine(canvas, 2, getHeight() - 2 - 1, getWidth() - 2, getHeight() - 2 - 1); // bottom
			drawBoderLine(canvas, 3, 4, 3, getHeight() - 2 - 2); // left
			drawBoderLine(canvas, getWidth() - 2 - 1, 4, getWidth() - 2 - 1, getHeight() - 2 - 2); // right
		}
	}

	private void drawBoderLine(Canvas canvas, float startX, float startY,
			float stopX, float stopY) {
		if (canvas != null && mBorderPaint != null) {
			canvas.save();
			canvas.drawLine(startX, startY, stopX, stopY, mBorderPaint);
			canvas.restore();
		}
	}

	private void drawRect(Canvas canvas, float left, float top, float right, float bottom) {
		if (canvas != null && mBorderPaint != null) {
			canvas.save();
			canvas.drawRect(left, top, right, bottom, mBorderPaint);
			canvas.restore();
		}
	}

	public void setLayoutGroupInit(boolean isInit) {
		mFirstLoading = isInit;
	}

	public void setSpoidBackgroundInfo(ImageView backgroundView, Bitmap backgroundImage) {
		mSpoidBackgroundImage = backgroundImage;
		mSpoidBackgroundView = backgroundView;
	}

	/**
	 * Returns true only when the decor layout exists, no decor refuses the rect, and no cell has
	 * an action or a live index. With zero children it returns true. Cells are checked only when
	 * the cell list size matches the child count.
	 */
	public boolean checkConditionEditPreviewDrawCellRect() {
	    boolean bDrawCellRect = false;
	    if (mDecorLayout != null) {
	        int count = mDecorLayout.getChildCount();
	        for (int i = 0; i < count; i++) {
	            PanelLayoutDecor decor = getDecor(i);
	            if (decor != null) {
	                if (decor.getConditionDrawRect() == false) {
	                    return bDrawCellRect;
	                }
	            }
	            if (mEditCellList != null && mEditCellList.size() == count) {
	                if (mEditCellList.get(i) != null) {
	                    PanelDbUtil.CellInfo cellInfo = mEditCellList.get(i);
	                    if ((cellInfo.action != null && cellInfo.action.length() > 0) || cellInfo.liveIndex != -1) {
	                        return bDrawCellRect;
	                    }
	                }
	            }
	        }
	        return true;
	    }
	    return bDrawCellRect;
	}

	public void setDrawCellRect(boolean drawCellRect) {
		mDrawCellRect = drawCellRect;
	}

	/**
	 * Compares cells and objects by index using their toString forms, so reordering counts as a
	 * change. Any missing list is reported as unchanged.
	 */
	public boolean cellContentsChanged() {
		if (mOrigCellList == null || mEditCellList == null
				|| mOrigObjectList == null || mEditObjectList == null) {
			return false;
		}

		if (mOrigCellList.size() != mEditCellList.size()) {
		    return true;
		}

		for (int i = 0; i < mOrigCellList.size(); i++) {
		    if (!mOrigCellList.get(i).toString().equals(mEditCellList.get(i).toString())) {
		        return true;
		    }
		}
		
		if (mOrigObjectList.size() != mEditObjectList.size()) {
		    return true;
		}
		for (int i = 0; i < mOrigObjectList.size(); i++) {
		    if (!mOrigObjectList.get(i).toString().equals(mEditObjectList.get(i).toString())) {
                return true;
            }
		}
		return false;
	}

	/**
	 * Same comparison as cellContentsChanged, but against the ForSave baselines.
	 */
	public boolean cellContentsChangedForSave() {
		if (mOrigCellListForSave == null || mEditCellList == null
            || mOrigObjectListForSave == null || mEditObjectList == null) {
            return false;
        }

        if (mOrigCellListForSave.size() != mEditCellList.size()) {
            return true;
        }
        
        for (int i = 0, n = mOrigCellListForSave.size(); i < n; i++) {
            if (!mOrigCellListForSave.get(i).toString().equals(mEditCellList.get(i).toString())) {
                return true;
            }
        }
        
        if (mOrigObjectListForSave.size() != mEditObjectList.size()) {
            return true;
        }
        for (int i = 0, n = mOrigObjectListForSave.size(); i < n; i++) {
            if (!mOrigObjectListForSave.get(i).toString().equals(mEditObjectList.get(i).toString())) {
                return true;
            }
        }
        return false;
	}

	/**
	 * Reports whether any edit cell or original cell differs from the default cell state, or
	 * whether either object list is non-empty. A frameIndex of -1 or 0 both count as no frame.
	 * None of the lists is null-checked here.
	 */
	public boolean cellContentsHasChanged() {
	    for (int i = 0; i < mEditCellList.size(); i++) {
            PanelDbUtil.CellInfo cellinfo = mEditCellList.get(i);
            if (cellinfo != null) {
                if (cellinfo.bgColor != 0
                        || cellinfo.bgIndex != -1 
                        || cellinfo.bgImage != null
                        || (cellinfo.frameIndex != -1 && cellinfo.frameIndex != 0)
                        || cellinfo.frameImage != null
                        || cellinfo.type != 0) {
                    return true;
                }
            }
        }
        
        for (int i = 0; i < mOrigCellList.size(); i++) {
            PanelDbUtil.CellInfo cellinfo = mOrigCellList.get(i);
            if (cellinfo != null) {
                if (cellinfo.bgColor != 0
                        || cellinfo.bgIndex != -1 
                        || cellinfo.bgImage != null
                        || (cellinfo.frameIndex != -1 && cellinfo.frameIndex != 0)
                        || cellinfo.frameImage != null
                        || cellinfo.type != 0) {
                    return true;
                }
            }
        }
        if (mOrigObjectList.size() > 0 || mEditObjectList.size() > 0) {
            return true;
        }
        
        return false;
	}

	/**
	 * Compares cell areas by index, so the same areas in a different order count as changed.
	 */
	public boolean isCellAreaChanged() {
		if (mOrigCellList == null || mEditCellList == null) {
			return false;
		}
		if (mOrigCellList.size() != mEditCellList.size()) {
			return true;
		}
		String tempStr;
		for (int i = 0; i < mOrigCellList.size(); i++) {
			tempStr = new String();
			tempStr = mOrigCellList.get(i).toAreaInfoString();
			if (!tempStr
					.equals(mEditCellList.get(i).toAreaInfoString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Concatenates the area strings of original type-0 cells whose area no longer appears anywhere
	 * in the edit list; order is ignored. Returns an empty string if every area is still present,
	 * and null if either list is missing.
	 */
	public String getWidgetAreaChangedInfos() {
		if (mOrigCellList == null || mEditCellList == null) {
			return null;
		}

		String includeNumber = new String();
		String stringTmp;
		boolean isMatch = false;

		for (int i = 0; i < mOrigCellList.size(); i++) {
			isMatch = false;
			stringTmp = new String();
			stringTmp = mOrigCellList.get(i).toAreaInfoString();
			for (int j = 0; j < mEditCellList.size(); j++) {
				if (stringTmp.equals(mEditCellList.get(j).toAreaInfoString())) {
					isMatch = true;
				}
			}
			if (isMatch == false && mOrigCellList.get(i).type == 0)
				includeNumber += stringTmp;
		}
		return includeNumber;
	}

	/**
	 * Returns null when there is no edit list; otherwise returns all edit cell area strings joined
	 * in list order.
	 */
	public String getNewCellInfoString() {
		if(mEditCellList != null) {
		String includeNumber = new String();
		for (int i = 0; i < mEditCellList.size(); i++) {
			includeNumber += mEditCellList.get(i).toAreaInfoString();
		}
		return includeNumber;
		}
		return null;
	}

	private void setDecorObjectDim() {
		int count = mDecorLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			PanelLayoutDecor decor = getDecor(i);
			if (decor != null)
				decor.setObjectDim();
		}
	}

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // On back, the selected text object's EditText loses its background and id before the IME
        // handles the key. The event is still passed on afterwards.
        if (mInputManager != null
                && keyCode == KeyEvent.KEYCODE_BACK) {
            PanelLayoutDecor parentLayout = getDecor();
            if (parentLayout != null) {
                PanelLayoutObject object = parentLayout.getSelectedObject();
                if (object != null && parentLayout.isSelectedObjectTypeText()) {
                    EditText editTextView = object.getEditText();
                    if (editTextView != null) {
                        editTextView.setBackground(null);
                        editTextView.setId(0);
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
    public void setPackageChanged(boolean isChanged) {
        mIsPackageChanged = isChanged;
    }
    
    public boolean getPackageChanged() {
        return mIsPackageChanged;
    }
    
    
    public void setShrinkMode(boolean isShrinkMode) {
        mLayoutGroupShrinkMode = isShrinkMode;
        mChangeShrinkMode = true;
    }
    
    /**
     * Defaults to true, so a new group is reported as changed until this is cleared.
     */
    private boolean mIsPackageChanged = true;
    private boolean mObjectCloneMode;
    
    public void addCloneObject(int objectType, PanelDbUtil.ObjectInfo objectClone) {
        final int objectCount = getObjectCount();
        // The group holds at most 30 objects; any further clone only shows a toast.
        if (objectCount >= 30) {
            PanelUtil.showToast(mContext, R.string.panel_exceed_toast, 0);
        } else {
            if (objectClone.type == 1) { // sticker
                // A sticker with a resource index is cloned from resources; otherwise it is cloned
                // from its bitmap, if one exists.
                if (PanelUtil.isValidIndex(objectClone.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
                    addCloneImageInfo(objectClone);
                } else {
                    if (objectClone.imageBitmap != null) {
                        addCloneBitmapImageInfo(objectClone);
                    }
                }
            } else if (objectClone.type == 3) { // shape
                if (PanelUtil.isValidIndex(objectClone.imageIndex, PanelResource.PANEL_SHAPE_IDS)) {
                    addCloneShapeImageInfo(objectClone);
                } else if (PanelUtil.isValidIndex(objectClone.imageIndex % 100, PanelResource.PANEL_SHAPE_OUTLINE_IDS)) {
                    addCloneShapeImageInfo(objectClone);
                }
            } else {
                if (!TextUtils.isEmpty(objectClone.text)) {
                    addCloneTextInfo(objectClone);
                }
            }
            // Alignment is reset even when nothing was cloned.
            enableObjectAlign();
            setLayoutAlign(1);
        }
    }

    
    public void disableObjectCloneMode() {
        mObjectCloneMode = false;
    }

    public void enableObjectCloneMode() {
        mObjectCloneMode = true;
    }

    public boolean getobjectCloneMode() {
        return mObjectCloneMode;
    }
    
    public void setVirtualText(TextView view) {
        mVirtualText = view;
    }
    
    public TextView getVirtualText() {
        return mVirtualText;
    }

	private void updatePanelTabLaunchTitleButton() {
	    PanelEditorMain editor = (PanelEditorMain) getContext();
	    if (editor != null && editor.getPanelTabLaunch() != null) {
	        View label = editor.getPanelTabLaunch().findViewById(R.id.show_title_wrapper);
	        TextView labelText = (TextView) editor.getPanelTabLaunch().findViewById(R.id.show_title_text);
	        if (label != null) {
	            if (isDisableLaunchTitleButton()) {
	                label.setEnabled(false);
	                labelText.setAlpha(0.3f);
	            } else {
	                label.setEnabled(true);
	                labelText.setAlpha(1.0f);
	            }
	        }
	    }
	}

    public PanelTabLaunch getPanelTabLaunch() {
        return ((PanelEditorMain) getContext()).getPanelTabLaunch();
    }
    
    /**
     * Maps a position in the live preview list to a live sticker id. Every page holds 8 slots (4
     * per half); the first half maps to ids below 50 and the second half to ids from 50 up. For
     * example, with 20 preview entries lockPage is 3, so positions 16 and up are on the last page.
     * Position 13 (page 1, slot 5) gives 13/8*4 + 5 = 9, then 9 + 50 - 4 = 55.
     */
    public int getLiveStickerId(int liveIndex) {
        int live = 0;
        int mod = 2;
        int livePaperCnt = 4;
        int liveIndexCnt = 100;
        
        int lockPage = PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length / (livePaperCnt * mod) + (PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length % (livePaperCnt * mod) > 0 ? 1:0);
        
        // On the last page the halves alternate per position, so with 20 entries position 16 gives
        // 8 and position 17 gives 8 + 50 = 58.
        if (liveIndex >= ((lockPage-1) * (livePaperCnt * mod))) {
            //default double page
            if (liveIndex % mod == 0) {
                live = liveIndex / 2;
            } else {
                live = (liveIndex - 1) / 2 + liveIndexCnt / 2;
            }
        } else {
            //default multiple page
            live = liveIndex / 8 * 4 + liveIndex % 8;
            if (liveIndex % (livePaperCnt * mod) >= livePaperCnt) {
                //double page
                live = live + liveIndexCnt / 2 - livePaperCnt;
            }
        }
        return live;
    }
    
    /**
     * Inverse of getLiveStickerId. Ids from 50 up belong to the second half. With 20 entries, id
     * 55 gives live 5, which is below the last-page threshold of 8, so the result is (10/8)*8 +
     * 5%4 + 4 = 13.
     */
    public int getLiveStickerResourcesIndex(int liveRealId) {
        int resourcesIndex = liveRealId;

        int live = 0;
        int mod = 2;
        int livePaperCnt = 4;
        int liveIndexCnt = 100;
        
        int lockPage = PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length / (livePaperCnt * mod) + (PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length % (livePaperCnt * mod) > 0 ? 1:0);
        
        if (liveRealId >= (liveIndexCnt / 2)) {
            live = liveRealId - (liveIndexCnt / 2);
        } else {
            live = liveRealId;
        }
        
        // The threshold is counted in ids per half, so it is half of the position threshold used
        // in getLiveStickerId.
        if (live >= (lockPage-1) * (livePaperCnt * mod) / mod ) {
            //default double page
            if (liveRealId < (liveIndexCnt / 2)) {
                resourcesIndex = live * 2;
            } else {
                resourcesIndex = live * 2 + 1;
            }
        } else {
            //default multiple page
            if (liveRealId >= (liveIndexCnt / 2)) {
                resourcesIndex = (live * mod / 8) * 8 + live % livePaperCnt + livePaperCnt;
            } else {
                resourcesIndex = (live * mod / 8) * 8 + live % livePaperCnt;
            }
        }

        return resourcesIndex;
    }
    
    
    /**
     * The static export fields refer to the same lists that are being edited, and they are shared
     * by all instances until deleteEditListForExport is called.
     */
    public void saveEditListForExport() {
        mEditCellListForExport = mEditCellList;
        mEditObjectListForExport = mEditObjectList;
    }
    
    static public void deleteEditListForExport() {
        mEditCellListForExport = null;
        mEditObjectListForExport = null;
    }
    
    public ArrayList<Integer> getColorHistoryList() {
        return mColorHistoryList;
    }

    /**
     * Preset palette colors and colors already in the history are never added. Returns true only
     * when the color was appended.
     */
    public boolean addColorHistory(int color) {
        boolean isUpdateColorHistoryList = true;
        for (int i = 0; i < PanelResource.PANEL_COLOR_LIST_VALUES.length; i++) {
            if (PanelResource.PANEL_COLOR_LIST_VALUES[i] == color) {
                isUpdateColorHistoryList = false;
                break;
            }
        }
        if (isUpdateColorHistoryList == true) {
            if (!mColorHistoryList.contains(color)) {
                mColorHistoryList.add(color);
                if (mColorHistoryList.size() > PanelResource.PANEL_COLOR_HISTORY_LIST_IDS.length) {
                    // remove(int) drops the oldest entry by index rather than removing a matching
                    // Integer, so the history stays at most PANEL_COLOR_HISTORY_LIST_IDS.length
                    // long.
                    mColorHistoryList.remove(0);
                }
                isUpdateColorHistoryList = true;
            } else {
                isUpdateColorHistoryList = false;
            }
        }  
        return isUpdateColorHistoryList;
    }
}
