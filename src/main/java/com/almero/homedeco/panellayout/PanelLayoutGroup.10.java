package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing surface for one panel. It keeps the working cell and object lists, plus deep copies of
 * them taken as a baseline, and it renders the static preview bitmap.
 */
public class PanelLayoutGroup extends RelativeLayout  {

    public interface Callback {

        public void NotifyLayoutReady();

        public void enableRedo();

        public void enableUndo();

        public void decoOpenTab(boolean bSetTab);

        public float getTabTopOffset();

        public void selectLaunchObject(boolean bSelectPanel, boolean bUndoRedo);

        public void selectDecoObject(boolean bSelectPanel, boolean bUndoRedo);

        public void showRetoreDialog();

        public boolean isDecorColorViewVisible();

        public void decoTabColorViewAllGone();

        public void onBackgroundColorChanged();

        public void handlePanelMakerAfterRestore();

        public void changeTab();

        public void updateTab();
        
        public void enableAlign();
    };

    /**
     * Pinch zoom of the whole layout. While clone mode is on, zoom gestures are consumed and
     * nothing changes.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mObjectCloneMode) {
                return true;
            }
            // The factor accumulates across events and is then clamped to 1..3. For example, 2.5 *
            // 1.5 = 3.75, which is stored as 3.0.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the layout get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 3.0f));
            setScaleX(mScaleFactor);
            setScaleY(mScaleFactor);
            if(!mObjectScale) {
                setLayoutAlign(0);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin (ScaleGestureDetector detector) {
            if (mObjectCloneMode) {
                return true;
            }

            // Any selected decor object is deselected before zooming starts.
            PanelLayoutDecor d = getDecor();
            if(d != null) {
                d.setSelectedObject(null);
            }

            enableObjectAlign();

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd (ScaleGestureDetector detector) {
            // This runs even in clone mode, so the alignment and the object-scale flag are always
            // reset when a gesture ends.
            setLayoutAlign(0);
            mObjectScale = false;
            super.onScaleEnd(detector);
        }


    };

    private int mWidgetCellW, mWidgetCellH;

    private RelativeLayout mLaunchLayout;

    private static List<CellInfo> mWidgetCellInfos;

    private Context mContext;
    public static Bitmap mPreviewBitmap;

    private View mTextInputView;

    // for edit
    private List<CellInfo> mEditCellList;
    private List<ObjectInfo> mEditObjectList;
    private List<CellInfo> mOrigCellListForSave;
    private List<ObjectInfo> mOrigObjectListForSave;
    private int mSelectedCellId;

    private boolean mObjectScale = false;
    private boolean mObjectCloneMode = false;

    private int mEditMode;

    private float mScaleFactor = 1.f;

    private float mPanelScale = 1.f;

    /**
     * Only acts when mEditMode is 0. A panel with no content is drawn as a gray outline grid of 6
     * by 8 cells. Otherwise the view itself is captured, cropped and scaled.
     */
    public void capturePreviewImage() {
        if (mEditMode == 0) {

            boolean bSave = isCellChanged(mEditCellList, mEditObjectList);
            if (!bSave) {
                final int nCellActiveWidth = 6;
                final int nCellActiveHeight = 8;
                final int nCellSpacing = 4;
                final int nTotalPadding = 1;

                int nBitmapWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.preview_width);
                int nBitmapHeight = (int) mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);

                // One pixel is taken off before dividing. For example, a width of 121 gives (121 -
                // 1) / 6 = 20 per column.
                float cellWidth = (nBitmapWidth - nTotalPadding) / (float) nCellActiveWidth;
                float cellHeight = (nBitmapHeight - nTotalPadding) / (float) nCellActiveHeight;

                Bitmap b = Bitmap.createBitmap(nBitmapWidth, nBitmapHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(b);
                canvas.drawColor(0xffffffff);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(Color.GRAY);

                // once a padded cell is met, the padding applies to the following cells too
                int padding = 0;
                for (int i = 0; i < mEditCellList.size(); i++) {
                    CellInfo c = mEditCellList.get(i);
                    if (c.cellPadding > 0) {
                        padding = nCellSpacing;
                    }

                    // Integer division puts half the spacing on the leading edge, while r and b1
                    // subtract the full spacing. With cellX 1, spanX 2, a cell width of 20 and
                    // padding 4: x = 22 and r = 22 + 40 - 4 = 58.
                    float x = c.cellX * cellWidth + padding / 2;
                    float y = c.cellY * cellHeight + padding / 2;
                    float r = x + c.spanX * cellWidth - padding;
                    float b1 = y + c.spanY * cellHeight - padding;

                    canvas.drawRect(x, y, r, b1, paint);
                }

                // Detaches the bitmap from the canvas before it is published as the preview.
                canvas.setBitmap(null);
                mPreviewBitmap = b;
                
            } else {
                // The active area is 6 by 8 widget cells, measured from the view's top-left
                // corner.
                int nCellActiveWidth = 6 * mWidgetCellW;
                int nCellActiveHeight = 8 * mWidgetCellH;

                int nBitmapWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_width);
                int nBitmapHeight = (int) mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_height);

                this.buildDrawingCache();
                Bitmap fullBitmap = this.getDrawingCache();

                // Cropping assumes an unscaled panel. At any other scale only an error is logged,
                // and mPreviewBitmap keeps its previous value.
                if(mPanelScale == 1.0f) {
                    //cropping Bitmap
                    Bitmap croppedBitmap = Bitmap.createBitmap(fullBitmap, 0, 0, nCellActiveWidth, nCellActiveHeight);

                    //scaling
                    mPreviewBitmap = Bitmap.createScaledBitmap(croppedBitmap, nBitmapWidth, nBitmapHeight, true);

                    //recycle
                    croppedBitmap.recycle();
                } else {
                    Debug.LogE("xxx", " capturePanel error for panelScale error " + mPanelScale);
                }
                this.destroyDrawingCache();
            }
        }
    }

    /**
     * Static, so it is shared by every instance. It stays null until the first capture.
     */
    public static Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    /**
     * The list must not be null. Each cell is cloned so later edits don't touch the copy.
     */
    private ArrayList<CellInfo> getCellListClone(List<CellInfo> origList) {
        ArrayList<CellInfo> l = new ArrayList<CellInfo>();

        for (CellInfo ci : origList) {
            CellInfo copy = ci.clone(false);

            l.add(copy);

        }

        return l;
    }

    /**
     * A null list yields an empty list.
     */
    private ArrayList<ObjectInfo> getObjectListClone(List<ObjectInfo> origList) {
        ArrayList<ObjectInfo> l = new ArrayList<ObjectInfo>();

        if(origList != null) {
            for (ObjectInfo ci : origList) {
                ObjectInfo copy = ci.clone(false, true);

                l.add(copy);
            }
        }

        return l;
    }

    /**
     * Stores deep copies of the given lists as the baseline for later comparisons.
     */
    private void copyOrigList(List<CellInfo> cell, List<ObjectInfo> object) {

        if (mOrigCellListForSave != null)
            mOrigCellListForSave.clear();
        else
            mOrigCellListForSave = new ArrayList<CellInfo>();

        mOrigCellListForSave = getCellListClone(cell);

        if (mOrigObjectListForSave != null)
            mOrigObjectListForSave.clear();
        else
            mOrigObjectListForSave = new ArrayList<ObjectInfo>();

        mOrigObjectListForSave = getObjectListClone(object);
    }

    public void copyOrigListByEditList() {
        copyOrigList(mEditCellList, mEditObjectList);
    }

    /**
     * A null list on either side counts as unchanged. A size difference counts as changed.
     * Otherwise cells are compared by index using their area strings, and null edit entries are
     * skipped.
     */
    private boolean checkCellAreaChanged(List<CellInfo> origList, List<CellInfo> editList) {
        if (origList == null || editList == null)
            return false;

        if (origList.size() != editList.size())
            return true;

        for (int i = 0; i < origList.size(); i++) {
            CellInfo origCell = origList.get(i);
            CellInfo editCell = editList.get(i);

            if (editCell != null && !editCell.toAreaInfoString().equals(origCell.toAreaInfoString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null bitmap does nothing. With bRemoveSpace set, the icon is cropped to the box around its
     * non-transparent pixels. If no box with positive width and height is found, the whole icon is
     * used. The title is applied after the icon.
     */
    public void setLaunchImagePhotopunch(Bitmap b, String title, boolean bRemoveSpace) {
        if(b == null) return;

        Bitmap bitmap = Utilities.createIconBitmap(new BitmapDrawable(getResources(), b), getContext(), 2);
        if(bRemoveSpace && bitmap != null) {
            int nWidth = bitmap.getWidth();
            int nHeight = bitmap.getHeight();
            int right =0, bottom = 0, top = nHeight, left = nWidth;
            int bitmapColor = 0;
            Bitmap mCuttingBitmap = null;

            // find the bounds of the non-transparent pixels
            for(int y = 0; y < nHeight; y++) {
                for(int x = 0; x < nWidth; x++) {
                    bitmapColor = bitmap.getPixel(x, y);
                    if(bitmapColor != Color.TRANSPARENT) {
                        if(x > right) {
                            right = x;
                        }
                        if(y > bottom) {
                            bottom = y;
                        }
                        if(x > 0 && x < left) {
                            left = x;
                        }
                        if(y > 0 && y < top) {
                            top = y;
                        }
                    }
                }
            }

            if(right-left > 0 && bottom-top >0) {
                mCuttingBitmap = Bitmap.createBitmap(bitmap, left, top, right-left, bottom-top);
                if(mCuttingBitmap != null) {
                    // The mutable copy is the one handed on, so the cropped bitmap can be recycled
                    // right after.
                    Bitmap cuttingBitmapCopy = mCuttingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    setLaunchIconBitmap(mSelectedCellId, cuttingBitmapCopy);
                    mCuttingBitmap.recycle();
                }
                bitmap.recycle();
            } else {
                setLaunchIconBitmap(mSelectedCellId, bitmap);
            }
        } else {
            setLaunchIconBitmap(mSelectedCellId, bitmap);
        }

        setLaunchTitleFromVIcon(title);

    }

    /**
     * Hides the input view, then shifts the layout back by the input view's measured height.
     */
    public void dismissTempEditText() {
        mTextInputView.setVisibility(View.GONE);
        int nHeight = mTextInputView.getMeasuredHeight();
        moveLayoutForTextInput(nHeight, false);
    }

    // position with move
    private void moveLayoutForTextInput(int nHeight, boolean bPhase) {
        if (mEditCellList.get(mSelectedCellId).cellY > 0) {
            float position = getTranslationY();
            if (bPhase) {
                position -= nHeight;
            } else {
                position += nHeight;
            }
            setLayoutYOffset(position, false);
        }
    }

    /**
     * Returns true when there is any object, or when any cell has a color, background, frame, live
     * index or action. Null or empty lists give false.
     */
    private boolean isCellChanged(List<CellInfo> cellInfoList, List<ObjectInfo> objectInfo) {
        boolean bSavePreview = true;
        if((objectInfo != null) && (objectInfo.size() > 0)) {
            return bSavePreview;
        } else if ((cellInfoList != null) && (cellInfoList.size() > 0)) {
            int nCellCount = cellInfoList.size();
            for(int i=0; i < nCellCount; i++) {
                CellInfo cell = cellInfoList.get(i);
                if(cell == null) continue;
                if((cell.bgColor != 0)
                 || (cell.bgIndex > -1)
                 || (cell.bgImage != null)
                 || (cell.frameIndex > -1)
                 || cell.frameImage != null
                 || (cell.type > 0 && (cell.liveIndex > -1 || (cell.action != null && cell.action.length() > 0)))) {
                    return bSavePreview;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty string clears the widget cells. Otherwise the string holds space-separated
     * entries, and unparsable ones are dropped.
     */
    public void makeWidgetcellInfos(String sInfos){
        if(sInfos != null && sInfos.length() > 0) {
            mWidgetCellInfos = new ArrayList<CellInfo>();
            if (mWidgetCellInfos != null) {
                ArrayList<String> mCellNumbers = parsingArrayString(sInfos);
                if (mCellNumbers != null) {
                    for (int i = 0; i < mCellNumbers.size(); i++) {
                        CellInfo nWidgetCellTemp = getWidgetCellInfoFromString(mCellNumbers.get(i));
                        if (nWidgetCellTemp != null) {
                            mWidgetCellInfos.add(nWidgetCellTemp);
                        }
                    }
                }
            }
        } else {
            mWidgetCellInfos = null;
        }
    }

    /**
     * Splits on every single space. "1 2  3" gives "1", "2", "", "3", and a trailing empty piece
     * is dropped. The input must not be null.
     */
    public ArrayList<String> parsingArrayString (String nString) {
        ArrayList<String> mSplit = new ArrayList<String>();
        String nSplitTemp = new String("");
        char nInputTemp[] = new char[1024];
        TextUtils.getChars(nString, 0, nString.length(),nInputTemp, 0);
        for(int i = 0; i < nString.length(); i++)
        {
            if(nInputTemp[i] == ' ') {
                mSplit.add(nSplitTemp);
                nSplitTemp = new String("");
                continue;
            }
            nSplitTemp = nSplitTemp + nInputTemp[i];
        }
        if(nSplitTemp.length() > 0) {
            mSplit.add(nSplitTemp);
        }

        return mSplit;
    }

    /**
     * Each value is a single digit from 0 to 9, and the characters at odd positions are ignored.
     * "0,1,2,3" gives cellX 0, cellY 1, spanX 2, spanY 3. Non-empty input needs at least seven
     * characters. An empty piece returns null.
     */
    public CellInfo getWidgetCellInfoFromString (String nWidgetString) {
        // digits at positions 0, 2, 4 and 6: cellX, cellY, spanX, spanY
        if(nWidgetString != null && nWidgetString.length() > 0) {
            int nWidgetXTemp = Integer.valueOf(nWidgetString.charAt(0) - '0');
            int nWidgetYTemp = Integer.valueOf(nWidgetString.charAt(2) - '0');
            int nWidgetWTemp = Integer.valueOf(nWidgetString.charAt(4) - '0');
            int nWidgetHTemp = Integer.valueOf(nWidgetString.charAt(6) - '0');
            CellInfo nWidgetCellTemp = new CellInfo();
            if(nWidgetCellTemp != null) {
                nWidgetCellTemp.cellX = nWidgetXTemp;
                nWidgetCellTemp.cellY = nWidgetYTemp;
                nWidgetCellTemp.spanX = nWidgetWTemp;
                nWidgetCellTemp.spanY = nWidgetHTemp;
                return nWidgetCellTemp;
            } else {
                return null;
            }
        }
        return null;
    }

    private boolean isLaunchHasOverwrapWidget(PanelLayoutLaunch launch) {
        if(launch == null || launch.getCellInfo() == null) {
            return false;
        }
        CellInfo cell_l = launch.getCellInfo();
        Rect cstRectTemp = new Rect(cell_l.cellX, cell_l.cellY, cell_l.cellX+cell_l.spanX, cell_l.cellY+cell_l.spanY);

        if(mWidgetCellInfos != null) {
            for(int i = 0; i < mWidgetCellInfos.size(); i++) {
                CellInfo cell_w = mWidgetCellInfos.get(i);
                Rect cstRectTempForWidget = new Rect(cell_w.cellX, cell_w.cellY, cell_w.cellX+cell_w.spanX, cell_w.cellY+cell_w.spanY);
                // Rect.intersect counts only a true overlap, so cells that merely share an edge do
                // not match. It also shrinks cstRectTemp, which is harmless here because the
                // method returns at once.
                if(cstRectTemp.intersect(cstRectTempForWidget) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    public void deleteOverwrapWidget() {
    	PanelLayoutLaunch l = getLaunch();
        if(l == null || l.getCellInfo() == null) {
            return;
        }
        CellInfo cell_l = l.getCellInfo();
        Rect cstRectTemp = new Rect(cell_l.cellX, cell_l.cellY, cell_l.cellX+cell_l.spanX, cell_l.cellY+cell_l.spanY);

        if(mWidgetCellInfos != null) {
            // Walks backwards so that remove(i) does not skip the entry that follows it.
            for(int i = mWidgetCellInfos.size() - 1; i >= 0; i--) {
                CellInfo cell_w = mWidgetCellInfos.get(i);
                Rect cstRectTempForWidget = new Rect(cell_w.cellX, cell_w.cellY, cell_w.cellX+cell_w.spanX, cell_w.cellY+cell_w.spanY);
                if(cstRectTempForWidget.intersect(cstRectTemp) == true) {
                    mWidgetCellInfos.remove(i);
                }
            }
        }

    }

    public void updateLaunchLayout() {
    	PanelLayoutLaunch m;
        // Assumes child i of mLaunchLayout matches entry i of mEditCellList.
        int cellCount = mLaunchLayout.getChildCount();
        for (int i = 0; i < cellCount; i++) {
        	m = getLaunch(i);
            if(m != null) {
            	ImageView remove_btn = m.getDelete();
            	ImageView add_btn = m.getEmpty();
            	TextView widgetArea = m.getWidgetarea();
            	
                CellInfo c = mEditCellList.get(i);

                // The add button shows only on cells with neither a valid live sticker nor a
                // title.
                if(PanelUtil.isValidIndex(getLiveStickerResourcesIndex(c.liveIndex), PanelResource.PANEL_LIVE_THUMB_IDS)) {
                    add_btn.setVisibility(View.GONE);
                } else if(!TextUtils.isEmpty(c.title)) {
                    add_btn.setVisibility(View.GONE);
                } else {
                    add_btn.setVisibility(View.VISIBLE);
                }

                m.setEdge(mSelectedCellId == i ? 1 : 0);
                // The delete button appears only on the selected cell, and only when its type is
                // non-zero.
                if(c.type != 0) {
                    remove_btn.setVisibility(mSelectedCellId == i ? View.VISIBLE : View.GONE);
                } else {
                    remove_btn.setVisibility(View.GONE);
                }

                if(mWidgetCellInfos != null && isLaunchHasOverwrapWidget(m)) {
                    widgetArea.setVisibility(View.VISIBLE);
                } else {
                    widgetArea.setVisibility(View.GONE);
                }

                invisibleLaunchTitle(i, mEditCellList.get(i).skipDraw);
            }
        }
    }
}
