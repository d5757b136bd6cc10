/*
 * Draws a grid of equal cells and lets the user drag across it to merge a rectangular block of
 * cells into one, or tap a merged block's top-left cell to split it again. Touch coordinates are
 * mapped to a row and column through mCellMatrix. getTouchedCellArea grows the dragged rectangle
 * until no merged block crosses its edge, and on release that rectangle replaces every block it
 * encloses in mMergeCellList. mCellMatrix mirrors the list per cell (merged flag, owning start
 * index, changed flag) and is rebuilt after each merge or split; onDraw reads both.
 * setPanelMakerMain must be called before the view is touched or drawn, because the mode checks
 * call into it.
 */
package com.almero.homedeco.panelmaker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.panellayout.PanelLayoutGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The child at index row * columns + col stands for that cell's undo icon. Several loops cast
 * every child to ImageView, so all children must be ImageViews.
 */
@TargetApi(14)
public class PanelMakerMergeLayout extends GridLayout {

    /**
     * Delay in milliseconds before onMeasure's posted runnable asks for the tips to be shown.
     */
    private static final int TIPS_DELAY = 800;

    private PanelMakerMain mPanelMakerMain;

    static final boolean LOGD = false;
    static final String TAG = "PanelMakerMergeLayout";

    private Paint mLinePaint = null;
    private Paint mFillPaint = null;
    private Paint mTouchedLinePaint = null;
    /**
     * Last touch coordinates in view pixels; -1 means no touch. drawTouchedCell draws the
     * highlight only while both are above zero.
     */
    private float m_x = -1;
    private float m_y = -1;
    /**
     * Cell under the most recent accepted move. ignoreTouchActionMove compares against it so that
     * repeated moves inside one cell are dropped.
     */
    private int mMoveRow = -1;
    private int mMoveCol = -1;
    /**
     * Inclusive rectangle of the current drag after expansion. getTouchedCellArea writes it,
     * including during onDraw, and handleTouchEventActionUp commits it.
     */
    private int mTouchStartRow = -1;
    private int mTouchStartCol = -1;
    private int mTouchEndRow = -1;
    private int mTouchEndCol = -1;
    /**
     * Cell where the current gesture began; -1 means no active gesture, and the move and up
     * handlers check for that.
     */
    private int mTouchActionDownRow = -1;
    private int mTouchActionDownCol = -1;
    /**
     * Width of the grid and merged outlines; the touched outline uses twice this value. The paints
     * read it in initCellInfo.
     */
    private int mLineStroke = 2;

    /**
     * Grid dimensions are cached once from the GridLayout at construction; the matrix, limits and
     * counts are never resized afterwards.
     */
    private int mCellCount;
    private int mMaxCellRowCount;
    private int mMaxCellColumnCount;

    /**
     * Cell size in pixels from dimension resources; every pixel position is a multiple of these
     * plus the view padding.
     */
    private float mCellWidth = -1;
    private float mCellHeight = -1;

    /**
     * Inset applied to each side of a cell when its bounds are read through the getters; the user
     * sets it through setCellPadding.
     */
    private int mCellPadding = 0;
    private int mLineColor = 0;
    private int mFillColor = 0;
    private int mTouchedLineColor = 0;
    private int mResplitLineColor = 0;
    private int mResplitFillColor = 0;
    /**
     * Grid bounds widened by mIgnoreOffset on every side. A move beyond them cancels the gesture,
     * and onDraw shrinks them back to paint the background.
     */
    private int mLimitedLeft;
    private int mLimitedTop;
    private int mLimitedRight;
    private int mLimitedBottom;
    private int mIgnoreOffset;
    private int mChildViewPadding;
    private int mMergeLayoutBgColor = 0;
    /**
     * Indexed [row][col]; each entry holds the cell's fixed pixel bounds and the merge state
     * derived from mMergeCellList.
     */
    private CellMatrixInfo[][] mCellMatrix;

    /**
     * In editor mode this list also holds single-cell entries, added by initEditMode and by
     * splits. setupCellMatrix flags only entries that span more than one cell as merged.
     */
    private ArrayList<MergeCompleteCellInfo> mMergeCellList; // merged cell only
    /**
     * Rebuilt by updateAllCellList each time getCellInfoList is called, then returned directly to
     * the caller.
     */
    private ArrayList<MergeCompleteCellInfo> mAllCellList; // all cell
    /**
     * Set on a down over a cell and cleared by resetTouchVariable; drawTouchedCell draws the
     * highlight only while it is set.
     */
    private boolean mTouchEnable = false;

    /**
     * Taken from the PanelLayoutGroup in initEditMode. mEditedCellList is the baseline for
     * detecting changed cells, and mOrigObjectList decides whether a baseline cell is empty.
     */
    List<PanelDbUtil.CellInfo> mOrigCellList = null;
    List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;
    List<PanelDbUtil.CellInfo> mEditedCellList = null;
    
    private int m = 0;

    /**
     * Pattern stretched over changed cells in editor mode; it is decoded on the first onDraw and
     * kept.
     */
    Bitmap resplit = null;
    /**
     * Undo icon of the merged block whose start cell was pressed. Its image is switched to the
     * pressed state, then restored when the gesture ends as a drag.
     */
    private ImageView mPreTouchedStartCell = null;

	/**
	 * Stays true while the finger has not moved onto a different cell, so ACTION_UP treats the
	 * gesture as a tap. It is set back to true after every up or cancel.
	 */
	private boolean isResplitMode = true;

	/* indices into row/col and cell range arrays */
	final private int ROW = 0;
	final private int COL = 1;
	final private int START_ROW = 0;
	final private int START_COL = 1;
	final private int END_ROW = 2;
	final private int END_COL = 3;

    /**
     * Inclusive rectangle of cells plus values derived from it. The class is an inner class, so it
     * reads the layout's cell size, column count and padding. For example, rows 1..2 and columns
     * 2..3 in a 4-column grid give startCellIndex 1*4+2 = 6, spanX 2 and spanY 2.
     */
    public class MergeCompleteCellInfo {
        public int startRow;
        public int startCol;
        public int endRow;
        public int endCol;

        /**
         * Key used by getMergeCompleteCellInfo and removeMergeCompleteCellInfo, and also the child
         * index of this block's undo icon.
         */
        public int startCellIndex;

        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        /**
         * Padding recorded for this entry and compared by cellInfoEquals. The bound getters use
         * the layout's current mCellPadding instead.
         */
        public int cellPadding;

        /**
         * Unpadded pixel bounds in view coordinates, view padding included.
         */
        private int mLeft;
        private int mTop;
        private int mRight;
        private int mBottom;

        private int mWidth;
        private int mHeight;

        /**
         * With mCellWidth 100 and left view padding 10, columns 2..3 give mLeft = 2*100+10 = 210
         * and mRight = 4*100+10 = 410. Each edge is truncated to int separately.
         */
        MergeCompleteCellInfo(int sr, int sc, int er, int ec, int padding) {
            startRow = sr;
            startCol = sc;
            endRow = er;
            endCol = ec;

            startCellIndex = startRow * mMaxCellColumnCount + startCol;

            cellX = startCol;
            cellY = startRow;
            spanX = endCol - startCol + 1;
            spanY = endRow - startRow + 1;

            cellPadding = padding;

            mLeft = (int) (startCol * mCellWidth) + getPaddingLeft();
            mTop = (int) (startRow * mCellHeight) + getPaddingTop();
            mRight = (int) ((endCol + 1) * mCellWidth) + getPaddingLeft();
            mBottom = (int) ((endRow + 1) * mCellHeight) + getPaddingTop();

            mWidth = (int) (spanX * mCellWidth);
            mHeight = (int) (spanY * mCellHeight);
        }

        // return padded left
        public int getLeft() {
            // Because the layout's current mCellPadding is used here, a padding change moves every
            // entry's drawn bounds at the next draw without rebuilding the entries.
            return (mLeft + mCellPadding);
        }

        // return padded top
        public int getTop() {
            return (mTop + mCellPadding);
        }

        // return padded right
        public int getRight() {
            return (mRight - mCellPadding);
        }

        // return padded bottom
        public int getBottom() {
            return (mBottom - mCellPadding);
        }

        /**
         * Unpadded width of the span; it is larger than getRight() - getLeft() by twice the
         * padding.
         */
        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Recomputes the derived fields from the current start and end cells and stores the
         * layout's current padding in cellPadding. mRight and mBottom keep the values computed at
         * construction.
         */
        public void updateCellExtraInfo() {
            startCellIndex = startRow * mMaxCellColumnCount + startCol;

            cellX = startCol;
            cellY = startRow;
            spanX = endCol - startCol + 1;
            spanY = endRow - startRow + 1;

            cellPadding = mCellPadding;

            mLeft = (int) (startCol * mCellWidth) + getPaddingLeft();
            mTop = (int) (startRow * mCellHeight) + getPaddingTop();

            mWidth = (int) (spanX * mCellWidth);
            mHeight = (int) (spanY * mCellHeight);
        }

        /**
         * Matches on position, span and padding together; null never matches.
         */
        public boolean cellInfoEquals(DecoItemInfo info) {
            if (info == null) {
                return false;
            }

            if ((cellX == info.cellX) &&
                (cellY == info.cellY) &&
                (spanX == info.spanX) &&
                (spanY == info.spanY) &&
                (cellPadding == info.padding)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean cellInfoEquals(PanelDbUtil.CellInfo info) {
            return cellInfoEquals(info, true);
        }

        /**
         * With compPadding false only position and span count, which is how getCellChangedList
         * ignores padding differences.
         */
        public boolean cellInfoEquals(PanelDbUtil.CellInfo info, boolean compPadding) {
            if (info == null) {
                return false;
            }

            if ((cellX == info.cellX) &&
                (cellY == info.cellY) &&
                (spanX == info.spanX) &&
                (spanY == info.spanY)) {
                if (compPadding && (cellPadding != info.cellPadding)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * True when the given rectangle lies wholly inside this one, with shared edges allowed.
         * For example, rows 0..2 x columns 0..2 contains rows 1..2 x column 1. Null gives false.
         */
        public boolean contains (MergeCompleteCellInfo cellInfo) {
            boolean contain = false;

            if (cellInfo != null) {
                contain = true;
            } else {
                return false;
            }

            if (cellInfo.startRow < startRow || cellInfo.startCol < startCol || cellInfo.endRow > endRow || cellInfo.endCol > endCol) {
                return false;
            }

            return contain;
        }

        /**
         * Converts the CellInfo's start and span into inclusive ends before comparing. For
         * example, cellY 1 with spanY 2 ends at row 2.
         */
        public boolean contains (PanelDbUtil.CellInfo cellInfo) {
            boolean contain = false;

            if (cellInfo != null) {
                contain = true;
            } else {
                return false;
            }

            if (cellInfo.cellY < startRow || cellInfo.cellX < startCol || cellInfo.cellY + cellInfo.spanY - 1> endRow || cellInfo.cellX + cellInfo.spanX - 1> endCol) {
                return false;
            }

            return contain;
        }

        @Override
        public String toString() {
            return "MergeCompleteCellInfo : startCellIndex " + startCellIndex + " startRow " + startRow + " startCol " + startCol +
                    " endRow " + endRow + " endCol " + endCol + " cellX " + cellX + " cellY " + cellY + " spanX " + spanX +
                    " spanY " + spanY;
        }
    }

    class CellMatrixInfo {
        int row;
        int col;
        float startOffsetX;
        float startOffsetY;

        private int mLeft;
        private int mTop;
        private int mRight;
        private int mBottom;

        int startMergeCellIndex;
        final int cellIndex;
        boolean isMerged;   // for normal merge layout
        boolean isCangedCell; // for panel editor mode

        public CellMatrixInfo(int row, int col) {
            this.row = row;
            this.col = col;
            startOffsetX = mCellWidth * col + getPaddingLeft();
            startOffsetY = mCellHeight * row + getPaddingTop();

            mLeft = (int) startOffsetX;
            mTop = (int) startOffsetY;
            mRight = (int) (startOffsetX + mCellWidth);
            mBottom = (int) (startOffsetY + mCellHeight);

            cellIndex = startMergeCellIndex = mMaxCellColumnCount * row + col;
            isMerged = false;
            isCangedCell = false;
        }

        public int getLeft() {
            return (mLeft + mCellPadding);
        }

        public int getTop() {
            return (mTop + mCellPadding);
        }

        public int getRight() {
            return (mRight - mCellPadding);
        }

        public int getBottom() {
            return (mBottom - mCellPadding);
        }

        public boolean contains(float x, float y) {
            if (x >= startOffsetX && x < startOffsetX + mCellWidth && y >= startOffsetY && y < startOffsetY + mCellHeight) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the entries of newCell that have no entry in old with the same position and span
     * (padding ignored). It returns null when either list is null. It copies newCell and then
     * removes each entry that finds a geometric match.
     */
    private ArrayList<MergeCompleteCellInfo> getCellChangedList(List<PanelDbUtil.CellInfo> old, ArrayList<MergeCompleteCellInfo> newCell) {
        ArrayList<MergeCompleteCellInfo> editchanged = null;
        if ((old == null) || (newCell == null)) {
            return null;
        } else {
            editchanged = new ArrayList<MergeCompleteCellInfo>();
        }

        if (editchanged != null) {
            editchanged.addAll(newCell);
        } else {
            return null;
        }

        MergeCompleteCellInfo edProc = null;
        PanelDbUtil.CellInfo oldProc = null;

        for (int l = 0; l < newCell.size(); l++) {
            edProc = newCell.get(l);
            if (edProc == null) {
                continue;
            }

            for (int i_old = 0; i_old < old.size(); i_old++) {
                oldProc = old.get(i_old);
                if (oldProc == null) {
                    continue;
                }
                if (edProc.cellInfoEquals(oldProc, false)) {
                    // MergeCompleteCellInfo has no equals override, so this removes this exact
                    // object from the copy.
                    editchanged.remove(edProc);
                    break;
                }
                oldProc = null;
            }
        }

        return editchanged;
    }

    /**
     * The paints must exist before init, because initCellInfo configures them.
     */
    public PanelMakerMergeLayout(Context context) {
        super(context);

        mLinePaint = new Paint();
        mFillPaint = new Paint();
        mTouchedLinePaint = new Paint();

        init();
    }

    public PanelMakerMergeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLinePaint = new Paint();
        mFillPaint = new Paint();
        mTouchedLinePaint = new Paint();

        init();
    }

    private void init() {
        Resources res = getResources();
        initCellInfo(res);
    }

    /**
     * Needs at least one row and one column, because it reads the corner cells [0][0] and
     * [rows-1][cols-1] to build the touch limits.
     */
    private void initCellInfo(Resources res) {
        mCellWidth = res.getDimension(R.dimen.panelmaker_cell_width);
        mCellHeight = res.getDimension(R.dimen.panelmaker_cell_height);

        mLineColor = res.getColor(R.color.panel_maker_line_color);
        mFillColor = res.getColor(R.color.panel_maker_fill_color);
        mTouchedLineColor = res.getColor(R.color.panel_maker_touched_line_color);

        mResplitFillColor = res.getColor(R.color.panel_maker_resplit_fill_color);
        mMergeLayoutBgColor = res.getColor(R.color.panel_maker_merge_layout_bg_color);

        mIgnoreOffset = (int)res.getDimension(R.dimen.panelmaker_ignore_touch_offset);

        mChildViewPadding = (int)res.getDimension(R.dimen.panelmaker_child_padding);

        mMaxCellRowCount = getRowCount();
        mMaxCellColumnCount = getColumnCount();
        mCellCount = mMaxCellRowCount * mMaxCellColumnCount;

        mCellMatrix = new CellMatrixInfo[mMaxCellRowCount][mMaxCellColumnCount];
        mMergeCellList = new ArrayList<MergeCompleteCellInfo>();
        mAllCellList = new ArrayList<MergeCompleteCellInfo>();

        initCellMatrix();

        // mCellPadding is still 0 when this runs, so the limits follow the unpadded outer grid
        // edge plus mIgnoreOffset.
        mLimitedLeft = mCellMatrix[0][0].getLeft() - mIgnoreOffset;
        mLimitedTop = mCellMatrix[0][0].getTop() - mIgnoreOffset;
        mLimitedRight = mCellMatrix[mMaxCellRowCount - 1][mMaxCellColumnCount - 1].getRight() + mIgnoreOffset;
        mLimitedBottom = mCellMatrix[mMaxCellRowCount - 1][mMaxCellColumnCount - 1].getBottom() + mIgnoreOffset;

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mLineStroke);

        mFillPaint.setStyle(Paint.Style.FILL);

        mTouchedLinePaint.setStyle(Paint.Style.STROKE);
        mTouchedLinePaint.setColor(mTouchedLineColor);
        mTouchedLinePaint.setStrokeWidth(mLineStroke * 2);
    }

    /**
     * Fresh objects reset every flag, and each cell's startMergeCellIndex starts as its own index.
     */
    private void initCellMatrix() {
        for (int r = 0; r < mMaxCellRowCount; r++) {
            for (int c = 0; c < mMaxCellColumnCount; c++) {
                mCellMatrix[r][c] = new CellMatrixInfo(r, c);
            }
        }
    }

    public List<PanelDbUtil.CellInfo> getOrigCellList() {
        return mOrigCellList;
    }
    public List<PanelDbUtil.ObjectInfo> getObjectInfoList() {
        return mOrigObjectList;
    }

    /**
     * Replaces the merge state with the edited cell list of the given group, rebuilds the matrix
     * and shows the undo icons. If panelLg is null, the lists from an earlier call stay in use.
     */
    public void initEditMode(int type, long id, PanelLayoutGroup panelLg, boolean prevMode) {
        // init variables
        if (panelLg != null) {
            mOrigCellList = panelLg.getOriginalCellList();
            mOrigObjectList = panelLg.getObjectInfoList();
            mEditedCellList = panelLg.getEditCellList();
        }

        mMergeCellList.clear();

        removeAllUndoIcon();
        initCellMatrix();

        if (mEditedCellList != null && (mEditedCellList.size() > 0)) {
            for(PanelDbUtil.CellInfo proc : mEditedCellList) {
                // An entry is skipped only when both spans are below 1.
                if(proc.spanX < 1 && proc.spanY < 1) {
                    continue;
                }

                int sr = proc.cellY;
                int sc = proc.cellX;
                int er = proc.cellY + proc.spanY - 1;
                int ec = proc.cellX + proc.spanX - 1;
                int padding = proc.cellPadding;
                addMergeCompleteCellInfo(sr, sc, er, ec, padding);
                // Called for each entry, so the layout padding ends as the padding of the last
                // edited cell. For example, paddings 2 then 6 leave mCellPadding at 6, which is
                // then passed to the seek bar.
                setCellPadding(padding);
            }
        }

        setupCellMatrix();

        setEditMode(true);
        if (mPanelMakerMain != null) {
            mPanelMakerMain.setSeekBarProgress(mCellPadding);
        }
    }

    /**
     * Writes the size into each child's layout params without requesting a layout; every child is
     * cast to ImageView.
     */
    private void setChildrenSize(int w, int h) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView child = (ImageView)getChildAt(i);
            if (child != null) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                lp.width = w;
                lp.height = h;
            }
        }
    }

    /**
     * Decodes the cell's owning start index into a row and column. The result is true when the
     * cell lies in the block's first column, which drawResplitBitmap uses to keep padding on the
     * outer edge.
     */
    private boolean isLeftSideCell(CellMatrixInfo cell) {
        int mergedStartRow = 0;
        int mergedStartCol = 0;

        int[] mergedStartXY = convertToCellMatrix(cell.startMergeCellIndex);
        mergedStartRow = mergedStartXY[ROW];
        mergedStartCol = mergedStartXY[COL];

        if (cell.col == mergedStartCol) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isTopSideCell(CellMatrixInfo cell) {
        int mergedStartRow = 0;
        int mergedStartCol = 0;

        int[] mergedStartXY = convertToCellMatrix(cell.startMergeCellIndex);
        mergedStartRow = mergedStartXY[ROW];
        mergedStartCol = mergedStartXY[COL];

        if (cell.row == mergedStartRow) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs the block's list entry to know its end column, so a start index with no entry gives
     * false.
     */
    private boolean isRightSideCell(CellMatrixInfo cell) {
        int mergedEndRow = 0;
        int mergedEndCol = 0;

        MergeCompleteCellInfo mergedInfo = null;
        mergedInfo = getMergeCompleteCellInfo(cell.startMergeCellIndex);
        if(mergedInfo != null){
            int[] mergedEndXY = {mergedInfo.endRow, mergedInfo.endCol};

            mergedEndRow = mergedEndXY[ROW];
            mergedEndCol = mergedEndXY[COL];

            if (cell.col == mergedEndCol) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return false;
        }

    }

    /**
     * Same as isRightSideCell, but compares the cell's row with the block's end row.
     */
    private boolean isBottomSideCell(CellMatrixInfo cell) {
        int mergedEndRow = 0;
        int mergedEndCol = 0;

        MergeCompleteCellInfo mergedInfo = null;
        mergedInfo = getMergeCompleteCellInfo(cell.startMergeCellIndex);
        if(mergedInfo != null){
            int[] mergedEndXY = {mergedInfo.endRow, mergedInfo.endCol};
            mergedEndRow = mergedEndXY[ROW];
            mergedEndCol = mergedEndXY[COL];

            if (cell.row == mergedEndRow) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return false;
        }
    }



    /**
     * Draws in layers so later layers cover earlier ones: the background, then each cell's outline
     * and resplit pattern, then the merged outlines, then the touch highlight.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (resplit == null) {
            resplit = BitmapFactory.decodeResource(getResources(), R.drawable.resplit_pattern);
        }

        // 1. draw limitedRect
        mFillPaint.setColor(mMergeLayoutBgColor);
        // Adding mIgnoreOffset back turns the touch limits into the unpadded grid rectangle.
        canvas.drawRect(mLimitedLeft + mIgnoreOffset, mLimitedTop + mIgnoreOffset, mLimitedRight - mIgnoreOffset, mLimitedBottom - mIgnoreOffset, mFillPaint);

        // 2. draw cell
        if(isPanelEditorMode()){
            mLinePaint.setColor(mLineColor);
            mFillPaint.setColor(mResplitFillColor);
        }
        else{
            mLinePaint.setColor(mLineColor);
            mFillPaint.setColor(mFillColor);
        }

        int rMat = 0;
        int cMat = 0;
        // Visits cells in index order. For example, with 4 columns, i = 6 maps to row 1, column 2.
        for (int i = 0; i < mCellCount; i++) {
            int[] xy = convertToCellMatrix(i);
            rMat = xy[ROW];
            cMat = xy[COL];

            CellMatrixInfo cell = mCellMatrix[rMat][cMat];

            Rect r = new Rect();

            r.top = cell.getTop();
            r.left = cell.getLeft();
            r.right = cell.getRight();
            r.bottom = cell.getBottom();

            drawResplitBitmap(canvas, cell, r);

            // skip drawRect for merged cell
            if (!cell.isMerged) {
                canvas.drawRect(r, mLinePaint);
            }
        }
        // 3. draw merge complete cell
        drawMergeCompleteCell(canvas);
        // 4. draw touch cell
        drawTouchedCell(canvas);
    }

    /**
     * Starts from the down cell, or from the whole merged block containing it, then merges in the
     * cell under the finger and grows the range until no block crosses its edge. It stores the
     * result in the mTouch* fields. If the down row or column fails the bounds check, it returns
     * all zeros and leaves those fields unchanged.
     */
    private int[] getTouchedCellArea() {
        int[] cellRange = new int[4];
        int actionDownRow;
        int actionDownCol;
        int mergedStartRow;
        int mergedStartCol;
        int mergedEndRow;
        int mergedEndCol;
        int actionMoveRow = mMoveRow;
        int actionMoveCol = mMoveCol;

        // handle touch actionDown, recursive check for merged cell
        if ((mCellMatrix.length > mTouchActionDownRow)
            && (mCellMatrix[mTouchActionDownRow].length > mTouchActionDownCol)) {
            boolean isDownCellMerged = mCellMatrix[mTouchActionDownRow][mTouchActionDownCol].isMerged;
            int downCellStartMergedIndex = mCellMatrix[mTouchActionDownRow][mTouchActionDownCol].startMergeCellIndex;
            MergeCompleteCellInfo mergedInfo = getMergeCompleteCellInfo(downCellStartMergedIndex);

            actionDownRow = mTouchActionDownRow;
            actionDownCol = mTouchActionDownCol;
            // A merged down cell with a list entry starts the range at the whole block, so a drag
            // can never cut through that block.
            mergedStartRow = (isDownCellMerged && (mergedInfo != null)) ? mergedInfo.startRow : actionDownRow;
            mergedStartCol = (isDownCellMerged && (mergedInfo != null)) ? mergedInfo.startCol : actionDownCol;
            mergedEndRow = (isDownCellMerged && (mergedInfo != null)) ? mergedInfo.endRow : actionDownRow;
            mergedEndCol = (isDownCellMerged && (mergedInfo != null)) ? mergedInfo.endCol : actionDownCol;

            cellRange[START_ROW] = mergedStartRow;
            cellRange[START_COL] = mergedStartCol;
            cellRange[END_ROW] = mergedEndRow;
            cellRange[END_COL] = mergedEndCol;

            // handle touch actionMove, recursive check for merged cell
            cellRange = firstExpandCell(cellRange, actionMoveRow, actionMoveCol);
            // set touch startRow, startCol, endRow, endCol
            mTouchStartRow = cellRange[START_ROW];
            mTouchStartCol = cellRange[START_COL];
            mTouchEndRow = cellRange[END_ROW];
            mTouchEndCol = cellRange[END_COL];
        }

        return cellRange;
    }

    /**
     * Merges the cell under the finger, or its whole block if it is merged, into the range, then
     * expands it. For example, a down at (0,0) and a move to unmerged (2,1) give rows 0..2 and
     * columns 0..1. The move row and column must be valid indexes.
     */
    private int[] firstExpandCell(int[] cellRange, int actionMoveRow, int actionMoveCol) {
        CellMatrixInfo currentCell = mCellMatrix[actionMoveRow][actionMoveCol];

        int getCurrentCellStartMergedIndex;
        MergeCompleteCellInfo mergedInfo;
        int currentCellStartRow;
        int currentCellStartCol;
        int currentCellEndRow;
        int currentCellEndCol;


        if ((currentCell != null) && currentCell.isMerged) {
            getCurrentCellStartMergedIndex = currentCell.startMergeCellIndex;
            mergedInfo = getMergeCompleteCellInfo(getCurrentCellStartMergedIndex);
            if (mergedInfo != null) {
                currentCellStartRow = mergedInfo.startRow;
                currentCellStartCol = mergedInfo.startCol;
                currentCellEndRow = mergedInfo.endRow;
                currentCellEndCol = mergedInfo.endCol;

                // compare cellRange[startRow,startCol,endRow, endCol] and current cell row/col to bigger range
                cellRange[START_ROW] = Math.min(cellRange[START_ROW], currentCellStartRow);
                cellRange[START_COL] = Math.min(cellRange[START_COL], currentCellStartCol);
                cellRange[END_ROW] = Math.max(cellRange[END_ROW], currentCellEndRow);
                cellRange[END_COL] = Math.max(cellRange[END_COL], currentCellEndCol);
            }

        } else {
            // compare cellRange[startRow,startCol,endRow, endCol] and current cell row/col to bigger range
            cellRange[START_ROW] = Math.min(cellRange[START_ROW], actionMoveRow);
            cellRange[START_COL] = Math.min(cellRange[START_COL], actionMoveCol);
            cellRange[END_ROW] = Math.max(cellRange[END_ROW], actionMoveRow);
            cellRange[END_COL] = Math.max(cellRange[END_COL], actionMoveCol);
        }

        recursiveExpandCell(cellRange); // row1, col1, row2, col2

        return cellRange;
    }

    /**
     * Whenever a block overlaps the range without lying inside it, the range grows to cover the
     * block, and a recursive call rescans every block, since the larger range can now cross
     * others. The recursion ends because the range only grows and is bounded by the grid. For
     * example, range rows 0..1 x columns 0..1 and a block at rows 1..2 x columns 1..3 give rows
     * 0..2 x columns 0..3.
     */
    private boolean recursiveExpandCell(int[] cellRange) {
        MergeCompleteCellInfo mergeCellInfo;

        // check for merged cells in cell range
        for (int idx = 0; idx < mMergeCellList.size(); idx++) {
            mergeCellInfo = mMergeCellList.get(idx);
            if (isMergedCellInTouchedArea(cellRange, mergeCellInfo)) {
                cellRange[START_ROW] = Math.min(mergeCellInfo.startRow, cellRange[START_ROW]);
                cellRange[START_COL] = Math.min(mergeCellInfo.startCol, cellRange[START_COL]);
                cellRange[END_ROW] = Math.max(mergeCellInfo.endRow, cellRange[END_ROW]);
                cellRange[END_COL] = Math.max(mergeCellInfo.endCol, cellRange[END_COL]);

                // call again
                recursiveExpandCell(cellRange);
            }
        }

        return true;
    }

    private boolean isMergedCell(int row, int col) {
        return mCellMatrix[row][col].isMerged;
    }

    // true if the merged cell is not fully inside the range but overlaps it
    private boolean isMergedCellInTouchedArea(int[] cellRange, MergeCompleteCellInfo mergeCellInfo) {
        // A block that is wholly inside the range needs no growth and returns false. Each corner
        // test below is a special case of the final overlap test, so the result is true exactly
        // when the block overlaps the range while extending past it.
        if((mergeCellInfo.startRow < cellRange[START_ROW]) ||
            (mergeCellInfo.startCol < cellRange[START_COL]) ||
            (mergeCellInfo.endRow > cellRange[END_ROW]) ||
            (mergeCellInfo.endCol > cellRange[END_COL])){

            // check for merge end[row, col]
            if (isEndCellInCellRange(cellRange, mergeCellInfo)) {
                return true;
            } else if (isStartCellInCellRange(cellRange, mergeCellInfo)) {
                // check for merge start[row, col]
                return true;
            } else if (isMergeStartRowEndColSmallerThanCellRangeStartRowEndCol(cellRange, mergeCellInfo)) {
                // check for merge [start row, end col]
                return true;
            } else if (isMergeEndRowStartColBiggerThanCellRangeStartRowEndCol(cellRange, mergeCellInfo)) {
                // check for merge [end row, start col]
                return true;
            } else if ((mergeCellInfo.startRow <= cellRange[END_ROW]) && (mergeCellInfo.endRow >= cellRange[START_ROW])
                    && (mergeCellInfo.startCol <= cellRange[END_COL]) && (mergeCellInfo.endCol >= cellRange[START_COL])) {
                // check for overlap without any corner inside the range
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * True when the block's bottom-left cell (endRow, startCol) lies inside the range.
     */
    private boolean isMergeEndRowStartColBiggerThanCellRangeStartRowEndCol(int[] cellRange, MergeCompleteCellInfo mergeCellInfo) {
        return (mergeCellInfo.endRow >= cellRange[START_ROW]) && (mergeCellInfo.startCol <= cellRange[END_COL])
                && (mergeCellInfo.endRow <= cellRange[END_ROW]) && (mergeCellInfo.startCol >= cellRange[START_COL]);
    }

    /**
     * True when the block's top-right cell (startRow, endCol) lies inside the range.
     */
    private boolean isMergeStartRowEndColSmallerThanCellRangeStartRowEndCol(int[] cellRange, MergeCompleteCellInfo mergeCellInfo) {
        return (mergeCellInfo.startRow <= cellRange[END_ROW]) && (mergeCellInfo.endCol >= cellRange[START_COL])
            && (mergeCellInfo.startRow >= cellRange[START_ROW]) && (mergeCellInfo.endCol <= cellRange[END_COL]);
    }

    /**
     * True when the block's top-left cell lies inside the range.
     */
    private boolean isStartCellInCellRange(int[] cellRange, MergeCompleteCellInfo mergeCellInfo) {
        return (mergeCellInfo.startRow <= cellRange[END_ROW]) && (mergeCellInfo.startCol <= cellRange[END_COL])
            && (mergeCellInfo.startRow >= cellRange[START_ROW]) && (mergeCellInfo.startCol >= cellRange[START_COL]);
    }

    /**
     * True when the block's bottom-right cell lies inside the range.
     */
    private boolean isEndCellInCellRange(int[] cellRange, MergeCompleteCellInfo mergeCellInfo) {
        return (mergeCellInfo.endRow >= cellRange[START_ROW]) && (mergeCellInfo.endCol >= cellRange[START_COL])
            && (mergeCellInfo.endRow <= cellRange[END_ROW]) && (mergeCellInfo.endCol <= cellRange[END_COL]);
    }

    /**
     * Runs only in editor mode for cells flagged as changed, and scales the pattern to fill r. For
     * example, with padding 4, an interior cell of a 3x3 block grows by 4 on every side, so the
     * patterns of neighbouring cells meet without gaps.
     */
    private void drawResplitBitmap(Canvas canvas, CellMatrixInfo cell, Rect r) {
        if(isPanelEditorMode() && cell.isCangedCell){
            if(cell.isMerged){
                // cover the padding gap between cells, but keep the padding on the merged cell's outer edges
                r.top -= mCellPadding;
                r.left -= mCellPadding;
                r.right += mCellPadding;
                r.bottom += mCellPadding;

                if(isLeftSideCell(cell)){
                    r.left = cell.getLeft();
                }
                if(isTopSideCell(cell)){
                    r.top = cell.getTop();
                }
                if(isRightSideCell(cell)){
                    r.right = cell.getRight();
                }
                if(isBottomSideCell(cell)){
                    r.bottom = cell.getBottom();
                }
            }

            canvas.drawBitmap(resplit, null,  r, null);
        }

    }


    /**
     * Recomputes the touched area on every draw, so the mTouch* fields that ACTION_UP commits come
     * from the latest draw or down event. A touch at exactly x or y 0 is not drawn.
     */
    private void drawTouchedCell(Canvas canvas) {
        if (m_x > 0 && m_y > 0 && mTouchEnable) {
            int[] position = getTouchedCellArea();

            float left = mCellMatrix[position[START_ROW]][position[START_COL]].getLeft();
            float top = mCellMatrix[position[START_ROW]][position[START_COL]].getTop();
            float right = mCellMatrix[position[END_ROW]][position[END_COL]].getRight();
            float bottom = mCellMatrix[position[END_ROW]][position[END_COL]].getBottom();

            // fill with bg color
            mFillPaint.setColor(mFillColor);
            canvas.drawRect(left, top, right, bottom, mFillPaint);

            // draw stroke line
            canvas.drawRect(left, top, right, bottom, mTouchedLinePaint);
        }

    }

    /**
     * Draws one outline per list entry, single-cell editor entries included, using the padded
     * bounds.
     */
    private void drawMergeCompleteCell(Canvas canvas) {
        if ((mMergeCellList == null) || (mMergeCellList.size() <= 0)) {
            return;
        }

        for (int i = 0; i < mMergeCellList.size(); i++) {
            MergeCompleteCellInfo cell = mMergeCellList.get(i);

            if (cell != null) {
                Rect r = new Rect();
                r.left = cell.getLeft();
                r.top = cell.getTop();
                r.right = cell.getRight();
                r.bottom = cell.getBottom();

                canvas.drawRect(r, mLinePaint);
            }
        }
    }

    /**
     * Returns true in every case except a down outside all cells. Returning false there means the
     * framework sends no further events for that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	super.onTouchEvent(event);

    	switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
        	   {
        		   m_x = event.getX();
        		   m_y = event.getY();

        		   int[] rowCol = convertToCellMatrix(event.getX(), event.getY());

        		   // convertToCellMatrix gives -1 for both values when no cell contains the point,
        		   // for example a touch in the view padding.
        		   if (rowCol[ROW] < 0 || rowCol[COL] < 0) {
        			   return false;
        		   }

        		   // For an unmerged cell this sets the touch range to that cell and enables the
        		   // highlight. Only after that are the down and move cells recorded.
        		   handleTouchEventActionDown(rowCol[ROW], rowCol[COL]);

        		   mTouchActionDownRow = rowCol[ROW];
        		   mTouchActionDownCol = rowCol[COL];
        		   mMoveRow = rowCol[ROW];
        		   mMoveCol = rowCol[COL];

        		   // touched area setting
        		   int[] position = getTouchedCellArea();

        		   // get merged cell's startRow, startCol
        		   if (isMergedCell(position[START_ROW], position[START_COL])) {
        			   int index = mCellMatrix[position[START_ROW]][position[START_COL]].cellIndex;
        			   MergeCompleteCellInfo info = getMergeCompleteCellInfo(index);
        			   ImageView mCurrentTouchedStartCell = (ImageView)getChildAt(index);

        			   // The first icon remembered in a gesture is kept until ACTION_UP clears it.
        			   if (null == mPreTouchedStartCell) {
        				   mPreTouchedStartCell = mCurrentTouchedStartCell;
        			   }

        			   if (isUndoIconClicked(position[START_ROW], position[START_COL], info)) {
        				   mPreTouchedStartCell.setImageResource(R.drawable.panelmaker_resplit_press);
        			   }

        			   invalidate();
        		   }
        	   }
        	   break;

           case MotionEvent.ACTION_MOVE:
        	   {
        		   // no merging while in mode 1
        		   if (mPanelMakerMain.getPanelMakerMode() == 1) {
        			   return true;
        		   }

        		   m_x = event.getX();
                   m_y = event.getY();

        		   int[] rowCol = convertToCellMatrix(m_x, m_y);

                   // Moves within the same cell, or off every cell, are dropped here; a move
                   // beyond the limits also cancels the whole gesture.
                   if (ignoreTouchActionMove(rowCol[ROW], rowCol[COL])) {
                	   return true;
                   }

                   mMoveRow = rowCol[ROW];
                   mMoveCol = rowCol[COL];

                   // check if row and col are same state
                   if (!(mMoveRow == mTouchActionDownRow && mMoveCol == mTouchActionDownCol)) {
                	   isResplitMode = false;
                   }

        		   invalidate();
        	   }
        	   break;

           case MotionEvent.ACTION_UP:
        	   {
        		   int[] rowCol = convertToCellMatrix(event.getX(), event.getY());

        		   // A tap is an up on the down cell with no move to another cell in between; it
        		   // splits the block or shows a toast.
        		   if(rowCol[ROW] == mTouchActionDownRow &&
        			  rowCol[COL] == mTouchActionDownCol &&
        			  isResplitMode) {
        			   // Do undo or toast msg
        			   handleUndoAction(rowCol[ROW], rowCol[COL]);

        			   // reset variables
        			   mPreTouchedStartCell = null;
        			   resetTouchVariable(true);
        			   invalidate();

        			   return true;
        		   } else {
        			   // A drag restores the normal icon image and commits the touched range as a
        			   // merge.
        			   if (mPreTouchedStartCell != null) {
        				   mPreTouchedStartCell.setImageResource(R.drawable.panelmaker_resplit_nor);
        				   mPreTouchedStartCell = null;
        			   }
        			   handleTouchEventActionUp();

        			   // reset variables
        			   resetTouchVariable(false);
        			   invalidate();
        		   }

        		   // reset isResplitMode for check
        		   isResplitMode = true;
        	   }
        	   break;

           // The coordinates are kept, but clearing mTouchEnable stops the highlight from drawing.
           case MotionEvent.ACTION_CANCEL:
           {
        	   resetTouchVariable(false);
        	   invalidate();

        	   // reset isResplitMode for check
        	   isResplitMode = true;
           }
           break;
        }

        return true;
    }

	/**
	 * For a merged cell the range is left as it was, and getTouchedCellArea then sets it to the
	 * whole block.
	 */
	private void handleTouchEventActionDown(int row, int col) {
		if(row >=0 && col >= 0){
			if(!mCellMatrix[row][col].isMerged){
				mTouchEndRow = mTouchStartRow = row;
				mTouchEndCol = mTouchStartCol = col;
			}
			mTouchEnable = true;
		}
	}

    /**
     * Commits a range of two or more cells as a block. Expansion guarantees that no existing block
     * crosses the range, so every block it touches lies inside it and is removed; blocks therefore
     * never overlap. For example, merging rows 0..1 x columns 0..2 over a block at rows 0..1 x
     * columns 0..1 drops that block and adds a 2x3 block at index 0.
     */
    private void handleTouchEventActionUp() {
    	if(mTouchActionDownRow != -1 && mTouchActionDownCol != -1){
    		if (mTouchStartRow != mTouchEndRow || mTouchStartCol != mTouchEndCol) {
                MergeCompleteCellInfo touchedCell = new MergeCompleteCellInfo(mTouchStartRow, mTouchStartCol, mTouchEndRow, mTouchEndCol, mCellPadding);

                if(mMergeCellList != null){
                	int cellListSize = mMergeCellList.size();
                	// Walks backwards so that removals do not shift entries that are still to be
                	// visited.
                	for(int i = cellListSize -1; i >=0; i--){
                		MergeCompleteCellInfo info = mMergeCellList.get(i);
                		if(touchedCell.contains(info)){
                			removeMergeCompleteCellInfo(info.startCellIndex);
                		}
                	}
                	mMergeCellList.add(touchedCell);
                }

                // The reset must come first, because setupCellMatrix only ever sets merged flags
                // and never clears them.
                resetCellMatrix();
                setupCellMatrix();

                if (isPanelEditorMode()) {
                	setupChangedCellMatrix();
                }

                refreshAllUndoIcon();
            }
    	}
    }

    /**
     * Compares the last touch coordinates against the widened grid limits.
     */
    private boolean isTouchedOutside() {
        return m_x < mLimitedLeft || m_x > mLimitedRight || m_y < mLimitedTop
                || m_y > mLimitedBottom;
    }

    /**
     * Drops a move that stays in the last move cell or lands on no cell; if it is also beyond the
     * limits, the gesture and coordinates are cleared. Otherwise it records the new move cell and
     * drops the move only when no down was recorded.
     */
    private boolean ignoreTouchActionMove(int row, int col) {
        boolean ignore = false;

        if ((mMoveRow == row && mMoveCol == col) || (row < 0 && col < 0)) {
            ignore = true;

            if (isTouchedOutside()) {
                resetTouchVariable(true);
            	invalidate();
            }

            return ignore;
        } else {
            ignore = false;
        }

        mMoveRow = row;
        mMoveCol = col;
        if (mTouchActionDownRow == -1 || mTouchActionDownCol == -1) {
            // Looks TouchActionDown event is not arrived yet
        	resetTouchVariable(true);
        	invalidate();
        	ignore = true;
        }

        return ignore;
    }

    /**
     * Outside editor mode, every unmerged cell is added as its own 1x1 entry, followed by the
     * blocks. In editor mode only the list entries are added, since the list already holds the
     * single cells there. Blocks are refreshed with the current padding first.
     */
    private void updateAllCellList() {
        if (mAllCellList != null) {
            mAllCellList.clear();
        } else {
            return;
        }

        // add unmerged cell to all cell list
        if (!isPanelEditorMode()) {
            for (int r = 0; r < mMaxCellRowCount; r++) {
                for (int c = 0; c < mMaxCellColumnCount; c++) {
                    if (!mCellMatrix[r][c].isMerged) {
                        MergeCompleteCellInfo cell = new MergeCompleteCellInfo(mCellMatrix[r][c].row, mCellMatrix[r][c].col,
                                mCellMatrix[r][c].row, mCellMatrix[r][c].col, mCellPadding);
                        mAllCellList.add(cell);
                    }
                }
            }
        }

        // add merged cell to all cell list
        if ((mMergeCellList != null) && (mMergeCellList.size() > 0)) {
            for (int i = 0; i < mMergeCellList.size(); i++) {
                MergeCompleteCellInfo cell = mMergeCellList.get(i);
                if (cell != null) {
                    cell.updateCellExtraInfo();
                    mAllCellList.add(cell);
                }
            }
        }
    }

    /**
     * Adds an entry for the current touch range with the current padding.
     */
    private void addMergeCompleteCellInfo() {
        addMergeCompleteCellInfo(mTouchStartRow, mTouchStartCol, mTouchEndRow, mTouchEndCol, mCellPadding);
    }

    /**
     * No overlap check is made here, and the matrix is not updated; callers must run
     * setupCellMatrix after the resetCellMatrix or initCellMatrix call.
     */
    public void addMergeCompleteCellInfo(int sr, int sc, int er, int ec, int padding) {
        if (mMergeCellList != null) {
            MergeCompleteCellInfo newInfo = new MergeCompleteCellInfo(sr, sc, er, ec, padding);
            mMergeCellList.add(newInfo);
        }
    }

    /**
     * Removes only the first entry with that start index; nothing happens when none matches.
     */
    private void removeMergeCompleteCellInfo(int mergedStartCellIndex) {
        if ((mMergeCellList == null) || (mMergeCellList.size() <= 0)) {
            return;
        }

        for (int i = 0; i < mMergeCellList.size(); i++) {
            MergeCompleteCellInfo cell = mMergeCellList.get(i);
            if (cell == null) {
                continue;
            }

            if (cell.startCellIndex == mergedStartCellIndex) {
                mMergeCellList.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the same list object on every call, rebuilt and sorted with PanelMakerMain's
     * comparator. A caller keeping it will see later rebuilds.
     */
    public ArrayList<MergeCompleteCellInfo> getCellInfoList() {
        updateAllCellList();

        Collections.sort(mAllCellList, PanelMakerMain.CELL_INDEX_COMPARATOR);

        return mAllCellList;
    }

    public boolean isMergedCellExists() {
        if ((mMergeCellList != null) && (mMergeCellList.size() > 0)) {
            return true;
        }

        return false;
    }

    public void setCellPadding(int padding) {
        mCellPadding = padding;
    }

    public int getCellPadding() {
        return mCellPadding;
    }

    /**
     * Linear search by start index; returns null when no entry starts there.
     */
    public MergeCompleteCellInfo getMergeCompleteCellInfo(int startCellIndex) {
        for(int i = 0, size = mMergeCellList.size(); i < size; i++) {
            MergeCompleteCellInfo info = mMergeCellList.get(i);
            if(info.startCellIndex == startCellIndex) {
                return info;
            }
        }
        return null;
    }

    public int getCellCount() {
        return mCellCount;
    }

    /**
     * The paints take their stroke widths from this value in initCellInfo.
     */
    public void setLineStrokeWidth(int stroke) {
        mLineStroke = stroke;
    }

    /**
     * Offsets each visible icon from the top-left by the child padding plus the cell padding, so
     * it sits inside the padded corner of its block.
     */
    public void refreshUndoIconPadding() {
        int padding = mChildViewPadding + mCellPadding;

        for (int idx = 0; idx < getChildCount(); idx++) {
            ImageView icon = (ImageView)getChildAt(idx);
            if (icon.getVisibility() == View.VISIBLE) {
                icon.setPadding(padding, padding, 0, 0);
            }
        }
    }

    /**
     * Ignores indexes outside the grid or without a child. Hiding uses GONE, while removeUndoIcon
     * uses INVISIBLE.
     */
    public void setUndoIcon(int cellIndex, boolean show) {
        if ( mMergeCellList == null ) {
            return;
        }

        int padding = mChildViewPadding + mCellPadding;

        if ( cellIndex < 0 || cellIndex >= mCellCount ) {
            return;
        }

        ImageView icon = (ImageView)getChildAt(cellIndex);
        if ( icon == null ) {
            return;
        }

        icon.setPadding(padding, padding, 0, 0);
        icon.setImageResource(R.drawable.panelmaker_resplit_undo);

        if (show) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Only entries spanning more than one cell get an icon, so single-cell editor entries never
     * show one.
     */
    public void setAllUndoIcon(boolean show) {
        if ( mMergeCellList == null ) {
            return;
        }

        int listCount = mMergeCellList.size();

        for ( int i = 0; i < listCount; i++ ) {
            int cellIndex = mMergeCellList.get(i).startCellIndex;
            if ( cellIndex < 0 || cellIndex >= mCellCount ) {
                continue;
            }

            if((mMergeCellList.get(i).spanX > 1) || (mMergeCellList.get(i).spanY) > 1) {
                setUndoIcon(cellIndex, show);
            }
        }
    }

    /**
     * Hiding every icon first clears those left at the start cells of blocks that were split or
     * absorbed.
     */
    public void refreshAllUndoIcon() {
        removeAllUndoIcon();
        setAllUndoIcon(true);
    }

    /**
     * INVISIBLE keeps each child's space in the layout and also clears its image.
     */
    public void removeAllUndoIcon() {
        for (int idx = 0; idx < getChildCount(); idx++) {
            removeUndoIcon(idx);
        }
    }

    private void removeUndoIcon(int cellIndex) {
        if (cellIndex >= getChildCount()) {
            return;
        }

        ImageView icon = (ImageView) getChildAt(cellIndex);
        if (icon != null) {
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mode 2 is treated as editor mode; mPanelMakerMain must be set before this is called.
     */
    private boolean isPanelEditorMode() {
    	if (mPanelMakerMain.getPanelMakerMode() == 2) {
    		return true;
    	}
    	return false;
    }

    /**
     * True only when the given cell is both the gesture's down cell and the block's top-left cell.
     */
    private boolean isUndoIconClicked(int startRow, int startCol, MergeCompleteCellInfo mCellInfo) {
    	if ((mCellInfo != null) &&
    		    (startRow == mTouchActionDownRow) && (startRow == mCellInfo.startRow) &&
    	        (startCol == mTouchActionDownCol) && (startCol == mCellInfo.startCol)) {
    		return true;
    	} else
    		return false;

    }

    private int getStartMergedCelllIndex(int row, int col) {
    	return mCellMatrix[row][col].startMergeCellIndex;
    }

    /**
     * Splits the block when the tap is on its start cell. Each cell is unmerged and marked
     * changed, and in editor mode each one becomes its own 1x1 entry before the block entry is
     * removed. For example, a 2x2 block at (0,0) becomes entries (0,0), (0,1), (1,0) and (1,1). A
     * tap on an unmerged cell in editor mode shows a toast instead.
     */
    private void handleUndoAction(int row, int col) {
    	if (row != -1 && col != -1) {
    	 	if ((mCellMatrix != null) && (mCellMatrix[row][col].isMerged)) {
        		// get merged cell start, end cell info
        		int mCurrentCellStartMergedIndex = getStartMergedCelllIndex(row, col);
        		MergeCompleteCellInfo mCellInfo = getMergeCompleteCellInfo(mCurrentCellStartMergedIndex);

        		if (isUndoIconClicked(row, col, mCellInfo)) {
        			if (mCellInfo != null && (mCurrentCellStartMergedIndex < mCellCount)) {
        				for (int r = mCellInfo.startRow; r <= mCellInfo.endRow; r++) {
        					for (int c = mCellInfo.startCol; c <= mCellInfo.endCol; c++) {
        						mCellMatrix[r][c].isMerged = false;
        						mCellMatrix[r][c].isCangedCell = true;
        						mCellMatrix[r][c].startMergeCellIndex = mCellMatrix[r][c].cellIndex;

        						if(isPanelEditorMode()) {
    								addMergeCompleteCellInfo(r, c, r, c, mCellPadding);
    							}
        					}
        				}

        				removeMergeCompleteCellInfo(mCurrentCellStartMergedIndex);
        			}

        			// setupCellMatrix clears the changed flag of every cell an entry covers, so in
        			// editor mode setupChangedCellMatrix restores those flags from the baseline
        			// comparison.
        			resetCellMatrix();

        			setupCellMatrix();
        			if (isPanelEditorMode()) {
        				setupChangedCellMatrix();
        			}
        		}
        	} else {
                if (isPanelEditorMode()) {
                	mPanelMakerMain.showToastText(R.string.panelmaker_toast_unsplit_cell);
                }
            }

        	refreshAllUndoIcon();
    	}
    }

    /**
     * Cells that no entry covers keep start index 0 after the rebuild; every reader checks
     * isMerged before using that index.
     */
    private void resetCellMatrix() {
        for (int r = 0; r < mMaxCellRowCount; r++) {
            for (int c = 0; c < mMaxCellColumnCount; c++) {
                mCellMatrix[r][c].isMerged = false;
                mCellMatrix[r][c].isCangedCell = false;
                mCellMatrix[r][c].startMergeCellIndex = 0;
            }
        }
    }

    /**
     * For each entry, every covered cell gets the entry's start index and has its changed flag
     * cleared, but only multi-cell entries set isMerged. The flags are never cleared here, so a
     * reset or initCellMatrix must come first.
     */
    public void setupCellMatrix() {
        if ((mMergeCellList == null)) {
            return;
        }

        for (int idx = 0; idx < mMergeCellList.size(); idx++) {
            MergeCompleteCellInfo info = mMergeCellList.get(idx);

            if (info != null) {
                // set merged flag to mCellMatrix
                for (int r = info.startRow; r <= info.endRow; r++) {
                    for (int c = info.startCol; c <= info.endCol; c++) {
                        if ( info.spanX > 1 || info.spanY > 1 ) {
                            mCellMatrix[r][c].isMerged = true;
                        }
                        mCellMatrix[r][c].isCangedCell = false;
                        mCellMatrix[r][c].startMergeCellIndex = mCellMatrix[info.startRow][info.startCol].cellIndex;
                    }
                }
            }
        }
    }

    /**
     * Marks cells of entries that have no geometric match in the baseline list as changed.
     * setEmptyCell must then run, so that changed flags on areas that were empty in the baseline
     * are cleared again.
     */
    public void setupChangedCellMatrix(){
        ArrayList<MergeCompleteCellInfo> changedCellList = getCellChangedList(mEditedCellList, mMergeCellList);
        if (changedCellList != null) {
            for (int idx = 0; idx < changedCellList.size(); idx++) {
                MergeCompleteCellInfo info = changedCellList.get(idx);
                // set changedMerged flag to mCellMatrix
                for (int r = info.startRow; r <= info.endRow; r++) {
                    for (int c = info.startCol; c <= info.endCol; c++) {
                        mCellMatrix[r][c].isCangedCell = true;
                    }
                }
            }
        }

        setEmptyCell();
    }

    /**
     * Clears the changed flag over the whole area of every baseline cell that isEmptyCell accepts,
     * so editing empty areas shows no pattern.
     */
    private void setEmptyCell(){
        if (mEditedCellList == null){
            return;
        }

        for(int i = 0; i < mEditedCellList.size(); i++) {
            PanelDbUtil.CellInfo edited = mEditedCellList.get(i);
            if (isEmptyCell(edited)) {
            	int startRow = edited.cellY;
                int startCol = edited.cellX;
                int endRow = edited.spanY + startRow - 1;
                int endCol = edited.spanX + startCol - 1;
                for (int r = startRow; r <= endRow; r++) {
                    for (int c = startCol; c <= endCol; c++) {
                    	mCellMatrix[r][c].isCangedCell = false;
                    }
                }
            }
        }
    }

    /**
     *
     * @param edited
     * @return
     * true - no object and no background, frame or live content in the cell
     * false - the cell holds an object or has such content
     */
    private boolean isEmptyCell(PanelDbUtil.CellInfo edited) {
        // An object whose cellId matches makes the cell non-empty before any content is checked;
        // mOrigObjectList must not be null.
        boolean isEmpty = true;
        for(PanelDbUtil.ObjectInfo obj : mOrigObjectList) {
            if(obj.cellId == edited.cellId) {
                isEmpty = false;
                return isEmpty;
            }
        }

        // Any background colour, index or image, any frame index or image, or a launch type above
        // none with a live index or a non-empty action counts as content.
        if (((edited.bgColor != 0 || edited.bgIndex > -1 || edited.bgImage != null) ||
            (edited.frameIndex > -1 || edited.frameImage != null) ||
            (edited.type > PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE && (edited.liveIndex > -1 || (edited.action != null && edited.action.length() > 0))))){
            isEmpty = false;
            return isEmpty;
        }
        return isEmpty;
    }

    /**
     * With arg true the coordinates are cleared too, which also stops drawTouchedCell. The mTouch*
     * range is not touched.
     */
    private void resetTouchVariable(boolean arg) {
        if (arg) {
        	m_x = -1;
            m_y = -1;
        }
        mTouchActionDownCol = -1;
        mTouchActionDownRow = -1;
        mMoveCol = -1;
        mMoveRow = -1;

        mTouchEnable = false;
    }

    /**
     * Cells are half-open, so a point on a shared border belongs to the right or lower cell. For
     * example, with cell width 100 and left padding 10, x = 110 maps to column 1.
     */
    private int[] convertToCellMatrix(float x, float y) {
        int[] rowCol = new int[2];
        rowCol[ROW] = rowCol[COL] = -1;

        for (int r = 0; r < mMaxCellRowCount; r++) {
            for (int c = 0; c < mMaxCellColumnCount; c++) {
                if (mCellMatrix[r][c].contains(x, y)) {
                    rowCol[ROW] = r;
                    rowCol[COL] = c;
                    return rowCol;
                }
            }
        }

        return rowCol;
    }

    /**
     * For example, with 4 columns, index 9 gives row 9/4 = 2 and column 9%4 = 1.
     */
    private int[] convertToCellMatrix(int index) {
        int[] rowCol = new int[2];
        rowCol[ROW] = rowCol[COL] = -1;

        rowCol[ROW] = index / mMaxCellColumnCount;
        rowCol[COL] = index % mMaxCellColumnCount;

        return rowCol;
    }

    /**
     * Call only once the view will no longer be drawn or merged, because onDraw and the merge-list
     * methods use these fields.
     */
    public void resetVariable() {
        mLinePaint = null;
        mFillPaint = null;

        mMergeCellList.clear();
        mMergeCellList = null;
    }

    /**
     * Does nothing when the mode is unchanged; mode 0 hides the icons, mode 1 shows them, and
     * other values only relayout and redraw.
     */
    public void setUndoIconVisibility(int mode) {
        if (mPanelMakerMain.getPanelMakerMode() == mode) {
            return;
        }
        if (mode == 0) {
            setAllUndoIcon(false);
        } else if (mode == 1) {
            setAllUndoIcon(true);
        }

        requestLayout();
        invalidate();
    }

    public void setPanelMakerMain(PanelMakerMain mainView) {
        mPanelMakerMain = mainView;
    }

    /**
     * Shows or hides the icons of every multi-cell block, then relayouts so the visibility change
     * takes effect.
     */
    public void setEditMode(boolean mode) {
        setAllUndoIcon(mode);

        requestLayout();
        invalidate();
    }

    /**
     * Each measure pass posts its own delayed request, so several passes close together lead to
     * several calls to showPanelMakerTips.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPanelMakerMain != null) {
                    mPanelMakerMain.showPanelMakerTips();
                } else {
                    Log.d(TAG, "panel maker main is null");
                }
            }
        }, TIPS_DELAY);
    }
}
