package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ChangedCellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.MarginXY;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.panelmaker.PanelMakerMergeLayout.MergeCompleteCellInfo;
import com.almero.homedeco.panelview.PanelViewEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PanelLayoutGroup extends RelativeLayout {

    public interface Callback{
        public void selectDecoObject(boolean resetBtnState, boolean selectDirect);
        public void selectLaunchObject(boolean resetBtnState, boolean selectDirect);
        public void decoOpenTab(boolean openTab);
        public void enableUndo();
        public void enableRedo();
        public float getTabTopOffset();
        public void enableAlign();
        public void changeTab();
        public void updateTab();
        public void NotifyLayoutReady();
        public void handlePanelMakerAfterRestore();
        public void decoTabColorViewAllGone();
        public void showRetoreDialog();
        public void onBackgroundColorChanged();
        public boolean isDecorColorViewVisible();
    }

    private Callback mCallback;

    private PanelLayoutCover mCoverLayout;

    private float mPanelWidth;
    private float mPanelHeight;
    public float mPanelLayoutGroupRemainHeight;

    private float mPanelCellW;
    private float mPanelCellH;
    private float mPanelScale;

    private int mPreviewImageW;
    private int mPreviewImageH;
    private int mLayoutYOffsetBeforeScale;
    private float mTabOffset;
    private float mTabHeight;
    private float mScaleFactor;
    private boolean mChangeShrinkMode;
    private boolean mLayoutGroupShrinkMode;
    private Context mContext;
    public int mDbType;
    public long mDbId;
    private List<PanelDbUtil.CellInfo> mOrigCellList = null;
    private List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;
    private List<PanelDbUtil.CellInfo> mEditCellList;
    private List<PanelDbUtil.ObjectInfo> mEditObjectList;
    private List<PanelDbUtil.CellInfo> mOrigCellListForSave;
    private List<PanelDbUtil.ObjectInfo> mOrigObjectListForSave;

    public static List<PanelDbUtil.CellInfo> mEditCellListForExport;
    public static List<PanelDbUtil.ObjectInfo> mEditObjectListForExport;
    private long mOrigDbId;
    private RelativeLayout mLaunchLayout;
    private RelativeLayout mDecorLayout;
    private int mEditMode;
    private int mClickMode;

    private int mSaveDbType;
    private long mSaveDbId;

    /**
     * Alpha 46 is about 18% opacity and 128 about 50%.
     */
    private static final int mDimColor = Color.argb(46, 255, 255, 255);
    private static final int mOuterColor = Color.argb(128, 0, 0, 0);
    private static final int mInnerColor = Color.argb(128, 255, 255, 255);
    private static final int mBorderStrokeWidth = 2;
    private static final int PREVIEW_LINE_STROKE_WIDTH = 1;

    private static final Paint mBorderPaint = new Paint();
    private boolean mMoved;

    private float mPrevX;
    private float mPrevY;
    private boolean mTextMode;
    private boolean mObjectCloneMode;
    DecoDb mDb;
    private ImageView mImageView;
    Bitmap mSpoidBackgroundImage;
    ImageView mSpoidBackgroundView;

    private boolean mObjectScale;
    private int mPostTabMode = 0;

    private int mWidth;
    private int mHeight;

    private boolean mExportMode;

    private int mWidgetCellW;
    private int mWidgetCellH;

    private boolean mFirstTouchMove;
    private ScaleGestureDetector mScaleDetector;
    private int mPointerId;
    private int mTextSize;
    private int mTextColor;
    private String mTextTypeFileName;
    private int mTextAlign;
    private boolean mTextBold;
    private boolean mTextUnderline;
    private boolean mTextShadow;
    private boolean mTextSkip;
    private int mSelectedCellId;
    public static Bitmap mPreviewBitmap;
    private View mTextInputView;

    private PanelViewEditText mTempEditText;
    private InputMethodManager mInputManager;
    private TextView mVirtualText;
    private List<Map<String, Object>> mUndoList;
    private List<Map<String, Object>> mRedoList;

    private static List<PanelDbUtil.CellInfo> mWidgetCellInfos;
    private boolean mNotiIfLayoutReady = false;

    /**
     * Cell margin in launch layout.
     */
    public int mInputCellMargin = 0;
    private boolean mFirstLoading = false;

    /** Cached cell margin */
    private final CellMargin mCellMargin = new CellMargin();

    /* stored cell info List used in Restore State */
    private static List<PanelDbUtil.CellInfo> mStoredCellList;
    private static List<PanelDbUtil.ObjectInfo> mStoredObjectList;
    /**
     * These are static so stored state outlives this view instance; -1 means nothing is stored.
     */
    private static long mStoredDbId;
    private static boolean mRestoreNow = false;

    /* Cell Label  visible state when editing decoration. */
    private boolean mIsLabelVisible = false;

    // Live Sticker padding
    private int mLiveStickerPadding = 0;

    private ArrayList<Integer> mColorHistoryList = new ArrayList<Integer>();

    private boolean mIsCellEditMode = false;

    View mLabelIcon;

    private boolean mIsPackageChanged = true;

    public boolean mDrawCellRect;

    public PanelLayoutGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The hosting context must implement Callback; any other context fails here with a
        // ClassCastException when the view is built.
        mCallback = (Callback) context;
    }

    public PanelLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCallback = (Callback) context;
    }

    public PanelLayoutGroup(Context context) {
        super(context);
        mContext = context;
        mCallback = (Callback) context;

    }

    public boolean init(int dbType, long dbId, int editMode, boolean exportMode, boolean unzipMode
            , boolean isMergeMode, String widgetCellInfos) {
        boolean loadState = true;
        mEditMode = editMode;
        mSelectedCellId = 0;
        mTabHeight = 0;
        mImageView = new ImageView(mContext);
        mTextSize = 15;
        mTextColor = Color.BLACK;
        mTextTypeFileName = null;
        mTextAlign = 3;
        mTextBold = false;
        mTextUnderline = false;
        mTextShadow = false;
        mPointerId = -1;
        mUndoList = new ArrayList<Map<String, Object>>();
        mRedoList = new ArrayList<Map<String, Object>>();

        mWidgetCellW = mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell6x8_width);
        mWidgetCellH = mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell6x8_height);
        mPreviewImageW = mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_width);
        mPreviewImageH = mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_height);
        // The panel is a 6x8 grid of widget cells scaled to the display width. With a 120 px cell
        // and a 1080 px display, the scale is 1080 / 720 = 1.5, and the panel height is 1.5 times
        // eight cell heights.
        float screenWidth = mWidgetCellW * 6;
        float screenHeight = mWidgetCellH * 8;

        Display display = PanelUtil.getDisplay(mContext);
        Point point = new Point();
        display.getSize(point);
        mPanelWidth = point.x;
        mPanelScale = mPanelWidth / screenWidth;
        mPanelHeight = mPanelScale * screenHeight;
        mPanelCellW = mPanelWidth / 6;
        mPanelCellH = mPanelHeight / 8;

        int previewScreenHeight = mContext.getResources().getDimensionPixelSize(R.dimen.editor_preview_height);
        int layoutGroupHeight = mContext.getResources().getDimensionPixelSize(R.dimen.panel_layout_group_height);
        // This offset centres the layout group in the preview area, e.g. (800 - 600) / 2 = 100.
        mLayoutYOffsetBeforeScale = (previewScreenHeight - layoutGroupHeight) / 2;
        
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        mScaleFactor = 1.f;
        mDecorLayout = (RelativeLayout) findViewById(R.id.decor_layout);
        mLaunchLayout = (RelativeLayout) findViewById(R.id.launch_layout);
        mCoverLayout = (PanelLayoutCover) findViewById(R.id.cover_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)mPanelWidth, (int)mPanelHeight);
        mCoverLayout.setLayoutParams(layoutParams);

        if(mCoverLayout != null){
            mCoverLayout.init(this);
        }

        mDb = DecoApplication.getDb();

        mExportMode = exportMode;
        mDbType = dbType;
        mDbId = dbId;
        if (mBorderPaint != null) {
            mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        }

        // check if currently selected group is valid
        if (mDb != null && unzipMode) {
            mDb.isGroupAvailable((int)dbId);
        }

        mOrigCellList = PanelDbUtil.getCellInfoList(dbType, dbId);
        // The return value is inverted: false means cells were loaded. In merge mode an empty list
        // also counts as loaded.
        if (mOrigCellList != null && (mOrigCellList.size() != 0 || isMergeMode)) {
            makeWidgetcellInfos(widgetCellInfos);
            mLiveStickerPadding = mContext.getResources().getDimensionPixelSize(R.dimen.livesticker_padding);
            loadState = false;
        }
        return loadState;
    }

    public void setExportMode(boolean _mode){
        mExportMode = _mode;
    }
    public boolean isLayoutCreated() {
        return !mFirstLoading;
    }

    public List<PanelDbUtil.CellInfo> getEditCellList() {
        return mEditCellList;
    }

    public List<PanelDbUtil.CellInfo> getStoredCellList() {
        return mStoredCellList;
    }

    public void setCellPadding(int margin) {
        // The padding is applied only to the stored static list, not to the cells being edited.
        if (mStoredCellList == null) return;
        for (PanelDbUtil.CellInfo cellinfo : mStoredCellList) {
            cellinfo.cellPadding = margin;
        }
    }

    /**
     * Calculate live-margin if needed
     */
    private MarginXY calculateLiveMargin(CellInfo oldCellInfo, MergeCompleteCellInfo neoCellInfo) {
        MarginXY liveMargin = null;

        // if it is valid
        if (oldCellInfo != null && neoCellInfo != null) {

            // The live margin is recomputed only when the padding actually changes. A positive
            // padding refills the shared mCellMargin cache for the new padding and reads this
            // cell's X/Y from it. Zero or negative padding zeroes any existing margin in place.
            if (oldCellInfo.cellPadding != neoCellInfo.cellPadding) {
                if (neoCellInfo.cellPadding > 0) { // has margin
                    if (mCellMargin != null) {
                        mCellMargin.calculateCellXYMargin(neoCellInfo.cellPadding, mWidth, mHeight);
                        oldCellInfo.liveMargin
                                = CellMargin.getMarginXY(mCellMargin, oldCellInfo.cellX, oldCellInfo.cellY, oldCellInfo.liveMargin);
                    }
                } else {
                    if (oldCellInfo.liveMargin != null) {
                        oldCellInfo.liveMargin.X = oldCellInfo.liveMargin.Y = 0;
                    }
                }
            }

            // This may be null when the padding dropped to zero and the cell never had a live
            // margin.
            liveMargin = oldCellInfo.liveMargin;
        }
        return liveMargin;
    }

    public void rearrangeCellList(ArrayList<MergeCompleteCellInfo> mergeCellInfos) {

        if (mEditCellList == null || mergeCellInfos == null) return;

        List<PanelDbUtil.CellInfo> neoCellList = new ArrayList<PanelDbUtil.CellInfo>();

        for(int i = 0; i < mergeCellInfos.size(); i++) {
            MergeCompleteCellInfo neoCellInfo = mergeCellInfos.get(i);
            if (neoCellInfo == null) continue;

            boolean bFounded = false;
            for (int j = 0; j < mEditCellList.size(); j++) {
                PanelDbUtil.CellInfo oldCellInfo = mEditCellList.get(j);

                // Only the first matching old cell is reused. If its clone comes back null, the
                // entry falls through to a fresh cell below.
                if (neoCellInfo.cellInfoEquals(oldCellInfo, false)) {

                    CellInfo cloneCellInfo = oldCellInfo.clone(false);
                    if (cloneCellInfo !=null ) {
                        // The cell id becomes its index in the merge list, so ids run 0..n-1 in
                        // merge order.
                        cloneCellInfo.cellId = i;

                        // calculateLiveMargin compares the two paddings itself, so it must run
                        // before cellPadding is overwritten; if the order is swapped, the margin
                        // is never recalculated.
                        if (cloneCellInfo.cellPadding != neoCellInfo.cellPadding) {
                            cloneCellInfo.liveMargin = calculateLiveMargin(cloneCellInfo, neoCellInfo);
                            cloneCellInfo.cellPadding = neoCellInfo.cellPadding;
                        }
                        neoCellList.add(cloneCellInfo);
                        bFounded = true;
                    }
                    break;
                }
            }
            if (!bFounded) {
                // A fresh cell takes only position and span from the merge result. Everything else
                // keeps CellInfo defaults.
                CellInfo cloneCellInfo = new CellInfo(i);
                if (cloneCellInfo != null) {
                    cloneCellInfo.cellX = neoCellInfo.cellX;
                    cloneCellInfo.cellY = neoCellInfo.cellY;
                    cloneCellInfo.spanX = neoCellInfo.spanX;
                    cloneCellInfo.spanY = neoCellInfo.spanY;

                    if (cloneCellInfo.cellPadding != neoCellInfo.cellPadding) {
                        cloneCellInfo.liveMargin = calculateLiveMargin(cloneCellInfo, neoCellInfo);
                        cloneCellInfo.cellPadding = neoCellInfo.cellPadding;
                    }

                    neoCellList.add(cloneCellInfo);
                }
            }
        }
        for (int i = 0; i < mEditCellList.size(); i++) {
            PanelDbUtil.CellInfo oldCellInfo = mEditCellList.get(i);
            // An old cell is recycled only when neither the new list nor the original list still
            // holds its bitmap. Recycling a bitmap that is still referenced would break later
            // drawing or saving.
            if (!isSameBitmapExist(oldCellInfo, neoCellList) && !isSameBitmapExist(oldCellInfo, mOrigCellList)) {
                oldCellInfo.recycle();
            }
        }
        //set cellinfo lists
        mStoredCellList = neoCellList;
    }

    public void rearrangeObjectList(ArrayList<ChangedCellInfo> changedInfos) {

        if (mEditObjectList == null || changedInfos == null) return;

        // This is the same list object, not a copy, so id changes and removals below modify
        // mEditObjectList as well.
        mStoredObjectList = mEditObjectList;

        boolean bFounded = false;

        // Iterating backwards keeps removal from skipping the next element.
        for (int i = mStoredObjectList.size() - 1; i >= 0 ; i--) {
            ObjectInfo objInfo = mStoredObjectList.get(i);
            bFounded = false;

            //changing objects id
            for (int j = 0; j < changedInfos.size(); j++) {
                ChangedCellInfo changeinfo = changedInfos.get(j);

                // Ids are remapped in place by the first matching originId. Objects whose cell has
                // no entry are recycled and dropped.
                if (objInfo.cellId == changeinfo.originId) {
                    objInfo.cellId = changeinfo.changeId;
                    bFounded = true;
                    break;
                }
            }
            // if none of origin Id, delete objects
            if (!bFounded) {
                recycleBimapIfneed(objInfo);
                PanelDbUtil.ObjectInfo.showShortInfo(objInfo);

                mStoredObjectList.remove(objInfo);
            }
        }
    }


    /**
     * Only references are stored, so later edits to the edit lists also change the stored state.
     * The id is recorded only when both lists exist.
     */
    public void restoreState(long dbId) {
        if (mEditCellList != null) {
            mStoredCellList = mEditCellList;
        }
        if (mEditObjectList != null) {
            mStoredObjectList = mEditObjectList;
        }
        if (mStoredCellList != null && mStoredObjectList != null) {
            mStoredDbId = dbId;
        }
    }

    public static void resetRestoreState() {
        mStoredDbId = -1;
        mStoredObjectList = null;
        mStoredCellList = null;
        mRestoreNow = false;
    }

    public void cancelRestoreNow() {
        mRestoreNow = false;
    }
    public void setRestoreNow() {
        mRestoreNow = true;
    }

    public boolean isResetNotiNeed(long dbId) {
        return mStoredDbId >= 0;
    }

    public boolean isRestoreState(long dbId) {
         // A lookup for a different id discards the stored state as a side effect.
         if (dbId != mStoredDbId) {
            resetRestoreState();
        }

        return mStoredObjectList != null && mStoredCellList != null;
    }

    public void setCellEditMode(boolean bCellEditMode) {
        mIsCellEditMode = bCellEditMode;
    }

    public void load(int dbType, long dbId, int mode, boolean isRestore) {
        mOrigDbId = dbId;
        mSaveDbId = dbId;
        mSaveDbType = 2;
        boolean isRestored = false;

        List<CellInfo> loadingCellList;
        List<ObjectInfo> loadingObjectList;

        if (!mIsCellEditMode) {
            mOrigObjectList = PanelDbUtil.getObjectInfoList(mContext, dbType, dbId);
            // Stored state is used only when restore was requested and the state belongs to this
            // id. It is cleared right after its references are taken, so it is consumed once.
            isRestored = isRestore && isRestoreState(dbId);
            if (isRestored) {
                this.clearAll(true);
                loadingCellList = mStoredCellList;
                loadingObjectList = mStoredObjectList;
                resetRestoreState();
            } else {
                loadingCellList = mOrigCellList;
                loadingObjectList = mOrigObjectList;
            }
            // The original lists are copied in both branches, so the save comparison always uses
            // the database contents.
            copyOrigList(mOrigCellList, mOrigObjectList);
        } else {
             removeViews();
             if (mCoverLayout != null) {
                 mCoverLayout.setVisibility(View.GONE);
             }
             loadingCellList = mStoredCellList;
             checkLauncherTitleShown(mStoredCellList);
             loadingObjectList = mStoredObjectList;
             mSelectedCellId = 0; /* always */
        }
        mEditCellList = new ArrayList<CellInfo>();
        mEditObjectList = new ArrayList<ObjectInfo>();

        if (loadingCellList != null) {
            int count = loadingCellList.size();
            int index = 0;

            // The margin comes from the first cell, so all cells are taken to share one padding.
            // An empty list keeps the previous mInputCellMargin.
            if (count > 0 && loadingCellList.get(0) != null) {
                mInputCellMargin = loadingCellList.get(0).cellPadding;
            }

            /* Cache the cell margin.  */
            mCellMargin.calculateCellXYMargin(mInputCellMargin, mWidth, mHeight);
            for (index = 0; index < count; index++) {
                // Cells are cloned so editing never alters the list they were loaded from.
                CellInfo cellInfo = loadingCellList.get(index).clone(false);
                addCell(index, cellInfo, false);
            }
        }
        if (loadingObjectList != null) {
            int count = loadingObjectList.size();
            int index = 0;

            for (index = 0; index < count; index++) {
                ObjectInfo objectInfo = loadingObjectList.get(index).clone(false, true);
                // Type 1 is an image and type 3 a shape; anything else is treated as text. A shape
                // whose index is valid in neither table, directly or modulo 100, is silently
                // dropped, as is text that is null or empty.
                if (objectInfo.type == 1) {
                    addImageInfoWith(objectInfo, false);
                } else if (objectInfo.type == 3) {
                     if (PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_SHAPE_IDS)) {
                         addShapeImageInfo(objectInfo, false);
                     } else if (PanelUtil.isValidIndex(objectInfo.imageIndex%100, PanelResource.PANEL_SHAPE_OUTLINE_IDS)){
                         addShapeImageInfo(objectInfo, false);
                     }
                } else {
                    if (!TextUtils.isEmpty(objectInfo.text)) {
                        addTextInfo(objectInfo, false);
                    }
                }
             }
        }
        // A tab mode requested before loading is applied once here and then cleared.
        if (mPostTabMode > 0) {
            setEditMode(mPostTabMode);
            if (mCallback != null) {
                mCallback.updateTab();
            }
            mPostTabMode = 0;
        }
        // This checks mDbId, not the dbId argument. Stored state for mDbId triggers the restore
        // dialog, and stored state for any other id is discarded by isRestoreState.
        if (!isRestore && isRestoreState(mDbId)) {
            if (mCallback != null) {
                mCallback.showRetoreDialog();
            }
        }
        mRestoreNow = false;
        if(mNotiIfLayoutReady){
            // new Handler() binds to the calling thread's looper, so load must run on a looper
            // thread. The notification runs after load returns.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(mCallback != null){
                        mCallback.NotifyLayoutReady();
                    }
                    mNotiIfLayoutReady = false;
                }
            }, 1);

        }
        // Cell edit mode consumes the stored state, so it cannot be restored a second time.
        if (mIsCellEditMode) {
            resetRestoreState();
        }

        if (mCallback != null) { mCallback.handlePanelMakerAfterRestore(); }
        mIsCellEditMode = false;

        if(isRestored && mode == 0){
            // A restore in mode 0 assumes the context is a PanelEditorMain; any other context
            // throws ClassCastException.
            PanelEditorMain editorMain = (PanelEditorMain)getContext();
            if(editorMain != null)
                editorMain.checkSaveButtonState();
        }
    }

    public void sendNotiIfLayoutReady()
    {
        mNotiIfLayoutReady = true;
    }


    public DecoItemInfo getGroupInfo(int groupID) {
        DecoItemInfo itemInfo = null;
        if (mDb != null) {
            itemInfo = mDb.getGroupInfoFromDb(groupID);
        }
        return itemInfo;
    }

    public void editSave(boolean storeGroupInfo) {
        // Nothing is written, not even the preview, when the cell contents are unchanged.
        if (!cellContentsChanged()) {
            return;
        }

        if (storeGroupInfo) {
            DecoItemInfo itemInfo = null;
            itemInfo = getGroupInfo((int)mSaveDbId);
            PanelDbUtil.setGroupInfo(itemInfo, mSaveDbId, null);
        }
        capturePreviewImage();
        // A mutable ARGB_8888 copy is saved so the stored preview does not share pixels with the
        // static preview bitmap.
        Bitmap previewImage = getPreviewBitmap().copy(Bitmap.Config.ARGB_8888, true);
        DecoItemInfo itemInfo = null;
        itemInfo = getGroupInfo((int)mSaveDbId);
        PanelDbUtil.setGroupInfo(itemInfo, mSaveDbId, previewImage);


        // Cells are captured before pruning. Trailing original cells are then removed before the
        // list is written, so no stale rows stay beyond the new count.
        captureCells(mSaveDbType, mSaveDbId);
        removeUselessCellInfo(mEditCellList, mOrigCellList);
        removeUselessCellSubinfo(mEditCellList, mOrigCellList);
        PanelDbUtil.setCellInfoList(mEditCellList, mSaveDbType, mSaveDbId);

        // save object info list
        removeUselessObjectinfo(mEditObjectList, mOrigObjectList);
        PanelDbUtil.setObjectInfoList(mContext, mEditObjectList, mSaveDbType, mSaveDbId);
    }

    public void saveToTempDecoDb(boolean alwaysForce, int originGId) {
        // Group info for the temporary slot 9999 is reset when forced or when the origin group id
        // is below 1000.
        if (alwaysForce || originGId < 1000) {
            PanelDbUtil.setGroupInfo(9999L, null);
        }

        // Cells are captured only when changed, but both lists below are always written to slot
        // 9999.
        if (cellContentsChanged()) {
            captureCells(mSaveDbType, 9999L);
        }


        // Deep clones keep the temporary copy from sharing cell or object instances with the edit
        // lists.
        List<CellInfo> cloneCellInfoList = new ArrayList<CellInfo>();
        List<ObjectInfo> cloneObjInfoList = new ArrayList<ObjectInfo>();
        for (CellInfo cellInfo : mEditCellList) {
            CellInfo cloneCell = cellInfo.cloneAll();
            cloneCellInfoList.add(cloneCell);
        }
        for (ObjectInfo objectInfo : mEditObjectList) {
            ObjectInfo cloneObj = objectInfo.clone();
            cloneObjInfoList.add(cloneObj);
        }
        PanelDbUtil.setCellInfoList(cloneCellInfoList, mSaveDbType, 9999L);
        PanelDbUtil.setObjectInfoList(mContext, cloneObjInfoList, mSaveDbType, 9999L);
    }

    private void removeUselessCellInfo(List<CellInfo> newList, List<CellInfo> oldList) {
        // This applies only when the new list is shorter. Equal or longer lists, or a null list,
        // leave the database as is.
        if (newList == null || oldList == null || newList.size() >= oldList.size()) {
            return;
        }
        // Only the tail beyond the new size is removed, e.g. old size 5 and new size 3 removes
        // indices 4 then 3. Going backwards keeps each index valid after removal.
        for (int i = oldList.size() - 1; i >= (newList.size()); i--) {
            CellInfo cellInfo = oldList.get(i);
            // The bitmap is handed to the new list before the old cell's row is deleted.
            cloneCellBitmapBeforeRecycled(cellInfo, newList);
            PanelDbUtil.removeCellInfo((int) mOrigDbId, cellInfo);
            oldList.remove(cellInfo);
        }
    }
}
