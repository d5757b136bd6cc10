/*
 * Represents one editable decoration on a decor cell: an image, a text or a tinted shape, drawn
 * inside a frame with a rotate handle, a delete button and resize handles. init binds the child
 * views for the object's type and installs touch listeners. The add methods fill in the content
 * and call initLayout, which sizes the body view from the ObjectInfo record and places this view
 * by its margins. Drag handlers move this view's margins, resize mBody, or rotate about a pivot,
 * then setObjectInfo writes size, position, pivot and degree back into the shared record. An undo
 * snapshot is pushed when a gesture starts and is kept or cancelled when it ends. A listener
 * object forwards its changes to mOriginObject; a clone object lives on a PanelLayoutCover, and
 * releasing it adds a new object to the cell under the finger.
 */
package com.almero.homedeco.panellayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.Debug;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelUtil;

/**
 * Position lives in this view's margins and size lives in mBody's layout params. The body is the
 * content size plus mMarginF across, and plus mMarginF + mMarginR down, where mMarginR is the band
 * above the frame that holds the rotate handle. The stored record uses content coordinates: posX =
 * leftMargin + mMarginL and posY = topMargin + mMarginL + mMarginR.
 */
public class PanelLayoutObject extends RelativeLayout {

    /**
     * This offset is negative. initLayout adds it to the parent width to get the text's maximum
     * width, 20 pixels narrower. setCloneObjectCoordination uses it as the lowest allowed
     * cell-relative position, and subtracts it to allow a 20-pixel overhang at the far edge.
     */
    static final int COORDINATION_THRESHOLD = -20;
    /**
     * Chooses which before-and-after comparison handleUndo makes when a gesture ends: margins for
     * a move, body size for a resize, degree for a rotation.
     */
    private static final int UNDO_XY = 0;
    private static final int UNDO_WH = 1;
    private static final int UNDO_R  = 2;

    /**
     * init stores the caller's reference as is, so every write-back from setObjectInfo() lands in
     * the caller's record. getObjectInfo returns the same instance.
     */
    private PanelDbUtil.ObjectInfo mObjectInfo;

    /**
     * Always this. Listeners compare against it to tell "this object" apart from other objects
     * passed to the decor.
     */
    private PanelLayoutObject mObject;
    /**
     * Set only for clone objects. It supplies the parent size and the cell lookups that a clone
     * uses instead of mDecor.
     */
    private PanelLayoutCover mPanelCover;
    private PanelLayoutDecor mDecor;
    private PanelLayoutGroup mPanel;
    private View mBody;
    /**
     * The wrapper's top margin becomes mMarginR in initLayout, the band reserved above the frame.
     */
    private View mWrapper;
    private View mRotateWrapper;
    private View mRotateImage;
    private View mFrameWrapper;
    private View mFrameImage;
    private View mDelete;
    private ImageView mImage;

    /**
     * Clone objects skip the normal listeners, never show the rotate handle, and take their parent
     * size from mPanelCover.
     */
    private boolean mIsCloneObject = false;
    /**
     * When set together with mOriginObject, this object acts as a proxy. Layout, degree, colour,
     * shape index and write-back calls are repeated on the origin, and press, select, undo and
     * delete are redirected to it.
     */
    public boolean mIsListenerObject = false;
    public PanelLayoutObject mOriginObject = null;
    /**
     * True once a rotate drag has actually moved while selected. On release it decides whether the
     * colour view is shown and the group offset is recomputed.
     */
    private boolean mRotating;
    /**
     * Only a flag. setPressed below records it but does not change any drawable state.
     */
    private boolean mPressed;
    private boolean mSelected;
    /**
     * Set when the panel reports a scale gesture. While it is true, the handle steps abort through
     * setPressedState.
     */
    private boolean mPinched;
    /**
     * True during a selected drag, whether a move, edge or shape resize. It keeps the first-move
     * setup from running twice and tells release handlers to refresh the colour view.
     */
    private boolean mMoving;
    /**
     * Becomes true once an upward move has pushed the object past the top. After that, setMove
     * stops pulling the panel down.
     */
    private boolean mMovingComplete;
    /**
     * Stays false while the finger is within the touch tolerance of the down point. Release
     * handlers use it to tell a tap from a drag.
     */
    private boolean mMoved;
    /**
     * Set on a down on an already selected text object. A release without movement then opens the
     * keypad with the current text.
     */
    private boolean mShowKeypad;
    /**
     * Max sizes are derived from the decor once, on the first layout after init.
     */
    private boolean mFirstOnLayout = true;
    /**
     * Icon images are sized from their drawable in dp and doubled, and that size is stored in the
     * record. See initLayout.
     */
    private boolean mIcon;

    /**
     * Current rotation in degrees. It is kept as a float here but written to the record truncated
     * to int.
     */
    private float mDegree;
    /**
     * Pivot captured in preEdge. setEdge rotates later touch points back about this pivot so
     * deltas are taken in the object's own axes.
     */
    private float mPivotX;
    private float mPivotY;
    /**
     * Snapshots taken when a gesture starts. isObjectRotated, isObjectChanged and isObjectMoved
     * compare the current state against them to decide on undo.
     */
    private float mPreDegree;
    private float mPreWidth;
    private float mPreHeight;
    private float mPreLeftMargin;
    private float mPreTopMargin;
    /**
     * Aspect ratio of the body without the rotate band: width / (height - mMarginR). Every call to
     * setBodyLayoutParams refreshes it, and corner resizes use it to keep proportions.
     */
    private float mRatio;
    /**
     * Last touch point. Move uses raw coordinates divided by the panel scale factor; rotate, edge,
     * line and point use raw pixels.
     */
    private float mPrevX;
    private float mPrevY;
    private float mTransX;
    private float mTransY;
    /**
     * View-local down point on a line or point handle. setLine and setPoint take their deltas from
     * it.
     */
    private float mFirstX;
    private float mFirstY;
    /**
     * Offset between the finger and the margins at down. setMove subtracts it so the object does
     * not jump to the finger.
     */
    private float mMarginX;
    private float mMarginY;
    /**
     * mMarginL is the content view's left margin. mMarginF is twice that, the frame padding on
     * both sides. mMarginR is the rotate band above the frame.
     */
    private float mMarginL;
    private float mMarginF;
    private float mMarginR;

    /**
     * Snapshot of the panel offset and the decor position, taken when an upward drag starts.
     * setMove uses it to scroll the panel down while the object nears the top.
     */
    private float mGroupLayoutTransYOffset;
    private float mDecoLayoutTop;
    private float mDecoLayoutMovingDistance;
    private float mRemainMovingDistance;
    private float mDistanceValue;

    /**
     * Bounds on the body size during resize. The minimums come from initLayout; the maximums stay
     * 0 until the first onLayout with a decor.
     */
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Greater than 0 while a text object is still empty, holding the hint width. It is 0 once
     * initLayout saw text, and -1 after a handle resize through setTextLayout. setLayout picks its
     * rules from this value.
     */
    private int mTextEmptyWidth;

    /**
     * Screen density, used to turn dp into pixels: the 29 dp minimum size, the 5 dp line slack and
     * the icon sizing.
     */
    private final float mScale = getContext().getResources().getDisplayMetrics().density;
    /**
     * Width of the close drawable. It serves as extra width added to measured text and as the
     * smallest allowed text height.
     */
    private final int mTextpadding = getContext().getResources().getDrawable(R.drawable.edit_close_nor).getIntrinsicWidth();

    private EditText mText;
    private View[] mEdge;
    private View[] mLine;
    private View[] mPoint;
    private GestureDetector mGestureDetector;

    private BitmapDrawable mDrawableImage;

    /**
     * The view is expected to come from layout inflation; init or initCloneObject must run before
     * any other method, since they bind the child views and the record.
     */
    public PanelLayoutObject(Context context) {
        super(context);
    }

    public PanelLayoutObject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelLayoutObject(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when either argument is null. Views are bound before setListner, because
     * setListner attaches listeners to mImage, mText and the handle arrays. For a type that is not
     * matched, no content view is bound, and the text branch of setListner skips the null mText.
     * The gesture detector is created last; until then the move listener just returns true.
     */
    public void init(PanelLayoutDecor decor, PanelDbUtil.ObjectInfo objectInfo) {
        if(null == decor
                || null == objectInfo) {
            return;
        }

        mPanel = decor.getPanel();
        mDecor  = decor;
        mObject = this;
        mObjectInfo = objectInfo;

        mBody = (View)findViewById(R.id.obj_body);
        mWrapper  = (View)findViewById(R.id.obj_wrapper);
        mRotateWrapper = (View)findViewById(R.id.obj_rotate_wrapper);
        mRotateImage = (View)findViewById(R.id.obj_rotate_image);
        mFrameWrapper = (View)findViewById(R.id.obj_frame_wrapper);
        mFrameImage = (View)findViewById(R.id.obj_frame_image);
        mDelete = (View)findViewById(R.id.obj_delete);

        switch(mObjectInfo.type) {
        case PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE : // image
            initImage();
            break;

        case PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT : // text
            initText();
            break;

        case PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE : // shape
            initShape();
            break;
        }

        setListner();

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * The clone flag and cover must be set before init: setListner returns early for clones, and
     * initLayout and setSelected read the flag. Only the clone's own move and delete listeners are
     * then installed.
     */
    public void initCloneObject(PanelLayoutCover cover, PanelLayoutDecor decor, PanelDbUtil.ObjectInfo objectInfo) {
        mIsCloneObject = true;
        mPanelCover = cover;
        init(decor, objectInfo);
        setListnerCloneObject();
    }

    /**
     * Marks this object as a proxy for object. Later changes are mirrored onto it, as described
     * for mIsListenerObject.
     */
    public void initListenerObject(PanelLayoutObject object) {
        mIsListenerObject = true;
        mOriginObject = object;
    }

    /**
     * Edge handles come in pairs per corner: 0 and 1 top-left, 2 and 3 top-right, 4 and 5
     * bottom-left, 6 and 7 bottom-right. preEdge and setEdge rely on this pairing.
     */
    public void initImage() {
        mImage = (ImageView)findViewById(R.id.obj_data_image);
        mEdge = new View[8];
        mEdge[0] = (View)findViewById(R.id.obj_edge_tl);
        mEdge[1] = (View)findViewById(R.id.obj_edge_lt);
        mEdge[2] = (View)findViewById(R.id.obj_edge_tr);
        mEdge[3] = (View)findViewById(R.id.obj_edge_rt);
        mEdge[4] = (View)findViewById(R.id.obj_edge_lb);
        mEdge[5] = (View)findViewById(R.id.obj_edge_bl);
        mEdge[6] = (View)findViewById(R.id.obj_edge_rb);
        mEdge[7] = (View)findViewById(R.id.obj_edge_br);
    }

    /**
     * Line order is top, left, right, bottom, and point order is top-left, top-right, bottom-left,
     * bottom-right. setLine, setPoint, preLine and prePoint pick their anchors by these indices.
     */
    public void initShape() {
        mImage = (ImageView)findViewById(R.id.obj_data_image);
        mLine = new View[4];
        mLine[0] = (View)findViewById(R.id.obj_line_t);
        mLine[1] = (View)findViewById(R.id.obj_line_l);
        mLine[2] = (View)findViewById(R.id.obj_line_r);
        mLine[3] = (View)findViewById(R.id.obj_line_b);
        mPoint = new View[4];
        mPoint[0] = (View)findViewById(R.id.obj_point_tl);
        mPoint[1] = (View)findViewById(R.id.obj_point_tr);
        mPoint[2] = (View)findViewById(R.id.obj_point_bl);
        mPoint[3] = (View)findViewById(R.id.obj_point_br);
    }

    /**
     * Uses the same line and point order as initShape. The watcher below routes every edit through
     * setText(String), so typing resizes the object.
     */
    public void initText() {
        mText = (EditText)findViewById(R.id.obj_data_text);
        mLine = new View[4];
        mLine[0] = (View)findViewById(R.id.obj_line_t);
        mLine[1] = (View)findViewById(R.id.obj_line_l);
        mLine[2] = (View)findViewById(R.id.obj_line_r);
        mLine[3] = (View)findViewById(R.id.obj_line_b);
        mPoint = new View[4];
        mPoint[0] = (View)findViewById(R.id.obj_point_tl);
        mPoint[1] = (View)findViewById(R.id.obj_point_tr);
        mPoint[2] = (View)findViewById(R.id.obj_point_bl);
        mPoint[3] = (View)findViewById(R.id.obj_point_br);

        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(null != mText) {
                    // Every character change stores the text in the record and re-runs the text
                    // sizing rules.
                    setText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // The field starts out not focusable. Touch events reach it only through the move
        // listener, which forwards them while the object is selected.
        mText.setFocusable(false);
        mText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public EditText getEditText() {
        return mText;
    }

    /**
     * Computes the first content size, fills it into the record when it is missing, sizes the body
     * and places this view. With center true, the object is centred in the parent and its position
     * is written to the record. Otherwise the stored position, pivot and degree are applied. It
     * also sets mMarginL, mMarginF, mMarginR, mRatio and the minimum sizes that every later resize
     * depends on.
     */
    public void initLayout(View view, boolean center) {
        int parentViewWidth = 0;
        int parentViewHeight = 0;
        if(mIsCloneObject) {
            if(null != mPanelCover) {
                parentViewWidth = mPanelCover.getWidth();
                parentViewHeight = mPanelCover.getHeight();
            }
        }
        else {
            if(null != mDecor) {
                // A decor that load() has just added is not laid out yet (width 0), so its size is
                // taken from the layout params addCell gave it.
                parentViewWidth = mDecor.getLayoutParams().width;
                parentViewHeight = mDecor.getLayoutParams().height;
            }
        }

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            // For text, the width is capped 20 pixels short of the parent. When the view is empty,
            // the starting width is the hint's width plus the padding, capped at that maximum.
            int mTextMaxWidth = parentViewWidth + COORDINATION_THRESHOLD;

            ((TextView)view).setMaxWidth(mTextMaxWidth);
            if(TextUtils.isEmpty(((TextView)view).getText())) {
                int tmpHintWidth = (int)((TextView)view).getPaint().measureText(((TextView)view).getHint(), 0, ((TextView)view).getHint().length());
                int mHintWidth = tmpHintWidth + mTextpadding;

                if(mHintWidth < mTextMaxWidth) {
                    mTextEmptyWidth = mHintWidth;
                }
                else {
                    mTextEmptyWidth = mTextMaxWidth ;
                }
            }
            else {
                mTextEmptyWidth = 0;
            }
        }
        else {
            // For images and shapes without a stored size, the natural measured size is used.
            // Example: 800x600 in a 400x400 parent gives ratio min(0.5, 0.667) = 0.5, so the
            // stored size becomes 400x300.
            if(mObjectInfo.width == 0 && mObjectInfo.height == 0) {
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int mWidth = view.getMeasuredWidth();
                int mHeight = view.getMeasuredHeight();

                // Icons are converted to dp and doubled. Example: 96 px measured at density 3
                // gives 32, then 64. The fit check below then uses these doubled values.
                if(mIcon) {
                    mWidth = (int) (mWidth / mScale);
                    mWidth *= 2;
                    mHeight = (int) (mHeight / mScale);
                    mHeight *= 2;

                    mObjectInfo.width = mWidth;
                    mObjectInfo.height = mHeight;
                }

                if((mWidth > parentViewWidth)
                        || (mHeight > parentViewHeight)) {
                    float ratio = Math.min((float)parentViewWidth / (float)mWidth, (float)parentViewHeight / (float)mHeight);
                    mObjectInfo.width = (int)(mWidth * ratio);
                    mObjectInfo.height = (int)(mHeight * ratio);
                }
            }
        }

        // An empty text takes the hint width and the measured height, but at least mTextpadding.
        // Other views fill only a missing width or height from the measurement.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        if(mTextEmptyWidth > 0) {
            if((mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) && TextUtils.isEmpty(mObjectInfo.text)) {
                mObjectInfo.width = mTextEmptyWidth;
                mObjectInfo.height = view.getMeasuredHeight();
                if(mObjectInfo.height < mTextpadding) {
                    mObjectInfo.height  = mTextpadding;
                }
            }
        }
        else {
            if(mObjectInfo.width <= 0) {
                mObjectInfo.width= view.getMeasuredWidth();
            }
        }

        if(mObjectInfo.height <= 0) {
            mObjectInfo.height = view.getMeasuredHeight();
        }

        // The frame margins are read from the inflated layout. Every later conversion between
        // record coordinates and view margins uses them.
        mMarginR = ((RelativeLayout.LayoutParams)mWrapper.getLayoutParams()).topMargin;
        mMarginL = ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin;
        mMarginF = mMarginL * 2;

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
        // Example: content 200x100 with mMarginL 10 and mMarginR 40 gives a body of 220x160 and a
        // ratio of 220/120.
        bodyParams.width = (int)(mObjectInfo.width + mMarginF);
        bodyParams.height = (int)(mObjectInfo.height + mMarginF + mMarginR);
        setBodyLayoutParams(bodyParams);

        setRatio((float)bodyParams.width / (float)(bodyParams.height - mMarginR));

        // Example at density 2 with the margins above: minimum body 58+20 = 78 wide and 58+20+40 =
        // 118 high.
        mMinWidth = (int)(29.0f * mScale + mMarginF);
        mMinHeight = (int)(29.0f * mScale + mMarginF + mMarginR);

        if(center) {
            RelativeLayout.LayoutParams objParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centring ignores the rotate band. Example: a 400x400 parent and a 220x160 body give
            // leftMargin 90 and topMargin 120-20 = 100, so posX 100 and posY 150.
            objParams.leftMargin = (parentViewWidth - bodyParams.width) / 2;
            objParams.topMargin = (parentViewHeight - bodyParams.height) / 2 - (int)(mMarginR / 2.0f);
            setLayoutParams(objParams);

            mObjectInfo.posX = (int)(objParams.leftMargin + mMarginL);
            mObjectInfo.posY = (int)(objParams.topMargin + mMarginL + mMarginR);

            // A clone keeps the source object's rotation even when it is centred on the cover.
            if(mIsCloneObject) {
                setPivotX(mObjectInfo.pivotX);
                setPivotY(mObjectInfo.pivotY);
                setRotation(mObjectInfo.degree);
                mDegree = mObjectInfo.degree;
            }
        }
        else {
            RelativeLayout.LayoutParams objParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Inverse of the posX/posY mapping, so a stored object reappears where setObjectInfo()
            // last recorded it.
            objParams.leftMargin = (int)(mObjectInfo.posX - mMarginL);
            objParams.topMargin = (int)(mObjectInfo.posY - mMarginL - mMarginR);
            setLayoutParams(objParams);

            setPivotX(mObjectInfo.pivotX);
            setPivotY(mObjectInfo.pivotY);
            setRotation(mObjectInfo.degree);
            mDegree = mObjectInfo.degree;
        }

    }

    /**
     * Reconciles a text object's stored width and height with its measured size after the text
     * changes. setText(String) calls it after returning early when mText is null. measuredHeight
     * is true when the stored height already matched the measurement before this change; several
     * branches then hold the height instead of shrinking it. Clone objects skip the reconciliation
     * and only get the minimum height and body update.
     */
    public void setLayout(View view, boolean measuredHeight) {
        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            ((TextView)view).setMaxWidth(mObjectInfo.width);
            if(null != mPanel) {
                ((TextView)view).setMaxHeight(mPanel.getHeight());
            }
        }

        // tmpMaxWidth is the room from posX to the decor's right edge, less 20. tmptextWidth is
        // the one-line width of the text plus the padding. mLineStandard is the height of the
        // current lines plus 5 dp.
        int tmpMaxWidth = mDecor.getWidth() - mObjectInfo.posX + COORDINATION_THRESHOLD;
        int tmptextWidth = (int)mText.getPaint().measureText(mText.getText(), 0, mText.getText().length()) + mTextpadding;
        int mLineCount = mText.getLineCount();
        int mLineHeight = mText.getLineHeight();
        float mLineStandard = (mText.getLineCount() * mText.getLineHeight()) + (mScale * 5);
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The stored width never drops below the measured width here; the branches below may set
        // it lower.
        if(mObjectInfo.width < view.getMeasuredWidth()) {
            mObjectInfo.width = view.getMeasuredWidth();
        }

        if(!mIsCloneObject) {
            // Branch for an object that started empty and has not been resized by a handle. For
            // multi-line text at the measured width, the height moves one line toward lineCount *
            // lineHeight. Example: 3 lines of 40 and a stored height of 80 give 120.
            if(mTextEmptyWidth > 0) {
                if(mObjectInfo.text.contains("\n")) {
                    if(mObjectInfo.width == view.getMeasuredWidth()) {

                        if(mObjectInfo.height != view.getMeasuredHeight()) {
                            if(mObjectInfo.height < (mLineCount * mLineHeight)) {
                                mObjectInfo.height += mLineHeight;
                            }
                            else if((mObjectInfo.height / mLineHeight) > mLineCount){
                                if(mObjectInfo.height < view.getMeasuredHeight()) {
                                    mObjectInfo.height -= mLineHeight;
                                }
                                else if(mObjectInfo.height > view.getMeasuredHeight()) {
                                    mObjectInfo.height = view.getMeasuredHeight();
                                }
                            }
                        }
                    }
                    else {
                        mObjectInfo.height = view.getMeasuredHeight();
                    }
                }
                else {
                    // Single-line text that fits: the width follows the text width, and the height
                    // resets to one line plus 5 dp when it lies outside [lineHeight,
                    // mLineStandard]. When the size already equals the measurement, a width above
                    // the text width shrinks to it, and a width equal to it drops one line height.
                    if(tmptextWidth <= tmpMaxWidth) {
                        if(mObjectInfo.width != view.getMeasuredWidth()
                                || mObjectInfo.height != view.getMeasuredHeight()) {
                            mObjectInfo.width = tmptextWidth ;
                            if((mObjectInfo.height > mLineStandard)
                                    || (mObjectInfo.height < mLineHeight)) {
                                mObjectInfo.height = mLineHeight + (int)(mScale * 5);
                            }
                        }
                        else {
                            if((mObjectInfo.width > tmptextWidth)) {
                                mObjectInfo.height = mLineHeight;
                                mObjectInfo.width = tmptextWidth;
                            }
                            else if(mObjectInfo.width == tmptextWidth){
                                mObjectInfo.height -= mLineHeight;
                            }
                        }
                    }
                    else {
                        // Text wider than the room to the right: the height settles on the
                        // measured height, and a width still at the measured width is widened to
                        // tmpMaxWidth so the text wraps there.
                        if(mObjectInfo.height >= view.getMeasuredHeight()
                                && !measuredHeight) {
                            if((mObjectInfo.height > view.getMeasuredHeight()) && !measuredHeight) {
                                if(mTextEmptyWidth != 0) {
                                    mObjectInfo.height = view.getMeasuredHeight();
                                }
                            }
                        }
                        else {
                            if((mObjectInfo.width < tmpMaxWidth)
                                    && (mObjectInfo.width == view.getMeasuredWidth())
                                    && (mObjectInfo.height < view.getMeasuredHeight())) {
                                if((mObjectInfo.width == view.getMeasuredWidth())
                                        && !measuredHeight
                                        && (mLineCount != 1)) {
                                    mObjectInfo.height = view.getMeasuredHeight();
                                }

                                mObjectInfo.width = tmpMaxWidth;
                            }
                            else if(mObjectInfo.width == tmpMaxWidth) {
                                mObjectInfo.height = view.getMeasuredHeight();
                            }
                        }
                    }
                }
            }
            else {
                // Branch for text that was present at layout (0) or after a handle resize (-1). It
                // only runs while some room is left to the right of posX.
                if((mTextEmptyWidth == 0) || (mTextEmptyWidth == -1)){
                    if(tmpMaxWidth >0) {
                        if(mObjectInfo.width != tmptextWidth) {
                            if((tmptextWidth - mTextpadding) <= mObjectInfo.width) {
                                if((mObjectInfo.width == view.getMeasuredWidth()) && mObjectInfo.height == view.getMeasuredHeight()) {
                                    if(mObjectInfo.height / mLineHeight > mLineCount) {
                                        mObjectInfo.height -= mLineHeight;
                                    }
                                }
                                else {
                                    if(view.getMeasuredWidth() == tmptextWidth - mTextpadding) {
                                        if(mObjectInfo.height > view.getMeasuredHeight()) {
                                            mObjectInfo.height = view.getMeasuredHeight();
                                        }
                                        else if((Math.abs(tmptextWidth - mObjectInfo.width) > 10)
                                                && ((mObjectInfo.height < view.getMeasuredHeight())  || measuredHeight)) {
                                            mObjectInfo.height = view.getMeasuredHeight();
                                        }
                                    }
                                    else {
                                        if((mObjectInfo.height >= view.getMeasuredHeight()) && !measuredHeight) {
                                            if(mObjectInfo.height > view.getMeasuredHeight() && !measuredHeight) {
                                                mObjectInfo.height = view.getMeasuredHeight();
                                            }
                                        }
                                        else {
                                            mObjectInfo.height = view.getMeasuredHeight();
                                        }
                                    }
                                }
                            }
                            else {
                                // Both paths end with the height equal to the measured height: it
                                // shrinks when larger, is kept when equal, and is taken from the
                                // measurement otherwise.
                                if((mObjectInfo.height >= view.getMeasuredHeight()) && !measuredHeight) {
                                    if(mObjectInfo.height > view.getMeasuredHeight()  && !measuredHeight) {
                                        mObjectInfo.height = view.getMeasuredHeight();
                                    }
                                }
                                else {
                                    mObjectInfo.height = view.getMeasuredHeight();
                                }
                            }

                        }
                        else {
                            if(mObjectInfo.width != view.getMeasuredWidth()) {
                                if((mObjectInfo.height >= view.getMeasuredHeight()) && !measuredHeight) {
                                    if(mObjectInfo.height > view.getMeasuredHeight()  && !measuredHeight) {
                                        mObjectInfo.height = view.getMeasuredHeight();
                                    }
                                }
                                else {
                                    mObjectInfo.height = view.getMeasuredHeight();
                                }
                            }
                        }
                    }
                }
            }
        }

        // The height never goes below the close drawable's width, so an object with no visible
        // lines can still be grabbed.
        if(mObjectInfo.height < mTextpadding) {
            mObjectInfo.height  = mTextpadding;
        }

        int width = mObjectInfo.width;
        int height = mObjectInfo.height;

        // The body is rebuilt from the record using the margins captured in initLayout, and the
        // change is mirrored to the origin for proxies.
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
        bodyParams.width = (int)(width + mMarginF);
        bodyParams.height = (int)(height + mMarginF + mMarginR);

        setBodyLayoutParams(bodyParams);
    }

    /**
     * Runs after every edge, line or point step. For text with at least one laid-out line, it
     * hides the keypad, measures this view and widens the body to reach the last line's right edge
     * plus the frame. Setting mTextEmptyWidth to -1 moves later setLayout calls onto the non-empty
     * rules. Other types, or text with no lines yet, return at once.
     */
    private void setTextLayout() {
        if(mObjectInfo.type != PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT
                || mText.getLineCount() == 0) {
            return;
        }

        mPanel.showKeypad(null, false, false);

        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        Rect rect = new Rect();
        mText.getLineBounds(mText.getLineCount() - 1, rect);

        int width = (int)(rect.right + mMarginF);

        mTextEmptyWidth = -1;

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
        bodyParams.width = Math.max(bodyParams.width, width);

        setBodyLayoutParams(bodyParams);
    }

    /**
     * Inverse of the body and margin mappings. Example: body 220x160 with margins 10 and 40 stores
     * 200x100, and leftMargin 90 stores posX 100. Pivot and degree are truncated to int. A proxy
     * also makes its origin record its own layout, which the proxy has already mirrored.
     */
    private void setObjectInfo() {
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
        mObjectInfo.width = (int)(bodyParams.width - mMarginF);
        mObjectInfo.height = (int)(bodyParams.height - mMarginF - mMarginR);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        mObjectInfo.posX = (int)(objParams.leftMargin + mMarginL);
        mObjectInfo.posY = (int)(objParams.topMargin + mMarginL + mMarginR);

        mObjectInfo.pivotX = (int)getPivotX();
        mObjectInfo.pivotY = (int)getPivotY();
        mObjectInfo.degree = (int)mDegree;

        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setObjectInfo();
        }
    }

    /**
     * Replaces the record and reapplies all of it: text style with each flag set or cleared, body
     * size, margins and rotation (all mirrored for proxies), and the shape tint. It relies on the
     * margins from an earlier initLayout; for text it also relies on mText being bound.
     */
    public void setObjectInfo(PanelDbUtil.ObjectInfo objectInfo) {
        mObjectInfo = objectInfo;

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            mText.setText(mObjectInfo.text);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mObjectInfo.textSize);
            mText.setTextColor(mObjectInfo.textColor);
            PanelUtil.setStringTypeface(getContext(), mText, mObjectInfo.textTypeFileName);
            mText.setGravity(mObjectInfo.textAlign);

            if(mObjectInfo.textBold) {
                mText.setPaintFlags(mText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            }
            else {
                mText.setPaintFlags(mText.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
            }

            if(mObjectInfo.textUnderline) {
                mText.setPaintFlags(mText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            else {
                mText.setPaintFlags(mText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            }

            if(mObjectInfo.textShadow) {
                // Shadow of radius 2, offset 2,2, in translucent black. Radius 0 with a
                // transparent colour removes it.
                mText.setShadowLayer(2, 2, 2, 0xB0000000);
            }
            else {
                mText.setShadowLayer(0, 0, 0, 0x00000000);
            }
        }

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
        bodyParams.width = (int)(mObjectInfo.width + mMarginF);
        bodyParams.height = (int)(mObjectInfo.height + mMarginF + mMarginR);
        setBodyLayoutParams(bodyParams);

        RelativeLayout.LayoutParams objParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        objParams.leftMargin = (int)(mObjectInfo.posX - mMarginL);
        objParams.topMargin = (int)(mObjectInfo.posY - mMarginL - mMarginR);
        setObjectLayoutParams(objParams);

        setDegree(mObjectInfo.pivotX, mObjectInfo.pivotY, mObjectInfo.degree);
        setShapeColor(mObjectInfo.imageColor);
    }

    /**
     * Returns the live record, not a copy, so callers that change it change this object's state.
     */
    public PanelDbUtil.ObjectInfo getObjectInfo() {
        return mObjectInfo;
    }

    /**
     * Each addImage variant does nothing unless init bound an image view, that is, for image and
     * shape objects. This one shows the bitmap as the image content; the resource variants set it
     * as the background.
     */
    public void addImage(Bitmap bitmap, boolean center) {
        if(null == mImage) {
            return;
        }

        mIcon = false;
        mImage.setImageBitmap(bitmap);
        mImage.setVisibility(View.VISIBLE);
        initLayout(mImage, center);
    }

    public void addImage(int resid, boolean center) {
        if(null == mImage) {
            return;
        }

        mIcon = false;
        mImage.setBackgroundResource(resid);
        mImage.setVisibility(View.VISIBLE);
        initLayout(mImage, center);
    }

    /**
     * isIcon switches initLayout to the dp-doubled icon sizing when the record has no size yet.
     */
    public void addImage(int resid, boolean center, boolean isIcon) {
        if(null == mImage) {
            return;
        }

        mIcon = isIcon;
        mImage.setBackgroundResource(resid);
        mImage.setVisibility(View.VISIBLE);
        initLayout(mImage, center);
    }

    /**
     * Wraps a mutable ARGB_8888 copy of the resource bitmap in a new drawable, tints it by
     * multiplying with color, and keeps it in mDrawableImage. setImageColor and setShapeColor can
     * then retint it. Any exception, for example a resource that is not a bitmap drawable, is
     * swallowed; the object then gets no content and no initLayout.
     */
    public void addImage(int resid, int color, boolean center) {
        if(null == mImage) {
            return;
        }

        try {
            mIcon = false;

            Resources resources = getResources();
            BitmapDrawable drawableImage = (BitmapDrawable)resources.getDrawable(resid);

            mDrawableImage = new BitmapDrawable(drawableImage.getBitmap().copy(Bitmap.Config.ARGB_8888, true));

            if(null != mDrawableImage) {
                mDrawableImage.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                mImage.setBackgroundDrawable(mDrawableImage);

                mImage.setVisibility(View.VISIBLE);
                initLayout(mImage, center);

                if(null != mObjectInfo) {
                    mObjectInfo.imageColor = color;
                }
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Fills a new text object and lays it out. Bold, underline and shadow are only switched on
     * here, never off; italic is accepted but not applied. When text is null, the hint is shown in
     * the text colour's RGB with a fixed alpha.
     */
    public void addText(String text, int size, int color, String textTypeFileName, int align, boolean bold, boolean underline, boolean shadow, boolean italic, boolean center) {
        if(null == mText) {
            return;
        }

        // The layout caches are cleared before the size and typeface change, so the new text is
        // laid out afresh.
        Canvas.freeTextLayoutCaches();
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        mText.setTextColor(color);
        mText.setText(text);

        if(bold == true) {
            mText.setPaintFlags(mText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }

        if(underline == true) {
            mText.setPaintFlags(mText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        if(shadow == true) {
            mText.setShadowLayer(2, 2, 2, 0xB0000000);
        }

        PanelUtil.setStringTypeface(getContext(), mText, textTypeFileName);
        mText.setGravity(align);

        if(null == text) {
            mText.setHintTextColor(0xB2000000 | (color & 0xFFFFFF));
            mText.setHint(R.string.insert_text);
        }
        else {
            mText.setText(text);
        }

        mText.setVisibility(View.VISIBLE);
        mIcon = false;
        initLayout(mText, center);
    }

    /**
     * Entry point for every edit through the text watcher. Empty text shows the hint and re-runs
     * initLayout at the stored position, which recomputes mTextEmptyWidth from the hint. Otherwise
     * the field is measured first, so setLayout knows whether the stored height already matched.
     */
    public void setText(String text) {
        if(null == mText) {
            return;
        }

        boolean measuredHeight = false;
        mObjectInfo.text = text;

        if(TextUtils.isEmpty(mObjectInfo.text)) {
            mText.setHintTextColor(0xB2000000 | (mObjectInfo.textColor & 0xFFFFFF));
            mText.setHint(R.string.insert_text);
            initLayout(mText, false);
        }
        else {
            if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                mText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                if(mObjectInfo.height == mText.getMeasuredHeight()) {
                    measuredHeight = true;
                }
            }

            mText.setVisibility(View.VISIBLE);

            setLayout(mText, measuredHeight);
        }
    }

    /**
     * Stores all style values in the record and applies them to the field. The typeface file is
     * reloaded only when its name changed. Setting the text again at the end fires the watcher, so
     * the object resizes for the new size or style through setText(String).
     */
    public void setText(int size, int color, String textTypeFileName, int align, boolean bold, boolean underline, boolean shadow, boolean italic) {
        if(null == mText) {
            return;
        }

        boolean isChangeType;

        // Throws if the record has no typeface name, since equals is called on the stored value.
        if(mObjectInfo.textTypeFileName.equals(textTypeFileName)) {
            isChangeType = false;
        }
        else {
            isChangeType = true;
        }

        mObjectInfo.textSize = size;
        mObjectInfo.textColor = color;
        mObjectInfo.textTypeFileName = textTypeFileName;
        mObjectInfo.textAlign = align;
        mObjectInfo.textBold = bold;
        mObjectInfo.textUnderline = underline;
        mObjectInfo.textShadow = shadow;
        mObjectInfo.textItalic = italic;

        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        if(TextUtils.isEmpty(mObjectInfo.text)) {
            mText.setHintTextColor(0xB2000000 | (color & 0xFFFFFF));
        }

        mText.setTextColor(color);

        if(isChangeType) {
            PanelUtil.setStringTypeface(getContext(), mText, textTypeFileName);
        }

        mText.setGravity(align);

        if(bold) {
            mText.setPaintFlags(mText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        else {
            mText.setPaintFlags(mText.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
        }

        if(underline) {
            mText.setPaintFlags(mText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        else {
            mText.setPaintFlags(mText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }

        if(shadow) {
            mText.setShadowLayer(2, 2, 2, 0xB0000000);
        }
        else {
            mText.setShadowLayer(0, 0, 0, 0x00000000);
        }

        mText.setText(mObjectInfo.text);
        mText.setVisibility(View.VISIBLE);
    }

    /**
     * The hint colour follows the text colour only while the record's text is empty. The text
     * colour itself is always updated.
     */
    public void setTextColor(int color) {
        if(null == mText) {
            return;
        }

        mObjectInfo.textColor = color;

        if(TextUtils.isEmpty(mObjectInfo.text)) {
            mText.setHintTextColor(0xB2000000 | (color & 0xFFFFFF));
        }

        mText.setTextColor(color);
    }

    /**
     * Only shapes are retinted. The tinted drawable is reinstalled and its colour recorded
     * whenever one exists, and proxies pass the colour on to the origin.
     */
    public void setShapeColor(int color) {
        if( (null != mObjectInfo)
                && mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            setImageColor(color);
        }

        if(null != mDrawableImage) {
            mImage.setBackground(mDrawableImage);
            mImage.setVisibility(View.VISIBLE);

            if(null != mObjectInfo) {
                mObjectInfo.imageColor = color;
            }
        }

        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setShapeColor(color);
        }
    }

    /**
     * The index is recorded only when a tinted drawable exists. Proxies forward it either way.
     */
    public void setShapeIndex(int index) {
        if(null != mDrawableImage
                && null != mObjectInfo) {
            mObjectInfo.imageIndex = index;
        }

        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setShapeIndex(index);
        }
    }

    /**
     * A toolbar-style align that always pushes an undo entry.
     */
    public void setAlign(int align) {
        setAlign(align, true);
    }

    /**
     * align is a bit mask with at most one horizontal and one vertical action applied, chosen in
     * the order of the if chains. resetPosition first moves the pivot back to the body centre
     * without moving the object, so the margins set below refer to the unrotated box around the
     * centre. margin is the content's inset inside this view, so alignment puts the content, not
     * the frame, on the parent edge.
     */
    public void setAlign(int align, boolean undo) {
        resetPosition();

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();

        int margin = mFrameImage.getLeft();

        if (mImage != null) {
        	margin = mImage.getLeft();
		} else if (mText != null) {
			margin = mText.getLeft();
		}

        int width = bodyParams.width - (margin * 2);
        int height = (int)(bodyParams.height - mMarginR - (margin * 2));

        int rotateWidth, rotateHeight;
        rotateWidth = 0;
        rotateHeight = 0;

        int parentViewWidth = 0;
        int parentViewHeight = 0;
        if(mIsCloneObject) {
            if(null != mPanelCover) {
                parentViewWidth = mPanelCover.getWidth();
                parentViewHeight = mPanelCover.getHeight();
            }
        }
        else {
            if(null != mDecor) {
                parentViewWidth = mDecor.getWidth();
                parentViewHeight = mDecor.getHeight();
            }
        }

        // Rotated objects are pushed inward by half the growth of their bounding box. Example:
        // 200x100 at 30 degrees gives a bounding box of 223x186, so rotateWidth = 11 and
        // rotateHeight = 43. At 120 degrees the same box is swapped: rotateWidth = (186-200)/2 =
        // -7 and rotateHeight = 61.
        if (mDegree != 0) {
			if ((mDegree > 0 && mDegree < 90) ||
				(mDegree >= 180 && mDegree < 270) ) {
				Point size = getRotatedSize(width, height, mDegree % 180);
				rotateWidth = (size.x - width) / 2;
				rotateHeight = (size.y - height) / 2;
			} else {
				Point size = getRotatedSize(width, height, mDegree % 90);
				rotateWidth = (size.y - width) / 2;
				rotateHeight = (size.x - height) / 2;
			}
		}

        // horizontal: 8 left, 16 center, 32 right, 256 step left, 512 step right
        if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_LEFT)) {
        	if (mDegree != 0) {
        		objParams.leftMargin = rotateWidth - margin;
        	} else {
        		objParams.leftMargin = -margin;
        	}
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_HCENTER)) {
            objParams.leftMargin = (parentViewWidth - bodyParams.width)/2;
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_RIGHT)) {
        	if (mDegree != 0) {
        		objParams.leftMargin = parentViewWidth - bodyParams.width - rotateWidth + margin;
        	} else {
        		objParams.leftMargin = parentViewWidth - bodyParams.width + margin;
        	}
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_MOVE_LEFT)) {
            // Step moves shift by 3 pixels, and stop once about half the body would leave the
            // parent. Example: a 220-wide body stops stepping left when leftMargin - 1 is no
            // longer above -110.
            if(objParams.leftMargin - 1 > -(bodyParams.width / 2)) {
                objParams.leftMargin -= 3;
            }
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_MOVE_RIGHT)) {
            if(objParams.leftMargin + 1 < parentViewWidth - (bodyParams.width / 2)) {
                objParams.leftMargin += 3;
            }
        }

        // vertical: 1 top, 2 center, 4 bottom, 64 step up, 128 step down
        if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_TOP)) {
        	if (mDegree != 0) {
        		 objParams.topMargin = (int)(-mMarginR) + rotateHeight - margin;
        	} else {
        		 objParams.topMargin = (int)(-mMarginR) - margin;
        	}
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_VCENTER)) {
            // Centres the frame without the rotate band. Example: parent 400, body 160, mMarginR
            // 40 gives (400-120)/2 - 40 = 100.
            objParams.topMargin = (int)((parentViewHeight - (bodyParams.height - mMarginR)) / 2.0f - mMarginR);
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_ALIGN_BOTTOM)) {
        	if (mDegree != 0) {
        		objParams.topMargin = parentViewHeight - bodyParams.height - rotateHeight + margin;
        	} else {
        		objParams.topMargin = parentViewHeight - bodyParams.height + margin;
        	}
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_MOVE_UP)) {
            if(objParams.topMargin - 1 > -((bodyParams.height + mMarginR) / 2.0f)) {
                objParams.topMargin -= 3;
            }
        }
        else if(PanelUtil.containBit(align, PanelLayoutConst.PANEL_MOVE_DOWN)) {
            if(objParams.topMargin + 1 < parentViewHeight - ((bodyParams.height + mMarginR) / 2.0f)) {
                objParams.topMargin += 3;
            }
        }

        // The new margins are applied and mirrored, then written to the record before the optional
        // undo push, so the entry holds the aligned state.
        setObjectLayoutParams(objParams);
        setObjectInfo();
        if(undo) {
            pushUndo();
        }
    }

    /**
     * Only has an effect once addImage with a colour has created mDrawableImage.
     */
    public void setImageColor(int color) {
        if(null != mDrawableImage) {
            mDrawableImage.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public boolean isPressed() {
        return mPressed;
    }

    @Override
    public void setSelected(boolean selected) {
        if(null != mBody) {
            mSelected = selected;
            if(!mIsCloneObject) {
                mRotateWrapper.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            mFrameWrapper.setVisibility(selected ? View.VISIBLE : View.GONE);
            mDelete.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentViewWidth = 0;
        int parentViewHeight = 0;
        if(mIsCloneObject) {
            if(null != mPanelCover) {
                parentViewWidth = mPanelCover.getWidth();
                parentViewHeight = mPanelCover.getHeight();
            }
        }
        else {
            if(null != mDecor) {
                parentViewWidth = mDecor.getWidth();
                parentViewHeight = mDecor.getHeight();
            }
        }

        super.onMeasure(parentViewWidth, parentViewHeight);
    }

    /**
     * Installs the editing listeners for a normal object. Every type gets rotate and delete. The
     * content view gets the move listener. Images get corner edge handles. Shapes get the shape
     * line and point listeners, where corners keep the aspect ratio. Text gets the free line and
     * point listeners.
     */
    private void setListner() {
        if(mIsCloneObject) {
            return;
        }

        setRotateListner(mRotateWrapper);
        setDeleteListner(mDelete);

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE) {
            setMoveListner(mImage);

            if(null != mEdge) {
                for(int i = 0; i < mEdge.length; i++) {
                    setEdgeListner(mEdge[i]);
                }
            }
        }
        else if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            setMoveListner(mImage);

            if(null != mLine) {
                for(int i = 0; i < mLine.length; i++) {
                    setShapeLineListner(mLine[i]);
                }
            }

            if(null != mPoint) {
                for(int i = 0; i < mPoint.length; i++) {
                    setShapePointListner(mPoint[i]);
                }
            }
        }
        else {
            setMoveListner(mText);

            if(null != mLine) {
                for(int i = 0; i < mLine.length; i++) {
                    setLineListner(mLine[i]);
                }
            }

            if(null != mPoint) {
                for(int i = 0; i < mPoint.length; i++) {
                    setPointListner(mPoint[i]);
                }
            }
        }
    }

    /**
     * A clone can only be dragged or deleted. It has no rotate or resize handles.
     */
    private void setListnerCloneObject() {
        setCloneObjectDeleteListner(mDelete);
        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE) {
            setMoveListenerCloneObject(mImage);
        }
        else if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            setMoveListenerCloneObject(mImage);
        }
        else {
            setMoveListenerCloneObject(mText);
        }
    }

    /**
     * Passing this object while acting as a proxy marks the origin as pressed instead. null and
     * other objects pass through unchanged.
     */
    private void setPressedObject(PanelLayoutObject object) {
        if(null != mDecor) {
            if(object == mObject) {
                if(mIsListenerObject
                        && null != mOriginObject) {
                    mDecor.setPressedObject(mOriginObject);
                }
                else {
                    mDecor.setPressedObject(object);
                }
            }
            else {
                mDecor.setPressedObject(object);
            }
        }
    }

    /**
     * Same redirection as setPressedObject, applied to selection.
     */
    private void setSelectedObject(PanelLayoutObject object) {
        if(null != mDecor) {
            if(object == mObject) {
                if(mIsListenerObject
                        && null != mOriginObject) {
                    mDecor.setSelectedObject(mOriginObject);
                }
                else {
                    mDecor.setSelectedObject(object);
                }
            }
            else {
                mDecor.setSelectedObject(object);
            }
        }
    }

    /**
     * Drags a clone across the cover and turns it into a real object when released. The cell under
     * the finger is highlighted while moving. On release, the placement is computed in that cell,
     * the clone is removed from the cover, and the panel is asked to add an object of the same
     * type. A scale gesture is left to the panel by returning false.
     */
    private void setMoveListenerCloneObject(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(!mIsCloneObject) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {

                    float x = event.getRawX();
                    // Raw y is shifted by the action bar and status bar heights so it matches the
                    // cover's coordinates before the cell lookup.
                    float y = event.getRawY() - getResources().getDimensionPixelSize(R.dimen.panel_action_bar_height) - getResources().getDimensionPixelSize(R.dimen.status_bar_height);
                    int id = mPanelCover.getTouchedCellId(x, y);

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        mShowKeypad = false;
                        preMove(event, true);
                        break;

                    case MotionEvent.ACTION_MOVE :
                        // -1 means no cell under the finger, so the highlighted cell stays as it
                        // was.
                        if(id != -1)
                            mPanelCover.setSelectedCellId(id);
                        setMove(event, true);

                        if(mMoved
                                && !mMoving) {
                            mMoving = true;
                            mMovingComplete = false;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                        // A null result means no usable cell was found. The clone is still
                        // removed, and nothing is added.
                        PanelDbUtil.ObjectInfo object = setCloneObjectCoordination(event);
                        mPanelCover.removeCloneObject(mObject);
                        if(null != object) {
                            switch(mObjectInfo.type) {
                            case PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE :
                                mPanel.addImageInfoWith(object, true);
                                break;

                            case PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT :
                                mPanel.addTextInfo(object, true);
                                break;

                            case PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE :
                                mPanel.addShapeImageInfo(object, true);
                                break;
                            }
                        }
                        // No break here, so release also runs the cancel steps: flags are cleared
                        // and setMove runs with pressed false.
                        mMoving = false;

                    case MotionEvent.ACTION_CANCEL :
                        mMoving = false;
                        setMove(event, false);
                        mPinched = false;
                        mShowKeypad = false;
                        break;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Builds the record for the dropped object: a copy of the clone's record in the cell under the
     * finger, or in the panel's selected cell when the finger is outside all cells. It returns
     * null when neither gives a valid cell or the cell's location and size are unknown.
     */
    private PanelDbUtil.ObjectInfo setCloneObjectCoordination(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY() - getResources().getDimensionPixelSize(R.dimen.panel_action_bar_height) - getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        int id = mPanelCover.getTouchedCellId(x, y);

        if(id == -1) {
            id = mPanel.getSelectedCellId();
        }

        RelativeLayout.LayoutParams param = mPanelCover.getTouchedLayoutParam(id);

        if(id >= 0) {
            PanelDbUtil.ObjectInfo info = mObjectInfo.clone();
            info.cellId = id;

            int[] loc = mPanelCover.getRelativeCellCoordinate(id, x, y);

           if(null != loc
                   && null != param) {
                int width = info.width;
                int height = info.height;
                // Positions become relative to the cell's origin loc. Each is clamped to at least
                // -20, and an object reaching past the far edge is set to overhang by 20. Example:
                // cell at x 300 with width 250, object width 100, posX 500: 500 > 450, so posX =
                // 250-100+20 = 170.
                info.posX = (info.posX - loc[0]) < COORDINATION_THRESHOLD ? COORDINATION_THRESHOLD : (info.posX > (loc[0] + param.width - info.width) ? param.width - info.width - COORDINATION_THRESHOLD : (info.posX - loc[0]));
                info.posY = (info.posY - loc[1]) < COORDINATION_THRESHOLD ? COORDINATION_THRESHOLD : (info.posY > (loc[1] + param.height - info.height) ? param.height - info.height - COORDINATION_THRESHOLD : (info.posY - loc[1]));

                // An object larger than the cell is scaled to fit and its pivot moves by half the
                // shrink. Example: 400x200 into 250x300 gives ratio 0.625, so 250x125 and pivot
                // shifts of 75 and 37.
                if((width > param.width) || (height > param.height)) {
                    float ratio = Math.min( (float)param.width / (float)width, (float)param.height / (float)height);
                    info.width = (int)(width * ratio);
                    info.height = (int)(height * ratio);
                    info.pivotX -= (width - info.width) / 2;
                    info.pivotY -= (height - info.height) / 2;
                }

                // An axis that was oversized is centred in the cell, replacing the clamped
                // position from above.
                if(width > param.width) {
                    info.posX = (param.width - info.width) / 2;
                }
                if(height > param.height) {
                    info.posY = (param.height - info.height) / 2;
                }

                return info;
            }
            else {
                Debug.LogE("PanelLayoutObject", "setCloneObjectCoordination location is null!!");
            }
        }
        else {
            Debug.LogE("PanelLayoutObject", "setCloneObjectCoordination failed!");
        }

        return null;
    }

    /**
     * Main touch handling for the object's content. Outside decor edit mode, the decor is told to
     * intercept and the event is not consumed. A scale gesture that starts before a drag marks the
     * object pinched. Otherwise the handler tracks press and drag, hands release to the keypad or
     * colour view, and feeds every event to the gesture detector, whose answer becomes the return
     * value.
     */
    private void setMoveListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;

                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    if(null != mDecor) {
                        mDecor.setInterceptTouch(true);
                    }
                    return ret;
                }

                if(!mMoving
                        && mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                }
                else {
                    // A selected text object also passes the event to its field for cursor
                    // handling. Move events are passed only after the finger has left the
                    // tolerance, so a tap stays a tap.
                    if(mSelected
                            && (mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT)
                            && (mText != null)) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            if(checkMoved(event)) {
                                mText.onTouchEvent(event);
                            }
                        }
                        else {
                            mText.onTouchEvent(event);
                        }
                    }

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        mShowKeypad = false;

                        PanelLayoutDecor decor = mPanel.getDecor();
                        // Only one object may be pressed at a time. A second finger or object is
                        // ignored while another is pressed.
                        if(null != decor
                                && decor.hasPressedObject()) {
                            return ret;
                        }

                        setPressedObject(mObject);

                        // Selection itself happens in onSingleTapConfirmed. A down on an
                        // unselected object only passes null to the decor's setSelectedObject. A
                        // down on a selected text arms the keypad for a tap.
                        if(!mSelected) {
                            setSelectedObject(null);
                        }
                        else if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                            mShowKeypad = true;
                        }
                        preMove(event, true);
                        break;

                    case MotionEvent.ACTION_MOVE :
                        // setMove returns true while the finger is still within the tolerance, and
                        // the event is consumed without moving.
                        if(setMove(event, true)) {
                            return true;
                        }

                        // A drag that starts on an unselected object is not a move. The decor
                        // intercepts the rest of the gesture instead.
                        if(mMoved
                                && !mSelected) {
                            if(null != mDecor) {
                                mDecor.setInterceptTouch(true);
                            }

                            return true;
                        }
                        else if(mMoved
                                && !mMoving
                                && mSelected) {
                            // On the first real step of a selected drag, the keypad is hidden and
                            // the panel offset is snapshotted for the upward-scroll logic in
                            // setMove.
                            if(null != mPanel) {
                                mPanel.showKeypad(null, false, false);
                            }

                            mMoving = true;
                            initMovingGroupLayoutValues();
                            mMovingComplete = false;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                        mMoving = false;

                        // A tap on a selected object opens the keypad for armed text, and the
                        // colour view otherwise. After a drag, the colour view is shown and the
                        // panel offset is recomputed so the object is not hidden by the tab.
                        if(!mMoved) {
                            if(mSelected) {
                                if(mShowKeypad) {
                                    if(null != mPanel) {
                                        mPanel.showKeypad(((TextView)v).getText().toString(), true, true);
                                    }
                                }
                                else {
                                    if(null != mDecor) {
                                        mDecor.setDecorColorViewVisible(mObject);
                                    }
                                }
                            }

                            setGroupLayoutYOffset();
                        }
                        else {
                            if(null != mDecor) {
                                mDecor.setDecorColorViewVisible(mObject);
                                setGroupLayoutYOffset();
                            }

                            if(mShowKeypad) {
                                if(TextUtils.isEmpty(((TextView)v).getText().toString())) {
                                    if(null != mPanel) {
                                        mPanel.showKeypad(null, true, true);
                                    }
                                }
                            }
                        }

                        if(mSelected) {
                            if(null != mPanel) {
                                mPanel.enableObjectAlign();
                            }
                        }

                        // No break after this, so release falls into the cancel steps: the undo
                        // snapshot from preMove is kept only if the margins changed, and the
                        // pressed mark is cleared.
                        setMove(event, false);

                    case MotionEvent.ACTION_CANCEL :
                        mMoving = false;
                        handleUndo(UNDO_XY);
                        setPressedObject(null);
                        mPinched = false;
                        mShowKeypad = false;
                        break;
                    }

                    if(null != mGestureDetector) {
                        ret = mGestureDetector.onTouchEvent(event);
                    }
                    else {
                        ret = true;
                    }
                }

                return ret;
            }
        });
    }

    /**
     * Rotate handle. Down moves the pivot to the centre and pushes an undo snapshot; moves set the
     * angle; release keeps the snapshot only if the degree changed. Events are consumed except
     * outside decor mode or during a scale gesture.
     */
    private void setRotateListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        preRotate(event, true);
						if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
							if(null != mPanel) {
								mPanel.showKeypad(null,false,false);
							}
						}
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setRotate(event, true);

                        if(mMoved
                                && !mRotating
                                && mSelected) {
                            mRotating = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        if(mRotating) {
                            if(null != mDecor) {
                                mDecor.setDecorColorViewVisible(mObject);
                            }
                            mRotating = false;

                            setGroupLayoutYOffset();
                        }
                        setRotate(event, false);
                        handleUndo(UNDO_R);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Corner handles for images. Down anchors the opposite corner and pushes a snapshot; moves
     * resize with the aspect ratio kept; release keeps the snapshot only if the body size changed.
     */
    private void setEdgeListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        preEdge(v, event, true);
						if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
							if(null != mPanel) {
								mPanel.showKeypad(null,false,false);
							}
						}
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setEdge(v, event, true);

                        if(mMoved
                                && !mMoving
                                && mSelected) {
                            mMoving = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        if(mMoving) {
                            if(null != mDecor) {
                                mDecor.setDecorColorViewVisible(mObject);
                            }
                            mMoving = false;

                            setGroupLayoutYOffset();
                        }
                        setEdge(v, event, false);
                        handleUndo(UNDO_WH);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Side handles for text. The flow matches the edge listener, but mMoving is not tracked, so
     * release does not refresh the colour view or the panel offset.
     */
    private void setLineListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        preLine(v, event, true);
						if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
							if(null != mPanel) {
								mPanel.showKeypad(null,false,false);
							}
						}
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setLine(v, event, true);
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        setLine(v, event, false);
                        handleUndo(UNDO_WH);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Corner handles for text, which resize freely. Release handling matches the line listener.
     */
    private void setPointListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        prePoint(v, event, true);
						if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
							if(null != mPanel) {
								mPanel.showKeypad(null,false,false);
							}
						}
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setPoint(v, event, true);
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        setPoint(v, event, false);
                        handleUndo(UNDO_WH);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Side handles for shapes. Unlike the text version, it tracks mMoving, so release shows the
     * colour view and recomputes the panel offset.
     */
    private void setShapeLineListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        preLine(v, event, true);
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setLine(v, event, true);

                        if(mMoved
                                && !mMoving
                                && mSelected) {
                            mMoving = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        if(mMoving) {
                            if(null != mDecor) {
                                mDecor.setDecorColorViewVisible(mObject);
                            }
                            mMoving = false;

                            setGroupLayoutYOffset();
                        }
                        setLine(v, event, false);
                        handleUndo(UNDO_WH);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Corner handles for shapes. setPoint keeps their aspect ratio, and release handling matches
     * the shape line listener.
     */
    private void setShapePointListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return false;
                }

                if(mPanel.isInScaleProgress(event, true)) {
                    mPinched = true;
                    return false;
                }
                else {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mPinched = false;
                        setPressedObject(mObject);
                        prePoint(v, event, true);
                        break;

                    case MotionEvent.ACTION_MOVE :
                        setPoint(v, event, true);

                        if(mMoved
                                && !mMoving
                                && mSelected) {
                            mMoving = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        if(mMoving) {
                            if(null != mDecor) {
                                mDecor.setDecorColorViewVisible(mObject);
                            }
                            mMoving = false;

                            setGroupLayoutYOffset();
                        }
                        setPoint(v, event, false);
                        handleUndo(UNDO_WH);
                        setPressedObject(null);
                        mPinched = false;
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * A proxy unregisters itself from the decor and then removes the origin; a normal object
     * removes itself.
     */
    private void setDeleteListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR) {
                    return;
                }

                if(null != mDecor) {
                    if(mIsListenerObject
                            && null != mOriginObject) {
                        mDecor.removeListenerObject();
                        mDecor.removeObject(mOriginObject, true);
                    }
                    else {
                        mDecor.removeObject(mObject, true);
                    }
                }
            }
        });
    }

    /**
     * Only clone objects install this, so mIsCloneObject is true and the edit-mode test never
     * stops the click.
     */
    private void setCloneObjectDeleteListner(View view) {
        if(null == view) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mPanel.getEditMode() != PanelLayoutConst.PANEL_EDIT_MODE_DECOR
                        && !mIsCloneObject) {
                    return;
                }

                if(null != mPanelCover) {
                    mPanelCover.removeCloneObject(mObject);
                }
            }
        });
    }

    private void setPressed(View view, boolean pressed) {
        if(null == view) {
            return;
        }

        view.setPressed(pressed);
    }

    /**
     * Returns true when handles cannot be used, because the object is not selected or a scale
     * gesture is active. Their pressed look is cleared first. Every pre and set handle step stops
     * when this returns true.
     */
    private boolean setPressedState(boolean pressed) {
        boolean ret = false;
        if(mSelected
                && !mPinched) {
            setPressed(mRotateImage, pressed);
            setPressed(mFrameImage, pressed);
        }
        else {
            setPressed(mRotateImage, false);
            setPressed(mFrameImage, false);
            ret = true;
        }

        return ret;
    }

    /**
     * Mirrors the margins onto the origin for proxies, so both views stay in the same place.
     */
    private void setObjectLayoutParams(RelativeLayout.LayoutParams objParams) {
        if(null == objParams) {
            return;
        }

        setLayoutParams(objParams);
        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setObjLayoutParams(objParams.leftMargin, objParams.topMargin);
        }
    }

    /**
     * Refreshes mRatio after every size change, so the next corner resize keeps the new
     * proportions. The size is mirrored to the origin for proxies.
     */
    private void setBodyLayoutParams(RelativeLayout.LayoutParams bodyParams) {
        if(null == bodyParams) {
            return;
        }
        if(null != mBody) {
            mBody.setLayoutParams(bodyParams);
            setRatio((float)bodyParams.width / (float)(bodyParams.height - mMarginR));
        }
        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setBodyLayoutParams(bodyParams.width, bodyParams.height);
        }
    }

    private void cancelUndo() {
        if(null != mPanel) {
            mPanel.cancelUndo();
        }
    }

    /**
     * Snapshots are keyed "undo_chg" and always name the origin when this is a proxy, so undo
     * restores the object that is saved.
     */
    private void pushUndo() {
        if(null != mPanel) {
            if(mIsListenerObject
                    && null != mOriginObject) {
                mPanel.pushUndo("undo_chg", mOriginObject, true);
            }
            else {
                mPanel.pushUndo("undo_chg", mObject, true);
            }
        }
    }

    /**
     * Each gesture pushes a snapshot at down. On release this keeps it when the relevant property
     * changed and cancels it otherwise, so taps add no undo entries.
     */
    private void handleUndo(int type) {
        boolean result = false;

        switch(type) {
        case UNDO_XY :
            result = isObjectMoved();
            break;

        case UNDO_WH :
            result = isObjectChanged();
            break;

        case UNDO_R :
            result = isObjectRotated();
            break;
        }

        if(result) {
            pushUndo();
        }
        else {
            cancelUndo();
        }
    }

    /**
     * Compares against mPreWidth and mPreHeight, which preEdge, preLine and prePoint capture.
     */
    private boolean isObjectChanged() {
        if(null == mBody) {
            return false;
        }

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();

        if((null != bodyParams) && ((mPreWidth != bodyParams.width) || (mPreHeight != bodyParams.height))) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isObjectRotated() {
        return !(mPreDegree == mDegree);
    }

    /**
     * Compares against mPreLeftMargin and mPreTopMargin, which preMove captures. setAlign pushes
     * its own entry instead.
     */
    private boolean isObjectMoved() {
        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();

        if((null != objParams) && ((mPreLeftMargin != objParams.leftMargin) || (mPreTopMargin != objParams.topMargin))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * preRotate with pressed false moves the pivot to the centre and sets mPreDegree without
     * pushing. The previous point is then replaced with scaled coordinates, because setMove works
     * in panel units.
     */
    private void preMove(MotionEvent event, boolean pressed) {
        preRotate(event, false);

        mFrameImage.setActivated(pressed);

        float x = event.getRawX() / mPanel.getScaleFactor();
        float y = event.getRawY() / mPanel.getScaleFactor();

        mPrevX = x;
        mPrevY = y;
        mMoved = false;

        // The panel translation is kept, so setMove can count a scroll of the panel during the
        // drag as movement.
        mTransX = mPanel.getTranslationX();
        mTransY = mPanel.getTranslationY();

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        mMarginX = x - objParams.leftMargin;
        mMarginY = y - objParams.topMargin;

        mPreLeftMargin = objParams.leftMargin;
        mPreTopMargin = objParams.topMargin;

        pushUndo();
    }

    /**
     * Once true, it stays true for the gesture. Both the tolerance and the coordinates are divided
     * by the scale factor, so the test is the same as comparing raw pixels against
     * PANEL_TOUCH_TOLERANCE.
     */
    private boolean checkMoved(MotionEvent event) {
        if(mMoved
                || (null == event)
                || (null == mPanel)) {
            return mMoved;
        }

        float tolerance = PanelLayoutConst.PANEL_TOUCH_TOLERANCE / mPanel.getScaleFactor();

        float x = event.getRawX() / mPanel.getScaleFactor();
        float y = event.getRawY() / mPanel.getScaleFactor();

        if(Math.abs(x - mPrevX) <= tolerance
                && Math.abs(y - mPrevY) <= tolerance) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Moves a selected object with the finger. It returns true only to consume events that are
     * still within the tolerance; otherwise it returns false. An unselected or pinched object just
     * loses its active frame. The new margins are the finger minus the down offset, limited by
     * setMarginLimit, then mirrored and written to the record.
     */
    private boolean setMove(MotionEvent event, boolean pressed) {
        if(null == mPanel) {
            return false;
        }

        boolean ret = false;
        float x = event.getRawX() / mPanel.getScaleFactor();
        float y = event.getRawY() / mPanel.getScaleFactor();
        boolean up = false;

        if(null == mRotateImage
                || null == mFrameImage) {
            return ret;
        }

        if(!mMoved) {
            if(PanelUtil.equalf(mPanel.getTranslationX(), mTransX)
                    && PanelUtil.equalf(mPanel.getTranslationY(), mTransY)) {
                mMoved = checkMoved(event);
            }
            else {
                mMoved = true;
            }
        }

        setPressed(mRotateImage, false);
        setPressed(mFrameImage, false);

        if(!mSelected
                || mPinched) {
            mFrameImage.setActivated(false);
            return ret;
        }

        mFrameImage.setActivated(pressed);

        // still inside the touch tolerance: consume the event without moving
        if(!mMoved) {
            return true;
        }

        if(PanelUtil.equalf(x, mPrevX)
                && PanelUtil.equalf(y, mPrevY)) {
            return ret;
        }

        // Any step that is not upward re-snapshots the panel offset, so an upward scroll always
        // measures from the latest downward point.
        if(y < mPrevY) {
            up = true;
        }
        else {
            initMovingGroupLayoutValues();
        }

        mPrevX = x;
        mPrevY = y;

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if(null != objParams) {
            objParams.leftMargin = (int)(x - mMarginX);
            objParams.topMargin = (int)(y - mMarginY);
        }

        setMarginLimit(objParams);

        // While the panel is scrolled so the decor's top is above view, an upward drag near the
        // top pulls the panel back. Example: moving distance -150 gives mDistanceValue 150; at
        // topMargin 40 the panel moves to its start offset + 110. Once topMargin goes negative,
        // the pulling stops for this drag.
        if(up
                && !mMovingComplete
                && (mGroupLayoutTransYOffset < 0.0f)
                && (mDecoLayoutMovingDistance < 0.0f)
                && (mRemainMovingDistance < mDistanceValue)
                && (null != objParams)) {
            if((objParams.topMargin > 0)
                    && (objParams.topMargin < mDistanceValue)) {
                mRemainMovingDistance = mDistanceValue - objParams.topMargin;
                mPanel.setLayoutYOffset(mGroupLayoutTransYOffset + mRemainMovingDistance, false);
            }
            else if(objParams.topMargin < 0) {
                mMovingComplete = true;
            }
        }

        setObjectLayoutParams(objParams);
        setObjectInfo();

        return ret;
    }

    /**
     * Rotates (ox, oy) about (px, py) by degree and rounds to whole pixels. With y pointing down,
     * positive degrees turn clockwise, as setRotation does. Example: (10, 0) about the origin at
     * 90 degrees gives (0, 10).
     */
    private PointF getRotatedPoint(float ox, float oy, float px, float py, double degree) {
        double rad = Math.toRadians(degree);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        double dx = ox - px;
        double dy = oy - py;

        double x = dx * cos - dy * sin + px;
        double y = dx * sin + dy * cos + py;

        float rx = Math.round(x);
        float ry = Math.round(y);

        return new PointF(rx, ry);
    }

    /**
     * Size of the box that bounds a width x height rectangle turned by degree. It is only valid
     * for 0 to 90 degrees, which is why setAlign passes the angle modulo 180 or 90.
     */
    private Point getRotatedSize(int width, int height, double degree) {
    	double rad = Math.toRadians(degree);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        int w = (int)(width * cos + height * sin);
        int h = (int)(width * sin + height * cos);

        return new Point( w, h);
    }

    /**
     * Moves the pivot to the centre of the frame area below the rotate band without moving the
     * object on screen. The margins shift by the difference between where the centre is drawn
     * under the old pivot and where it would be unrotated. At 0 degrees that difference is zero
     * and only the pivot changes.
     */
    private void resetPosition() {
        float ox = getWidth() / 2;
        float oy = ((getHeight() - mMarginR) / 2.0f) + mMarginR;

        if(PanelUtil.equalf(ox, getPivotX())
                && PanelUtil.equalf(oy, getPivotY())) {
            return;
        }

        PointF point = getRotatedPoint(ox, oy, getPivotX(), getPivotY(), mDegree);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        objParams.leftMargin = (int)(objParams.leftMargin + (point.x - ox));
        objParams.topMargin = (int)(objParams.topMargin + (point.y - oy));

        setObjectLayoutParams(objParams);
        setDegree(ox, oy, mDegree);
    }

    /**
     * Stops when handles are not usable. Otherwise it records the raw down point, re-centres the
     * pivot, and snapshots the degree for isObjectRotated. Only a real rotate gesture (pressed
     * true) pushes undo; preMove pushes its own.
     */
    private void preRotate(MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getRawX();
        float y = event.getRawY();
        mPrevX = x;
        mPrevY = y;
        mMoved = false;

        resetPosition();

        mPreDegree = mDegree;

        if(pressed) {
            pushUndo();
        }
    }

    private void setRotate(MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        if(null == event) {
            return;
        }

        if(null == mPanel) {
            return;
        }

        if(null == mDecor) {
            return;
        }

        float x = event.getRawX();
        float y = event.getRawY();

        // Nothing turns until the finger leaves the tolerance box around the down point. After
        // that, every change of position counts.
        if(!mMoved
                && (Math.abs(x - mPrevX) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)
                && (Math.abs(y - mPrevY) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)) {
            return;
        }

        if(PanelUtil.equalf(x, mPrevX)
                && PanelUtil.equalf(y, mPrevY)) {
            return;
        }

        float pivotX = getWidth() / 2;
        float pivotY = ((getHeight() - mMarginR) / 2.0f) + mMarginR;
        // The finger's offset from the pivot, using the decor's parent, the decor and this view's
        // positions plus the panel translation in unscaled units. The y term also adds half this
        // view's width.
        int dstX = (int)(x - (((View)mDecor.getParent()).getLeft() + mDecor.getLeft() + getLeft() + pivotX + (mPanel.getTranslationX() / mPanel.getScaleFactor())));
        int dstY = (int)(y - (((View)mDecor.getParent()).getTop() + mDecor.getTop() + getTop() + pivotY + (mPanel.getTranslationY() / mPanel.getScaleFactor()) + (getWidth() / 2)));
        float rotate = (float)Math.toDegrees(Math.atan2(dstY, dstX));
        // atan2 gives 0 to the right, and adding 90 makes 0 point straight up from the pivot.
        // Example: a finger straight above gives -90 + 450 = 360 % 360 = 0; a finger to the right
        // gives 90.
        float degree = (rotate + 450) % 360;

        // snap to the nearest right angle within 5 degrees
        if((degree > 355)
                || (degree < 5)) {
            degree = 0;
        }
        else if((degree > 85)
                && (degree < 95)) {
            degree = 90;
        }
        else if((degree > 175)
                && (degree < 185)) {
            degree = 180;
        }
        else if((degree > 265)
                && (degree < 275)) {
            degree = 270;
        }

        // The degree is applied and recorded only when it changes. The record keeps it truncated
        // to int.
        if(mDegree != degree) {
            setDegree(pivotX, pivotY, degree);
            setObjectInfo();
        }

        mPrevX = x;
        mPrevY = y;

        mMoved = true;
    }

    /**
     * Changing the pivot with the same degree moves the object on screen. Callers first shift the
     * margins by the amount getRotatedPoint gives, so the view stays where it was drawn.
     */
    private void setDegree(float pivotX, float pivotY, float degree) {
        mDegree = degree;
        setPivotX(pivotX);
        setPivotY(pivotY);
        setRotation(mDegree);

        if(mIsListenerObject
                && null != mOriginObject) {
            mOriginObject.setDegree(pivotX, pivotY, degree);
        }
    }

    private void setRatio(float ratio) {
        mRatio = ratio;
    }

    /**
     * Prepares a corner resize. The touch point is rotated back about the current pivot, so later
     * deltas follow the object's own axes. The pivot then moves to the corner opposite the grabbed
     * handle, and the margins shift so nothing moves on screen. Resizing around that pivot keeps
     * the opposite corner fixed. Finally the body size is snapshotted and undo pushed.
     */
    private void preEdge(View view, MotionEvent event, boolean pressed) {
        if((null == mFrameImage)
                || (null == mRotateImage)){
            return;
        }

        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getRawX();
        float y = event.getRawY();

        if(mDegree != 0) {
            mPivotX = getPivotX();
            mPivotY = getPivotY();
            PointF correctionPoint = getRotatedPoint(x, y, mPivotX, mPivotY, -mDegree);
            mPrevX = (int)correctionPoint.x;
            mPrevY = (int)correctionPoint.y;
        }
        else {
            mPrevX = x;
            mPrevY = y;
        }

        mMoved = false;

        float ox;
        float oy;

        // Top-left handles anchor at the bottom-right corner, top-right at bottom-left,
        // bottom-left at top-right, bottom-right at top-left. Any other view stops here.
        if(view.equals(mEdge[0])
                || view.equals(mEdge[1])) {
            ox = getWidth();
            oy = getHeight();
        }
        else if(view.equals(mEdge[2])
                || view.equals(mEdge[3])) {
            ox = 0;
            oy = getHeight();
        }
        else if(view.equals(mEdge[4])
                || view.equals(mEdge[5])) {
            ox = getWidth();
            oy = 0;
        }
        else if(view.equals(mEdge[6])
                || view.equals(mEdge[7])) {
            ox = 0;
            oy = 0;
        }
        else {
            return;
        }

        PointF point = getRotatedPoint(ox, oy, getPivotX(), getPivotY(), mDegree);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if(null == objParams) {
            return;
        }

        if(null != point) {
            objParams.leftMargin = (int)(objParams.leftMargin + (point.x - ox));
            objParams.topMargin = (int)(objParams.topMargin + (point.y - oy));
        }

        setObjectLayoutParams(objParams);
        setDegree(ox, oy, mDegree);

        if(null != mBody) {
            RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
            if(null != bodyParams) {
                mPreWidth = bodyParams.width;
                mPreHeight = bodyParams.height;
                pushUndo();
            }
        }
    }

    /**
     * One step of a corner resize. The first step waits for the tolerance. Text raises its minimum
     * height to the last line's bottom plus the frame. Deltas are rotated into object axes and
     * divided by the panel scale. Each corner clamps the delta to the min and max sizes and
     * corrects it toward mRatio, favouring the axis that moved more. The step is dropped if the
     * corrected size leaves the range. Top or left corners also move the margins so the anchor
     * stays put, and the pivot is reset to the anchor in the new size.
     */
    private void setEdge(View view, MotionEvent event, boolean pressed) {
        if((null == mFrameImage)
                || (null == mRotateImage)) {
            return;
        }

        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getRawX();
        float y = event.getRawY();

        if(!mMoved
                && (Math.abs(x - mPrevX) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)
                && (Math.abs(y - mPrevY) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)) {
            return;
        }

        if(PanelUtil.equalf(x, mPrevX)
                && PanelUtil.equalf(y, mPrevY)) {
            return;
        }

        mMoved = true;

        int defWidth = mMinWidth;
        int defHeight = mMinHeight;
        int pMaxWidth = mMaxWidth;
        int pMaxHeight = mMaxHeight;

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            Rect rect = new Rect();
            mText.getLineBounds(mText.getLineCount() - 1, rect);

            int mTextHeight = rect.bottom;
            if(mTextHeight < mTextpadding) {
                mTextHeight  = mTextpadding;
            }

            defHeight = (int)(mTextHeight + mMarginF + mMarginR);
        }

        float scaleFactor = mPanel.getScaleFactor();

        int moveX;
        int moveY;

        if(mDegree != 0) {
            PointF correctionPoint = getRotatedPoint(x, y, mPivotX, mPivotY, -mDegree);
            moveX = (int)((correctionPoint.x - mPrevX) / scaleFactor);
            moveY = (int)((correctionPoint.y - mPrevY) / scaleFactor);
            mPrevX = correctionPoint.x;
            mPrevY = correctionPoint.y;
        }
        else {
            moveX = (int)((x - mPrevX) / scaleFactor);
            moveY = (int)((y - mPrevY) / scaleFactor);
            mPrevX = x;
            mPrevY = y;
        }



        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();

        float width;
        float height;
        float ratio;

        // Example for the top-left pair: body 220x160, mMarginR 40 and mRatio 1.833 with moveX
        // -30, moveY 0 gives 250/120 = 2.08 > mRatio. So moveY = (int)(-30/1.833) = -16 and the
        // body becomes 250x176, ratio 1.838.
        if(view.equals(mEdge[0])
                || view.equals(mEdge[1])) {
            if((bodyParams.width - moveX) < defWidth) {
                moveX = (bodyParams.width - defWidth);
            }
            else if((bodyParams.width - moveX) > pMaxWidth) {
                moveX = (bodyParams.width - pMaxWidth);
            }

            if((bodyParams.height - moveY) < defHeight) {
                moveY = (bodyParams.height - defHeight);
            }
            else if((bodyParams.height - moveY) > pMaxHeight) {
                moveY = (bodyParams.height - pMaxHeight);
            }

            width = bodyParams.width - moveX;
            height = bodyParams.height - moveY - mMarginR;
            ratio = width / height;

            if(ratio > mRatio) {
                if((moveY > 0) && (Math.abs(moveY) > Math.abs(moveX))) {
                    moveX = (int)(moveY * mRatio);
                }
                else {
                    moveY = (int)(moveX / mRatio);
                }
            }
            else if(ratio < mRatio) {
                if((moveX > 0) && (Math.abs(moveX) > Math.abs(moveY))) {
                    moveY = (int)(moveX / mRatio);
                }
                else {
                    moveX = (int)(moveY * mRatio);
                }
            }

            float moveWidth = bodyParams.width - moveX;
            if(moveWidth > pMaxWidth
                    || (bodyParams.height - moveY) > pMaxHeight
                    || (moveWidth < defWidth)
                    || ((bodyParams.height - moveY) < defHeight)) {
                return;
            }
            objParams.leftMargin += moveX;
            objParams.topMargin += moveY;
            setObjectLayoutParams(objParams);
            bodyParams.width -= moveX;
            bodyParams.height -= moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, bodyParams.height, mDegree);
        }
        else if(view.equals(mEdge[2])
                || view.equals(mEdge[3])) {
            if((bodyParams.width + moveX) < defWidth) {
                moveX = (defWidth - bodyParams.width);
            }
            else if((bodyParams.width + moveX) > pMaxWidth) {
                moveX = (pMaxWidth - bodyParams.width);
            }

            if((bodyParams.height - moveY) < defHeight) {
                moveY = (bodyParams.height - defHeight);
            }
            else if((bodyParams.height - moveY) > pMaxHeight) {
                moveY = (bodyParams.height - pMaxHeight);
            }

            width = bodyParams.width + moveX;
            height = bodyParams.height - moveY - mMarginR;
            ratio = width / height;

            if(ratio > mRatio) {
                if((moveY > 0) && (Math.abs(moveY) > Math.abs(moveX))) {
                    moveX = - (int)(moveY * mRatio);
                }
                else {
                    moveY = - (int)(moveX / mRatio);
                }
            }
            else if(ratio < mRatio) {
                if((moveX < 0) && (Math.abs(moveX) > Math.abs(moveY))) {
                    moveY = - (int)(moveX / mRatio);
                }
                else {
                    moveX = - (int)(moveY * mRatio);
                }
            }

            if((bodyParams.width + moveX) > pMaxWidth
                    || (bodyParams.height - moveY) > pMaxHeight
                    || (bodyParams.width + moveX < defWidth)
                    || (bodyParams.height - moveY < defHeight)) {
                return;
            }
            objParams.topMargin += moveY;
            setObjectLayoutParams(objParams);
            bodyParams.width += moveX;
            bodyParams.height -= moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(0, bodyParams.height, mDegree);
        }
        else if(view.equals(mEdge[4])
                || view.equals(mEdge[5])) {
            if((bodyParams.width - moveX) < defWidth) {
                moveX = (bodyParams.width - defWidth);
            }
            else if((bodyParams.width - moveX) > pMaxWidth) {
                moveX = (bodyParams.width - pMaxWidth);
            }

            if((bodyParams.height + moveY) < defHeight) {
                moveY = (defHeight - bodyParams.height);
            }
            else if((bodyParams.height + moveY) > pMaxHeight) {
                moveY = (pMaxHeight - bodyParams.height);
            }

            width = bodyParams.width - moveX;
            height = bodyParams.height + moveY - mMarginR;
            ratio = width / height;

            if(ratio > mRatio) {
                if((moveY < 0) && (Math.abs(moveY) > Math.abs(moveX))) {
                    moveX = - (int)(moveY * mRatio);
                }
                else {
                    moveY = - (int)(moveX / mRatio);
                }
            }
            else if(ratio < mRatio) {
                if((moveX > 0) && (Math.abs(moveX) > Math.abs(moveY))) {
                    moveY = - (int)(moveX / mRatio);
                }
                else {
                    moveX = - (int)(moveY * mRatio);
                }
            }

            if((bodyParams.width - moveX) > pMaxWidth
                    || (bodyParams.height + moveY) > pMaxHeight
                    || (bodyParams.width - moveX) < defWidth
                    || (bodyParams.height + moveY) < defHeight) {
                return;
            }
            objParams.leftMargin += moveX;
            setObjectLayoutParams(objParams);
            bodyParams.width -= moveX;
            bodyParams.height += moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, 0, mDegree);
        }
        else if(view.equals(mEdge[6])
                || view.equals(mEdge[7])) {
            if((bodyParams.width + moveX) < defWidth) {
                moveX = (defWidth - bodyParams.width);
            }
            else if((bodyParams.width + moveX) > pMaxWidth) {
                moveX = (pMaxWidth - bodyParams.width);
            }

            if((bodyParams.height + moveY) < defHeight) {
                moveY = (defHeight - bodyParams.height);
            }
            else if((bodyParams.height + moveY) > pMaxHeight) {
                moveY = (pMaxHeight - bodyParams.height);
            }

            // Example for the bottom-right pair: body 220x160, mRatio 1.833 and moveX 30 gives
            // 250/120, above the ratio, so moveY = 16 and the body becomes 250x176. This corner is
            // the only one whose margins stay fixed.
            width = bodyParams.width + moveX;
            height = bodyParams.height + moveY - mMarginR;
            ratio = width / height;

            if(ratio > mRatio) {
                if((moveY < 0) && (Math.abs(moveY) > Math.abs(moveX))) {
                    moveX = (int)(moveY * mRatio);
                }
                else {
                    moveY = (int)(moveX / mRatio);
                }
            }
            else if(ratio < mRatio) {
                if((moveX < 0) && (Math.abs(moveX) > Math.abs(moveY))) {
                    moveY = (int)(moveX / mRatio);
                }
                else {
                    moveX = (int)(moveY * mRatio);
                }
            }

            if((bodyParams.width + moveX) > pMaxWidth
                    || (bodyParams.height + moveY) > pMaxHeight
                    || (bodyParams.width + moveX) < defWidth
                    || (bodyParams.height + moveY) < defHeight) {
                return;
            }
            bodyParams.width += moveX;
            bodyParams.height += moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(0, 0, mDegree);
        }

        setTextLayout();
        setObjectInfo();
    }

    /**
     * Used by a proxy to mirror margins. The arguments are absolute margins, not deltas, and
     * nothing is forwarded again.
     */
    private void setObjLayoutParams(int moveX, int moveY) {
        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        objParams.leftMargin = moveX;
        objParams.topMargin = moveY;
        setLayoutParams(objParams);
    }

    /**
     * Mirrored size from a proxy. It updates mRatio like the private setter but does not forward
     * further.
     */
    private void setBodyLayoutParams(int width, int height) {
        if(null != mBody) {
            RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
            bodyParams.width = width;
            bodyParams.height = height;
            mBody.setLayoutParams(bodyParams);
            setRatio((float)bodyParams.width / (float)(bodyParams.height - mMarginR));
        }
    }

    private boolean isObjectType(int type) {
        return (mObjectInfo != null
                && mObjectInfo.type == type);
    }

    /**
     * Text rotated between 90 and 270 degrees, inclusive, skips the margin limit during line and
     * point resizes.
     */
    private boolean isRotateSkip() {
        return mDegree >= 90 && mDegree <= 270;
    }

    /**
     * Prepares a side resize. The view-local down point drives the size delta, and the raw point
     * drives the tolerance. Top and left lines anchor at the bottom-right corner, right and bottom
     * lines at the top-left. The pivot moves there with the same on-screen compensation as
     * preEdge. Upright text is kept inside the parent. Then the size is snapshotted and undo
     * pushed.
     */
    private void preLine(View view, MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getX();
        float y = event.getY();

        float rawx = event.getRawX();
        float rawy = event.getRawY();

        mFirstX = x;
        mFirstY = y;

        mPrevX = rawx;
        mPrevY = rawy;

        mMoved = false;

        float ox;
        float oy;

        if(view.equals(mLine[0])
                || view.equals(mLine[1])) {
            ox = getWidth();
            oy = getHeight();
        }
        else if(view.equals(mLine[2])
                || view.equals(mLine[3])) {
            ox = 0;
            oy = 0;
        }
        else {
            return;
        }

        PointF point = getRotatedPoint(ox, oy, getPivotX(), getPivotY(), mDegree);
        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if(null != objParams) {
            objParams.leftMargin = (int)(objParams.leftMargin + (point.x - ox));
            objParams.topMargin = (int)(objParams.topMargin + (point.y - oy));

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                setMarginLimit(objParams);
            }

            setObjectLayoutParams(objParams);
            setDegree(ox, oy, mDegree);

            if(null != mBody) {
                RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
                if(null != bodyParams) {
                    mPreWidth = bodyParams.width;
                    mPreHeight = bodyParams.height;
                    pushUndo();
                }
            }
        }
    }

    /**
     * One step of a side resize. The delta is half the distance between the current and the down
     * point in the handle's own coordinates, so a 40-pixel drag gives 20. Top and left lines
     * change size and margin together; right and bottom lines change size only. For upright text,
     * a margin that hit the limit stops the step after applying only the clamped margins.
     */
    private void setLine(View view, MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getX();
        float y = event.getY();
        float rawx = event.getRawX();
        float rawy = event.getRawY();

        if(!mMoved
                && (Math.abs(rawx - mPrevX) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)
                && (Math.abs(rawy - mPrevY) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)) {
            return;
        }

        if(PanelUtil.equalf(rawx, mPrevX)
                && PanelUtil.equalf(rawy, mPrevY)) {
            return;
        }

        mPrevX = rawx;
        mPrevY = rawy;

        mMoved = true;

        int defWidth = mMinWidth;
        int defHeight = mMinHeight;
        int pMaxWidth = mMaxWidth;
        int pMaxHeight = mMaxHeight;

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            Rect rect = new Rect();
            // The cursor moves to the start of the text before the line bounds are read for the
            // text's minimum height.
            Selection.setSelection(mText.getText(), 0);
            mText.getLineBounds(mText.getLineCount() - 1, rect);

            int mTextHeight = rect.bottom;
            if(mTextHeight < mTextpadding) {
                mTextHeight  = mTextpadding;
            }
            defHeight = (int)(mTextHeight + mMarginF + mMarginR);
        }

        int moveX;
        int moveY;

        moveX = (int) ((x - mFirstX) / 2);
        moveY = (int) ((y - mFirstY) / 2);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();

        if((null == objParams) || (null == bodyParams)) {
            return;
        }

        // Each side first clamps its delta into [min, max]. Only the max bound is checked again
        // before applying.
        if(view.equals(mLine[0])) {
            if((bodyParams.height - moveY) < defHeight) {
                moveY = (bodyParams.height - defHeight);
            }
            else if((bodyParams.height - moveY) > pMaxHeight) {
                moveY = (bodyParams.height - pMaxHeight);
            }

            if((bodyParams.height - moveY) > pMaxHeight) {
                return;
            }
            objParams.topMargin += moveY;

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }

            setObjectLayoutParams(objParams);
            bodyParams.height -= moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, bodyParams.height, mDegree);
        }
        else if(view.equals(mLine[1])) {
            if((bodyParams.width - moveX) < defWidth) {
                moveX = (bodyParams.width - defWidth);
            }
            else if((bodyParams.width - moveX) > pMaxWidth) {
                moveX = (bodyParams.width - pMaxWidth);
            }

            if((bodyParams.width - moveX) > pMaxWidth) {
                return;
            }
            objParams.leftMargin += moveX;

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }

            setObjectLayoutParams(objParams);
            bodyParams.width -= moveX;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, bodyParams.height, mDegree);
        }
        else if(view.equals(mLine[2])) {
            if((bodyParams.width + moveX) < defWidth) {
                moveX = (defWidth - bodyParams.width);
            }
            else if((bodyParams.width + moveX) > pMaxWidth) {
                moveX = (pMaxWidth - bodyParams.width);
            }

            if((bodyParams.width + moveX) > pMaxWidth) {
                return;
            }

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }
            bodyParams.width += moveX;
            setBodyLayoutParams(bodyParams);
            setDegree(0, 0, mDegree);
        }
        else if(view.equals(mLine[3])) {
            if((bodyParams.height + moveY) < defHeight) {
                moveY = (defHeight - bodyParams.height);
            }
            else if((bodyParams.height + moveY) > pMaxHeight) {
                moveY = (pMaxHeight - bodyParams.height);
            }

            if((bodyParams.height + moveY) > pMaxHeight) {
                return;
            }

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }
            bodyParams.height += moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(0, 0, mDegree);
        }

        setTextLayout();
        setObjectInfo();
    }

    /**
     * Prepares a free corner resize with the same anchors as preEdge. Re-applying the body params
     * refreshes mRatio before the shape corners use it. The size is snapshotted and undo pushed.
     */
    private void prePoint(View view, MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getX();
        float y = event.getY();

        float rawx = event.getRawX();
        float rawy = event.getRawY();

        mFirstX = x;
        mFirstY = y;

        mPrevX = rawx;
        mPrevY = rawy;

        mMoved = false;

        float ox;
        float oy;

        if(view.equals(mPoint[0])) {
            ox = getWidth();
            oy = getHeight();
        }
        else if(view.equals(mPoint[1])) {
            ox = 0;
            oy = getHeight();
        }
        else if(view.equals(mPoint[2])) {
            ox = getWidth();
            oy = 0;
        }
        else if(view.equals(mPoint[3])) {
            ox = 0;
            oy = 0;
        }
        else {
            return;
        }

        PointF point = getRotatedPoint(ox, oy, getPivotX(), getPivotY(), mDegree);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if(null != objParams) {
            objParams.leftMargin = (int)(objParams.leftMargin + (point.x - ox));
            objParams.topMargin = (int)(objParams.topMargin + (point.y - oy));

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                setMarginLimit(objParams);
            }

            setObjectLayoutParams(objParams);
            if(null != mBody) {
                setBodyLayoutParams((RelativeLayout.LayoutParams)mBody.getLayoutParams());
            }
            setDegree(ox, oy, mDegree);

            if(null != mBody) {
                RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();
                if(null != bodyParams) {
                    mPreWidth = bodyParams.width;
                    mPreHeight = bodyParams.height;
                    pushUndo();
                }
            }
        }
    }

    /**
     * One step of a corner resize on a text or shape. The delta is taken as in setLine and clamped
     * to the size range. Shapes keep mRatio by deriving one axis from the other and drop steps
     * that leave the range. Upright text stops once its margins hit the parent limit.
     */
    private void setPoint(View view, MotionEvent event, boolean pressed) {
        mFrameImage.setActivated(false);

        if(setPressedState(pressed)) {
            return;
        }

        float x = event.getX();
        float y = event.getY();
        float rawx = event.getRawX();
        float rawy = event.getRawY();

        if(!mMoved
                && (Math.abs(rawx - mPrevX) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)
                && (Math.abs(rawy - mPrevY) < PanelLayoutConst.PANEL_TOUCH_TOLERANCE)) {
            return;
        }

        if(PanelUtil.equalf(rawx, mPrevX)
                && PanelUtil.equalf(rawy, mPrevY)) {
            return;
        }

        mPrevX = rawx;
        mPrevY = rawy;

        mMoved = true;

        int defWidth = mMinWidth;
        int defHeight = mMinHeight;
        int pMaxWidth = mMaxWidth;
        int pMaxHeight = mMaxHeight;

        if(mObjectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            Rect rect = new Rect();
            mText.getLineBounds(mText.getLineCount() - 1, rect);

            int mTextHeight = rect.bottom;
            if(mTextHeight < mTextpadding) {
                mTextHeight  = mTextpadding;
            }
            defHeight = (int)(mTextHeight + mMarginF + mMarginR);
        }

        int moveX;
        int moveY;

        moveX = (int) ((x - mFirstX) / 2);
        moveY = (int) ((y - mFirstY) / 2);

        RelativeLayout.LayoutParams objParams = (RelativeLayout.LayoutParams)getLayoutParams();
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams)mBody.getLayoutParams();

        float width;
        float height;
        float ratio;

        if(view.equals(mPoint[0])) {
            if((bodyParams.width - moveX) < defWidth) {
                moveX = (bodyParams.width - defWidth);
            }
            else if((bodyParams.width - moveX) > pMaxWidth) {
                moveX = (bodyParams.width - pMaxWidth);
            }

            if((bodyParams.height - moveY) < defHeight) {
                moveY = (bodyParams.height - defHeight);
            }
            else if((bodyParams.height - moveY) > pMaxHeight) {
                moveY = (bodyParams.height - pMaxHeight);
            }

            // Example for the top-left shape corner: body 220x160, mRatio 1.833, moveX -20, moveY
            // -5 gives 240/125 = 1.92 > mRatio. So moveY = (int)(-20/1.833) = -10 and the body
            // becomes 240x170.
            if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE)) {
                width = bodyParams.width - moveX;
                height = bodyParams.height - moveY - mMarginR;
                ratio = width / height;

                if(ratio > mRatio) {
                    moveY = (int)(moveX / mRatio);
                }
                else if(ratio < mRatio) {
                    moveX = (int)(moveY * mRatio);
                }

                float moveWidth = (bodyParams.width - moveX);
                if(moveWidth > pMaxWidth
                        || (bodyParams.height - moveY) > pMaxHeight
                        || (moveWidth < defWidth)
                        || ((bodyParams.height - moveY) < defHeight)) {
                    return;
                }
            }

            objParams.leftMargin += moveX;
            objParams.topMargin += moveY;

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }

            setObjectLayoutParams(objParams);
            bodyParams.width -= moveX;
            bodyParams.height -= moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, bodyParams.height, mDegree);
        }
        else if(view.equals(mPoint[1])) {
            if((bodyParams.width + moveX) < defWidth) {
                moveX = (defWidth - bodyParams.width);
            }
            else if((bodyParams.width + moveX) > pMaxWidth) {
                moveX = (pMaxWidth - bodyParams.width);
            }

            if((bodyParams.height - moveY) < defHeight) {
                moveY = (bodyParams.height - defHeight);
            }
            else if((bodyParams.height - moveY) > pMaxHeight) {
                moveY = (bodyParams.height - pMaxHeight);
            }

            if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE)) {
                width = bodyParams.width + moveX;
                height = bodyParams.height - moveY - mMarginR;
                ratio = width / height;

                if(ratio > mRatio) {
                    moveY = - (int)(moveX / mRatio);
                }
                else if(ratio < mRatio) {
                    moveX = - (int)(moveY * mRatio);
                }

                if((bodyParams.width + moveX) > pMaxWidth
                        || (bodyParams.height - moveY) > pMaxHeight
                        || (bodyParams.width + moveX < defWidth)
                        || (bodyParams.height - moveY < defHeight)) {
                    return;
                }
            }

            objParams.topMargin += moveY;

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }

            setObjectLayoutParams(objParams);
            bodyParams.width += moveX;
            bodyParams.height -= moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(0, bodyParams.height, mDegree);
        }
        else if(view.equals(mPoint[2])) {
            if((bodyParams.width - moveX) < defWidth) {
                moveX = (bodyParams.width - defWidth);
            }
            else if((bodyParams.width - moveX) > pMaxWidth) {
                moveX = (bodyParams.width - pMaxWidth);
            }

            if((bodyParams.height + moveY) < defHeight) {
                moveY = (defHeight - bodyParams.height);
            }
            else if((bodyParams.height + moveY) > pMaxHeight) {
                moveY = (pMaxHeight - bodyParams.height);
            }

            if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE)) {
                width = bodyParams.width - moveX;
                height = bodyParams.height + moveY - mMarginR;
                ratio = width / height;

                if(ratio > mRatio) {
                    moveY = - (int)(moveX / mRatio);
                }
                else if(ratio < mRatio) {
                    moveX = - (int)(moveY * mRatio);
                }

                if((bodyParams.width - moveX) > pMaxWidth
                        || (bodyParams.height + moveY) > pMaxHeight
                        || (bodyParams.width - moveX) < defWidth
                        || (bodyParams.height + moveY) < defHeight) {
                    return;
                }
            }

            objParams.leftMargin += moveX;

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }

            setObjectLayoutParams(objParams);
            bodyParams.width -= moveX;
            bodyParams.height += moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(bodyParams.width, 0, mDegree);

        }
        else if(view.equals(mPoint[3])) {
            if((bodyParams.width + moveX) < defWidth) {
                moveX = (defWidth - bodyParams.width);
            }
            else if((bodyParams.width + moveX) > pMaxWidth) {
                moveX = (pMaxWidth - bodyParams.width);
            }

            if((bodyParams.height + moveY) < defHeight) {
                moveY = (defHeight - bodyParams.height);
            }
            else if((bodyParams.height + moveY) > pMaxHeight) {
                moveY = (pMaxHeight - bodyParams.height);
            }

            if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE)) {
                width = bodyParams.width + moveX;
                height = bodyParams.height + moveY - mMarginR;
                ratio = width / height;

                if(ratio > mRatio) {
                    moveY = (int)(moveX / mRatio);
                }
                else if(ratio < mRatio) {
                    moveX = (int)(moveY * mRatio);
                }

                if((bodyParams.width + moveX) > pMaxWidth
                        || (bodyParams.height + moveY) > pMaxHeight
                        || (bodyParams.width + moveX) < defWidth
                        || (bodyParams.height + moveY) < defHeight) {
                    return;
                }
            }

            if((isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                    && !isRotateSkip()) {
                if(setMarginLimit(objParams)) {
                    setObjectLayoutParams(objParams);
                    return;
                }
            }
            bodyParams.width += moveX;
            bodyParams.height += moveY;
            setBodyLayoutParams(bodyParams);
            setDegree(0, 0, mDegree);
        }
        setTextLayout();
        setObjectInfo();
    }

    /**
     * Top of a selected object in the panel's coordinates: the decor's parent top plus the decor
     * top plus this view's top, with negatives counted as 0, plus the panel translation.
     * Unselected objects give 0.
     */
    public float getSelectedObjectTopOffset() {
        if((null == mDecor)
                || (null == mPanel)
                || !mSelected) {
            return 0.0f;
        }

        float objectTop = getTop();
        objectTop = objectTop < 0 ? 0 : objectTop;

        return ((View)mDecor.getParent()).getTop() + mDecor.getTop() + objectTop + mPanel.getTranslationY();
    }

    /**
     * Bottom of the selected object, limited to the decor's bottom so a part outside the decor is
     * not counted.
     */
    public float getSelectedObjectBottomOffset() {
        if((null == mDecor)
                || (null == mPanel)
                || !mSelected) {
            return 0.0f;
        }

        float offset = getSelectedObjectTopOffset() + getHeight();
        float decorLayoutBottom = ((View)mDecor.getParent()).getTop() + mDecor.getTop() + mDecor.getHeight() + mPanel.getTranslationY();
        if(offset > decorLayoutBottom) {
            offset = decorLayoutBottom;
        }

        return offset;
    }

    /**
     * Height of the part of this object that lies within the decor. The full height is used when
     * there is no decor or the decor has no parent.
     */
    private float getObjectHeight() {
        float height;
        float objectBottom = getSelectedObjectTopOffset() + getHeight();
        if(null == mDecor) {
            height = getHeight();
        }
        else {
            if(mDecor.getParent() == null) {
                height = getHeight();
            }
            else {
                float decorLayoutBottom = ((View)mDecor.getParent()).getTop() + mDecor.getTop() + mDecor.getHeight() + mPanel.getTranslationY();
                if(objectBottom > decorLayoutBottom) {
                    height = decorLayoutBottom - getSelectedObjectTopOffset();
                }
                else {
                    height = getHeight();
                }
            }
        }
        return height;
    }

    /**
     * Scrolls the panel so the selected object is clear of the tab area, and only at scale 1. An
     * object below the tab top moves above it by its height plus a spacing; one straddling the tab
     * top moves by the overlap; one above the screen top moves down into view. Example: tab top
     * 1000, object top 1100, height 200, spacing 16 gives -316.
     */
    public void setGroupLayoutYOffset() {
        if((null == mPanel)
                || (mPanel.getScaleFactor() != 1.0f)) {
            return;
        }

        float transY = 0;

        if(getSelectedObjectTopOffset() > mPanel.getTabTopOffset()) {
            transY = mPanel.getTabTopOffset() - getSelectedObjectTopOffset() - getObjectHeight() - getResources().getDimensionPixelSize(R.dimen.group_layout_tab_space);
        }
        else if((getSelectedObjectTopOffset() < mPanel.getTabTopOffset())
                && (getSelectedObjectBottomOffset() > mPanel.getTabTopOffset())) {
            transY = mPanel.getTabTopOffset() - getSelectedObjectBottomOffset() + mPanel.getTranslationY() - getResources().getDimensionPixelSize(R.dimen.group_layout_tab_space);
        }
        else if(getSelectedObjectTopOffset() < 0) {
            transY = mPanel.getTranslationY() - getSelectedObjectTopOffset();
        }

        if(transY != 0) {
            mPanel.setLayoutYOffset(transY, !mMoved);
        }
    }

    /**
     * Snapshots the panel offset and the decor's top for setMove's upward scroll. mDistanceValue
     * is only set when the decor is above view; otherwise it keeps its earlier value.
     */
    private void initMovingGroupLayoutValues() {
        if(null == mPanel) {
            return;
        }

        mGroupLayoutTransYOffset = mPanel.getTranslationY();
        if(null != mDecor && null != mDecor.getParent()) {
            mDecoLayoutTop = ((View)mDecor.getParent()).getTop() + mDecor.getTop();
        }
        mDecoLayoutMovingDistance = mGroupLayoutTransYOffset + mDecoLayoutTop;

        if(mDecoLayoutMovingDistance < 0.0f) {
            mDistanceValue = -mDecoLayoutMovingDistance;
        }

        mRemainMovingDistance = 0.0f;
    }

    /**
     * Limits margins so part of the object stays in the parent. Images and text may leave by half
     * their width, and by half their height plus the band. Shapes may leave until only the frame
     * padding shows. Example: an image 220 wide at leftMargin -150 is set to -110. Returns true
     * when any margin was changed.
     */
    private boolean setMarginLimit(RelativeLayout.LayoutParams objParams) {
        if(null == objParams) {
            return false;
        }

        boolean ret = false;
        int parentViewWidth = 0;
        int parentViewHeight = 0;
        if(mIsCloneObject) {
            if(null != mPanelCover) {
                parentViewWidth = mPanelCover.getWidth();
                parentViewHeight = mPanelCover.getHeight();
            }
        }
        else {
            if(null != mDecor) {
                parentViewWidth = mDecor.getWidth();
                parentViewHeight = mDecor.getHeight();
            }
        }

        int objMarginXMoveLeft;
        int objMarginXMoveRight;
        int objMarginYMoveUp;
        int objMarginYMoveDown;
        if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE)
                || isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT)) {
            objMarginXMoveLeft = getWidth() / 2;
            objMarginXMoveRight = getWidth() / 2;
            objMarginYMoveUp = (int)(getHeight() + mMarginR) / 2;
            objMarginYMoveDown = (int)(getHeight() + mMarginR) / 2;
        }
        else {
            objMarginXMoveLeft = getWidth() - (int)mMarginF;
            objMarginXMoveRight = (int)mMarginF;
            objMarginYMoveUp = getHeight() - (int)mMarginF;
            objMarginYMoveDown = (int)(mMarginF + mMarginR);
        }

        if(objParams.leftMargin < -objMarginXMoveLeft) {
            objParams.leftMargin = -objMarginXMoveLeft;
            ret = true;
        }
        else if((objParams.leftMargin > (parentViewWidth - objMarginXMoveRight - 1))) {
            objParams.leftMargin = parentViewWidth - objMarginXMoveRight - 1;
            ret = true;
        }

        if(objParams.topMargin < -objMarginYMoveUp) {
            objParams.topMargin = -objMarginYMoveUp;
            ret = true;
        }
        else if(objParams.topMargin > (parentViewHeight - objMarginYMoveDown - 1)) {
            objParams.topMargin = parentViewHeight - objMarginYMoveDown - 1;
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(null != mDecor
                && mFirstOnLayout) {
            if(isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT)) {
                mMaxWidth = (int)(mDecor.getWidth() * 1.2 + mMarginF);
                mMaxHeight = (int)(mDecor.getHeight() * 1.2 + mMarginF + mMarginR);
            }
            else {
                mMaxWidth = (int)(mDecor.getWidth() * 2 + mMarginF);
                mMaxHeight = (int)(mDecor.getHeight() * 2 + mMarginF + mMarginR);
            }
            mFirstOnLayout = false;
        }
    }

    /**
     * A proxy clones from its origin's record. Selection is cleared on the decor and locally
     * before the panel receives a copy of the record to build the clone.
     */
    private void cloneObject() {
        if(null == mPanel) {
            return;
        }

        PanelDbUtil.ObjectInfo objectInfo = mObjectInfo;
        if(mIsListenerObject
                && null != mOriginObject) {
            objectInfo = mOriginObject.getObjectInfo();
        }

        if(null != objectInfo) {
            if(null != mDecor) {
                mDecor.setSelectedObject(null);
            }
            setSelected(false);

            mPanel.addCloneObject(objectInfo.type, objectInfo.clone());
        }
    }

    /**
     * Detects taps and double taps on the content. onDown returns true so the detector keeps
     * following the gesture.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap selects the object only when its decor is the panel's selected cell, and then
            // enables the align controls.
            if (mPanel.getSelectedCellId() == mDecor.getId()) {
                setSelectedObject(mObject);

                if(mSelected) {
                    if(null != mPanel) {
                        mPanel.enableObjectAlign();
                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap on a selected object clones it. Cloning is refused with a toast while
            // zoomed, and ignored for empty text. Otherwise the keypad and deco tab close first.
            // Double taps on unselected objects are consumed with no effect.
            if(mSelected) {
                if((null != mPanel)
                        && !PanelUtil.equalf(mPanel.getScaleFactor(), 1.0f)) {
                    PanelUtil.showToast(getContext(), R.string.paneleditor_clone_prohibitted, Toast.LENGTH_SHORT);
                    return true;
                }

                // an empty text object is not cloned
                if((mObjectInfo != null
                        && isObjectType(PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT))
                        && TextUtils.isEmpty(mObjectInfo.text)) {
                    return true;
                }

                if(null != mPanel) {
                    mPanel.showKeypad(null, false, false);
                    mPanel.decoTabOpen(false);
                }

                cloneObject();

                return super.onDoubleTap(e);
            }

            return true;
        }

    }
}
