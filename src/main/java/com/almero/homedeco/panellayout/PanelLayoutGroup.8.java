package com.almero.homedeco.panellayout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.panelview.PanelViewEditText;
import com.almero.homedeco.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel editing surface: pans and pinch-scales the panel via its own translation, drives the
 * text-input keypad and spoid mode, and captures or exports the panel and its cells as images and
 * text files.
 */
public class PanelLayoutGroup extends RelativeLayout {

    private View mTextInputView;
    private PanelViewEditText mTempEditText;
    private boolean mTextSkip = false;
    private InputMethodManager mInputManager;

    private int mEditMode;

    private List<PanelDbUtil.CellInfo> mEditCellList;
    private List<PanelDbUtil.ObjectInfo> mEditObjectList;
    private boolean mExportMode;
    private boolean mMoved;
    private boolean mObjectScale;
    private float mPanelHeight;
    public float mPanelLayoutGroupRemainHeight;
    private float mPanelScale;
    private float mPanelWidth;
    private int mPreviewImageH;
    private int mPreviewImageW;
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor;
    Bitmap mSpoidBackgroundImage;
    ImageView mSpoidBackgroundView;
    private float mTabOffset;
    private int mWidgetCellH;
    private int mWidgetCellW;
    private Context mContext;
    private Callback mCallback;

    public boolean getTextSkip() {
        return mTextSkip;
    }

    private PanelLayoutCover mCoverLayout;
    private RelativeLayout mDecorLayout;

    /**
     * Shows or hides the shared text-input view for the selected object. The selected object's
     * text is copied into the temporary edit field, not edited in place.
     */
    public void showKeypad(String currentText, boolean isfirst, boolean edit) {
        if (mInputManager == null) {
            mInputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputManager != null && mCoverLayout != null && getDecor() != null) {
            PanelLayoutDecor decorLayout = getDecor();
            if (decorLayout != null) {
                // In edit mode 2, a later editing call drops the current selection before the
                // selected object is read.
                if (edit && !isfirst && mEditMode == 2 && decorLayout != null) {
                    decorLayout.setSelectedObject(null);
                }

                PanelLayoutObject view = decorLayout.getSelectedObject();
                
                if (view != null) {
                    final EditText edittext = view.getEditText();
                    if (edittext != null) {
                        edittext.setBackground(null);
                        if (edit && mInputManager.isActive()) {
                            edittext.getId();
                            // mTextInputView and mTempEditText are always assigned together, so a
                            // non-null mTempEditText below implies a non-null mTextInputView.
                            if (mTextInputView == null) {
                                mTextInputView = ((PanelEditorMain)getContext()).getPanelTextInput();
                                mTempEditText = (PanelViewEditText)mTextInputView.findViewById(R.id.panel_edit_text);
                                mTempEditText.setPanelLayoutGroup(this);
                            }
                            mTempEditText.requestFocus();
                            mTempEditText.setText(edittext.getText());
                            mInputManager.showSoftInput(mTempEditText, InputMethodManager.SHOW_IMPLICIT);
                            // The layout is shifted only when the input view changes to visible,
                            // so repeated calls do not shift it again.
                            if (mTextInputView.getVisibility() != View.VISIBLE) {
                            	mTextInputView.setVisibility(View.VISIBLE);
                            	// measure(0, 0) passes UNSPECIFIED specs, which yields the view's
                            	// natural height before it has been laid out.
                            	mTextInputView.measure(0, 0);
                            	int height = mTextInputView.getMeasuredHeight();
                            	moveLayoutForTextInput(height, true);
                            }

                        } else if (mTempEditText != null) {
                            mInputManager.hideSoftInputFromWindow(mTempEditText.getWindowToken(), 0);
                            if (mTextInputView.getVisibility() == View.VISIBLE) {
                                dismissTempEditText();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setSelectedObjectText(CharSequence text) {
        PanelLayoutDecor decorLayout = getDecor();
        if (decorLayout != null) {
            PanelLayoutObject view = decorLayout.getSelectedObject();
            if (view != null) {
                EditText edittext = view.getEditText();
                if (edittext != null) {
                    edittext.setText(text);
                }
            }
        }
    }

    /**
     * Requires mCoverLayout to be set; it is dereferenced without a check, as it is in showSpoid.
     */
    public boolean isSpoidMode() {
        return mCoverLayout.isSpoidMode();
    }

    public void showSpoid(boolean show) {

        if (mSpoidBackgroundView != null) {
            if (show && mSpoidBackgroundImage != null) {
                mSpoidBackgroundView.setImageBitmap(mSpoidBackgroundImage);
            } else {
                mSpoidBackgroundView.setImageDrawable(null);
            }
        }
        mCoverLayout.setSpoidMode(show);

        if (show) {
            PanelLayoutDecor decorLayout = getDecor();

            PanelLayoutObject view = null;
            if (decorLayout != null) {
                view = decorLayout.getSelectedObject();
            }
            
            if (view != null) {
                PanelDbUtil.ObjectInfo info = view.getObjectInfo();
                // object types 2 and 3 keep their selection in spoid mode
                if (info != null && info.type != 2 && info.type != 3) {
                    if (decorLayout != null) {
                        decorLayout.setSelectedObject(null);
                    }
                }
            }
        }
    }

    /**
     * Writes a scaled preview of the whole panel; it does nothing and returns false unless export
     * mode is on.
     */
    public Boolean capturePanel(int panelType, long dbID) {
        Boolean success = false;
        if (mExportMode) {

            //capture screen
            int width  = mWidgetCellW * 6;
            int height = mWidgetCellH * 8;
            

            this.buildDrawingCache();

            final Bitmap bitmap = this.getDrawingCache();
            // The crop assumes an unscaled panel, so any other panel scale fails without
            // capturing.
            if (mPanelScale == 1.0f) {
                final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                if (mExportMode) {
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, mPreviewImageW, mPreviewImageH, true);
                    String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
                    // The cast binds before %, so the id is truncated to int and only its last
                    // three decimal digits name the file: 12345 gives 345.
                    String fileName = folderName + "/" + PanelDbUtil.getGroupImageFileName((int)dbID % 1000);
                    PanelDbUtil.saveImageToExportPath(fileName, scaledBitmap);
                    scanFile(mContext, fileName);
                    // Only the full-size crop is released once its scaled copy is written.
                    finalBitmap.recycle();
                    success = true;
                } else {
                    PanelDbUtil.setGroupInfo(getGroupInfo((int)dbID), dbID, finalBitmap);
                    success = true;
                }

                this.destroyDrawingCache();
            } else {
                Debug.LogE("xxx", " capturePanel error for panelScale error " + mPanelScale);
                success = false;
            }
        }
        return success;
    }

    /**
     * Renders each child of the decor layout into the matching CellInfo.captureImage; in export
     * mode it also writes that cell's capture, background and launcher images.
     */
    public boolean captureCells(int panelType, long dbID) {
        int childCount = mDecorLayout.getChildCount();

        boolean success = true;

        // capture cell children
        if (mEditCellList == null || mEditCellList.size() != childCount) {
            return false;
        }

        // The selection is cleared before any cell is drawn, so captures show the unselected
        // state.
        PanelLayoutDecor decorLayout = getDecor();
        if (decorLayout != null) {
            decorLayout.setSelectedObject(null);
        }

        for (int index = 0; index < childCount; ++index) {
            if (index < mEditCellList.size()) {
                View panelCell = mDecorLayout.getChildAt(index);

                if (panelCell != null) {
                    panelCell.buildDrawingCache();

                    PanelDbUtil.CellInfo cellInfo = mEditCellList.get(index);
                    if (cellInfo != null) {
                        // create captureImage
                        final Bitmap bitmap = panelCell.getDrawingCache();
                        // The capture is resized to the cell's span in widget cells: span 2x1 with
                        // 180x200 cells gives 360x200.
                        cellInfo.captureImage = Bitmap.createScaledBitmap(bitmap, cellInfo.spanX * mWidgetCellW, cellInfo.spanY * mWidgetCellH, true);

                        if (mExportMode) {
                            if(cellInfo.captureImage != null) {
                                String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
                                String fileName = folderName + "/" + PanelDbUtil.getCellImageFileName((int)dbID % 1000, index);
                                PanelDbUtil.saveImageToExportPath(fileName, cellInfo.captureImage);
                                scanFile(mContext, fileName);
                            }
                            
                            if(cellInfo.bgImage != null) {
                                String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
                                String fileName = folderName + "/" + PanelDbUtil.getCellBgImageFileName((int)dbID % 1000, index);
                                PanelDbUtil.saveImageToExportPath(fileName, cellInfo.bgImage);
                                scanFile(mContext, fileName);
                            }
                            
                            if(cellInfo.iconImage != null) {
                                String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
                                String fileName = folderName + "/" + PanelDbUtil.getCellLauncherImageFileName((int)dbID % 1000, index);
                                PanelDbUtil.saveImageToExportPath(fileName, cellInfo.iconImage);
                                scanFile(mContext, fileName);
                            }
                        } 
                        
                        panelCell.destroyDrawingCache();
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * Same capture as above into the given list, with no file output and no export-mode check.
     */
    public boolean captureCells(ArrayList<PanelDbUtil.CellInfo> cellInfoList) {
        int childCount = mDecorLayout.getChildCount();

        boolean success = true;

        // capture cell children
        if (cellInfoList == null || cellInfoList.size() != childCount) {
            return false;
        }

        PanelLayoutDecor decorLayout = getDecor();
        if (decorLayout != null) {
            decorLayout.setSelectedObject(null);
        }

        for (int index = 0; index < childCount; ++index) {
            if (index < cellInfoList.size()) {
                View panelCell = mDecorLayout.getChildAt(index);

                if (panelCell != null) {
                    panelCell.buildDrawingCache();

                    PanelDbUtil.CellInfo cellInfo = cellInfoList.get(index);
                    if (cellInfo != null) {
                        // create captureImage
                        final Bitmap bitmap = panelCell.getDrawingCache();
                        cellInfo.captureImage = Bitmap.createScaledBitmap(bitmap, cellInfo.spanX * mWidgetCellW, cellInfo.spanY * mWidgetCellH, true);
                        panelCell.destroyDrawingCache();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Writes the cell and object lists as XML and as text into the export folder. Returns false,
     * writing nothing, outside export mode.
     */
    public boolean exportCellInfos(int panelType, long dbID) {
        if (mExportMode) {
            String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
            
            String fileName = folderName + "/" + "cellInfo_xml.txt";
            String contents = PanelDbUtil.getExportCellInfoListString(mEditCellList, panelType, (int)dbID % 1000);
            FileUtil.writeFile(fileName, contents);
            scanFile(mContext, fileName);
            
            contents = PanelDbUtil.getExportObjectInfoListString(mContext, mEditObjectList, panelType, (int)dbID % 1000);
            fileName = folderName + "/" + "objects_xml.txt";
            FileUtil.writeFile(fileName, contents);
            scanFile(mContext, fileName);
            
            fileName = folderName + "/" + "cellInfos_str.txt";
            contents = PanelDbUtil.getExportCellInfoListTextString(mEditCellList, panelType, (int)dbID % 1000);
            FileUtil.writeFile(fileName, contents);
            scanFile(mContext, fileName);
            
            contents = PanelDbUtil.getExportObjectInfoListTextString(mContext, mEditObjectList, panelType, (int)dbID % 1000);
            fileName = folderName + "/" + "objects_str.txt";
            FileUtil.writeFile(fileName, contents);
            scanFile(mContext, fileName);
        }
        return mExportMode;
    }

    public void scanFile(Context context, String filePath) {
        final Uri contentUri = Uri.parse("file://" + filePath);
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        context.sendBroadcast(scanIntent);
    }

    public ScaleGestureDetector getScaleDetector() {
        return mScaleDetector;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Feeds the event to the scale detector only in edit mode 2 outside spoid mode. obj records
     * whether this scale gesture targets an object rather than the panel.
     */
    public boolean isInScaleProgress(MotionEvent ev, boolean obj) {
        boolean result = false;

        if (mEditMode == 2 && !isSpoidMode()) {
        	mObjectScale = obj;
            mScaleDetector.onTouchEvent(ev);
            result = mScaleDetector.isInProgress();
        }
        return result;
    }

    public void setLayoutAlign(int align) {
        setLayoutAlign(align, false);
    }
    /**
     * Clamps the panel so no gap shows at the left, right, top or bottom edge after a pan or
     * scale. dX and dY are the current on-screen translation from the view matrix.
     */
    public void setLayoutAlign(int align, boolean animation) {
        Matrix matrix = getMatrix();
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float dX = matrixValues[Matrix.MTRANS_X];
        float dY = matrixValues[Matrix.MTRANS_Y];

        // Gap at the right edge: width 1000, scale 1.5 and dX -600 give 1000 + 600 - 1500 = 100,
        // so the panel moves right by 100.
        float rightmost = mPanelWidth - dX - mPanelWidth * mScaleFactor;

        // When the remaining height does not exceed the tab offset, the bottom limit is raised by
        // the difference so the panel can scroll clear of the tab area.
        float bottommost = (mPanelLayoutGroupRemainHeight > mTabOffset) ?
                mPanelHeight- dY - mPanelHeight * mScaleFactor :
                    mPanelHeight - dY - mPanelHeight * mScaleFactor - mTabOffset + mPanelLayoutGroupRemainHeight;

        float translationX = getTranslationX();
        float translationY = getTranslationY();

        if (dX > 0f) { setTranslationX(translationX - dX); }
        else if (rightmost > 0f) { setTranslationX(translationX + rightmost); }

        // bit 1 forces top alignment, bit 4 forces bottom alignment
        boolean alignTop = PanelUtil.containBit(align, 1);
        if (dY > 0f || alignTop) { setLayoutYOffset(translationY - dY, animation); }
        else if (bottommost > 0f ||PanelUtil.containBit(align, 4)) {
            setLayoutYOffset(translationY + bottommost, animation);
        }
    }

    /**
     * Moves the panel vertically, animated over 130 ms when requested. An offset equal to the
     * current translation, or animation off, is applied directly.
     */
    public void setLayoutYOffset(final float offset, final boolean animation) {
        boolean done = false;
        if (animation) {
            if (offset != getTranslationY()) {
                AnimatorSet set2 = new AnimatorSet();
                if (set2 != null) {
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(PanelLayoutGroup.this, "translationY", new float[] {offset});
                    if (anim2 != null) {
                        anim2.setDuration(130).setInterpolator(new DecelerateInterpolator(0.8f));
                        set2.play(anim2);
                        set2.start();
                        done = true;
                    }
                }
            }
        }
        if (!done) {
            this.clearAnimation();
            this.setTranslationY(offset);
        }
    }
    /**
     * After a tap, scrolls the panel so the decor cell lies between the top edge and the tab area.
     * This runs only when the touch did not drag the panel and no object is selected.
     */
    public void setLayoutYOffsetWhenSelectedCell() {
    	PanelLayoutDecor decor = getDecor();
    	if(decor != null && mMoved == false && decor.getSelectedObject() == null) {
    			float topmost = getTranslationY();
    			if( this.getScaleFactor() > 1 ) {
    				float PivotY =  this.getPivotY();
    				float scaledDecorHeight = decor.getHeight() * this.getScaleFactor();
    				// Top of the decor after scaling about the pivot: top 100, scale 2 and pivot
    				// 500 give 100 * 2 - 1 * 500 = -300.
    				float scaledDecorTopPositionInable = (((View)decor.getParent()).getTop() + decor.getTop()) * this.getScaleFactor() - (this.getScaleFactor() -1 )*PivotY;
    				float scaledDecorBottomPositionInable = scaledDecorTopPositionInable + scaledDecorHeight;

    				// shift the layout so the decor cell stays between the top and the tab area
    				if( (scaledDecorTopPositionInable + topmost < 0 ) && getTabTopOffset() < scaledDecorBottomPositionInable +topmost ) {
						return;
    				}else if(getTabTopOffset() <= scaledDecorHeight || scaledDecorTopPositionInable + topmost < 0){
						// mMoved is false inside this block, so these offsets are always animated.
						setLayoutYOffset(-scaledDecorTopPositionInable, !mMoved);
    				}else if(getTabTopOffset() < scaledDecorBottomPositionInable +topmost){
						topmost = topmost - (scaledDecorBottomPositionInable +topmost - getTabTopOffset()) ;
						setLayoutYOffset(topmost, !mMoved);
						return;
					}
    			}else{
    				float decorRelativeTopPositionInable = ((View)decor.getParent()).getTop() + decor.getTop() + getTranslationY();
					float decorRelativeBottomPositionInable = decorRelativeTopPositionInable + decor.getHeight();

    				// shift the layout so the decor cell stays between the top and the tab area
    				if( (decorRelativeTopPositionInable < 0 ) && getTabTopOffset() < decorRelativeBottomPositionInable +topmost ) {
						return;
    				}else if(getTabTopOffset()< decor.getHeight() || decorRelativeTopPositionInable < 0 ){
						topmost = topmost -decorRelativeTopPositionInable;
						setLayoutYOffset(topmost, !mMoved);
					}else if(getTabTopOffset() < decorRelativeBottomPositionInable){
						if(decor.getHeight() > getTabTopOffset()) {
							topmost = topmost - decorRelativeTopPositionInable;
						}else {
							topmost = topmost - (decorRelativeBottomPositionInable - getTabTopOffset());
						}
						setLayoutYOffset(topmost, !mMoved);
					}
    			}
       }
    }

    public void resetMoved() {
        mMoved = false;
    }

    private float mPrevX;
    private float mPrevY;
    private int mPointerId;
    private int mClickMode;

    /**
     * Pans the panel with one finger and tracks tap versus drag; pinch scaling is handed to the
     * scale detector first. Returns false whenever panning is not allowed.
     */
    public boolean onPanelTouch(MotionEvent ev) {
        boolean result = false;


        // Mode 0 is a preview, so a touch only shows a hint toast and never pans.
        if (mEditMode == 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            PanelUtil.showToast(mContext, R.string.panel_preview_toast, Toast.LENGTH_SHORT,
                                Gravity.TOP, 0, 250);
        }


        // While scaling, or in modes 0 and 4, the pointer is dropped, so later MOVE and UP events
        // of the gesture are ignored.
        if (!isInScaleProgress(ev,false) && mEditMode != 0 && mEditMode != 4) {

            if (isSpoidMode()) {
                mPointerId = -1;
                result = false;
            } else {

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN :
                {
                    final float currentX = ev.getX();
                    final float currentY = ev.getY();

                    mPrevX = currentX;
                    mPrevY = currentY;

                    mPointerId = ev.getPointerId(0);
                    // mClickMode starts at 1 and a drag sets it to 0. The increment on UP then
                    // leaves 2 for a tap and 1 after a drag.
                    mClickMode = 1;
                    mFirstTouchMove = true;
                    mMoved = false;
                    
                    if(getLaunch() != null) {
                        View emptyView = getLaunch().getEmpty();
                        int[] loc = new int[2];
                        emptyView.getLocationInWindow(loc);
                        
                        Rect emptyRect = new Rect(loc[0],loc[1], loc[0]+emptyView.getWidth(),loc[1]+emptyView.getHeight());
    
                        if (emptyRect.contains((int)currentX,(int)currentY)) {
                            setSelectedLaunchEmptyCell(true);
                        }
                    }
                    if(getEditMode() == 3) {
                        setLaunchSettingViewVisibility(false);
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE :
                {

                    if (mPointerId == -1) {
                        break;
                    }

                    // findPointerIndex returns -1 if the tracked pointer is gone. getX then
                    // throws, and the primary pointer is used instead.
                    final int pointerIndex = ev.findPointerIndex(mPointerId);

                    float currentX = 0f;
                    float currentY = 0f;
                    try {
                        currentX = ev.getX(pointerIndex);
                        currentY = ev.getY(pointerIndex);
                    } catch (Exception e) {
                        currentX = ev.getX();
                        currentY = ev.getY();
                    }

                    // Only vertical distance gates movement: the first step must exceed the
                    // first-touch tolerance, and later steps at least 3.5 px.
                    float dy = Math.abs(currentY - mPrevY);
                    if (mFirstTouchMove) {
                        if (dy < PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE) {
                            break;
                        } else {
                            mFirstTouchMove = false;
                            mMoved = true;
                        }
                    } else {
                        if (dy < 3.5f) {
                            break;
                        }
                    }
                    final float translateX = getTranslationX();
                    final float translateY = getTranslationY();

                    int tX = (int)(currentX - mPrevX + translateX);
                    int tY = (int)(currentY - mPrevY + translateY);
                    
                    // At scale 1 the panel pans only vertically. It stays put at the top when the
                    // remaining height already exceeds the tab offset.
                    if (PanelUtil.equalf(mScaleFactor, 1.0f)) {
                        if (translateY == 0 && mPanelLayoutGroupRemainHeight > mTabOffset) {
                            break;
                        }
                        this.setTranslationY(tY);
                    } else {
                        this.setTranslationX(tX);
                        this.setTranslationY(tY);
                    }
                    setLayoutAlign(0);

                    if (Math.abs(currentX - mPrevX) >= PanelLayoutConst.PANEL_TOUCH_TOLERANCE ||
                        Math.abs(currentY - mPrevY) >= PanelLayoutConst.PANEL_TOUCH_TOLERANCE) {
                        mClickMode = 0;
                    }
                    
                    // The previous position is updated only after a processed step, so small moves
                    // accumulate until they pass the threshold.
                    mPrevX = currentX;
                    mPrevY = currentY;
                    break;
                }
                case MotionEvent.ACTION_UP :
                {

                    final float currentX = ev.getX();
                    final float currentY = ev.getY();

                    if (mPointerId == -1) {
                        break;
                    }
                    mPointerId = -1;
                    mClickMode++;

                    if (mEditMode == 2) {
                        if (mCallback != null) {
                            mCallback.selectDecoObject(false, true);
                            enableObjectAlign();
                        }
                        setLayoutYOffsetWhenSelectedCell();
                    } else if (mEditMode == 1) {
                          setLayoutYOffsetWhenSelectedCell();
                    } else if(getEditMode() == 3) {
                        if (getLaunch() != null) {
                            View view = getLaunch().getEmpty();
                            if(view.getVisibility() == View.VISIBLE) {
                                int[] loc = new int[2];
                                view.getLocationInWindow(loc);
                                Rect empty = new Rect(loc[0],loc[1], loc[0]+view.getWidth(), loc[1]+view.getHeight());
                                if (empty.contains((int)currentX, (int)currentY)) {
                                    if (((PanelEditorMain)getContext()) != null && ((PanelEditorMain)getContext()).getPanelTabLaunch() != null) {
                                        ((PanelEditorMain)getContext()).getPanelTabLaunch().showLaunchMenu(true);
                                    }
                                }
                            }    
                        }
                        
                        if(mCallback != null) {
                            enableObjectAlign();
                        }
                    }
                    setSelectedLaunchEmptyCell(false);
                    
                    break;
                }

                case MotionEvent.ACTION_CANCEL :
                {
                    mPointerId = -1;
                    mClickMode = 0;
                    mMoved = false;
                    setSelectedLaunchEmptyCell(false);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP :
                {
                    // If the tracked finger lifts, tracking switches to the other finger (index 1
                    // if index 0 lifted, else 0). The previous position is rebased to it so the
                    // next move does not jump.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == mPointerId) {
                        final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                        mPrevX = ev.getX(newPointerIndex);
                        mPrevY = ev.getY(newPointerIndex);
                        mPointerId = ev.getPointerId(newPointerIndex);
                    }
                    mMoved = false;
                    break;
                }
                default : break;
            }
            result = super.onTouchEvent(ev);
            }
        } else {
            mPointerId = -1;
            result = false;
        }
        return result;
    }

    private boolean mFirstTouchMove;

}
