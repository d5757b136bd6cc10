/*
 * Computes a per-cell margin table for a panel grid of 6 columns by 8 rows and draws outline
 * bitmaps for cells that span one or more grid slots. A CellMargin starts with an all-zero 48×4
 * table. calculateCellXYMargin fills it from a base margin and the panel size, after which
 * getMarginXY, showInfo and the padded branch of createBitmap read it by index cellX + cellY * 6.
 * The static size helpers turn a span into pixels using the minimum cell size and edge margin
 * stored on the instance. Drawing reuses three static Paint objects that every createBitmap call
 * reconfigures.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;

import java.lang.reflect.Array;

public class CellMargin {

    static final private String LOG_TAG = "CellMargin";

    /**
     * Only showInfo reads this; elsewhere the 6×8 grid shape is written as literals.
     */
    final private int CELL_COUNT = 6 * 8;	// paneleditor_width/cell_width * paneleditor_height/cell_height;

    /**
     * Indexed [cell][side], with cell = x + y * 6 and side one of the MARGIN_ constants; allocated
     * as 48×4 in the constructor and left at zero until calculateCellXYMargin runs.
     */
    public float[][] cellXYMargin;
    public float EDGE_MARGIN;
    public float cellMinWidth;
    public float cellMinHeight;

    public static final int MARGIN_LEFT         = 0;
    public static final int MARGIN_RIGHT        = 1;
    public static final int MARGIN_TOP          = 2;
    public static final int MARGIN_BOTTOM       = 3;

    private static final int MARGIN_MULTI = 2;

    /**
     * The edge margin is twice the base margin, so a base of 5 gives 10.
     */
    public static float getEdgeMargin(int cellMargin) {
        return (float)(cellMargin * MARGIN_MULTI);
    }

    public static float getCellMinHeight(int celMargin, int paneleditor_height) {
        // Subtracts nine edge margins, one above each of the eight rows plus one below the last,
        // and splits the rest evenly: height 800 with base margin 5 gives (800 - 90) / 8 = 88.75.
        return ((float)((float)paneleditor_height - (getEdgeMargin(celMargin) * 9f)) / 8f);
    }
    public static float getCellMinWidth(int celMargin, int paneleditor_width) {
        // Same split over six columns with seven gaps: width 600 with base 5 gives (600 - 70) / 6
        // ≈ 88.33.
        return ((float)((float)paneleditor_width - (getEdgeMargin(celMargin) * 7f)) / 6f);
    }

    static public void showInfo(CellMargin cellMargin) {
        if (null != cellMargin) {
            Debug.LogD(LOG_TAG, " PanelMargin showInfo  CELL_COUNT " + cellMargin.CELL_COUNT
                    + " EDGE_MARGIN " + cellMargin.EDGE_MARGIN);
            Debug.LogD(LOG_TAG, " cellMinWidth " + cellMargin.cellMinWidth + " cellMinHeight " + cellMargin.cellMinHeight);

            // Iterates column by column, so the log runs down each column before moving right.
            for(int x = 0; x < 6; x++) {
                for (int y = 0; y < 8; y++) {
                    int cell = x + (y * 6);
                    Debug.LogD(LOG_TAG, " cell " + cell + " leftMargin " + cellMargin.cellXYMargin[cell][MARGIN_LEFT]
                            + " rightMargin " + cellMargin.cellXYMargin[cell][MARGIN_RIGHT]
                            + " topMargin " + cellMargin.cellXYMargin[cell][MARGIN_TOP]
                            + " bottomMargin " + cellMargin.cellXYMargin[cell][MARGIN_BOTTOM]);
                }
            }
        } else {
            Debug.LogD(LOG_TAG, " PanelMargin is null");
        }
    }

    /**
     * Fills cellXYMargin so that each slot of width paneleditor_width / 6 holds left +
     * cellMinWidth + right. The outer sides get EDGE_MARGIN, and each pair of neighbouring inner
     * margins adds up to EDGE_MARGIN. This must run before the table is read; otherwise every
     * entry is zero.
     */
    public void calculateCellXYMargin(int cellMargin, int paneleditor_width, int paneleditor_height) {
        int x = 0, y = 0;
        float leftMargin=0f, rightMargin=0f, topMargin=0f, bottomMargin=0f;
        float sumX = 0f, sumY = 0f;

        EDGE_MARGIN = getEdgeMargin(cellMargin);

        // Integer division, so any remainder of the panel width or height is dropped from the slot
        // size.
        int mPanelCellW = paneleditor_width / 6;
        int mPanelCellH = paneleditor_height / 8;

        cellMinWidth = getCellMinWidth(cellMargin, paneleditor_width);
        cellMinHeight = getCellMinHeight(cellMargin, paneleditor_height);

        // Outer edges get EDGE_MARGIN; inner gaps are shared with the previous cell's opposite margin.
        do {
            // Rows are walked inside each column; sumY carries the previous row's bottom margin
            // and sumX the previous column's right margin.
            do {
                boolean bLeft=false, bTop=false, bRight=false, bBottom=false;
                if (0 == x) {
                    leftMargin = EDGE_MARGIN;
                    bLeft = true;
                }

                if (x == (6 - 1)) {
                    rightMargin = EDGE_MARGIN;
                    bRight = true;
                }

                if (0 == y) {
                    topMargin = EDGE_MARGIN;
                    bTop = true;
                }

                if (y == (8 - 1)) {
                    bottomMargin = EDGE_MARGIN;
                    bBottom = true;
                }

                final int cell = x + (y * 6);
                if (false == bLeft){
                    // Worked with width 600 and base 5 (EDGE 10, slot 100, min 88.33): column 0
                    // gets left 10 and right 1.67, so column 1 gets left 10 - 1.67 = 8.33 and
                    // right 3.33, and so on until column 5 gets left 1.67 and right 10.
                    leftMargin = (EDGE_MARGIN - sumX);
                }

                if (false == bRight){
                    rightMargin = (mPanelCellW - (cellMinWidth + leftMargin));
                }

                if (false == bTop){
                    topMargin = (EDGE_MARGIN - sumY);
                }

                if (false == bBottom) {
                    bottomMargin = (mPanelCellH - (cellMinHeight + topMargin));
                    // The bottom row does not update sumY, which has no effect because the next
                    // column restarts at row 0 with top forced to EDGE_MARGIN.
                    sumY = bottomMargin;
                }

                cellXYMargin[cell][MARGIN_LEFT] = leftMargin;
                cellXYMargin[cell][MARGIN_RIGHT] = rightMargin;
                cellXYMargin[cell][MARGIN_TOP] = topMargin;
                cellXYMargin[cell][MARGIN_BOTTOM] = bottomMargin;

                y = y + 1;
            } while(y < 8);

            y = 0;

            // Every row in a column gets the same left and right, so the last row's right margin
            // serves as the carry for the next column.
            sumX = rightMargin;
            x = x + 1;
        } while(x < 6);
    }

    /**
     * Copies the cell's four margins, truncated to int, into the caller's object and returns it.
     * With a null margin the passed object is left untouched and null is returned.
     */
    public static PanelDbUtil.MarginXY getMarginXY(CellMargin margin, int cellX, int cellY,
            PanelDbUtil.MarginXY margin_xy) {
        if (null != margin) {
            int cell = cellX + (cellY * 6);
            margin_xy.X = (int) margin.cellXYMargin[cell][CellMargin.MARGIN_LEFT];
            margin_xy.Y = (int) margin.cellXYMargin[cell][CellMargin.MARGIN_TOP];
            margin_xy.XX = (int) margin.cellXYMargin[cell][CellMargin.MARGIN_RIGHT];
            margin_xy.YY = (int) margin.cellXYMargin[cell][CellMargin.MARGIN_BOTTOM];
        } else {
            margin_xy = null;
        }
        return margin_xy;
    }

    public static int getCellWidth(CellMargin margin, PanelDbUtil.CellInfo cellInfo) {
        // Goes through the three-float getCellHeight, whose formula is identical to the width one,
        // so the result is cellMinWidth * spanX plus the spanX - 1 inner gaps.
        return CellMargin.getCellHeight(margin.cellMinWidth, cellInfo.spanX, margin.EDGE_MARGIN);
    }

    public static int getCellWidth(float cellMinWidth, float spanX, float edge_margin) {
        // A span absorbs the gaps between its slots: min 88.33, span 2 and edge 10 give 176.67 +
        // 10, truncated to 186.
        return (int) ((cellMinWidth * spanX) + ((spanX - 1) * edge_margin));
    }

    public static int getCellHeight(CellMargin margin, PanelDbUtil.CellInfo cellInfo) {
        return CellMargin.getCellHeight(margin.cellMinHeight, cellInfo.spanY, margin.EDGE_MARGIN);
    }

    public static int getCellHeight(float cellMinheight, float spanY, float edge_margin) {
        return (int) ((cellMinheight * spanY) + ((spanY - 1) * edge_margin));
    }

    public CellMargin() {
        final int dimensions[] = {48, 4};
        // Creates a zero-filled float[48][4] through reflection, the same shape as new
        // float[48][4].
        cellXYMargin = (float[][])Array.newInstance(Float.TYPE, dimensions);
    }

    private static final int mStroke = 8;
    private static final int mColor = Color.argb(255, 64, 64, 64);
    private static final int mFillColor =Color.argb(32, 255, 255, 255);
    private static final int mSubLineColor =Color.argb(64, 255, 255, 255);
    /**
     * All calls share these paints and reconfigure them each time, so colors and stroke widths
     * from one call persist into the next until overwritten.
     */
    private final static Paint mPaint = new Paint();
    private final static Paint mSubLinePaint = new Paint();
    private final static Paint mSubFillPaint = new Paint();

    public static Bitmap createBitmap(Context context, CellMargin margin, PanelDbUtil.CellInfo info) {
        return createBitmap(context, mStroke, mColor, margin, info);
    }
    public static Bitmap createBitmap(Context context, int sroke_width, CellMargin margin, PanelDbUtil.CellInfo info) {
        return createBitmap(context, sroke_width, mColor, margin, info);
    }
    public static Bitmap createBitmap(Context context, int sroke_width, int color, CellMargin margin, PanelDbUtil.CellInfo info) {
        // The bitmap size comes from the cell_width and cell_height dimension resources times the
        // span, not from the margin table.
        final int bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.cell_width) * info.spanX;
        final int bitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.cell_height) * info.spanY;
        final Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        final int stroke_div = 4, stroke_div2 = 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(sroke_width);

        mSubLinePaint.setStyle(Paint.Style.STROKE);
        mSubLinePaint.setColor(mSubLineColor);
        mSubLinePaint.setStrokeWidth(sroke_width);

        mSubFillPaint.setStyle(Paint.Style.FILL);
        mSubFillPaint.setColor(mFillColor);
        // Without padding the cell is drawn edge to edge. The fill and sub-line rectangles are
        // inset by stroke / 4 on panel-edge sides and by half that on inner sides, so stroke 8
        // gives 2 and 1.
        if (0 == info.cellPadding) {
            c.drawRect(getStrokeWidth(isEdgeLeft(info), sroke_width/stroke_div),
                    getStrokeWidth(isEdgeTop(info), sroke_width/stroke_div),
                    bitmapWidth - getStrokeWidth(isEdgeRight(info), sroke_width/stroke_div),
                    bitmapHeight - getStrokeWidth(isEdgeBottom(info), sroke_width/stroke_div), mSubFillPaint);
            c.drawRect(getStrokeWidth(isEdgeLeft(info), sroke_width/stroke_div),
                    getStrokeWidth(isEdgeTop(info), sroke_width/stroke_div),
                    bitmapWidth - getStrokeWidth(isEdgeRight(info), sroke_width/stroke_div),
                    bitmapHeight - getStrokeWidth(isEdgeBottom(info), sroke_width/stroke_div), mSubLinePaint);

            // Each border line is centred on the bitmap boundary, so half its width falls outside.
            // Panel-edge sides use the full stroke and inner sides half of it, as chosen by
            // getStrokeWidth.
            drawLine(c, mPaint, 0, 0, 0, bitmapHeight, getStrokeWidth(isEdgeLeft(info), sroke_width)); // left
            drawLine(c, mPaint, bitmapWidth, 0, bitmapWidth, bitmapHeight, getStrokeWidth(isEdgeRight(info), sroke_width)); // right
            drawLine(c, mPaint, 0, 0 , bitmapWidth, 0 , getStrokeWidth(isEdgeTop(info), sroke_width)); // up
            drawLine(c, mPaint, 0, bitmapHeight, bitmapWidth, bitmapHeight, getStrokeWidth(isEdgeBottom(info), sroke_width)); // down
        } else {
            // The padded branch needs calculateCellXYMargin to have run, since it places the
            // outline at the cell's stored left and top margins.
            final int addCellWidth = CellMargin.getCellWidth(margin, info);
            final int addCellHeight = CellMargin.getCellHeight(margin, info);
            final int cell = info.cellX + (info.cellY * 6);

            // The inner rectangles are shifted by stroke / 2 (integer division) and shrunk by a
            // full stroke, so they sit inside the outer outline drawn with mPaint.
            final float left = margin.cellXYMargin[cell][CellMargin.MARGIN_LEFT] + (float)(sroke_width/stroke_div2);
            final float top = margin.cellXYMargin[cell][CellMargin.MARGIN_TOP] + (float)(sroke_width/stroke_div2);
            final int right = addCellWidth - sroke_width;
            final int bottom = addCellHeight - sroke_width;
            drawRect(c, mSubFillPaint, left, top, right, bottom);
            drawRect(c, mSubLinePaint, left, top, right, bottom);
            drawRect(c, mPaint, margin.cellXYMargin[cell][CellMargin.MARGIN_LEFT],
                    margin.cellXYMargin[cell][CellMargin.MARGIN_TOP], addCellWidth, addCellHeight);
        }
        return b;
    }

    private static void drawLine(Canvas c, Paint p, int startX, int startY , int stopX, int stopY , int strokeWidth) {
        p.setStrokeWidth(strokeWidth);
        c.drawLine(startX, startY, stopX, stopY, p);
    }

    /**
     * Translates by (t, l) as x and y, then clips to width × height, so the outer half of a
     * centred stroke is cut off on every side. save and restore undo the translate and clip before
     * later drawing.
     */
    private static void drawRect(Canvas c, Paint p, float t, float l, int width, int height) {
        if (null != c) {
            c.save();
            c.translate(t, l);
            Rect mRect = new Rect(0,0, width, height);
            c.clipRect(mRect);
            c.drawRect(0, 0, width, height, p);
            c.restore();
        }
    }

    public static boolean isEdgeLeft(PanelDbUtil.CellInfo info) {
        return (info.cellX == 0) ? true : false;
    }
    public static boolean isEdgeRight(PanelDbUtil.CellInfo info) {
        // True only when the span ends exactly at the sixth column; a span that runs past it does
        // not count as an edge.
        return ((info.cellX + info.spanX) == 6) ? true : false;
    }
    public static boolean isEdgeTop(PanelDbUtil.CellInfo info) {
        return (info.cellY == 0) ? true : false;
    }
    public static boolean isEdgeBottom(PanelDbUtil.CellInfo info) {
        return ((info.cellY + info.spanY) == 8) ? true : false;
    }

    private static int getStrokeWidth(boolean edge, int stroke) {
        // Integer halving, so an odd stroke such as 5 gives 2 on inner sides.
        return (edge) ? stroke : (stroke / 2);
    }
}
