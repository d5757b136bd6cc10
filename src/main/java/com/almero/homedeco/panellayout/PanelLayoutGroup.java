/*
 * Edits a panel of 6 by 8 cells. init sizes the panel from the display width and finds the decor,
 * launch and cover layers. load, run directly or from onLayout after setLayoutGroupInit(true),
 * clones stored cells and objects into mEditCellList and mEditObjectList. It builds one decor view
 * and one launch view per cell, whose child index equals the cell id and list index. Setters
 * change the views and the matching CellInfo together, mostly on mSelectedCellId, and push map
 * snapshots onto mUndoList and mRedoList. editSave diffs against the loaded originals and writes
 * back through PanelDbUtil. Bitmaps are shared by reference across lists, so every recycle path
 * first checks identity.
 */
package com.almero.homedeco.panellayout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbConst;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ChangedCellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.MarginXY;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelTabLaunch;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.panelmaker.PanelMakerMergeLayout.MergeCompleteCellInfo;
import com.almero.homedeco.panelview.PanelViewEditText;
import com.almero.homedeco.utils.FastBitmapDrawable;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel editor surface. It stacks a decor layer, a launch layer and an optional cover, with one
 * child per cell at position cellId. It also holds the cell, object, undo and redo lists being
 * edited.
 *
 * Editing surface that builds shape and text objects into per-cell decor views and routes
 * text-style changes to the selected object of the selected cell.
 *
 * Editing surface for a panel's cells, where each cell's state lives in mEditCellList at its cell
 * index. Most setters have an overload without a cell id that acts on mSelectedCellId. Cell ids
 * not covered by mEditCellList are ignored by the background setters.
 *
 * Panel layout whose launch cells are driven from mEditCellList, indexed by cell id; most setters
 * update both the launch views and the matching CellInfo, and overloads without a cell id act on
 * mSelectedCellId.
 *
 * Panel editing surface: pans and pinch-scales the panel via its own translation, drives the
 * text-input keypad and spoid mode, and captures or exports the panel and its cells as images and
 * text files.
 *
 * Editing surface for one panel. It keeps the working cell and object lists, plus deep copies of
 * them taken as a baseline, and it renders the static preview bitmap.
 */
public class PanelLayoutGroup extends RelativeLayout {

    /**
     * Implemented by the hosting context. Each constructor casts its Context to Callback, so
     * inflating this view under a context that does not implement it throws ClassCastException.
     * The editor reports selection, undo and redo availability, tab changes and layout readiness
     * through it.
     */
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

    /**
     * Host listener taken from the constructor's Context.
     */
    private Callback mCallback;

    /**
     * Overlay above the cells. addCell hands it each launch view's layout params, undo and redo
     * point its selection at the affected cell, and it holds spoid mode and clone objects.
     */
    private PanelLayoutCover mCoverLayout;

    /**
     * Panel size in pixels: the width equals the display width and the height keeps the
     * six-by-eight widget-cell aspect ratio, as computed in init.
     */
    private float mPanelWidth;
    private float mPanelHeight;
    /**
     * Height available under the panel, set by setRemainAreaHeight. When it exceeds mTabOffset,
     * vertical panning at zoom 1 stays pinned and setLayoutAlign ignores the tab offset.
     */
    public float mPanelLayoutGroupRemainHeight;

    /**
     * Size of one grid unit on screen, one sixth of mPanelWidth and one eighth of mPanelHeight;
     * addCell multiplies cell positions and spans by these.
     */
    private float mPanelCellW;
    private float mPanelCellH;
    /**
     * Ratio of display width to six widget-cell widths. capturePanel and capturePreviewImage only
     * crop the drawing cache when this is exactly 1.
     */
    private float mPanelScale = 1.f;

    /**
     * Target size of exported and saved preview images, read from dimension resources in init.
     */
    private int mPreviewImageW;
    private int mPreviewImageH;
    /**
     * Vertical position applied with setY when onLayout shrinks the panel to 0.9 scale in preview
     * or cell-edit mode.
     */
    private int mLayoutYOffsetBeforeScale;
    /**
     * How far the panel plus the tab overflows this view's height, never below zero; computed by
     * setTabHeight.
     */
    private float mTabOffset;
    private float mTabHeight;
    /**
     * Pinch-zoom factor applied as this view's scaleX and scaleY. ScaleListener keeps it between 1
     * and 3, and setLayout resets it to 1.
     */
    private float mScaleFactor = 1.f;
    /**
     * mChangeShrinkMode is a one-shot request set by setShrinkMode; onLayout applies
     * mLayoutGroupShrinkMode and then clears the request.
     */
    private boolean mChangeShrinkMode;
    private boolean mLayoutGroupShrinkMode;
    private Context mContext;
    /**
     * Database type and id of the panel, passed to init and reused when onLayout triggers load.
     */
    public int mDbType;
    public long mDbId;
    /**
     * Cells and objects as loaded from the database. They are the baseline for
     * cellContentsChanged, and editSave removes their stored rows once the edits no longer use
     * them.
     */
    private List<PanelDbUtil.CellInfo> mOrigCellList = null;
    private List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;
    /**
     * Working lists being edited; the cell at index i belongs to the decor and launch views at
     * child index i.
     */
    private List<PanelDbUtil.CellInfo> mEditCellList;
    private List<PanelDbUtil.ObjectInfo> mEditObjectList;
    /**
     * Clones of the baseline made by copyOrigList and compared by cellContentsChangedForSave;
     * copyOrigListByEditList moves this baseline to the current edit state.
     */
    private List<PanelDbUtil.CellInfo> mOrigCellListForSave;
    private List<PanelDbUtil.ObjectInfo> mOrigObjectListForSave;

    /**
     * Static references to the edit lists, set by saveEditListForExport. They are not copies, so
     * later edits show through until deleteEditListForExport clears them.
     */
    public static List<PanelDbUtil.CellInfo> mEditCellListForExport;
    public static List<PanelDbUtil.ObjectInfo> mEditObjectListForExport;
    /**
     * Id of the loaded panel, used when PanelDbUtil removes stale cell, sub-info and object rows
     * during editSave.
     */
    private long mOrigDbId;
    private RelativeLayout mLaunchLayout;
    private RelativeLayout mDecorLayout;
    /**
     * Current editor mode, one of the PanelLayoutConst.PANEL_EDIT_MODE_* values. It decides what
     * clearAll resets, what touches do and how launch controls show.
     */
    private int mEditMode;
    /**
     * Tap detector. ACTION_DOWN sets 1 and ACTION_UP adds 1, while a move past
     * PANEL_TOUCH_TOLERANCE or a cancel resets it to 0. onPanelClick therefore sees 2 only for a
     * tap without movement.
     */
    private int mClickMode;

    /**
     * Destination of editSave: always the custom database type and the id passed to load.
     */
    private int mSaveDbType;
    private long mSaveDbId;

    /**
     * Translucent white fill drawn over the whole panel in preview and cell-edit modes before the
     * children draw.
     */
    private static final int mDimColor = Color.argb(46, 255, 255, 255);
    /**
     * Dark outer and light inner border colors, drawn after the children in the same modes.
     */
    private static final int mOuterColor = Color.argb(128, 0, 0, 0);
    private static final int mInnerColor = Color.argb(128, 255, 255, 255);
    private static final int mBorderStrokeWidth = 2;
    private static final int PREVIEW_LINE_STROKE_WIDTH = 1;

    /**
     * One Paint shared by every instance; dispatchDraw recolors it before each fill and line.
     */
    private static final Paint mBorderPaint = new Paint();
    /**
     * True once a drag has passed the first-move tolerance. setLayoutYOffsetWhenSelectedCell does
     * nothing while it is set, and it also decides whether that method animates.
     */
    private boolean mMoved;

    /**
     * Last pointer position, used for incremental panning in onPanelTouch.
     */
    private float mPrevX;
    private float mPrevY;
    private boolean mTextMode;
    /**
     * While set, pinch gestures neither zoom the panel nor clear the selection.
     */
    private boolean mObjectCloneMode;
    DecoDb mDb;
    /**
     * Scratch view used only by setLaunchImageIndex to measure a live sticker before placing it.
     */
    private ImageView mImageView;
    /**
     * Snapshot shown behind the panel while spoid mode is on; set through setSpoidBackgroundInfo
     * and recycled by recycleSpoidBgImage.
     */
    Bitmap mSpoidBackgroundImage;
    ImageView mSpoidBackgroundView;

    /**
     * Set when a pinch started on an object; ScaleListener then skips realigning the panel during
     * the scale.
     */
    private boolean mObjectScale;
    /**
     * Edit mode that load switches to once the cells are built, then clears; zero means none.
     */
    private int mPostTabMode = 0;

    /**
     * Size from the last onLayout, fed to CellMargin so that cell margins match the actual view
     * size.
     */
    private int mWidth;
    private int mHeight;

    private boolean mExportMode;

    /**
     * Pixel size of one widget cell; six by eight of them form the reference panel size used for
     * captures.
     */
    private int mWidgetCellW;
    private int mWidgetCellH;

    /**
     * True until the first move of a gesture passes PANEL_FIRST_TOUCH_TOLERANCE; later moves need
     * only 3.5 pixels.
     */
    private boolean mFirstTouchMove;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Id of the pointer driving the pan, or -1 when no pan is being tracked.
     */
    private int mPointerId;
    /**
     * Last used text style. Each getter refreshes its value from the selected object, and each
     * setter stores the new value before applying it.
     */
    private int mTextSize;
    private int mTextColor;
    private String mTextTypeFileName;
    private int mTextAlign;
    private boolean mTextBold;
    private boolean mTextUnderline;
    private boolean mTextShadow;
    /**
     * Makes the next panel click skip its keypad handling once; doPanelClick clears it again.
     */
    private boolean mTextSkip;
    /**
     * Index of the cell being edited, used as both list index and child index by the overloads
     * without a cell id.
     */
    private int mSelectedCellId;
    /**
     * Static preview image, rebuilt by capturePreviewImage and recycled by clearAll; editSave
     * copies it into the group info.
     */
    public static Bitmap mPreviewBitmap;
    /**
     * Text input bar fetched from PanelEditorMain the first time the keypad is shown;
     * mTempEditText inside it mirrors the selected text object.
     */
    private View mTextInputView;

    private PanelViewEditText mTempEditText;
    private InputMethodManager mInputManager;
    private TextView mVirtualText;
    /**
     * Undo and redo stacks, newest last. Each entry is a map with "undo_type", "undo_obj" (the
     * view) and "undo_info" (a snapshot), and launch entries also carry skip-draw and position
     * keys.
     */
    private List<Map<String, Object>> mUndoList;
    private List<Map<String, Object>> mRedoList;

    /**
     * Static widget areas parsed from the string passed to init; launch cells that overlap one
     * show their widget-area label.
     */
    private static List<PanelDbUtil.CellInfo> mWidgetCellInfos;
    /**
     * Set by sendNotiIfLayoutReady so that the next load posts NotifyLayoutReady to the host.
     */
    private boolean mNotiIfLayoutReady = false;

    /**
     * Cell margin in launch layout.
     */
    public int mInputCellMargin = 0;
    /**
     * Set by setLayoutGroupInit(true). The next onLayout runs load and then clears it, and
     * isLayoutCreated reports its inverse.
     */
    private boolean mFirstLoading = false;

    /** Cached cell margin */
    private final CellMargin mCellMargin = new CellMargin();

    /* stored cell info List used in Restore State */
    private static List<PanelDbUtil.CellInfo> mStoredCellList;
    /**
     * Static snapshot of an unsaved edit, made of the list objects themselves rather than copies,
     * kept across instances. It belongs to mStoredDbId, which is -1 when there is none, and load
     * consumes it when restoring.
     */
    private static List<PanelDbUtil.ObjectInfo> mStoredObjectList;
    private static long mStoredDbId;
    /**
     * Asks the next onLayout-driven load to use the stored snapshot; load clears it.
     */
    private static boolean mRestoreNow = false;

    /* Cell Label  visible state when editing decoration. */
    private boolean mIsLabelVisible = false;

    /** Paddings around live sticker images. This defaults to 0 for none. */
    private int mLiveStickerPadding = 0;

    /**
     * Recently picked custom colors, oldest first, capped by addColorHistory.
     */
    private ArrayList<Integer> mColorHistoryList = new ArrayList<Integer>();

    /**
     * Set before load when returning from the cell editor; load then rebuilds from the stored
     * lists and clears the flag.
     */
    private boolean mIsCellEditMode = false;

    View mLabelIcon;

    private boolean mIsPackageChanged = true;

    /**
     * Whether cell rectangles should be drawn. addCell clears it for a colored background, and
     * onLayout recomputes it per mode.
     */
    public boolean mDrawCellRect;

    /**
     * Each constructor keeps the Context and casts it to Callback; nothing else happens until
     * init.
     */
    public PanelLayoutGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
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

    /**
     * Prepares the view for a load: it resets text defaults and history, sizes the panel and its
     * grid from the display width, finds the three layers and reads the original cells. It returns
     * false when there is something to load, meaning at least one stored cell or merge mode, and
     * true otherwise. It must run after the child layers are inflated, because it looks them up by
     * id.
     */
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

        // Example: if a widget cell were 120 by 150 pixels, the reference panel would be 720 by
        // 1200.
        mWidgetCellW = mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell6x8_width);
        mWidgetCellH = mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell6x8_height);
        mPreviewImageW = mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_width);
        mPreviewImageH = mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_height);
        float screenWidth = mWidgetCellW * 6;
        float screenHeight = mWidgetCellH * 8;

        Display display = PanelUtil.getDisplay(mContext);
        Point point = new Point();
        display.getSize(point);
        mPanelWidth = point.x;
        // Continuing the example on a 1080-pixel display, mPanelScale is 1.5, mPanelHeight is 1800
        // and each grid unit is 180 by 225.
        mPanelScale = mPanelWidth / screenWidth;
        mPanelHeight = mPanelScale * screenHeight;
        mPanelCellW = mPanelWidth / 6;
        mPanelCellH = mPanelHeight / 8;

        int previewScreenHeight = mContext.getResources().getDimensionPixelSize(R.dimen.editor_preview_height);
        int layoutGroupHeight = mContext.getResources().getDimensionPixelSize(R.dimen.panel_layout_group_height);
        // Half of the difference between the two heights; 1600 and 1400 give 100, which setY uses
        // later in shrink mode.
        mLayoutYOffsetBeforeScale = (previewScreenHeight - layoutGroupHeight) / 2;
        
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        mScaleFactor = 1.f;
        mDecorLayout = (RelativeLayout) findViewById(R.id.decor_layout);
        mLaunchLayout = (RelativeLayout) findViewById(R.id.launch_layout);
        mCoverLayout = (PanelLayoutCover) findViewById(R.id.cover_layout);
        // The cover takes the full panel size; addCell places the cells inside it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)mPanelWidth, (int)mPanelHeight);
        mCoverLayout.setLayoutParams(layoutParams);

        if(mCoverLayout != null){
            mCoverLayout.init(this);
        }

        mDb = DecoApplication.getDb();

        mExportMode = exportMode;
        mDbType = dbType;
        mDbId = dbId;
        // The paint is static and shared, so every init sets the same stroke width again.
        if (mBorderPaint != null) {
            mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        }

        // check if currently selected group is valid
        if (mDb != null && unzipMode) {
            mDb.isGroupAvailable((int)dbId);
        }

        mOrigCellList = PanelDbUtil.getCellInfoList(dbType, dbId);
        // Widget areas and sticker padding are read only when cells exist or when merging, since a
        // merge may start from an empty list.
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
    /**
     * True once onLayout has run the pending load started by setLayoutGroupInit(true).
     */
    public boolean isLayoutCreated() {
        return !mFirstLoading;
    }

    public List<PanelDbUtil.CellInfo> getEditCellList() {
        return mEditCellList;
    }

    public List<PanelDbUtil.CellInfo> getStoredCellList() {
        return mStoredCellList;
    }

    /**
     * Applies one padding to every cell of the stored snapshot, which load reads in cell-edit
     * mode; does nothing when there is no snapshot.
     */
    public void setCellPadding(int margin) {
        if (mStoredCellList == null) return;
        for (PanelDbUtil.CellInfo cellinfo : mStoredCellList) {
            cellinfo.cellPadding = margin;
        }
    }

    /**
     * Calculate live-margin if needed
     */
    private MarginXY calculateLiveMargin(CellInfo oldCellInfo, MergeCompleteCellInfo newCellInfo) {
        MarginXY liveMargin = null;

        // if it is valid
        if (oldCellInfo != null && newCellInfo != null) {

            if (oldCellInfo.cellPadding != newCellInfo.cellPadding) {
                if (newCellInfo.cellPadding > 0) { // has margin
                    if (mCellMargin != null) {
                        mCellMargin.calculateCellXYMargin(newCellInfo.cellPadding, mWidth, mHeight);
                        oldCellInfo.liveMargin
                                = CellMargin.getMarginXY(mCellMargin, oldCellInfo.cellX, oldCellInfo.cellY, oldCellInfo.liveMargin);
                    }
                } else {
                    if (oldCellInfo.liveMargin != null) {
                        oldCellInfo.liveMargin.X = oldCellInfo.liveMargin.Y = 0;
                    }
                }
            }

            liveMargin = oldCellInfo.liveMargin;
        }
        return liveMargin;
    }

    /**
     * Builds the cell list for a merged layout into the static stored snapshot. Each merged cell i
     * reuses the content of the first edit cell that cellInfoEquals reports as matching,
     * renumbered to i. Unmatched cells start empty with the merged geometry. Old cells whose
     * background bitmap is in neither the new list nor the originals are recycled, and load in
     * cell-edit mode later reads the result.
     */
    public void rearrangeCellList(ArrayList<MergeCompleteCellInfo> mergeCellInfos) {

        if (mEditCellList == null || mergeCellInfos == null) return;

        List<PanelDbUtil.CellInfo> newCellList = new ArrayList<PanelDbUtil.CellInfo>();

        for(int i = 0; i < mergeCellInfos.size(); i++) {
            MergeCompleteCellInfo newCellInfo = mergeCellInfos.get(i);
            if (newCellInfo == null) continue;

            boolean bFounded = false;
            for (int j = 0; j < mEditCellList.size(); j++) {
                PanelDbUtil.CellInfo oldCellInfo = mEditCellList.get(j);

                // Only the first match is used; later edit cells that also match are ignored for
                // this merged cell.
                if (newCellInfo.cellInfoEquals(oldCellInfo, false)) {

                    CellInfo cloneCellInfo = oldCellInfo.clone(false);
                    if (cloneCellInfo !=null ) {
                        // The clone takes its position in the merged list as its id, so ids stay
                        // equal to indexes.
                        cloneCellInfo.cellId = i;

                        if (cloneCellInfo.cellPadding != newCellInfo.cellPadding) {
                            cloneCellInfo.liveMargin = calculateLiveMargin(cloneCellInfo, newCellInfo);
                            cloneCellInfo.cellPadding = newCellInfo.cellPadding;
                        }
                        newCellList.add(cloneCellInfo);
                        bFounded = true;
                    }
                    break;
                }
            }
            if (!bFounded) {
                CellInfo cloneCellInfo = new CellInfo(i);
                if (cloneCellInfo != null) {
                    cloneCellInfo.cellX = newCellInfo.cellX;
                    cloneCellInfo.cellY = newCellInfo.cellY;
                    cloneCellInfo.spanX = newCellInfo.spanX;
                    cloneCellInfo.spanY = newCellInfo.spanY;

                    if (cloneCellInfo.cellPadding != newCellInfo.cellPadding) {
                        cloneCellInfo.liveMargin = calculateLiveMargin(cloneCellInfo, newCellInfo);
                        cloneCellInfo.cellPadding = newCellInfo.cellPadding;
                    }

                    newCellList.add(cloneCellInfo);
                }
            }
        }
        for (int i = 0; i < mEditCellList.size(); i++) {
            PanelDbUtil.CellInfo oldCellInfo = mEditCellList.get(i);
            // The test compares bgImage by identity, so an old cell without a background counts as
            // present whenever any listed cell also lacks one.
            if (!isSameBitmapExist(oldCellInfo, newCellList) && !isSameBitmapExist(oldCellInfo, mOrigCellList)) {
                oldCellInfo.recycle();
            }
        }
        //set cellinfo lists
        mStoredCellList = newCellList;
    }

    /**
     * Renumbers objects for a merged layout by mapping each originId to its changeId. It works on
     * mEditObjectList itself, which also becomes the stored snapshot. Objects whose cell has no
     * mapping are removed, and their bitmap is recycled unless the originals still use it. The
     * loop runs backwards so that removals do not shift entries still to be visited.
     */
    public void rearrangeObjectList(ArrayList<ChangedCellInfo> changedInfos) {

        if (mEditObjectList == null || changedInfos == null) return;

        mStoredObjectList = mEditObjectList;

        boolean bFounded = false;

        for (int i = mStoredObjectList.size() - 1; i >= 0 ; i--) {
            ObjectInfo objInfo = mStoredObjectList.get(i);
            bFounded = false;

            //changing objects id
            for (int j = 0; j < changedInfos.size(); j++) {
                ChangedCellInfo changeinfo = changedInfos.get(j);

                // The first mapping wins; a renumbered id is not matched again in this pass.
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
     * Keeps references to the current edit lists as the static snapshot and tags it with dbId, but
     * only when both lists exist; isRestoreState and load read it later.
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

    /**
     * Drops the snapshot; -1 marks that no panel owns one.
     */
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

    /**
     * True whenever a snapshot id is recorded, meaning any value of 0 or above.
     */
    public boolean isResetNotiNeed(long dbId) {
        return mStoredDbId >= 0;
    }

    /**
     * A snapshot belonging to another panel is discarded first, so the result is true only when
     * both stored lists exist for dbId.
     */
    public boolean isRestoreState(long dbId) {
         if (dbId != mStoredDbId) {
            resetRestoreState();
        }

        return mStoredObjectList != null && mStoredCellList != null;
    }

    public void setCellEditMode(boolean bCellEditMode) {
        mIsCellEditMode = bCellEditMode;
    }

    /**
     * Rebuilds the edit state and views. Normally it loads objects from the database and builds
     * from the originals, or from the snapshot when isRestore is set and a matching snapshot
     * exists. In cell-edit mode it tears down the views and builds from the stored lists. Cells
     * are added in order so that list index, cell id and child index agree. It then applies a
     * pending tab mode, may offer a restore dialog, notifies layout readiness and resets the
     * one-shot flags.
     */
    public void load(int dbType, long dbId, int mode, boolean isRestore) {
        mOrigDbId = dbId;
        mSaveDbId = dbId;
        // Saves always go to the custom database type under the loaded id.
        mSaveDbType = PanelDbConst.DB_TYPE_CUSTOM;
        boolean isRestored = false;

        List<CellInfo> loadingCellList;
        List<ObjectInfo> loadingObjectList;

        if (!mIsCellEditMode) {
            mOrigObjectList = PanelDbUtil.getObjectInfoList(mContext, dbType, dbId);
            isRestored = isRestore && isRestoreState(dbId);
            if (isRestored) {
                // Restoring replaces everything shown and empties both history stacks before the
                // snapshot is rebuilt.
                this.clearAll(true);
                loadingCellList = mStoredCellList;
                loadingObjectList = mStoredObjectList;
                // The snapshot is consumed here, so a later load cannot restore it again.
                resetRestoreState();
            } else {
                loadingCellList = mOrigCellList;
                loadingObjectList = mOrigObjectList;
            }
            // The save baseline is always cloned from the database state, even when the views come
            // from a snapshot, so a restored edit still counts as a change.
            copyOrigList(mOrigCellList, mOrigObjectList);
        } else {
             // On return from cell editing, the views are torn down without clearing history and
             // the cover is hidden. The stored lists produced by rearrangeCellList and
             // rearrangeObjectList are then loaded.
             removeViews();
             if (mCoverLayout != null) {
                 mCoverLayout.setVisibility(View.GONE);
             }
             loadingCellList = mStoredCellList;
             checkLauncherTitleShown(mStoredCellList);
             loadingObjectList = mStoredObjectList;
             mSelectedCellId = 0; /* always */
        }
        // Fresh lists; addCell appends each cell to mEditCellList.
        mEditCellList = new ArrayList<CellInfo>();
        mEditObjectList = new ArrayList<ObjectInfo>();

        if (loadingCellList != null) {
            int count = loadingCellList.size();
            int index = 0;

            if (count > 0 && loadingCellList.get(0) != null) {
                // The first cell's padding becomes the margin for the whole panel; a value of 8
                // there means every cell gets the margins computed for 8.
                mInputCellMargin = loadingCellList.get(0).cellPadding;
            }

            /* Cache the cell margin.  */
            mCellMargin.calculateCellXYMargin(mInputCellMargin, mWidth, mHeight);
            // The margin cache was filled just above from the size of the last onLayout. addCell
            // sizes each decor from it, so cells are only added after it.
            for (index = 0; index < count; index++) {
                // Each cell is cloned so that edits never change the loading list's objects.
                CellInfo cellInfo = loadingCellList.get(index).clone(false);
                addCell(index, cellInfo, false);
            }
        }
        if (loadingObjectList != null) {
            int count = loadingObjectList.size();
            int index = 0;

            for (index = 0; index < count; index++) {
                ObjectInfo objectInfo = loadingObjectList.get(index).clone(false, true);
                // Objects are dispatched by type. A shape is accepted either as a filled index or
                // as an outline index offset by 100, and a text object with empty text is dropped.
                if (objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE) {
                    addImageInfoWith(objectInfo, false);
                } else if (objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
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
        // A mode requested through setPostTabUpdate is applied only now that the cells exist.
        if (mPostTabMode > 0) {
            setEditMode(mPostTabMode);
            if (mCallback != null) {
                mCallback.updateTab();
            }
            mPostTabMode = 0;
        }
        // Not restoring, yet a snapshot for this panel exists, so the host is asked whether to
        // restore it.
        if (!isRestore && isRestoreState(mDbId)) {
            if (mCallback != null) {
                mCallback.showRetoreDialog();
            }
        }
        mRestoreNow = false;
        if(mNotiIfLayoutReady){
            Handler handler = new Handler();
            // Posted with a 1 ms delay, so the host hears of readiness after this call returns.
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
        // In cell-edit mode the stored lists have just been used, so the snapshot is dropped.
        if (mIsCellEditMode) {
            resetRestoreState();
        }

        if (mCallback != null) { mCallback.handlePanelMakerAfterRestore(); }
        mIsCellEditMode = false;

        // A restored edit in preview mode may differ from the saved panel, so the host rechecks
        // its save button.
        if(isRestored && mode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW){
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

    /**
     * Writes the edit state back when cellContentsChanged reports a difference. The group row is
     * updated, optionally first without an image, then with a copy of a freshly captured preview.
     * Cell captures are taken, and stored rows for cells, sub infos and objects that the edits
     * replaced are removed before the new lists are written. capturePreviewImage only produces an
     * image in preview mode, so mPreviewBitmap must already be set when this runs from another
     * mode.
     */
    public void editSave(boolean storeGroupInfo) {
        if (!cellContentsChanged()) {
            return;
        }

        if (storeGroupInfo) {
            DecoItemInfo itemInfo = null;
            itemInfo = getGroupInfo((int)mSaveDbId);
            PanelDbUtil.setGroupInfo(itemInfo, mSaveDbId, null);
        }
        capturePreviewImage();
        // A mutable copy, so the stored image stays independent of mPreviewBitmap, which clearAll
        // recycles.
        Bitmap previewImage = getPreviewBitmap().copy(Bitmap.Config.ARGB_8888, true);
        DecoItemInfo itemInfo = null;
        itemInfo = getGroupInfo((int)mSaveDbId);
        PanelDbUtil.setGroupInfo(itemInfo, mSaveDbId, previewImage);


        // Fills each cell's captureImage before the cell list is written.
        captureCells(mSaveDbType, mSaveDbId);
        // Removal runs against the originals before the new lists are saved. It first copies any
        // bitmap that an edit cell still shares with the entry being removed.
        removeUselessCellInfo(mEditCellList, mOrigCellList);
        removeUselessCellSubinfo(mEditCellList, mOrigCellList);
        PanelDbUtil.setCellInfoList(mEditCellList, mSaveDbType, mSaveDbId);

        // save object info list
        removeUselessObjectinfo(mEditObjectList, mOrigObjectList);
        PanelDbUtil.setObjectInfoList(mContext, mEditObjectList, mSaveDbType, mSaveDbId);
    }

    /**
     * Writes the current edits under DecoDb.NO_WIDGET_GROUP_ID. The group row there is reset when
     * forced or when originGId is below DesignFileDb.MYDESIGN_OFFSET, and cells are captured only
     * if something changed. The lists written are clones made with cloneAll and clone, not the
     * edit entries themselves.
     */
    public void saveToTempDecoDb(boolean alwaysForce, int originGId) {
        if (alwaysForce || originGId < DesignFileDb.MYDESIGN_OFFSET) {
            PanelDbUtil.setGroupInfo(DecoDb.NO_WIDGET_GROUP_ID, null);
        }

        if (cellContentsChanged()) {
            captureCells(mSaveDbType, DecoDb.NO_WIDGET_GROUP_ID);
        }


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
        PanelDbUtil.setCellInfoList(cloneCellInfoList, mSaveDbType, DecoDb.NO_WIDGET_GROUP_ID);
        PanelDbUtil.setObjectInfoList(mContext, cloneObjInfoList, mSaveDbType, DecoDb.NO_WIDGET_GROUP_ID);
    }

    /**
     * When the edit list is shorter than the originals, removes the trailing original cells from
     * the database and from mOrigCellList, last first. Example: 5 originals and 3 edit cells
     * remove originals 4 and 3. Before each removal, any edit cell that shares its background or
     * icon bitmap gets its own copy.
     */
    private void removeUselessCellInfo(List<CellInfo> newList, List<CellInfo> oldList) {
        if (newList == null || oldList == null || newList.size() >= oldList.size()) {
            return;
        }
        for (int i = oldList.size() - 1; i >= (newList.size()); i--) {
            CellInfo cellInfo = oldList.get(i);
            cloneCellBitmapBeforeRecycled(cellInfo, newList);
            PanelDbUtil.removeCellInfo((int) mOrigDbId, cellInfo);
            oldList.remove(cellInfo);
        }
    }

	
	/**
	 * Gives every cell in cellList that shares info's background or icon bitmap a private
	 * ARGB_8888 copy, so that recycling info's bitmaps later leaves those cells intact. A recycled
	 * source yields null instead of a copy.
	 */
	private void cloneCellBitmapBeforeRecycled(PanelDbUtil.CellInfo info, List<PanelDbUtil.CellInfo> cellList)	{
		if(info != null)	{			
			for(int i = 0; i < cellList.size(); i++){
				PanelDbUtil.CellInfo cellInfo = cellList.get(i);
				if(cellInfo != null)	{
					if(info.bgImage != null && info.bgImage == cellInfo.bgImage) {						
						cellInfo.bgImage = copyBitmap(info.bgImage);
					}
					if(info.iconImage != null && info.iconImage == cellInfo.iconImage) {
						cellInfo.iconImage = copyBitmap(info.iconImage);
					}
				}
			}
		}
	}
	
	/**
	 * Background-only form of cloneCellBitmapBeforeRecycled.
	 */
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
	
	/**
	 * Icon-only form of cloneCellBitmapBeforeRecycled.
	 */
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
		// For each original cell, finds the edit cell with the same cellId and removes the stored
		// sub info whose fields changed. It passes 1 for a background change, 2 for a frame
		// change, 3 when a live sticker was set, 5 for a widget area and 4 for an icon. An
		// original with no matching edit cell loses every sub info it had. Shared bitmaps are
		// copied into the edit cells first.
		if(newList == null || originList == null)
			return;

		boolean isDeleted = false;
		
		PanelDbUtil.CellInfo newInfo;
		PanelDbUtil.CellInfo originInfo;
		for(int i = 0; i < originList.size(); i++){
			originInfo = originList.get(i);
			
			if(originInfo != null){
				isDeleted = false;
				for (int j = 0; j < newList.size(); j++) {
					newInfo = newList.get(j);
					if(newInfo != null && newInfo.cellId == originInfo.cellId){
						if(newInfo.bgColor != originInfo.bgColor
								|| newInfo.bgIndex != originInfo.bgIndex
								|| newInfo.bgImage != originInfo.bgImage) {
							cloneCellBgBitmapBeforeRecycled(originInfo, newList);
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 1);
						}
						if(newInfo.frameIndex != originInfo.frameIndex
							|| newInfo.frameImage != originInfo.frameImage) {
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 2);
						}
						
						// A changed type, live index or action replaces the whole launch content,
						// so the old live, widget-area and icon sub info are removed together.
						if(newInfo.type != originInfo.type
							|| newInfo.liveIndex != originInfo.liveIndex
							|| !Utilities.isSameString(newInfo.action, originInfo.action)) {
							if(originInfo.liveIndex >= 0) {
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 3);
							}
							if(originInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA) {
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 5);
							}
							if(originInfo.iconImage != null) {
								cloneCellIconBitmapBeforeRecycled(originInfo, newList);
								PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 4);
							}
						}
						
						// An icon bitmap replaced without any other launch change is removed on
						// its own.
						if(originInfo.iconImage != null
							&& newInfo.iconImage != originInfo.iconImage) {
							cloneCellIconBitmapBeforeRecycled(originInfo, newList);
							PanelDbUtil.removeCellSubInfo((int)mOrigDbId, originInfo, 4);
						}
						isDeleted = true;
						break;
					}
				}
				
				// No edit cell kept this id, so everything the original stored is removed.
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

	/**
	 * Gives each object in objList that shares info's bitmap a mutable ARGB_8888 copy before the
	 * shared bitmap can be recycled.
	 */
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
	 * Removes stored object rows that the edits replaced. Objects are compared by position up to
	 * the shorter list, and a changed cell id or a replaced bitmap removes the original row.
	 * Originals past the end of the edit list are all removed. Example: 4 originals and 2 edits
	 * compare indexes 0 and 1 and remove 2 and 3.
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
			
			if (editInfo.cellId != originInfo.cellId || (originInfo.imageBitmap != null && editInfo.imageBitmap != originInfo.imageBitmap)) {
				if (originInfo.imageBitmap != null)
					cloneObjectBitmapBeforeRecycled(originInfo, editList);
				PanelDbUtil.removeObjectInfo((int)mOrigDbId, originInfo, i);
			}
		}
				
		PanelDbUtil.ObjectInfo objectInfo;
		for(int i = editList.size(); i < originSize; i++){
			objectInfo = originList.get(i);
			if(objectInfo != null && objectInfo.imageBitmap != null) {
				cloneObjectBitmapBeforeRecycled(objectInfo, editList);
			}	
			PanelDbUtil.removeObjectInfo((int)mOrigDbId, objectInfo, i);
		}
	}
	
	/**
	 * Returns a mutable copy, or null for a missing or recycled bitmap.
	 */
	private Bitmap copyBitmap(Bitmap image)	{
		if( image == null || image.isRecycled()) {
			return null;
		}
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Recycles target unless it is the same object as origin, and returns the value the caller
	 * should store. A target equal to origin is kept and returned unchanged; a different bitmap is
	 * recycled and null comes back.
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
			
	/**
	 * Recycles the cell's background only when no cell in cellList holds the same bitmap; a null
	 * background that matches a null elsewhere also returns early.
	 */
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
	 * On cancel, frees bitmaps created during editing while keeping those the originals still use.
	 * If cell areas changed, each edit cell is checked against every original by identity.
	 * Otherwise cells are paired by index, and edit cells beyond the originals are recycled
	 * unconditionally. Objects are recycled when no original holds their bitmap. Nothing happens
	 * when cellContentsChanged reports no change.
	 */
	public void recycleUnusedBitmapWhenCancel() {
		if(!cellContentsChanged()) {
			return;
		}
		
		PanelDbUtil.CellInfo editInfo;
		PanelDbUtil.CellInfo originInfo;
		
		if(mOrigCellList != null && mEditCellList != null)	{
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
							// Same index but a different bitmap object: the edited bitmap is freed
							// and the field set to null.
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

	/**
	 * Recycles the spoid background and clears the field.
	 */
	public void recycleSpoidBgImage() {
		mSpoidBackgroundImage = recycleIfneed(mSpoidBackgroundImage, null);
	}		

	/**
	 * Clears the pressed and selected object of the selected cell and tells the host, which
	 * refreshes its object and alignment controls.
	 */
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

	/**
	 * Resets content according to the current mode and empties both history stacks. Preview resets
	 * backgrounds, frames, objects and launch content; background mode resets backgrounds and
	 * notifies the host; decor mode resets frames and objects; launch mode resets launch content.
	 * With removeAllViews the layers are emptied as well. The static preview bitmap is always
	 * recycled.
	 */
	public void clearAll(boolean removeAllViews) {
		clearUndo();
		clearRedo();
		if (mDecorLayout != null) {
			int cellVal = mDecorLayout.getChildCount();
			
			if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {
				// With every background cleared, cell rectangles are drawn again.
				mDrawCellRect = true;
				for (int i = 0; i < cellVal; i++) {
					setBackgroundIndex(i, -1);
					setFrameIndex(i, -1, false);
					PanelLayoutDecor dec = getDecor(i);
					if (dec != null)
						dec.removeAllObject();
					
					setLaunchClear(i);
				}
			} else if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND) {
				mDrawCellRect = true;
				for (int i = 0; i < cellVal; i++)
					setBackgroundIndex(i, -1);
					
				if (mCallback != null)
					mCallback.onBackgroundColorChanged();

			} else if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
				for (int i = 0; i < cellVal; i++) {
					setFrameIndex(i, -1, false);
					PanelLayoutDecor dec = getDecor(i);
					if (dec != null)
						dec.removeAllObject();
				}
			} else if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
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
	

		
	/**
	 * Tears down all cell views for a reload without touching the history stacks. In preview mode
	 * the content is reset first, and objects go through removeAllObject(false).
	 */
	private void removeViews() {
		
		if(mCoverLayout != null)
		{
			mCoverLayout.resetParams();
			
		}
		
		if (mDecorLayout != null) {
			int cellVal = mDecorLayout.getChildCount();
			
			if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {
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
	
	
	/**
	 * Recycles bitmaps that only the history holds, empties the stack and tells the host only when
	 * something was removed.
	 */
	public void clearUndo()	{
		if (mUndoList != null)	{
			recycleUndoBitmap();
			int prevSize = mUndoList.size();
			mUndoList.clear();
			int currSize = mUndoList.size();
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
	
	/**
	 * Recycles bitmaps held by undo snapshots unless the originals or the edit lists hold the same
	 * bitmap. Object entries check imageBitmap, cell entries check bgImage, and frame entries are
	 * skipped. Every entry is expected to carry a String "undo_type".
	 */
	public void recycleUndoBitmap()	{
		if(mUndoList != null && mUndoList.size() > 0) {
			int size = mUndoList.size();			
			for(int i = 0; i < size; i++)	{
				Map<String, Object> map = mUndoList.get(i);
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
	 * Same as recycleUndoBitmap, for the redo stack.
	 */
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
	
	public void pushUndo(String tag, PanelLayoutObject obj)	{
		pushUndo(tag, obj, false);
	}

	/**
	 * Records state for a change. Listener objects and text objects without text are not recorded,
	 * except when text is added, and any push empties the redo stack. Frame, background and launch
	 * tags snapshot the cell at mSelectedCellId, so the selection must point at the changed cell.
	 * Other tags snapshot obj's info and need a non-null obj. Merged entries enable undo only once
	 * more than one entry exists.
	 */
	public void pushUndo(String tag, PanelLayoutObject obj, boolean isMerged) {

		if(null != obj)
		{
			if(obj.mIsListenerObject)
				return;
			PanelDbUtil.ObjectInfo objInfo = obj.getObjectInfo();
			if( objInfo != null ){
				// Text objects without text are not recorded, except when added
				if( objInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT 
						&& !tag.equals("undo_add") && TextUtils.isEmpty(objInfo.text)){
					return;
				}
			}
		}		
		// A new action makes the redo history invalid.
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
				// Frame snapshots use clone(false); background and launch snapshots use
				// clone(true).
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
				
				// A deleted launch also keeps its title position, which popUndo puts back.
				if(tag.equals("undo_launch_delete"))	{					
					map.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
					map.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
				}	
				map.put("undo_info", mEditCellList.get(mSelectedCellId).clone(true));
				mUndoList.add(map);				
			} else {
				if (obj != null) {
					Map <String, Object> map = new HashMap<String, Object>();
					map.put("undo_type", tag);
					
					map.put("undo_obj", obj);
					map.put("undo_info", obj.getObjectInfo().clone(false, true));
					mUndoList.add(map);
				}
			}
			
			int currSize = mUndoList.size();
			// Example: a merged push onto an empty stack leaves one entry and does not enable
			// undo; the next merged push does.
			if (tag.equals("undo_add") || (prevSize != currSize && !isMerged) || (mUndoList.size() > 1 && isMerged)) {
				mCallback.enableUndo();
			}
		}
		
	}
	
	/**
	 * Drops the newest undo entry without applying it, for an action that was recorded but then
	 * not carried out.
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

    /**
     * Reverts the newest undo entry and moves an entry for the opposite step onto the redo stack.
     * Cell entries save a fresh snapshot of the cell before applying the stored one, while object
     * entries move the same map across. If the entry changed nothing, the next one is popped as
     * well, recursively. Example: with two entries where the top one matches the current state,
     * one call consumes both.
     */
    public void popUndo() {
        if (mUndoList == null || mCallback == null)
            return;

        int listSize = mUndoList.size();
        if (listSize == 0) {
            return;
        }
        // Clears the selection first, so no object stays selected while its state is replaced.
        releaseObject();

        Map<String, Object>  m = mUndoList.get(listSize - 1);
        String  undoType = (String) m.get("undo_type");
        // set when the entry changes nothing, so the next one is popped as well
        boolean mode_skip = false;

        if(undoType.equals("undo_frm")){
            Map<String, Object>  m_frame = new HashMap<String, Object>();

            PanelLayoutDecor undoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            // The view's id is the cell index used for the list and the view lookups.
            int id = undoObj.getId();
            int frameIndex = undoInfo.frameIndex;
            m_frame.put("undo_type", undoType);
            m_frame.put("undo_obj", getDecor(id));
            m_frame.put("undo_info", mEditCellList.get(id).clone(false));
            mRedoList.add(m_frame);

            // Applied after the redo snapshot is taken, so redo returns to the frame shown now.
            setFrameIndex(id, frameIndex, false);

        } else if(undoType.equals("undo_bg_color") ||
                  undoType.equals("undo_bg_index") ||
                  undoType.equals("undo_bg_image")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutDecor undoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            int id = undoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getDecor(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));

            // Index, image and color are each restored only when they differ from the current
            // cell.
            int oldBgColor = mEditCellList.get(id).bgColor;
            if(undoInfo.bgIndex != (int)mEditCellList.get(id).bgIndex){
                setBackgroundIndex(id, undoInfo.bgIndex);
            }
            if(undoInfo.bgImage != (Bitmap) mEditCellList.get(id).bgImage){
                setBackgroundImage(id, undoInfo.bgImage, false);
            }
            if(undoInfo.bgColor != (int) mEditCellList.get(id).bgColor){
                // The snapshot already equals the cell, so there is nothing to undo and the next
                // entry is popped as well.
                if(undoInfo.toString().equals(mEditCellList.get(id).toString())){
                    mode_skip = true;
                } else {
                    setBackgroundColor(id, undoInfo.bgColor);
                }
            }
            // The host hears of a color change only if the cell's color actually changed.
            if (oldBgColor != mEditCellList.get(id).bgColor &&
                    mCallback != null) {
                mCallback.onBackgroundColorChanged();
            }
            mRedoList.add(m_bg);

        } else if(undoType.equals("undo_launch_move") ||
                  undoType.equals("undo_launch_add") ||
                  undoType.equals("undo_launch_delete") ||
                  undoType.equals("undo_launch_visibility") ||
                  undoType.equals("undo_launch_widgetarea")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutLaunch undoObj = (PanelLayoutLaunch) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            int id = undoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getLaunch(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));
            m_bg.put("undo_skipdraw", mEditCellList.get(id).skipDraw);

            if (undoType.equals("undo_launch_move")) {
                // A live sticker keeps its position in its image info; other launches store the
                // title position in livePosX and livePosY and lay the title out again.
                if (undoInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    setLaunchImageInfo(id, undoInfo);
                } else {
                    if(undoInfo.livePosX != (int)mEditCellList.get(id).livePosX || undoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = undoInfo.livePosX;
                        mEditCellList.get(id).livePosY = undoInfo.livePosY;
                    }
                    setLaunchTitleLayout(id, undoInfo.livePosX, undoInfo.livePosY);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_add")) {
                // Undoing an add keeps the current title position in the redo entry, so popRedo
                // can put it back.
                m_bg.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
                m_bg.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
                setLaunchClear(id);
            } else if (undoType.equals("undo_launch_delete")) {
                if (undoInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    setLaunchImageInfo(id, undoInfo);
                } else if(undoInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA){
                    // The widget-area flag is set on the view before the type is stored in the
                    // cell.
                    getLaunch(id).setWidgetArea(true);
                    setLaunchWidgetArea(id);
                } else if (isLayoutCreated()){
                    Integer skipdraw = (Integer) m.get("undo_skipdraw");
                    Integer x = (Integer) m.get("undo_live_x");
                    Integer y = (Integer) m.get("undo_live_y");

                    if (skipdraw != null) {
                        invisibleLaunchTitle(id, skipdraw);
                    }

                    if(undoInfo.iconImage != null){
                        setLaunchIconBitmap(id, undoInfo.iconImage);
                    } else {
                        // This single-argument overload acts on mSelectedCellId rather than on id.
                        setLaunchIconResource(PanelResource.PANEL_LAUNCH_ICON_DEFAULT_ID);
                    }

                    // The positions come from the extra map keys, which pushUndo stores only for a
                    // delete.
                    if(undoInfo.livePosX != (int)mEditCellList.get(id).livePosX || undoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = x;
                        mEditCellList.get(id).livePosY = y;
                    }

                    setLaunchTitle(id, undoInfo.type, undoInfo.title, undoInfo.action, false);
                    setLaunchTitleLayout(id, x, y);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_visibility")) {
                Integer skipdraw = (Integer) m.get("undo_skipdraw");

                if (skipdraw != null) {
                    invisibleLaunchTitle(id, skipdraw);
                    setLaunchTitleLayout(id, undoInfo.livePosX, undoInfo.livePosY);
                }
            } else if (undoType.equals("undo_launch_widgetarea")) {
                setLaunchClear(id);
            }
            mRedoList.add(m_bg);

        } else {
            PanelLayoutObject undoObj = (PanelLayoutObject) m.get("undo_obj");
            PanelDbUtil.ObjectInfo undoInfo = (ObjectInfo) m.get("undo_info");

            PanelLayoutDecor pl = getDecor(undoInfo.cellId);
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            // Adds and removals are reversed on the decor of the object's cell without pushing new
            // undo entries.
            if (undoType.equals("undo_add")) {
                if (pl != null) {
                    pl.removeObject(undoObj, false);
                }
            } else if (undoType.equals("undo_rem")) {
                if (pl != null) {
                    pl.addObject(undoObj, false, false);
                }
            } else if (undoType.equals("undo_outline_true")) {
                // An outline-on entry is undone by turning the outline off, and the other way
                // round.
                setShapeOutlineImage(undoObj, false);
            } else if (undoType.equals("undo_outline_false")) {
                setShapeOutlineImage(undoObj, true);
            } else if (undoInfo.toString().equals(undoObj.getObjectInfo().toString())) {
                mode_skip = true;
            } else {
                Debug.LogE(false, "UNDO"," remove it  " + undoInfo.uniqueId);
                // Puts the stored info back on the object. Text is raised and its info moved to
                // the end of mEditObjectList; other objects keep their list position through
                // replaceEditObject.
                undoObj.setObjectInfo(undoInfo);
                if(undoInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT){
                    undoObj.bringToFront();
                    setObjectInfoAtLast(undoInfo);
                } else {
                    replaceEditObject(undoInfo);
                }
            }
            // The same map moves to the redo stack.
            mRedoList.add(m);
        }

        /* menu layer enable */
        mCallback.enableRedo();
        // The entry is removed only after its opposite has been queued.
        mUndoList.remove(listSize - 1);
        if (listSize != mUndoList.size()) {
            mCallback.enableUndo();
            mCallback.enableRedo();
            mCallback.enableAlign();
        }

        if(mode_skip){
            popUndo();
        }

        Debug.LogE(false, "UNDO"," popUndo  size " + mUndoList.size());
    }

    /**
     * Reapplies the newest redo entry and queues its opposite on the undo stack, mirroring popUndo
     * with the add and delete cases swapped. Entries that change nothing are skipped recursively.
     */
    public void popRedo() {
        if (mRedoList == null || mCallback == null)
            return;

        int listSize = mRedoList.size();
        if (listSize == 0) {
            return;
        }
        releaseObject();

        Map<String, Object>  m = mRedoList.get(listSize - 1);
        String  undoType = (String)m.get("undo_type");
        // set when the entry changes nothing, so the next one is popped as well
        boolean mode_skip = false;

        if(undoType.equals("undo_frm")){
            Map<String, Object>  m_frame = new HashMap<String, Object>();

            PanelLayoutDecor redoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            int frameIndex = redoInfo.frameIndex;

            m_frame.put("undo_type", undoType);
            m_frame.put("undo_obj", getDecor(id));
            m_frame.put("undo_info", mEditCellList.get(id).clone(false));
            mUndoList.add(m_frame);

            setFrameIndex(id, frameIndex, false);

        } else if(undoType.equals("undo_bg_color") ||
                  undoType.equals("undo_bg_index") ||
                  undoType.equals("undo_bg_image")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutDecor redoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getDecor(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));

            int oldBgColor = mEditCellList.get(id).bgColor;
            if(redoInfo.bgIndex != (int)mEditCellList.get(id).bgIndex){
                setBackgroundIndex(id, redoInfo.bgIndex);
            }
            if(redoInfo.bgImage != (Bitmap) mEditCellList.get(id).bgImage){
                setBackgroundImage(id, redoInfo.bgImage, false);
            }
            if(redoInfo.bgColor != (int) mEditCellList.get(id).bgColor){
                if(redoInfo.toString().equals(mEditCellList.get(id).toString())){
                    mode_skip = true;
                } else {
                    setBackgroundColor(id, redoInfo.bgColor);
                }
            }
            if (oldBgColor != mEditCellList.get(id).bgColor &&
                    mCallback != null) {
                mCallback.onBackgroundColorChanged();
            }
            mUndoList.add(m_bg);

        } else if(undoType.equals("undo_launch_move") ||
                  undoType.equals("undo_launch_add") ||
                  undoType.equals("undo_launch_delete") ||
                  undoType.equals("undo_launch_visibility") ||
                  undoType.equals("undo_launch_widgetarea")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutLaunch redoObj = (PanelLayoutLaunch) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getLaunch(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));
            m_bg.put("undo_skipdraw", mEditCellList.get(id).skipDraw);

            if (undoType.equals("undo_launch_move")) {
                if (redoInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    setLaunchImageInfo(id, redoInfo);
                } else if(redoInfo.livePosX != (int)mEditCellList.get(id).livePosX || redoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                    mEditCellList.get(id).livePosX = redoInfo.livePosX;
                    mEditCellList.get(id).livePosY = redoInfo.livePosY;
                    setLaunchTitleLayout(id, redoInfo.livePosX, redoInfo.livePosY);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_add")) {
                if (redoInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    // Redoing an add restores what was added: a live sticker, or a title launch
                    // rebuilt from the snapshot.
                    setLaunchImageInfo(id, redoInfo);
                } else if (isLayoutCreated()){
                    Integer skipdraw = (Integer) m.get("undo_skipdraw");
                    Integer x = (Integer) m.get("undo_live_x");
                    Integer y = (Integer) m.get("undo_live_y");

                    if (skipdraw != null) {
                        invisibleLaunchTitle(id, skipdraw);
                    }

                    if(redoInfo.iconImage != null){
                        setLaunchIconBitmap(id, redoInfo.iconImage);
                    } else {
                        setLaunchIconResource(PanelResource.PANEL_LAUNCH_ICON_DEFAULT_ID);
                    }

                    if(redoInfo.livePosX != (int)mEditCellList.get(id).livePosX || redoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = x;
                        mEditCellList.get(id).livePosY = y;
                    }

                    setLaunchTitle(id, redoInfo.type, redoInfo.title, redoInfo.action, false);
                    setLaunchTitleLayout(id, x, y);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_delete")) {
                // Redoing a delete keeps the current position, so a later undo can restore it.
                m_bg.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
                m_bg.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
                setLaunchClear(id);
            } else if (undoType.equals("undo_launch_visibility")) {
                Integer skipdraw = (Integer) m.get("undo_skipdraw");
                if (skipdraw != null) {
                    invisibleLaunchTitle(id, skipdraw);
                    setLaunchTitleLayout(id, redoInfo.livePosX, redoInfo.livePosY);
                }
            } else if (undoType.equals("undo_launch_widgetarea")) {
                getLaunch(id).setWidgetArea(true);
                setLaunchWidgetArea(id);
            }
            mUndoList.add(m_bg);
        } else {
            PanelLayoutObject redoObj = (PanelLayoutObject) m.get("undo_obj");
            PanelDbUtil.ObjectInfo redoInfo = (ObjectInfo) m.get("undo_info");

            PanelLayoutDecor pl = getDecor(redoInfo.cellId);
            if(mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            if (undoType.equals("undo_add")) {
                if (pl != null) {
                    pl.addObject(redoObj, false, false);
                }
            } else if (undoType.equals("undo_rem")) {
                if (pl != null) {
                    pl.removeObject(redoObj, false);
                }
            } else if (undoType.equals("undo_outline_true")) {
                setShapeOutlineImage(redoObj, true);
            } else if (undoType.equals("undo_outline_false")) {
                setShapeOutlineImage(redoObj, false);
            } else if (redoInfo.toString().equals(redoObj.getObjectInfo().toString())) {
                mode_skip = true;
            } else {
                Debug.LogE(false, "REDO"," remove it  " + redoInfo.uniqueId);
                redoObj.setObjectInfo(redoInfo);
                // As in popUndo, text is raised and its info moved to the end of mEditObjectList.
                if(redoInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                    redoObj.bringToFront();
                    setObjectInfoAtLast(redoInfo);
                } else {
                    replaceEditObject(redoInfo);
                }
            }
            // The same map moves back to the undo stack.
            mUndoList.add(mRedoList.get(listSize - 1));
        }
        mRedoList.remove(listSize - 1);
        if (listSize != mRedoList.size()) {
            mCallback.enableUndo();
            mCallback.enableRedo();
            mCallback.enableAlign();
        }

        if(mode_skip){
            popRedo();
        }
        Debug.LogE(false, "REDO"," popRedo  size " + mRedoList.size());
    }

    /**
     * Recycles the object's bitmap unless an original object holds it, and returns the bitmap only
     * in that shared case; otherwise it returns null.
     */
    private Bitmap recycleBimapIfneed(ObjectInfo Info){
        Bitmap b= null;

        if (Info != null) {
            if (Info.imageBitmap != null) {
                if (isSameBitmapExist(Info, mOrigObjectList) == false) {
                    Info.recycle();
                } else
                    b = Info.imageBitmap;
            }
        }

        return b;
    }

    /**
     * Identity test over imageBitmap; two null bitmaps count as the same.
     */
    private boolean isSameBitmapExist(ObjectInfo Info, List<ObjectInfo> objectInfo) {
        if (Info != null && objectInfo != null) {
            for (int i = 0; i < objectInfo.size(); i++) {
                if (objectInfo.get(i) != null) {
                    if (objectInfo.get(i).imageBitmap == Info.imageBitmap) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Identity test over bgImage; a null background matches any cell without one.
     */
    private boolean isSameBitmapExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).bgImage == Info.bgImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same test as the CellInfo form of isSameBitmapExist, on bgImage.
     */
    private boolean isSameBgImegeExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).bgImage == Info.bgImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Identity test over iconImage; a null icon matches any cell without one.
     */
    private boolean isSameIconImageExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).iconImage == Info.iconImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the entry with the same uniqueId, if there is one, and appends objInfo, so the
     * object ends up last in the list.
     */
    public void setObjectInfoAtLast(ObjectInfo objInfo) {
        if (mEditObjectList == null || objInfo == null)
            return;

        for (int i = 0; i < mEditObjectList.size(); i++) {
            if (mEditObjectList.get(i) != null) {
                if (objInfo.uniqueId == mEditObjectList.get(i).uniqueId) {
                    Debug.LogE(false, "UNDO", " setObjectInfoAtLast removed " + objInfo.uniqueId);
                    mEditObjectList.remove(i);
                    break;
                }
            }
        }
        mEditObjectList.add(objInfo);
    }

    /**
     * Replaces by uniqueId like setObjectInfoAtLast; the new entry also goes to the end.
     */
    public void setObjectInfo(ObjectInfo objInfo) {
        if (mEditObjectList == null || objInfo == null)
            return;

        for (int i = 0; i < mEditObjectList.size(); i++) {
            if (mEditObjectList.get(i) != null) {
                if (objInfo.uniqueId == mEditObjectList.get(i).uniqueId) {
                    mEditObjectList.remove(i);
                    break;
                }
            }
        }
        mEditObjectList.add(objInfo);
    }

    public List<CellInfo> getOriginalCellList() {
        return mOrigCellList;
    }

    public List<CellInfo> getCellInfoList() {
        return mEditCellList;
    }

    public List<ObjectInfo> getObjectInfoList() {
        return mEditObjectList;
    }

	/**
	 * Removes the first entry whose uniqueId matches obj; nothing happens when none does.
	 */
	public void removeEditObject(PanelDbUtil.ObjectInfo obj, boolean pushUndo) {
		if (mEditObjectList != null && obj != null) {
			Debug.LogE(false, "UNDO", " replaceEditObject " + obj.uniqueId);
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

	/**
	 * Swaps obj in at the position of the entry with the same uniqueId. Inserting at i pushes the
	 * old entry to i + 1, which is then removed, so list order is kept.
	 */
	public void replaceEditObject(PanelDbUtil.ObjectInfo obj) {
		if (mEditObjectList != null && obj != null) {
			Debug.LogE(false, "UNDO", " replaceEditObject " + obj.uniqueId);
			for (int i = 0; i < mEditObjectList.size(); i++) {
				PanelDbUtil.ObjectInfo info = mEditObjectList.get(i);
				if (info != null && obj.uniqueId == info.uniqueId) {
					Debug.LogE(false, "UNDO", " replaced " + i);
					mEditObjectList.add(i, obj);
					mEditObjectList.remove(i + 1);
					return;
				}
			}
		}
	}

	/**
	 * Zero before load has created the list.
	 */
	public int getCellCount() {
		return mEditCellList == null ? 0 : mEditCellList.size();
	}

	/**
	 * Counted from mEditObjectList; the add methods compare it with PANEL_OBJECT_COUNT_MAX.
	 */
	public int getObjectCount() {
		return mEditObjectList == null ? 0 : mEditObjectList.size();
	}

	/**
	 * Size of the undo stack, except that a lone change entry whose snapshot equals the object's
	 * current info counts as zero. A recorded change that altered nothing therefore offers no
	 * undo.
	 */
	public int getUndoCount() {
		int count = 0;
		if (mUndoList != null) {
			int size = mUndoList.size();
			if (size == 1) {
				// a single change entry that does not differ from the current object counts as nothing
				Map<String, Object> map = mUndoList.get(size - 1);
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

	/**
	 * Same rule as getUndoCount, for the redo stack.
	 */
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

	/**
	 * Stores a mode for load to apply once the cells exist.
	 */
	public void setPostTabUpdate(int editMode) {
		mPostTabMode = editMode;
	}

	/**
	 * Switches every view to editMode's presentation. It leaves text, keypad, spoid and clone
	 * modes, empties history and dims objects. It shows or hides each launch's empty, delete and
	 * widget-area controls, fades the launch layer to 0.3 in decor and background modes, hides the
	 * cover in preview, resets zoom and pins the panel to the top. mEditMode must already be set,
	 * as setEditMode does.
	 */
	public void setLayout(int editMode) {
		disableObjectCloneMode();
		setTextMode(false);
		showKeypad(null, false, false);
		showSpoid(false);
		clearUndo();
		clearRedo();

		int count = mDecorLayout.getChildCount();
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

				if (editMode == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
					// The empty placeholder shows only for cells with neither a valid live sticker
					// nor a title.
					if (PanelUtil.isValidIndex(getLiveStickerResourcesIndex(cellInfo.liveIndex),
							PanelResource.PANEL_LIVE_THUMB_IDS)) {
						empty.setVisibility(GONE);
					} else if (!TextUtils.isEmpty(cellInfo.title)) {
						empty.setVisibility(GONE);
					} else {
						empty.setVisibility(VISIBLE);
					}
					// Only the selected cell gets an edge and, when filled, a delete button.
					launch.setEdge(mSelectedCellId == i ? 1 : 0);
					if (cellInfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE) {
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

		if (editMode != PanelLayoutConst.PANEL_EDIT_MODE_DECOR && editMode != PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND) {
			mLaunchLayout.setAlpha(1.0f);
		} else {
			mLaunchLayout.setAlpha(0.3f);
		}

		setDecorObjectDim();
		releaseObject();

		if (mCoverLayout != null) {
			mCoverLayout.setVisibility(editMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW ? GONE : VISIBLE);
		}

		if (!PanelUtil.equalf(mScaleFactor, 1.0f)) {
			mScaleFactor = 1.0f;
			setScaleX(mScaleFactor);
			setScaleY(mScaleFactor);
		}

		// 1 contains the top-alignment bit, so the panel is pinned to the top.
		setLayoutAlign(1);
		mCallback.changeTab();

		if (mCoverLayout != null && editMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {
			mCoverLayout.removeCloneObject();
		}
		if (editMode == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
			enableObjectAlign();
		}

		((PanelEditorMain) getContext()).showFirstRunCling();

		if (editMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {
			invalidate();
		}
	}

	/**
	 * Example: panel height 1800, tab 400 and view height 1900 give an offset of 300; a negative
	 * result is stored as 0.
	 */
	public void setTabHeight(float tabHeight) {
		mTabHeight = tabHeight;
		mTabOffset = mPanelHeight + mTabHeight - getHeight();
		mTabOffset = mTabOffset > 0.0f ? mTabOffset : 0.0f;
	}

	public float getTabHeight() {
		return mTabHeight;
	}

	/**
	 * Appends cellInfo and creates its views. A new cell gets an outer layout in mDecorLayout
	 * sized and placed on the grid, an inner decor inset by the cached margins, a launch view at
	 * the same inset place, and cover params. Child index and list index both follow call order,
	 * so cells must be added in cell-id order. With reload, the existing decor is emptied and
	 * reused instead. Background, frame and launch content are then applied from cellInfo.
	 */
	public void addCell(final int cellId, final PanelDbUtil.CellInfo cellInfo,
			boolean reload) {

		// add cellinfo
		mEditCellList.add(cellInfo);

		if (reload) {
			PanelLayoutDecor decor = getDecor(cellId);
			if (decor != null) decor.removeAllViews();
		} else {
			// add to decor area
			RelativeLayout.LayoutParams decorLayoutParams = new RelativeLayout.LayoutParams(
					(int) (cellInfo.spanX * mPanelCellW),
					(int) (cellInfo.spanY * mPanelCellH));
			// Example with 180 by 225 grid units: a cell at (2, 3) spanning 2 by 1 is 360 by 225,
			// at left 360 and top 675.
			decorLayoutParams.leftMargin = (int) (cellInfo.cellX * mPanelCellW);
			decorLayoutParams.topMargin = (int) (cellInfo.cellY * mPanelCellH);

			RelativeLayout decorParentLayout = new RelativeLayout(mContext);
			if (decorParentLayout != null) {
				decorParentLayout.setId(cellId);

				mDecorLayout.addView(decorParentLayout, decorLayoutParams);

				int addCellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
				int addCellHeight = CellMargin.getCellHeight(mCellMargin, cellInfo);
				// Row-major index into the margin table; cell (2, 3) reads entry 20.
				int cellIdx = cellInfo.cellX + (cellInfo.cellY * 6);
				RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(
						addCellWidth, addCellHeight);
				// Column 0 of the table holds the left margin and column 2 the top margin.
				cellParams.leftMargin = (int) mCellMargin.cellXYMargin[cellIdx][0];
				cellParams.topMargin = (int) mCellMargin.cellXYMargin[cellIdx][2];
				
				PanelLayoutDecor decor = new PanelLayoutDecor(mContext);
				if (decor != null) {
					decor.init(this, cellId);
					decorParentLayout.addView(decor, cellParams);
				}
				
				RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(
						addCellWidth, addCellHeight);
				// The launch view sits in panel coordinates, so the inner margins are added to the
				// cell origin.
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
			// A valid preset wins over a bitmap, and a bitmap wins over a plain color.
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
			// Color 0 clears the decor background.
			setBackgroundColor(cellId, cellInfo.bgColor);
		}

		// add frame
		if (PanelUtil.isValidIndex(cellInfo.frameIndex,
				PanelResource.PANEL_FRAME_THUMB_IDS)) {
			setFrameIndex(cellId, cellInfo.frameIndex, false);
		}

		// add icon
		if ((cellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_APP) || 
			(cellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER) ||
			(cellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT)) {
			// App, folder and shortcut launches need a title, and without one the cell is cleared.
			// Their icon comes from a bitmap, else from a valid preset index, else the default
			// icon is used.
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
		if (cellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
			setLaunchImageInfo(cellId, cellInfo);
		}
		if (cellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA) {
			PanelLayoutLaunch launch = getLaunch(cellId);
			launch.setWidgetArea(true);
		}
	}

	/**
	 * Changes the mode and rebuilds the presentation through setLayout.
	 */
	public void setEditMode(int editmode) {
		setEditMode(editmode, true);
	}

	/**
	 * Passing false only records the mode; the views keep their current presentation.
	 */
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

	/**
	 * Each child of mDecorLayout is an outer layout whose first child is the decor; an index
	 * outside the children gives null.
	 */
	public PanelLayoutDecor getDecor(int cellId) {
		if (mDecorLayout != null) {
			RelativeLayout rl = (RelativeLayout) mDecorLayout.getChildAt(cellId);
			if (rl != null) return (PanelLayoutDecor) rl.getChildAt(0);
		}
		return null;
	}

	public PanelLayoutDecor getDecor() {
		return getDecor(mSelectedCellId);
	}
	
	/**
	 * Launch views are direct children of mLaunchLayout at the cell index.
	 */
	public PanelLayoutLaunch getLaunch(int cellId) {
		return (PanelLayoutLaunch) mLaunchLayout.getChildAt(cellId);
	}
	
	public PanelLayoutLaunch getLaunch() {
		return getLaunch(mSelectedCellId);
	}
	
	public PanelLayoutCover getCover() {
		return mCoverLayout;
	}
	
	/**
	 * A valid preset index takes precedence over a bitmap; with neither, nothing is added.
	 */
	public void addImageInfoWith(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		if (objectInfo != null) {
			if (PanelUtil.isValidIndex(objectInfo.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
				addImageInfo(objectInfo, pushundo);
			} else if (objectInfo.imageBitmap != null) {
				addBitmapImageInfo(objectInfo, pushundo);
			}
		}
	}
	
	/**
	 * Adds a preset sticker to its cell's decor, unless the object limit is reached, in which case
	 * a toast is shown instead.
	 */
	public void addImageInfo(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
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
	 * Builds a clone of a preset sticker on the cover rather than in a decor; addCloneObject
	 * checks the object limit.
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

	/**
	 * Adds a bitmap sticker; objects that also have a valid preset index are ignored here.
	 */
	private void addBitmapImageInfo(PanelDbUtil.ObjectInfo objectInfo, boolean pushundo) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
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
	 * Adds a bitmap object to cellId with an undo entry; unlike the other add methods, it does not
	 * check the object limit.
	 */
	public void addImagePhotopunch(int cellId, Bitmap bitmap) {

		PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
		objectInfo.cellId = cellId;
		objectInfo.type = PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE;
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

	/**
	 * With removeSpace, crops the bitmap to the bounding box of its non-transparent pixels and
	 * recycles the input; if no box remains, the uncropped bitmap is used. The scan reads every
	 * pixel, so its cost grows with width times height.
	 */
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

				for (int i = 0; i < nHeight; i++) {
					for (int j = 0; j < nWidth; j++) {
						bitmapColor = bitmap.getPixel(j, i);

						if (bitmapColor != 0) {
							if (j > endWidth)
								endWidth = j;

							if (i > endHeight)
								endHeight = i;

							// Column and row 0 never become the start, and the end column and row
							// are left out of the size, so the box covers start to end - 1.
							// Example: opaque columns 10 to 50 and rows 5 to 30 crop at (10, 5) to
							// 40 by 25.
							if (j > 0 && j < startWidth)
								startWidth = j;

							if (i > 0 && i < startHeight)
								startHeight = i;
						}
					}
				}

				// A fully transparent bitmap leaves the start at the full size and the end at 0,
				// giving a negative width and the fallback.
				if (endWidth - startWidth > 0 && endHeight - startHeight > 0) {
					mCuttingBitmap = Bitmap.createBitmap(bitmap, startWidth,
							startHeight, endWidth - startWidth, endHeight
									- startHeight);
				} else {
					addImagePhotopunch(mSelectedCellId, bitmap);
					return;
				}

				if (mCuttingBitmap != null) {
					// The cropped region is copied so the object owns a mutable bitmap independent
					// of the recycled input.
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

	/**
	 * Adds a preset sticker by index with an undo entry; an invalid index adds nothing.
	 */
	public void addImageIndex(int cellId, int index) {

		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		if(PanelUtil.isValidIndex(index,PanelResource.PANEL_STICKER_IDS)){
			PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
			objectInfo.cellId = cellId;
			objectInfo.type = PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE;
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

	/**
	 * Adds a bitmap object with an undo entry, subject to the object limit.
	 */
	public void addImageBitmap(int cellId, Bitmap bitmap) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast,
					Toast.LENGTH_SHORT);
			return;
		}
		
		PanelDbUtil.ObjectInfo objectInfo = new PanelDbUtil.ObjectInfo();
		objectInfo.cellId = cellId;
		objectInfo.type = PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE;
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
	
	/**
	 * Adds a shape from stored info. Indexes below 100 use the filled shape ids, and indexes of
	 * 100 and above use the outline ids at index % 100, so 103 becomes outline entry 3. The guard
	 * tests both forms against the filled id array.
	 */
	public void addShapeImageInfo(ObjectInfo info, boolean pUndo) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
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
			decor.addObject(newObject, false, pUndo);
		}
	}
		
	/**
	 * Clone form of addShapeImageInfo on the cover; the host is told to refresh the object
	 * selection first.
	 */
	private void addCloneShapeImageInfo(ObjectInfo info) {
		if (!PanelUtil.isValidIndex(info.imageIndex, PanelResource.PANEL_SHAPE_IDS) &&
				!PanelUtil.isValidIndex(info.imageIndex % 100, PanelResource.PANEL_SHAPE_IDS))
			return;
		
		if (mCallback != null)
			mCallback.selectDecoObject(false, true);
		
		PanelLayoutDecor decor = getDecor(info.cellId);
		if (decor == null)
			return;
		
		PanelLayoutObject cloneObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_shape, null);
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
	 * Adds a filled shape with color -1 and an undo entry.
	 */
	public void addShapeImageIndex(int cellId, int index) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		if (!PanelUtil.isValidIndex(index, PanelResource.PANEL_SHAPE_IDS))
			return;
		
		ObjectInfo info = new ObjectInfo();
		info.cellId = cellId;
		info.type = PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE;
		info.imageIndex = index;

		PanelLayoutDecor decor = getDecor(cellId);
		PanelLayoutObject newObject = (PanelLayoutObject)inflate(mContext, R.layout.panel_layout_object_shape, null);
		if (decor != null && newObject != null) {
			newObject.init(decor, info);
			newObject.addImage(PanelResource.PANEL_SHAPE_IDS[index], -1, true);
			decor.addObject(newObject, true, true);
		}
	}
	
	public void addShapeImageIndex(int index) {
		addShapeImageIndex(mSelectedCellId, index);
	}
	
	/**
	 * Maps a sticker resource id to its preset index first.
	 */
	public void addImageResource(int cellId, int resId) {
		addImageIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_STICKER_IDS));
	}

	public void addImageResource(int resId) {
		addImageResource(mSelectedCellId, resId);
	}

	/**
	 * Adds a text object from stored info without changing it, subject to the object limit.
	 */
	public void addTextInfo(ObjectInfo info, boolean pUndo) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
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
	
	/**
	 * Clone form of addTextInfo on the cover.
	 */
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
	 * Adds an empty text object in the style of preset index: size 15, alignment 3, a preset color
	 * and font path, and bold only for preset 3. Other indexes fall back to black with the first
	 * font. The object goes to mSelectedCellId rather than cellId, and the keypad opens for it.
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
		
		showKeypad(null, true, true);
	}
	
	/**
	 * Builds a text object from the given style and adds it with an undo entry, subject to the
	 * object limit.
	 */
	public void addText(int cellId, String text, int textSize, int textColor, String textTypeFileName,
			int textAlign, boolean bold, boolean underline, boolean shadow, boolean italic) {
		if (getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
			PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
			return;
		}
		
		ObjectInfo info = new ObjectInfo();
		info.cellId = cellId;
		info.type = PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT;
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
	
	/**
	 * Changes the size of the selected object in cellId, keeping its other style fields. The value
	 * is remembered even when nothing is selected. With pUndo the entry is pushed after the
	 * change, so it holds the new size.
	 */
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
	
	/**
	 * Returns the selected object's size, falling back to the last used one.
	 */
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
	 * Combines alpha with the RGB of mTextColor; alpha 128 and 0xFF112233 give 0x80112233.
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
	
	/**
	 * The alpha is combined with the cached mTextColor, and the result is applied to
	 * mSelectedCellId.
	 */
	public void setTextAlpha(int cellId, int alpha, boolean pUndo) {
		mTextColor= setTextAlpha(alpha);
		setTextColor(mSelectedCellId, mTextColor, pUndo);
	}
	
	/**
	 * Applies color as given, alpha included, to the selected object of cellId.
	 */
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
	
	/**
	 * Replaces the alpha of color with alpha, except that a fully transparent color stays 0.
	 * Example: color 0x00FF0000 with alpha 255 gives 0xFFFF0000.
	 */
	public void setTextColor(int cellId, int color, int alpha, boolean pUndo) 
	{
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
	
	/**
	 * Keeps the selected object's current alpha.
	 */
	public void setTextColor(int color, boolean pushUndo) {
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
	
	/**
	 * Forces full alpha; 0x80112233 becomes 0xFF112233.
	 */
	public int getTextColorNoAlpha() {
		PanelLayoutDecor decor = getDecor(mSelectedCellId);
		if (decor != null) {
			PanelLayoutObject obj = decor.getSelectedObject();
			if (obj != null) {
				ObjectInfo tempInfo = obj.getObjectInfo();
				mTextColor = tempInfo.textColor;
			}
		}
		return 255 << 24 | mTextColor;
	}
	
	/**
	 * Same pattern as setTextSize, for the font file.
	 */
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
	
	/**
	 * With pushUndo, onPrepareUndo records the state before the change and the setter records it
	 * again after the change.
	 */
	public void setTextTypeFileName(String textTypeFileName, boolean pushUndo) {
		if (pushUndo) {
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
	
	/**
	 * Same pattern as setTextSize, for alignment.
	 */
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
	
	/**
	 * Same pattern as setTextSize, for bold.
	 */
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
	
	/**
	 * Same pattern as setTextSize, for underline.
	 */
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
	
	/**
	 * Same pattern as setTextSize, for shadow.
	 */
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
	 * Sets a frame on cellId and stores it in the cell; an invalid index, or one the decor
	 * refuses, is stored as -1. The undo entry is pushed first and snapshots mSelectedCellId, so
	 * it matches only when cellId is the selected cell. cellId must be within mEditCellList.
	 */
	public void setFrameIndex(int cellId, int index, boolean pushUndo) {
		if (pushUndo) {
			pushUndo("undo_frm", null);
		}
		
		if (mEditCellList == null || mEditCellList.get(cellId) == null)
			return;
		
		if (PanelUtil.isValidIndex(index, PanelResource.PANEL_FRAME_THUMB_IDS))
			mEditCellList.get(cellId).frameIndex = index;
		else
			mEditCellList.get(cellId).frameIndex = -1;
		
		PanelLayoutDecor decor = getDecor(cellId);
		if (decor != null) {
			if (!decor.setFrameIndex(mEditCellList.get(cellId).frameIndex))
				mEditCellList.get(cellId).frameIndex = -1;
		}
	}
    
    /**
     * Frame change on the selected cell, with an undo entry.
     */
    public void setFrameIndex(int index) {
        setFrameIndex(mSelectedCellId, index, true);
    }

    public void setFrameResource(int cellId, int resId, boolean pushUndo) {
        setFrameIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_FRAME_THUMB_IDS), pushUndo);
    }

    public void setFrameResource(int resId) {
        setFrameResource(mSelectedCellId, resId, true);
    }
    
    /**
     * Gets the background alpha.
     *
     * @return the background alpha
     */
    public int getBackgroundAlpha(int cellId) {
        // Reads the alpha byte of the stored color, so 0x80FFFFFF gives 128. Color 0, meaning no
        // color, and cell ids outside the list give 255.
        int alpha = 255;
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            if(color != 0) {
                alpha = color >>> 24;
            } else {
                alpha = 255;
            }
        }
        return alpha;
    }

    public int getBackgroundAlpha() {
        return getBackgroundAlpha(mSelectedCellId);
    }

    /**
     * Sets the background alpha value with ranges in 0~255.
     *
     * @param alpha
     */
    public void setBackgroundAlpha(int cellId, int alpha) {
        // Replaces the alpha of a set color; a cell with color 0 is left unchanged.
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            if(color != 0)  {
                color = (alpha << 24) | 0xFFFFFF & color;
                setBackgroundColor(cellId, color);
            }
        }
    }

    public void setBackgroundAlpha(int alpha) {
        setBackgroundAlpha(mSelectedCellId, alpha);
    }

    /**
     * Gets the background color without alpha value.
     */
    public int getBackgroundColorNoAlpha(int cellId) {
        // Returns the color with full alpha, 0 for no color, and black for an id outside the list.
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            if(color != 0)  {
                return color |= 0xFF000000;
            } else {
                return color;
            }
        }
        return Color.BLACK;
    }

    public int getBackgroundColorNoAlpha() {
        return getBackgroundColorNoAlpha(mSelectedCellId);
    }

    /**
     * Sets the background color and alpha value.
     */
    public void setBackgroundColorAlpha(int cellId, int color, int alpha) {
        // Color 0 clears the color; any other color gets its alpha byte replaced by alpha.
        if(color == 0) {
            setBackgroundColor(cellId, color);
        } else {
            color = (alpha << 24) | 0xFFFFFF & color;
            setBackgroundColor(cellId, color);
        }
    }

    public void setBackgroundColorAlpha(int color, int alpha) {
        setBackgroundColorAlpha(mSelectedCellId, color, alpha);
    }

    /**
     * Sets the background color.
     */
    public void setBackgroundColor(int cellId, int color) {
        // Applies a color to the decor and stores it, clearing any preset index and bitmap
        // reference. Color 0 removes the decor background. The dropped bitmap is not recycled
        // here.
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                if(color != 0) {
                    decor.setBackgroundColor(color);
                } else {
                    decor.setBackground(null);
                }
            }
            mEditCellList.get(cellId).bgColor = color;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = null;
        }
    }

    /**
     * Overridden so that a color set on this view goes to the selected cell instead of the panel's
     * own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackgroundColor(mSelectedCellId, color);
    }

    /**
     * Sets the background image from resources.
     *
     * @param index the background index
     */
    public void setBackgroundIndex(int cellId, int index) {
        // A valid preset index sets that drawable and clears color and bitmap; any other index
        // clears the background completely.
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            if(PanelUtil.isValidIndex(index, PanelResource.PANEL_BACKGROUND_PRESET_IDS)) {
                PanelLayoutDecor decor = getDecor(cellId);
                if(decor != null) {
                    decor.setBackgroundResource(PanelResource.PANEL_BACKGROUND_PRESET_IDS[index]);
                }
                mEditCellList.get(cellId).bgColor = 0;
                mEditCellList.get(cellId).bgIndex = index;
                mEditCellList.get(cellId).bgImage = null;
            } else {
                PanelLayoutDecor decor = getDecor(cellId);
                if(decor != null) {
                    decor.setBackgroundResource(0);
                }
                mEditCellList.get(cellId).bgColor = 0;
                mEditCellList.get(cellId).bgIndex = -1;
                mEditCellList.get(cellId).bgImage = null;
            }
        }
    }

    public void setBackgroundIndex(int index) {
        setBackgroundIndex(mSelectedCellId, index);
    }

    public void setBackgroundResource(int cellId, int resId) {
        setBackgroundIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_BACKGROUND_PRESET_IDS));
    }

    /**
     * Overridden, like setBackgroundColor, to target the selected cell.
     */
    @Override
    public void setBackgroundResource(int resId) {
        setBackgroundResource(mSelectedCellId, resId);
    }

    /**
     * Sets the background image from specific file.
     *
     * @param path new background image path string
     */
    public void setBackgroundPath(int cellId, String path, boolean pushUndo) {
        // Decodes the file into a new bitmap; a file that fails to decode changes nothing.
        Bitmap image = BitmapFactory.decodeFile(path);
        if(image != null) {
            setBackgroundImage(cellId, image, pushUndo);
        }
    }

    public void setBackgroundPath(String path, boolean pushUndo) {
        setBackgroundPath(mSelectedCellId, path, pushUndo);
    }

    /**
     * Sets the background of the cell to the given bitmap, or clears it if none is given.
     *
     * @param image new background image
     */
    public void setBackgroundImage(int cellId, Bitmap image, boolean pushUndo) {
        // Shows image on the decor and stores it, clearing the color and preset index. A null
        // image, or a cell id outside the list, falls back to clearing the background. The undo
        // entry snapshots mSelectedCellId before anything changes.
        if(pushUndo) {
            pushUndo("undo_bg_image", null);
        }
        if(image != null && mEditCellList != null && mEditCellList.size() > cellId) {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                decor.setBackground(new BitmapDrawable(getResources(), image));
            }
            mEditCellList.get(cellId).bgColor = 0;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = image;
        } else {
            setBackgroundColor(cellId, 0);
        }
    }

    public void setBackgroundImage(Bitmap image, boolean pushUndo) {
        setBackgroundImage(mSelectedCellId, image, pushUndo);
    }
    
    /**
     * Clears the selected cell's background after recording an undo entry.
     */
    public void clearBackground() {
        pushUndo("undo_bg_color", null);
        int cellId = mSelectedCellId;
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            decor.setBackgroundResource(0);
        }
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            mEditCellList.get(cellId).bgColor = 0;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = null;
        }
    }

    /**
     * Gets the alpha value of object color.
     */
    public int getShapeAlpha(int cellId) {
        // Alpha of the selected object's color; 255 when nothing is selected or the color is 0.
        int alpha = 255;
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                if(color != 0) {
                    alpha = color >>> 24;
                }
            }
        }
        return alpha;
    }

    public int getShapeAlpha() {
        return getShapeAlpha(mSelectedCellId);
    }

    /**
     * Gets the object image color without alpha value.
     */
    public int getShapeColorNoAlpha() {
        return getShapeColorNoAlpha(mSelectedCellId);
    }

    /**
     * The selected object's color with full alpha, 0 for no color, and black when nothing is
     * selected.
     */
    public int getShapeColorNoAlpha(int cellId) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                if(color == 0) {
                    return color;
                } else {
                    return  color |= 0xFF000000;
                }
            }
        }
        return Color.BLACK;
    }

    /**
     * Records the selected object's state before a change; any exception is swallowed, so a failed
     * snapshot never stops the edit.
     */
    public void onPrepareUndo() {
        try {
            PanelLayoutDecor decor = getDecor(mSelectedCellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    pushUndo("undo_chg", object);
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Records the selected cell's background before a change, swallowing exceptions.
     */
    public void onPrepareBgUndo() {
        try {
            pushUndo("undo_bg_color", null);
        } catch(Exception e) {
        }
    }

    /**
     * Sets the image color of the selected object keeping its current alpha value.
     */
    public void setShapeColor(int color) {
        // Keeps the current alpha of the selected shape and records no undo entry.
        setShapeColor(mSelectedCellId, color, getShapeAlpha(), false);
    }

    public void setShapeColor(int color, boolean pushUndo) {
        setShapeColor(mSelectedCellId, color, getShapeAlpha(), pushUndo);
    }

    /**
     * Applies color as given to the selected object of cellId; exceptions are swallowed.
     */
    public void setShapeColor(int cellId, int color, boolean pUndo) {
        try {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    object.setShapeColor(color);
                    if(pUndo) {
                        pushUndo("undo_chg", object);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Replaces color's alpha with alpha before applying it; alpha 64 and 0xFFFF0000 give
     * 0x40FF0000.
     */
    public void setShapeColor(int cellId, int color, int alpha, boolean pUndo) {
        try {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    object.setShapeColor((alpha << 24) | 0xFFFFFF & color);
                    if(pUndo) {
                        pushUndo("undo_chg", object);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Adjust the alpha value of image color of the selected object.
     */
    public void setShapeAlpha(int alpha) {
        setShapeAlpha(alpha, false);
    }

    public void setShapeAlpha(int alpha, boolean pushUndo) {
        setShapeAlpha(mSelectedCellId, alpha, pushUndo);
    }

    /**
     * Replaces only the alpha of a set color; a selected object with color 0 is left unchanged.
     */
    public void setShapeAlpha(int cellId, int alpha, boolean pushUndo) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                if(color != 0) {
                    color = (alpha << 24) | 0xFFFFFF & color;
                    setShapeColor(cellId, color, pushUndo);
                }
            }
        }
    }

    /**
     * Sets the image color of the selected object and the alpha value.
     */
    public void setShapeColorAlpha(int cellId, int color, int alpha) {
        // Always records an undo entry after the change; color 0 stays 0, and any other color
        // takes alpha.
        if(color == 0) {
            setShapeColor(cellId, color, true);
        } else {
            color = (alpha << 24) | 0xFFFFFF & color;
            setShapeColor(cellId, color, true);
        }
    }

    public void setShapeColorAlpha(int color, int alpha) {
        setShapeColorAlpha(mSelectedCellId, color, alpha);
    }

    public void setShapeOutlineImage(boolean outlinemode) {
        setShapeOutlineImage(mSelectedCellId, outlinemode);
    }

    /**
     * Switches a shape between filled and outline without recording undo, as popUndo and popRedo
     * need. Turning the outline on draws outline id index and stores index + 100; turning it off
     * subtracts 100 and draws the filled id, so 4 becomes 104 and back. The object must currently
     * be in the opposite state, or the array lookup goes out of range.
     */
    public void setShapeOutlineImage(PanelLayoutObject object, boolean outlinemode) {
        if(object != null && object.getObjectInfo() != null) {
            int index = object.getObjectInfo().imageIndex;
            int color = object.getObjectInfo().imageColor;
            if(outlinemode) {
                object.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[index], color, false);
                index += 100;
                object.setShapeIndex(index);
            } else {
                index -= 100;
                object.addImage(PanelResource.PANEL_SHAPE_IDS[index], color, false);
                object.setShapeIndex(index);
            }
        }
    }
    
    /**
     * Same switch for the selected object of cellId, recording the change afterwards under
     * "undo_outline_true" or "undo_outline_false".
     */
    public void setShapeOutlineImage(int cellId, boolean outlinemode) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int index = object.getObjectInfo().imageIndex;
                int color = object.getObjectInfo().imageColor;
                if(outlinemode) {
                    object.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[index], color, false);
                    index += 100;
                    object.setShapeIndex(index);
                    pushUndo("undo_outline_true", object);
                } else {
                    index -= 100;
                    object.addImage(PanelResource.PANEL_SHAPE_IDS[index], color, false);
                    object.setShapeIndex(index);
                    pushUndo("undo_outline_false", object);
                }
            }
        }
    }

    /**
     * Returns whether the selected object shows its outline shape.
     */
    public boolean getShapeOutlineInfo() {
        PanelLayoutDecor decor = getDecor(mSelectedCellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null) {
                PanelDbUtil.ObjectInfo tempInfo = object.getObjectInfo();
                // Outline shapes carry an index of 100 or more.
                if(tempInfo.imageIndex >= 100) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    public void enableObjectAlign() {
        mCallback.enableAlign();
    }

    /**
     * Aligns the selected object after recording its state. When the decor's listener object was
     * created from that object, the alignment goes to the listener object instead.
     */
    public void setObjectAlign(int cellId, int align) {
        onPrepareUndo();
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null) {
                PanelLayoutObject listenerObj = decor.getListenerObject();
                if(listenerObj != null && listenerObj.mOriginObject == object) {
                    listenerObj.setAlign(align);
                } else {
                    object.setAlign(align);
                }
            }
        }
    }

    public void setObjectAlign(int align) {
        setObjectAlign(mSelectedCellId, align);
    }

    /**
     * Sets the text or icon alignment of the launch in the selected cell.
     *
     * @param align new text or icon alignment value
     */
    public void setLaunchAlign(int align) {
        getLaunch(mSelectedCellId).setAlign(align);
    }
    
    /**
     * Sets the live sticker image information and makes it visible.
     *
     * @param cellId cell index to be manipulated
     * @param cellInfo cell data to be parsed
     */
    public void setLaunchImageInfo(int cellId, PanelDbUtil.CellInfo cellInfo) {
        // Shows the live sticker described by cellInfo in cellId's launch and copies the sticker
        // fields into the edit cell, clearing title, action and icon index. The view is padded by
        // mLiveStickerPadding, or centered when the sticker plus padding does not fit, and placed
        // so its content starts at livePosX, livePosY. Example: cell width 100, sticker 80 and
        // padding 15 give 80 + 30 ≥ 100, so the padding becomes (100 - 80) / 2 = 10 and the left
        // margin is livePosX - 10.
        int liveIndex = getLiveStickerResourcesIndex(cellInfo.liveIndex);
        if(PanelUtil.isValidIndex(liveIndex, PanelResource.PANEL_LIVE_THUMB_IDS)) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            if(launch != null) {
                ImageView image = launch.getImage();
                if(image != null) {
                    image.setImageResource(PanelResource.PANEL_LIVE_THUMB_IDS[liveIndex]);
                    image.measure(0, 0);
                    int width;
                    int height;
                    width = CellMargin.getCellWidth(mCellMargin, cellInfo);
                    height = CellMargin.getCellHeight(mCellMargin, cellInfo);
                    
                    /** Padding around the live sticker, reduced so the sticker stays centered in a small cell */
                    int posX = mLiveStickerPadding;
                    int posY = mLiveStickerPadding;
                    
                    // A sticker at least as wide as the cell gets no padding at all.
                    if(image.getMeasuredWidth() + (mLiveStickerPadding * 2) >= width) {
                        if(width - image.getMeasuredWidth() > 0)
                            posX = (width - image.getMeasuredWidth())/2;
                        else posX = 0;
                    }
                    if(image.getMeasuredHeight() + (mLiveStickerPadding * 2) >= height) {
                        if(height - image.getMeasuredHeight() > 0)
                            posY = (height - image.getMeasuredHeight())/2;
                        else posY = 0;
                    }
                    image.setPadding(posX, posY, posX, posY);
                    image.measure(0, 0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    params.width = image.getMeasuredWidth();
                    params.height = image.getMeasuredHeight();
                    int finalX = cellInfo.livePosX - posX;
                    int finalY = cellInfo.livePosY - posY;
                    params.leftMargin = finalX;
                    params.topMargin = finalY;
                    image.setLayoutParams(params);
                    image.setVisibility(VISIBLE);
                   
                    launch.getTitleWrapper().setVisibility(INVISIBLE);
                    launch.getWidgetarea().setVisibility(GONE);
                    launch.getIcon().setBackgroundResource(0);
                    launch.getTitle().setText("");

                    launch.getDelete().setVisibility(mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH ? VISIBLE : INVISIBLE);
                    // The delete button sits at the sticker's right edge, clamped to the cell
                    // width.
                    launch.setDeleteLayout((params.leftMargin + image.getMeasuredWidth() < CellMargin.getCellWidth(mCellMargin, cellInfo)) ?
                            (params.leftMargin + image.getMeasuredWidth()) : CellMargin.getCellWidth(mCellMargin, cellInfo), params.topMargin);
                    launch.getEmpty().setVisibility(GONE);
                    launch.setLiveStickerPaddingLeft(posX);
                    launch.setLiveStickerPaddingTop(posY);
                }
                if(mEditCellList != null && mEditCellList.get(cellId) != null) {
                    mEditCellList.get(cellId).type = cellInfo.type;
                    mEditCellList.get(cellId).liveIndex = cellInfo.liveIndex;
                    mEditCellList.get(cellId).livePosX = cellInfo.livePosX;
                    mEditCellList.get(cellId).livePosY = cellInfo.livePosY;
                    mEditCellList.get(cellId).iconIndex = -1;
                    mEditCellList.get(cellId).imageColor = cellInfo.imageColor;
                    mEditCellList.get(cellId).title = "";
                    mEditCellList.get(cellId).action = "";
                }
            }
        }
    }
    
    /**
     * Stores only the type; the view is marked separately with setWidgetArea.
     */
    public void setLaunchWidgetArea(int cellId) {
        mEditCellList.get(cellId).type = PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA;
    }
    
    /**
     * Sets the live sticker image and makes it visible.
     *
     * @param cellId cell index to be manipulated
     * @param index live sticker image index to be set
     */
    public void setLaunchImageIndex(int cellId, int index) {
        // Places live sticker index centered in cellId's launch, after measuring it and rejecting
        // it with a toast when it is larger than the launch. The stored position is the content
        // origin, margin plus padding. The stored color is the black live-sticker color for
        // indexes below 50 and the white one otherwise, so index 60 stores the white one.
        int posX;
        int posY;
        int width;
        int height;
        
        int resourcesIndex = getLiveStickerResourcesIndex(index);
        if(PanelUtil.isValidIndex(resourcesIndex, PanelResource.PANEL_LIVE_THUMB_IDS)) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            if(launch != null) {
                mImageView.setBackgroundResource(PanelResource.PANEL_LIVE_THUMB_IDS[resourcesIndex]);
                mImageView.measure(0, 0);
                if(mImageView.getMeasuredWidth() > launch.getWidth() || 
                        mImageView.getMeasuredHeight() > launch.getHeight()) {
                    PanelUtil.showToast(mContext, R.string.paneleditor_toast_cell_too_small, Toast.LENGTH_SHORT);
                    return;
                }
                ImageView image = launch.getImage();
                if(image != null) {
                    image.setImageResource(PanelResource.PANEL_LIVE_THUMB_IDS[resourcesIndex]);
                    image.measure(0, 0);
                    width = launch.getWidth();
                    height = launch.getHeight();
                    
                    /** Padding around the live sticker, reduced so the sticker stays centered in a small cell */
                    posX = mLiveStickerPadding;
                    posY = mLiveStickerPadding;
                    
                    if(image.getMeasuredWidth() + (mLiveStickerPadding * 2) >= width) {
                        if(width - image.getMeasuredWidth() > 0)
                            posX = (width - image.getMeasuredWidth())/2;
                        else posX = 0;
                    }
                    if(image.getMeasuredHeight() + (mLiveStickerPadding * 2) >= height) {
                        if(height - image.getMeasuredHeight() > 0)
                            posY = (height - image.getMeasuredHeight())/2;
                        else posY = 0;
                    }
                    image.setPadding(posX, posY, posX, posY);
                    image.measure(0, 0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    // Size and centering are clamped to the launch, so the sticker never extends
                    // past it.
                    params.width = Math.min(image.getMeasuredWidth(), launch.getWidth());
                    params.height = Math.min(image.getMeasuredHeight(), launch.getHeight());
                    params.leftMargin = Math.max((launch.getWidth() - params.width)/2, 0);
                    params.topMargin = Math.max((launch.getHeight() - params.height)/2, 0);
                    image.setLayoutParams(params);
                    image.setVisibility(VISIBLE);
                   
                    launch.getTitleWrapper().setVisibility(GONE);
                    launch.getWidgetarea().setVisibility(GONE);
                    launch.getIcon().setBackgroundResource(0);
                    launch.getTitle().setText("");
                    launch.getDelete().setVisibility(mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH ? VISIBLE : GONE);
                    launch.setDeleteLayout(Math.min(params.leftMargin + image.getMeasuredWidth(), launch.getWidth()), params.topMargin);
                    launch.getEmpty().setVisibility(GONE);
                    launch.setLiveStickerPaddingLeft(posX);
                    launch.setLiveStickerPaddingTop(posY);
                    if(mEditCellList != null && mEditCellList.get(cellId) != null) {
                        mEditCellList.get(cellId).type = PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE;
                        mEditCellList.get(cellId).liveIndex = index;
                        mEditCellList.get(cellId).livePosX = params.leftMargin + posX;
                        mEditCellList.get(cellId).livePosY = params.topMargin + posY;
                        mEditCellList.get(cellId).iconIndex = -1;
                        mEditCellList.get(cellId).imageColor = (index < 50) ? 
                            getResources().getColor(R.color.black_live_sticker) : 
                            getResources().getColor(R.color.white_live_sticker);
                        mEditCellList.get(cellId).title = "";
                        mEditCellList.get(cellId).action = "";
                    }
                    launch.setEdge(1);
                }
            }
            enableObjectAlign();
        }
    }

    public void setLaunchImageIndex(int index) {
        // The undo entry is pushed before the placement, so it is recorded even when the sticker
        // turns out to be too large.
        pushUndo("undo_launch_add", null);
        setLaunchImageIndex(mSelectedCellId, index);
    }

    /**
     * Sets the selected launch's title after a new icon was picked. A given title is used as is.
     * Otherwise apps resolve their launcher label through PackageManager from the stored JSON
     * action, folders use a hint string, and shortcuts return without updating the cell. The title
     * is then stored, folder actions are rewritten with it, and the title layout is updated in
     * place.
     */
    private void setLaunchTitleFromVIcon(String title) {
        PanelLayoutLaunch launch = getLaunch();
        if (launch!=null) {
            if ((!TextUtils.isEmpty(title)) && (launch.getTitle()!=null)) {
                launch.getTitle().setText(title);
            } else if (mEditCellList!=null) {
                PanelDbUtil.CellInfo info = mEditCellList.get(getSelectedCellId());
                if (info!=null) {
                    if (info.type==PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT) {
                        return;
                    } else if (info.type==PanelLayoutConst.PANEL_LAUNCH_TYPE_APP) {
                        String action = info.action;
                        AppEntry app = new AppEntry(null);
                        app = PanelDbUtil.parseJSONAppString(app, action);
                        
                        PackageManager pm = mContext.getPackageManager();
                        if (pm!=null && app.getPackageName()!=null && app.getClassName()!=null) {
                            Intent intent = new Intent();
                            intent.setClassName(app.getPackageName(), app.getClassName());
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            
                            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                            if (resolveInfo!=null && resolveInfo.activityInfo!=null) {
                                // Label of the activity resolved for the stored package and class.
                                title = (String) resolveInfo.activityInfo.loadLabel(pm);
                                if (launch.getTitle()!=null) {
                                    launch.getTitle().setText(title);
                                }
                            }
                        }
                        
                    } else if (info.type==PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER) {
                        title =  getResources().getString(R.string.panellaunch_folder_hint);
                        if (launch.getTitle()!=null) {
                            launch.getTitle().setText(title);
                        }
                    }
                }
            }
            
            if (mEditCellList!=null && mEditCellList.get(getSelectedCellId())!=null) {
                mEditCellList.get(getSelectedCellId()).title = TextUtils.isEmpty(title)?"":title;
                if (mEditCellList.get(getSelectedCellId()).type==PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER
                        && (Activity)mContext!=null && ((Activity)mContext).getApplication()!=null) {

                    DecoApplication app = (DecoApplication) ((Activity)mContext).getApplication();
                    // The folder's app list is parsed again and written back with the new name.
                    List<AppEntry> appEntryList = PanelDbUtil.parseJSONFolderString(mContext.getPackageManager(), mEditCellList.get(getSelectedCellId()).action, app.getSecretAppList());
                    mEditCellList.get(getSelectedCellId()).action = PanelDbUtil.makeJSONFolderString(appEntryList, TextUtils.isEmpty(title)?"":title);
                }
            }
            setLaunchTitleLayout(true);
        }
    }

    /**
     * Shows a preset icon and stores its index, dropping any bitmap reference; invalid indexes are
     * ignored.
     */
    public void setLaunchIconIndex(int cellId, int index) {
        if (PanelUtil.isValidIndex(index, PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS)) {
            if ((getLaunch(cellId)!=null) && (getLaunch(cellId).getIcon()!=null)) {
                getLaunch(cellId).getIcon().setBackgroundResource(PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS[index]);
            }
            if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
                mEditCellList.get(cellId).iconIndex = index;
                mEditCellList.get(cellId).iconImage = null;
            }
        }
    }

    public void setLaunchIconIndex(int index) {
        setLaunchIconIndex(mSelectedCellId, index);
    }

    public void setLaunchIconResource(int cellId, int resId) {
        setLaunchIconIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS));
    }

    public void setLaunchIconResource(int resId) {
        setLaunchIconResource(mSelectedCellId, resId);
    }
    
    /**
     * Shows a bitmap icon and stores it in place of a preset index, at full opacity when the
     * skip-draw value shows the icon and at 80 otherwise.
     */
    public void setLaunchIconBitmap(int cellId, Bitmap image) {
        if (image!=null && (getLaunch(cellId)!=null)) {
            getLaunch(cellId).getIcon().setBackground(new FastBitmapDrawable(image));
            PanelDbUtil.CellInfo cellinfo = mEditCellList.get(cellId);
            cellinfo.iconIndex = -1;
            cellinfo.iconImage = image;
            getLaunch(cellId).getIcon().getBackground().setAlpha(cellinfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE || cellinfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ? 255:80);
        }
    }

    public void setLaunchIconBitmap(Bitmap image) {
        setLaunchIconBitmap(mSelectedCellId, image);
    }

    /**
     * Resets the launch view and cell to an empty launch: type none, no live sticker, and zeroed
     * positions, width, icon index, title, action and skip-draw. Bitmap fields are left as they
     * were. The empty placeholder is visible only in launch mode.
     */
    public void setLaunchClear(int cellId) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        if (launch!=null) {
            launch.setEdge(0);
            launch.getImage().setVisibility(View.GONE);
            launch.getTitleWrapper().setVisibility(View.GONE);
            launch.getIcon().setBackgroundResource(0);
            launch.getTitle().setText("");
            launch.getDelete().setVisibility(View.GONE);
            launch.getEmpty().setVisibility(mEditMode==PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH?View.VISIBLE:View.GONE);
            launch.getWidgetarea().setVisibility(View.GONE);
        }

        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            mEditCellList.get(cellId).type = PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE;
            mEditCellList.get(cellId).liveIndex = -1;
            mEditCellList.get(cellId).livePosX = 0;
            mEditCellList.get(cellId).livePosY = 0;
            mEditCellList.get(cellId).liveWidth = 0;
            mEditCellList.get(cellId).iconIndex = -1;
            mEditCellList.get(cellId).title = "";
            mEditCellList.get(cellId).action = "";
            mEditCellList.get(cellId).skipDraw = 0;
        }
        enableObjectAlign();
    }

    public void setLaunchClear() {
        setLaunchClear(mSelectedCellId);
    }
	
    
    /**
     * Shows a title launch. A base64 folder name decoded from action replaces title when present.
     * The cell's current skip-draw is applied again first, so mEditCellList must hold cellId.
     */
    public void setLaunchTitle(int cellId, int type, String title, String action) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        invisibleLaunchTitle(cellId, mEditCellList.get(cellId).skipDraw);
        
        String title_64Data = PanelDbUtil.parseJSONFolderNameBase64Data(action);
        if (title_64Data!=null)
            title = title_64Data;

        if (launch!=null) {
            launch.getImage().setVisibility(View.GONE);
            launch.getTitleWrapper().setVisibility(View.VISIBLE);
            launch.getTitle().setText(title);
            launch.getDelete().setVisibility(mEditMode==PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH?View.VISIBLE:View.GONE);
            launch.getEmpty().setVisibility(View.GONE);
            launch.getWidgetarea().setVisibility(View.GONE);
        }
        
        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            mEditCellList.get(cellId).type = type;
            mEditCellList.get(cellId).liveIndex = -1;
            mEditCellList.get(cellId).title = TextUtils.isEmpty(title)?"":title;
            mEditCellList.get(cellId).action = TextUtils.isEmpty(action)?"":action;
        }
    }

    /**
     * Lays out the selected cell's title again.
     */
    public void setLaunchTitleLayout(boolean update) {
        setLaunchTitleLayout(update, mSelectedCellId);
    }

    /**
     * Sizes and positions the title wrapper from the cell span and skip-draw value. It then stores
     * the content origin in livePosX and livePosY and the text width in liveWidth. With update the
     * wrapper keeps its position; otherwise it is centered. Live-sticker cells are skipped.
     */
    public void setLaunchTitleLayout(boolean update, int cellid) {
        final Resources res = mContext.getResources();
        PanelLayoutLaunch launch = getLaunch(cellid);
        
        if (launch!=null && mEditCellList!=null) {
            TextView titleView = launch.getTitle();
            
            PanelDbUtil.CellInfo cellInfo = mEditCellList.get(cellid);
            if (cellInfo!=null && cellInfo.type!=PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                boolean isOneCellSpanX = (cellInfo.spanX==1) ? true:false;
                // Measured text width plus the title's left margin.
                int titleLength = (int) ((int)titleView.getPaint().measureText(titleView.getText(), 0, titleView.getText().length()) + res.getDimension(R.dimen.launch_title_left_margin));
                
                View wrapper = launch.getTitleWrapper();
                if (wrapper!=null) {
                    int innerMargin = 0;
                    int totalWidth = 0;
                    
                    int cellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
                    
                    if (cellInfo.spanX==1) {
                        // One-column cells center the icon, so cell width 160 and icon width 96
                        // give a margin of 32; wider cells use the fixed launcher margin.
                        innerMargin = (cellWidth / cellInfo.spanX - (int) res.getDimension(R.dimen.launch_icon_width)) / 2;
                    } else {
                        innerMargin = (int) res.getDimension(R.dimen.launcher_margin);
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
                    // One-column wrappers are square and as wide as the launch; a 1 by 1 cell also
                    // pins the wrapper to the corner.
                    if (cellInfo.spanX==1 && cellInfo.spanY==1) {
                        params.width = launch.getWidth();
                        params.height = launch.getWidth();
                        params.topMargin = 0;
                        params.leftMargin = 0;
                    } else if (cellInfo.spanX==1) {
                        params.width = launch.getWidth();
                        params.height = launch.getWidth();
                        
                        // on update the wrapper keeps its current position
                        if (!update) {
                            params.topMargin = (launch.getHeight()-params.height) / 2;
                            params.leftMargin = 0;
                        }
                    } else {
                        // Wider cells size the wrapper from what is drawn (icon and title, icon
                        // alone, or title alone), add margins on both sides and clamp to the
                        // launch.
                        if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + titleLength + (innerMargin * 2);
                        } else if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ||
                                cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_NONE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + (innerMargin * 2);
                        } else {
                            totalWidth += titleLength + (innerMargin * 2);
                        }
                        
                        params.width = Math.min(totalWidth, launch.getWidth());
                        params.height = Math.min((int)res.getDimension(R.dimen.launch_icon_height) + (innerMargin * 2), launch.getHeight());
                        
                        // on update the wrapper keeps its current position
                        if (!update) {
                            // Only a wrapper still at 0 is centered, so an existing position
                            // survives.
                            if (params.topMargin==0) {
                                params.topMargin = (launch.getHeight()-params.height) / 2;
                            }
                            if (params.leftMargin==0) {
                                params.leftMargin = (launch.getWidth()-params.width) / 2;
                            }
                        }
                        
                        // keep the wrapper inside the launch cell
                        if (params.leftMargin<0) {
                            // A negative left margin becomes 0, and one past the launch width
                            // minus the content width is pulled back to that limit, or to 0 if the
                            // content is wider.
                            params.leftMargin = 0;
                        } else if (params.leftMargin>(launch.getWidth()-totalWidth)) {
                            if ((launch.getWidth()-totalWidth)>0)
                                params.leftMargin = (launch.getWidth()-totalWidth);
                            else
                                params.leftMargin = 0;
                        }
                    }
                    
                    wrapper.setLayoutParams(params);

                    
                    View innerWrapper = wrapper.findViewById(R.id.launch_title_wrapper_inner);
                    LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) innerWrapper.getLayoutParams();
                    // A one-column, title-only launch drops the left inset and uses a fixed right
                    // margin instead.
                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        innerParams.leftMargin = 0;
                        innerParams.rightMargin = (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                    } else {
                        innerParams.leftMargin = innerMargin;
                        innerParams.rightMargin = innerMargin;
                    }
                    innerParams.topMargin = innerMargin;
                    innerParams.bottomMargin = innerMargin;
                    innerWrapper.setLayoutParams(innerParams);
                    
                    
                    launch.setDeleteLayout(params.leftMargin+params.width, params.topMargin);
                    if (isOneCellSpanX==false && update==false) {
                        launch.setEdge(1);
                    }
                    launch.setWrapperPadding(innerMargin);

                    
                    // The stored position is where the content starts inside the wrapper.
                    cellInfo.livePosX = params.leftMargin + innerMargin;
                    cellInfo.livePosY = params.topMargin + innerMargin;
                    int livewidth = 0;
                    if (isOneCellSpanX) {
                        livewidth = launch.getWidth()-(innerMargin*2);
                    } else {
                        livewidth = Math.min(titleLength, launch.getWidth()-(innerMargin*2)-launch.getIcon().getMeasuredWidth()-cellInfo.cellPadding);
                    }
                    cellInfo.liveWidth = livewidth;

                    // Title-only one-column text is centered within the icon width plus margins
                    // minus the right margin. Example: 96 + 64 - 10 = 150, so a 100-pixel title
                    // gets liveWidth 100 and livePosX 25, while a title of 150 or more gets 150
                    // and 0.
                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        int spanx1_width = (int) res.getDimension(R.dimen.launch_icon_width) + (innerMargin*2) - (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                        boolean enablePosX = (titleLength<spanx1_width) ? true : false;
                        if (enablePosX) {
                            cellInfo.liveWidth = titleLength;
                            cellInfo.livePosX = (spanx1_width-titleLength)/2;
                        } else {
                            cellInfo.liveWidth = spanx1_width;
                            cellInfo.livePosX = 0;
                        }
                    }
                    
                    enableObjectAlign();
                }
            }
        }
    }
    
    /**
     * Inverse of the other overload: places the wrapper so its content starts at x, y. For cells
     * wider than one column, x 40 with margin 16 puts the wrapper at 24. addCell and undo use it
     * with stored positions. On first loading, a cell with skip-draw 1 or 3 and no stored width
     * takes the measured title width.
     */
    public void setLaunchTitleLayout(int cellId, int x, int y) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        if (launch!=null && mEditCellList!=null) {
            final Resources res = mContext.getResources();
            
            TextView titleView = launch.getTitle();
            
            PanelDbUtil.CellInfo cellInfo = mEditCellList.get(cellId);
            if (cellInfo!=null) {
                boolean isOneCellSpanX = (cellInfo.spanX==1) ? true:false;
                int titleLength = (int) ((int)titleView.getPaint().measureText(titleView.getText(), 0, titleView.getText().length()) + res.getDimension(R.dimen.launch_title_left_margin));
                
                int totalWidth = 0;

                int cellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
                int cellHeight = CellMargin.getCellHeight(mCellMargin, cellInfo);
                
                int innerMargin = 0;
                if (cellInfo.spanX==1) {
                    innerMargin = (cellWidth / cellInfo.spanX - (int) res.getDimension(R.dimen.launch_icon_width)) / 2;
                } else {
                    innerMargin = (int) res.getDimension(R.dimen.launcher_margin);
                }
                
                View wrapper = launch.getTitleWrapper();
                if (wrapper!=null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
                    // A 1 by 1 cell keeps its left margin and only resets the top, while other
                    // one-column cells take the stored y.
                    if (cellInfo.spanX==1 && cellInfo.spanY==1) {
                        params.width = cellWidth;
                        params.height = cellWidth;
                        params.topMargin = 0;
                    } else if (cellInfo.spanX==1) {
                        params.width = cellWidth;
                        params.height = cellWidth;
                        params.topMargin = y - (innerMargin);
                    } else {
                        if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + titleLength;
                        } else if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ||
                                cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_NONE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width);
                        } else {
                            totalWidth += titleLength;
                        }

                        // Here the margins are added to the content width before clamping to the
                        // cell.
                        params.width = Math.min((innerMargin*2)+totalWidth, cellWidth);
                        params.height = Math.min((int)res.getDimension(R.dimen.launch_icon_height) + (innerMargin * 2), cellHeight);
                        params.leftMargin = x - (innerMargin);
                        params.topMargin = y - (innerMargin);
                    }
                    wrapper.setLayoutParams(params);
                    
                    
                    View innerWrapper = wrapper.findViewById(R.id.launch_title_wrapper_inner);
                    LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) innerWrapper.getLayoutParams();
                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        innerParams.leftMargin = 0;
                        innerParams.rightMargin = (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                    } else {
                        innerParams.leftMargin = innerMargin;
                        innerParams.rightMargin = innerMargin;
                    }
                    innerParams.topMargin = innerMargin;
                    innerParams.bottomMargin = innerMargin;
                    innerWrapper.setLayoutParams(innerParams);

                    launch.setDeleteLayout(params.leftMargin+params.width, params.topMargin);
                    if (mEditMode==PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH && isOneCellSpanX==false) {
                        launch.setEdge(1);
                    }
                    
                    int skipdraw = cellInfo.skipDraw;
                    if (mFirstLoading && (skipdraw==1 || skipdraw==3) && cellInfo.liveWidth==0) {
                        cellInfo.liveWidth = titleLength;
                    }
                }
                launch.setWrapperPadding(innerMargin);
            }
        }
    }
    
    /**
     * Title change with an optional undo entry, followed by a toast naming the applied launch
     * type.
     */
    public void setLaunchTitle(int id, int type, String title, String action, boolean pushUndo) {
        if (pushUndo) 
            pushUndo("undo_launch_add",null);
        
        setLaunchTitle(id, type, title, action);
        
        if (type==PanelLayoutConst.PANEL_LAUNCH_TYPE_APP) {
            PanelUtil.showToast(mContext, R.string.panellaunch_app_applied, Toast.LENGTH_SHORT);
        } else if (type==PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER) {
            PanelUtil.showToast(mContext, R.string.panellaunch_folder_applied, Toast.LENGTH_SHORT);
        } else if (type==PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT) {
            PanelUtil.showToast(mContext, R.string.panellaunch_shortcut_applied, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Applies a skip-draw value to the launch's icon and title and stores it. Outside launch mode,
     * hidden parts are removed. In launch mode the wrapper hides while the empty or widget-area
     * view shows, title-only hides the icon, and LAUNCH_NONE keeps the icon at alpha 80 instead of
     * hiding it. Live stickers are left untouched.
     */
    public void invisibleLaunchTitle(int cellId, int skip) {
        if (getLaunch(cellId)!=null) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            if (mEditMode!=PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                if (launch.getIcon().getBackground()!=null) {
                    launch.getIcon().getBackground().setAlpha(255);
                }
                if (launch.getItemType()!=PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_ICONONLY) {
                        launch.getIcon().setVisibility(View.VISIBLE);
                    } else {
                        launch.getIcon().setVisibility(View.GONE);
                    }
                    if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        launch.getTitle().setVisibility(View.VISIBLE);
                    } else {
                        launch.getTitle().setVisibility(View.GONE);
                    }
                }
            } else {
                if (launch.getItemType()!=PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
                    if (launch.isEmptyVisible() || launch.isWidgetareaVisible()) {
                        launch.getTitleWrapper().setVisibility(View.GONE);
                    } else {
                        launch.getTitleWrapper().setVisibility(View.VISIBLE);
                    }
                    if (launch.getIcon()!=null) {
                        if (skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                            launch.getIcon().setVisibility(View.GONE);
                        } else {
                            if (launch.getIcon().getBackground()!=null) {
                                if (skip==PanelLayoutLaunch.LAUNCH_NONE)
                                    launch.getIcon().getBackground().setAlpha(80);
                                else
                                    launch.getIcon().getBackground().setAlpha(255);
                            }
                            launch.getIcon().setVisibility(View.VISIBLE);
                        }
                    }
                    if (launch.getTitle()!=null) {
                        if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                            launch.getTitle().setVisibility(View.VISIBLE);
                        } else {
                            launch.getTitle().setVisibility(View.GONE);
                        }
                    }
                }
            }
            launch.getIcon().invalidate();
        }
        
        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            int i=skip;
            // a one-cell-wide filled launch shows only its icon instead of icon and title
            if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                if (mEditCellList.get(cellId).type!=PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE && mEditCellList.get(cellId).spanX==1) {
                    i=PanelLayoutLaunch.LAUNCH_ICONONLY;
                }
            }
            mEditCellList.get(cellId).skipDraw = i;
        }
    }
    
    /**
     * True when no launch icon has a drawable, and also before the layers exist.
     */
    public boolean isDisableLaunchTitleButton() {
        if (mDecorLayout!=null) {
            int count = mDecorLayout.getChildCount();
            
            for (int i=0; i<count; i++) {
                if (getLaunch(i).getIcon().getBackground()!=null) {
                    return false;
                }
            }
            return true;
        }
        
        return true;
    }
    
    /**
     * Leaves mIsLabelVisible true only for a null or empty list; any cell makes it false.
     */
    public void checkLauncherTitleShown(List<PanelDbUtil.CellInfo> celllist) {
        mIsLabelVisible = true;
        if (celllist!=null && celllist.size()>0) {
            int cnt = celllist.size();
            for (int i=0; i<cnt; i++) {
                mIsLabelVisible = false;
            }
        }
    }
    
    public boolean isShownLaunchTitle() {
        return mIsLabelVisible;
    }
    
    public void setTextMode(boolean textMode) {
        mTextMode = textMode;
    }
    
    public boolean getTextMode() {
        return mTextMode;
    }
    
    public void setTextSkip(boolean textSkip) {
        mTextSkip = textSkip;
    }

    public boolean getTextSkip() {
        return mTextSkip;
    }

    /**
     * Shows or hides the soft keyboard for the selected text object. Showing copies its text into
     * the shared input field and opens the keyboard; the first time the input bar appears, it also
     * shifts the panel up by the bar's height. Hiding closes the keyboard and removes the bar,
     * shifting back. In decor mode, an edit request with isfirst false clears the selection before
     * it is read.
     */
    public void showKeypad(String currentText, boolean isfirst, boolean edit) {
        if (mInputManager == null) {
            mInputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputManager != null && mCoverLayout != null && getDecor() != null) {
            PanelLayoutDecor decorLayout = getDecor();
            if (decorLayout != null) {
                if (edit && !isfirst && mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_DECOR && decorLayout != null) {
                    decorLayout.setSelectedObject(null);
                }

                PanelLayoutObject view = decorLayout.getSelectedObject();
                
                if (view != null) {
                    final EditText edittext = view.getEditText();
                    if (edittext != null) {
                        edittext.setBackground(null);
                        if (edit && mInputManager.isActive()) {
                            edittext.getId();
                            if (mTextInputView == null) {
                                mTextInputView = ((PanelEditorMain)getContext()).getPanelTextInput();
                                mTempEditText = (PanelViewEditText)mTextInputView.findViewById(R.id.panel_edit_text);
                                mTempEditText.setPanelLayoutGroup(this);
                            }
                            mTempEditText.requestFocus();
                            mTempEditText.setText(edittext.getText());
                            mInputManager.showSoftInput(mTempEditText, InputMethodManager.SHOW_IMPLICIT);
                            // The shift happens only when the bar becomes visible, so repeated
                            // calls do not stack offsets.
                            if (mTextInputView.getVisibility() != View.VISIBLE) {
                            	mTextInputView.setVisibility(View.VISIBLE);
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

    /**
     * Writes text into the selected object's edit field.
     */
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

    public boolean isSpoidMode() {
        return mCoverLayout.isSpoidMode();
    }

    /**
     * Turns spoid mode on or off, showing the captured background behind the panel while it is on.
     * Entering it clears the selection unless the selected object is text or a shape.
     */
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
                if (info != null && info.type != PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT && info.type != PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
                    if (decorLayout != null) {
                        decorLayout.setSelectedObject(null);
                    }
                }
            }
        }
    }

    /**
     * Export only: crops the reference-size top-left region of this view's drawing cache, scales
     * it to the preview size, saves it in the export folder and asks the media scanner to index
     * it. It fails when the panel is not at scale 1. The file name uses dbID % 1000, so 2005 gives
     * 5.
     */
    public Boolean capturePanel(int panelType, long dbID) {
        Boolean success = false;
        if (mExportMode) {

            //capture screen
            int width  = mWidgetCellW * 6;
            int height = mWidgetCellH * 8;
            

            this.buildDrawingCache();

            final Bitmap bitmap = this.getDrawingCache();
            if (mPanelScale == 1.0f) {
                final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                if (mExportMode) {
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, mPreviewImageW, mPreviewImageH, true);
                    String folderName = PanelDbUtil.getDbExportPath(panelType, dbID);
                    String fileName = folderName + "/" + PanelDbUtil.getGroupImageFileName((int)dbID % 1000);
                    PanelDbUtil.saveImageToExportPath(fileName, scaledBitmap);
                    scanFile(mContext, fileName);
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
     * Renders each outer cell view to captureImage at widget-cell resolution; a 2 by 1 cell with
     * 120 by 150 widget cells gives 240 by 150. It returns false without capturing when the list
     * size and child count differ. In export mode the capture, background and icon bitmaps are
     * also written and scanned. The selection is cleared first.
     */
    public boolean captureCells(int panelType, long dbID) {
        int childCount = mDecorLayout.getChildCount();

        boolean success = true;

        // capture cell children
        if (mEditCellList == null || mEditCellList.size() != childCount) {
            return false;
        }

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
     * Same capture into the given list, without export.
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
     * Writes the cell and object lists into the export folder as four text files, two named as xml
     * and two as str, and scans each one. It returns whether export mode was on.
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

    /**
     * Broadcasts a media scan request for filePath as a file URI.
     */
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
     * Feeds the gesture to the pinch detector only in decor mode outside spoid mode, and reports
     * whether a pinch is in progress; obj records whether the pinch concerns an object.
     */
    public boolean isInScaleProgress(MotionEvent ev, boolean obj) {
        boolean result = false;

        if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_DECOR && !isSpoidMode()) {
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
     * Pulls the scaled panel back so it covers its area. The matrix translation includes scaling
     * about the pivot. A left edge right of 0 is moved back, and a gap on the right is closed.
     * Example: width 1080, scale 2 and dX -1200 leave 1080 + 1200 - 2160 = 120 pixels, so the
     * panel moves 120 right. Vertically the same applies, with the bottom limit raised by the tab
     * overflow when the remaining area is not larger than it. The top and bottom bits in align
     * force the matching edge.
     */
    public void setLayoutAlign(int align, boolean animation) {
        Matrix matrix = getMatrix();
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float dX = matrixValues[Matrix.MTRANS_X];
        float dY = matrixValues[Matrix.MTRANS_Y];

        float rightmost = mPanelWidth - dX - mPanelWidth * mScaleFactor;

        float bottommost = (mPanelLayoutGroupRemainHeight > mTabOffset) ?
                mPanelHeight- dY - mPanelHeight * mScaleFactor :
                    mPanelHeight - dY - mPanelHeight * mScaleFactor - mTabOffset + mPanelLayoutGroupRemainHeight;

        float translationX = getTranslationX();
        float translationY = getTranslationY();

        if (dX > 0f) { setTranslationX(translationX - dX); }
        else if (rightmost > 0f) { setTranslationX(translationX + rightmost); }

        // bit 1 forces top alignment, bit 4 forces bottom alignment
        boolean alignTop = PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_TOP);
        if (dY > 0f || alignTop) { setLayoutYOffset(translationY - dY, animation); }
        else if (bottommost > 0f ||PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_BOTTOM)) {
            setLayoutYOffset(translationY + bottommost, animation);
        }
    }

    /**
     * Moves the panel vertically, animated over 130 ms when requested and the value differs,
     * otherwise immediately.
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
     * After a tap without panning and with no object selected, scrolls so the selected cell lies
     * between the top and the tab. When zoomed, positions are scaled about the pivot, so top 600
     * with scale 2 and pivot 900 gives 2 * 600 - 900 = 300. A cell cut off at both ends stays put,
     * and a cell taller than the space or above the top is aligned to the top. A cell under the
     * tab is moved up by the overlap.
     */
    public void setLayoutYOffsetWhenSelectedCell() {
    	PanelLayoutDecor decor = getDecor();
    	if(decor != null && mMoved == false && decor.getSelectedObject() == null) {
    			float topmost = getTranslationY();
    			if( this.getScaleFactor() > 1 ) {
    				float PivotY =  this.getPivotY();
    				float scaledDecorHeight = decor.getHeight() * this.getScaleFactor();
    				float scaledDecorTopPositionInable = (((View)decor.getParent()).getTop() + decor.getTop()) * this.getScaleFactor() - (this.getScaleFactor() -1 )*PivotY;
    				float scaledDecorBottomPositionInable = scaledDecorTopPositionInable + scaledDecorHeight;

    				// shift the layout so the decor cell stays between the top and the tab area
    				if( (scaledDecorTopPositionInable + topmost < 0 ) && getTabTopOffset() < scaledDecorBottomPositionInable +topmost ) {
						return;
    				}else if(getTabTopOffset() <= scaledDecorHeight || scaledDecorTopPositionInable + topmost < 0){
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

    /**
     * Pans the panel and tracks taps. Preview mode only shows a toast on touch down, and preview,
     * cell edit, spoid mode and pinches are not panned. At zoom 1 only vertical panning is
     * allowed, and none while at the top with enough room below. When zoomed the panel moves
     * freely and setLayoutAlign clamps it. The result is the superclass result for handled
     * gestures and false otherwise.
     */
    public boolean onPanelTouch(MotionEvent ev) {
        boolean result = false;


        if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW && ev.getAction() == MotionEvent.ACTION_DOWN) {
            PanelUtil.showToast(mContext, R.string.panel_preview_toast, Toast.LENGTH_SHORT,
                                Gravity.TOP, 0, 250);
        }


        if (!isInScaleProgress(ev,false) && mEditMode != PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW && mEditMode != PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT) {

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
                    mClickMode = 1;
                    mFirstTouchMove = true;
                    mMoved = false;
                    
                    if(getLaunch() != null) {
                        View emptyView = getLaunch().getEmpty();
                        int[] loc = new int[2];
                        emptyView.getLocationInWindow(loc);
                        
                        // Window coordinates of the empty placeholder, tested against the event
                        // position.
                        Rect emptyRect = new Rect(loc[0],loc[1], loc[0]+emptyView.getWidth(),loc[1]+emptyView.getHeight());
    
                        if (emptyRect.contains((int)currentX,(int)currentY)) {
                            setSelectedLaunchEmptyCell(true);
                        }
                    }
                    if(getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                        setLaunchSettingViewVisibility(false);
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE :
                {

                    if (mPointerId == -1) {
                        break;
                    }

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

                    float dy = Math.abs(currentY - mPrevY);
                    // The first move must pass PANEL_FIRST_TOUCH_TOLERANCE vertically and later
                    // moves 3.5 pixels, so small jitters neither pan nor cancel a tap.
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
                    
                    if (PanelUtil.equalf(mScaleFactor, 1.0f)) {
                        // At zoom 1, a panel at the top with more room below than the tab overflow
                        // has nothing to scroll.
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
                    // A tap without movement ends at 2, which onPanelClick treats as a click.
                    mClickMode++;

                    if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                        if (mCallback != null) {
                            mCallback.selectDecoObject(false, true);
                            enableObjectAlign();
                        }
                        setLayoutYOffsetWhenSelectedCell();
                    } else if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND) {
                          setLayoutYOffsetWhenSelectedCell();
                    } else if(getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                        if (getLaunch() != null) {
                            View view = getLaunch().getEmpty();
                            if(view.getVisibility() == View.VISIBLE) {
                                int[] loc = new int[2];
                                view.getLocationInWindow(loc);
                                Rect empty = new Rect(loc[0],loc[1], loc[0]+view.getWidth(), loc[1]+view.getHeight());
                                // A release on the visible empty placeholder of the selected
                                // launch opens the launch menu.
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
                    // Index of the lifted pointer. If it was the tracking pointer, tracking moves
                    // to the other one, so pointer index 0 lifting hands over to index 1.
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

	/**
	 * In decor mode a click shows the keypad in text mode and hides it otherwise, unless mTextSkip
	 * asks to skip this once.
	 */
	private void doPanelClick() {
		if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
			if (mTextMode == true && mTextSkip == false) {
				showKeypad(null, false, true);
			} else if (mTextMode == false && mTextSkip == false) {
				showKeypad(null, false, false);
			}
			mTextSkip = false;
		}
	}

	/**
	 * Reports a click only for an ACTION_UP that completes a tap, then resets the counter.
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

	public void setLabelButton(View icon_label) {
		mLabelIcon = icon_label;
	}

	public void updateLabelButton() {
		if (mLabelIcon != null) {
			mLabelIcon.setSelected(isShownLaunchTitle());
		}
	}

	/**
	 * Marks only changedCellId with an edge and a delete button, unless its empty placeholder
	 * shows; every other launch hides its delete button.
	 */
	public void changeEdge(int changedCellId) {
		if (mDecorLayout != null) {
			int count = mDecorLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				PanelLayoutLaunch launch = getLaunch(i);
				if (launch != null) {
					launch.setEdge(changedCellId == i ? 1 : 0);
					if (changedCellId == i) {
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

	/**
	 * Tells the host to show or hide launch settings for the selected cell, flagging folders. A
	 * live-sticker cell always gets a hidden, non-folder request, and false is returned.
	 */
	public boolean setLaunchSettingViewVisibility(boolean isVisible) {
		boolean bIsFolder = false;
		if (mEditCellList != null && mEditCellList.size()-1 >= getSelectedCellId()) {
			int type = mEditCellList.get(getSelectedCellId()).type;
			if (type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
				bIsFolder = false;
				mCallback.selectLaunchObject(false, bIsFolder);
				return false;
			} else if (type == PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER) {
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

	/**
	 * -1 when there is no host.
	 */
	public float getTabTopOffset() {
		return (mCallback != null) ? mCallback.getTabTopOffset() : -1.0f;
	}

	/**
	 * Records the size, runs a pending load, then applies the mode's presentation. Preview and
	 * cell edit decide whether to draw cell rectangles and may shrink to 0.9 once; other modes
	 * draw rectangles, clear the background and undo a shrink. In preview and cell edit, the pass
	 * that also loads consumes a pending shrink without moving or scaling.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = getWidth();
		mHeight = getHeight();

		if (mFirstLoading) {
			load(mDbType, mDbId, mEditMode, mRestoreNow);
		}
		
		if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW || mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT) {
			setDrawCellRect(checkConditionEditPreviewDrawCellRect());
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
		if ((mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW || mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT)
				&& mBorderPaint != null) {
			// The dim fill is drawn before the children and the borders after them.
			mBorderPaint.setColor(mDimColor);
			drawRect(canvas, 0, 0, getWidth(), getHeight());
		}

		// draw panel cell rect
		super.dispatchDraw(canvas);

		// draw boder
		if ((mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW || mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT)
				&& mBorderPaint != null) {
			mBorderPaint.setColor(mOuterColor);
			// Dark lines one pixel in from each edge, then light lines two to three pixels in,
			// form a double border.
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
	 * True when every decor allows a rectangle and no cell has an action or live sticker,
	 * including when there are no cells; false at the first exception and when the decor layer is
	 * missing. Cells are only checked when the list size equals the child count.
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
	 * Compares originals and edits entry by entry through toString, so any size or text difference
	 * counts. Reports false while any list is null, such as before load.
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
	 * Same comparison, against the save baseline kept by copyOrigList.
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
	 * Not a comparison: true when any edit or original cell has a background, a frame other than 0
	 * or -1, or a launch, or when either object list is non-empty. All four lists must exist.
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
                        || cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE) {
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
                        || cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE) {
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
	 * Compares only the area description of each cell, pairwise by index.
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
	 * Concatenates the area strings of original empty cells whose area no edit cell has; an empty
	 * string means none.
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
			if (isMatch == false && mOrigCellList.get(i).type == PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE)
				includeNumber += stringTmp;
		}
		return includeNumber;
	}

	/**
	 * Area strings of all edit cells joined in order, or null before load.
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

    /**
     * On back while a text object is selected and the keyboard has been used, clears the edit
     * field's background and sets PANEL_EDIT_TEXT_DISABLE_ID on it; the key is still passed on.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (mInputManager != null
                && keyCode == KeyEvent.KEYCODE_BACK) {
            PanelLayoutDecor parentLayout = getDecor();
            if (parentLayout != null) {
                PanelLayoutObject object = parentLayout.getSelectedObject();
                if (object != null && parentLayout.isSelectedObjectTypeText()) {
                    EditText editTextView = object.getEditText();
                    if (editTextView != null) {
                        editTextView.setBackground(null);
                        editTextView.setId(PanelLayoutConst.PANEL_EDIT_TEXT_DISABLE_ID);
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
    
    
    /**
     * Takes effect on the next onLayout.
     */
    public void setShrinkMode(boolean isShrinkMode) {
        mLayoutGroupShrinkMode = isShrinkMode;
        mChangeShrinkMode = true;
    }
    
    /**
     * Adds a clone of objectClone to the cover for placement, subject to the object limit, then
     * enables alignment and pins the panel to the top. Shapes accept a filled index or an outline
     * index offset by 100, and text needs non-empty text.
     */
    public void addCloneObject(int objectType, PanelDbUtil.ObjectInfo objectClone) {
        final int objectCount = getObjectCount();
        if (objectCount >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
            PanelUtil.showToast(mContext, R.string.panel_exceed_toast, 0);
        } else {
            if (objectClone.type == PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE) { // sticker
                if (PanelUtil.isValidIndex(objectClone.imageIndex, PanelResource.PANEL_STICKER_IDS)) {
                    addCloneImageInfo(objectClone);
                } else {
                    if (objectClone.imageBitmap != null) {
                        addCloneBitmapImageInfo(objectClone);
                    }
                }
            } else if (objectClone.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) { // shape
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

	/**
	 * Enables the title toggle only when some launch has an icon, and fades its label to 0.3
	 * otherwise.
	 */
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
     * Maps a resource index to a live sticker id, the inverse of getLiveStickerResourcesIndex. Ids
     * below 50 and from 50 up form two halves. Before the last page, each group of 8 indexes holds
     * 4 of each half; on the last page they alternate. Example with 24 preview ids: lockPage is 3
     * and the last page starts at 16, so 5 gives 5 + 50 - 4 = 51, 10 gives 6 and 17 gives 8 + 50 =
     * 58.
     */
    public int getLiveStickerId(int liveIndex) {
        int live = 0;
        int mod = 2;
        int livePaperCnt = 4;
        int liveIndexCnt = 100;
        
        int lockPage = PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length / (livePaperCnt * mod) + (PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length % (livePaperCnt * mod) > 0 ? 1:0);
        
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
     * Maps a live sticker id back to a resource index. Example with 24 preview ids: 51 is 1 in the
     * upper half before the last page, giving 1 + 4 = 5; 6 gives 8 + 2 = 10; and 58 is 8 on the
     * last page, giving 17.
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
     * Publishes references to the edit lists, not copies, for export.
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
     * Records a custom color, ignoring preset colors and colors already listed. Once the list
     * grows past the number of history slots, the oldest entry is dropped. Returns whether the
     * list changed.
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
                    mColorHistoryList.remove(0);
                }
                isUpdateColorHistoryList = true;
            } else {
                isUpdateColorHistoryList = false;
            }
        }  
        return isUpdateColorHistoryList;
    }

    /**
     * Pinch-zoom handling for the panel, ignored in clone mode.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mObjectCloneMode) {
                return true;
            }
            // Example: a factor of 2.5 times 1.4 gives 3.5, stored as 3.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the layout get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 3.0f));
            setScaleX(mScaleFactor);
            setScaleY(mScaleFactor);
            // Realigning is skipped while an object is being pinched.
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

            // A pinch on the panel starts by clearing the selection.
            PanelLayoutDecor d = getDecor();
            if(d != null) {
                d.setSelectedObject(null);
            }

            enableObjectAlign();

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd (ScaleGestureDetector detector) {
            // After the pinch, the panel is pulled back into its area.
            setLayoutAlign(0);
            mObjectScale = false;
            super.onScaleEnd(detector);
        }


    };

    /**
     * Builds mPreviewBitmap in preview mode only. An empty panel gets a drawn grid of cell
     * outlines. A panel with content is cropped from the drawing cache at the reference size and
     * scaled, which requires scale 1.
     */
    public void capturePreviewImage() {
        if (mEditMode == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {

            boolean bSave = isCellChanged(mEditCellList, mEditObjectList);
            if (!bSave) {
                final int nCellActiveWidth = 6;
                final int nCellActiveHeight = 8;
                final int nCellSpacing = 4;
                final int nTotalPadding = 1;

                int nBitmapWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.preview_width);
                int nBitmapHeight = (int) mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);

                // Example: a preview 121 pixels wide gives cells 20 pixels wide.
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

                    // With spacing 4, each rectangle is inset by 2 pixels on every side.
                    float x = c.cellX * cellWidth + padding / 2;
                    float y = c.cellY * cellHeight + padding / 2;
                    float r = x + c.spanX * cellWidth - padding;
                    float b1 = y + c.spanY * cellHeight - padding;

                    canvas.drawRect(x, y, r, b1, paint);
                }

                canvas.setBitmap(null);
                mPreviewBitmap = b;
                
            } else {
                int nCellActiveWidth = 6 * mWidgetCellW;
                int nCellActiveHeight = 8 * mWidgetCellH;

                int nBitmapWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_width);
                int nBitmapHeight = (int) mContext.getResources().getDimensionPixelSize(R.dimen.design_home_file_preview_height);

                this.buildDrawingCache();
                Bitmap fullBitmap = this.getDrawingCache();

                // At any other scale the previous mPreviewBitmap stays in place.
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

    public static Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    /**
     * Cell copies made with clone(false); origList must not be null.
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
     * Object copies made with clone(false, true); a null list gives an empty one.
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
     * Replaces the save baseline with fresh copies of cell and object.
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

    /**
     * Makes the current edits the new save baseline.
     */
    public void copyOrigListByEditList() {
        copyOrigList(mEditCellList, mEditObjectList);
    }

    /**
     * True when the sizes or any area description differ; null edit entries are skipped.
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
     * Sets an icon made from b on the selected launch, optionally cropped to its non-transparent
     * bounds as in addImagePhotopunch, then sets the title through setLaunchTitleFromVIcon.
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
     * Hides the text input bar and undoes its panel shift; showKeypad must have created the bar.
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
     * True when there is any object, or any cell with a background, frame, live sticker or action.
     * capturePreviewImage uses it to choose between the grid sketch and a real capture.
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
                 || (cell.type > PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE && (cell.liveIndex > -1 || (cell.action != null && cell.action.length() > 0)))) {
                    return bSavePreview;
                }
            }
        }
        return false;
    }

    /**
     * Parses the widget areas into the static list; an empty string clears it.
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
     * Splits on single spaces, so consecutive spaces yield empty tokens. Input longer than the
     * 1024-character buffer throws.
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

    /**
     * Checks overlap in grid units with Rect.intersect, which needs a shared area, so cells that
     * only touch along an edge do not count.
     */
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
                if(cstRectTemp.intersect(cstRectTempForWidget) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes every widget area that overlaps the selected launch, last first so that removals do
     * not shift unvisited entries.
     */
    public void deleteOverwrapWidget() {
    	PanelLayoutLaunch l = getLaunch();
        if(l == null || l.getCellInfo() == null) {
            return;
        }
        CellInfo cell_l = l.getCellInfo();
        Rect cstRectTemp = new Rect(cell_l.cellX, cell_l.cellY, cell_l.cellX+cell_l.spanX, cell_l.cellY+cell_l.spanY);

        if(mWidgetCellInfos != null) {
            for(int i = mWidgetCellInfos.size() - 1; i >= 0; i--) {
                CellInfo cell_w = mWidgetCellInfos.get(i);
                Rect cstRectTempForWidget = new Rect(cell_w.cellX, cell_w.cellY, cell_w.cellX+cell_w.spanX, cell_w.cellY+cell_w.spanY);
                if(cstRectTempForWidget.intersect(cstRectTemp) == true) {
                    mWidgetCellInfos.remove(i);
                }
            }
        }

    }

    /**
     * Refreshes every launch's controls for launch mode: the placeholder for empty cells, the edge
     * and delete button for the selection, the widget-area label when overlapping, and the stored
     * skip-draw.
     */
    public void updateLaunchLayout() {
    	PanelLayoutLaunch m;
        int cellCount = mLaunchLayout.getChildCount();
        for (int i = 0; i < cellCount; i++) {
        	m = getLaunch(i);
            if(m != null) {
            	ImageView remove_btn = m.getDelete();
            	ImageView add_btn = m.getEmpty();
            	TextView widgetArea = m.getWidgetarea();
            	
                CellInfo c = mEditCellList.get(i);

                if(PanelUtil.isValidIndex(getLiveStickerResourcesIndex(c.liveIndex), PanelResource.PANEL_LIVE_THUMB_IDS)) {
                    add_btn.setVisibility(View.GONE);
                } else if(!TextUtils.isEmpty(c.title)) {
                    add_btn.setVisibility(View.GONE);
                } else {
                    add_btn.setVisibility(View.VISIBLE);
                }

                m.setEdge(mSelectedCellId == i ? 1 : 0);
                if(c.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE) {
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
