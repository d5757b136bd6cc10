/*
 * A RelativeLayout cell of a panel grid that holds decoration objects as child views, tracks one
 * pressed and one selected object, and draws an optional picture frame and a cell border over
 * those children. init supplies the owning PanelLayoutGroup, the paints and the edge flags;
 * setCellEdge and setFrameIndex read fields that only init assigns. Selection changes call back
 * into the panel to show or hide the color view, the keypad and text mode, and a transparent
 * listener copy is laid over a selected image or shape. A down event that reaches the cell itself
 * clears the selection. Once setInterceptTouch(true) is called, the cell takes over the rest of
 * the gesture from its children.
 */
package com.almero.homedeco.panellayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelResource;

@SuppressLint("ClickableViewAccessibility")
public class PanelLayoutDecor extends RelativeLayout {

	/**
	 * Owning panel group, which holds the cell info list, the object info list, undo and the
	 * editor UI toggles; many methods check it for null, but setCellEdge and onTouchEvent use it
	 * directly.
	 */
	private PanelLayoutGroup mPanel = null;
	/**
	 * Cleared on every ACTION_DOWN in onInterceptTouchEvent, so a request to intercept lasts for
	 * one gesture at most.
	 */
	private boolean mInterceptTouch = false;
	private PanelLayoutObject mPressedObject = null;
	private PanelLayoutObject mSelectedObject = null;
	/**
	 * Transparent companion of the selected image or shape object; it is replaced or dropped on
	 * every selection change.
	 */
	private PanelLayoutObject mListenerObject = null;
	private Paint mPaint = null;
	private Paint mSubPaint = null;
	
	/**
	 * Stroke widths in pixels: 4 for sides on the grid's outer border, 2 for interior sides.
	 */
	private final float EDGE_STROKE_WIDTH = 4;
	private final float NON_EDGE_STROKE_WIDTH = 2;
	
	private int mWidth = 0;
	private int mHeight = 0;

	private Drawable mFrameTop = null;
	private Drawable mFrameLeft = null;
	private Drawable mFrameRight = null;
	private Drawable mFrameBottom = null;
	private Drawable mFrameEnd = null;
	
	/**
	 * Tells dispatchDraw to reset the drawable bounds and capture the clip rect on its next pass.
	 */
	private boolean mFrameChanged = false;
	/**
	 * 0 means no frame was ever set, -1 means the frame was cleared, and a value above 0 is a
	 * 1-based index into the PanelResource frame arrays.
	 */
	private int mFrameIndex = 0;
	private Rect mFrameRect = null;
	private Resources mResources = null;

	/**
	 * True for each side of this cell that lies on the grid's outer border; set by setCellEdge.
	 */
	private boolean mEdgeLeft = false;
	private boolean mEdgeRight = false;
	private boolean mEdgeTop = false;
	private boolean mEdgeBottom = false;
	
	public PanelLayoutDecor(Context context) {
		super(context);
	}

	public PanelLayoutDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelLayoutDecor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(PanelLayoutGroup panel, int cellId) {
		// The view id also serves as this cell's index into the panel's cell info list in
		// setCellEdge.
		setId(cellId);
		mPanel = panel;
		mPressedObject = null;
		mSelectedObject = null;
		mResources = getResources();
		mFrameIndex = 0;
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(255, 128, 128, 128));
		mPaint.setStrokeWidth(EDGE_STROKE_WIDTH);
		
		mSubPaint = new Paint();
		mSubPaint.setStyle(Paint.Style.STROKE);
		mSubPaint.setColor(Color.argb(64, 255, 255, 255));
		mSubPaint.setStrokeWidth(EDGE_STROKE_WIDTH);
		
		// Must come after mPanel and the id are assigned, since setCellEdge reads both.
		setCellEdge();
	}

	public PanelLayoutGroup getPanel() {
		return mPanel;
	}
	
	/**
	 * With undo set, the info's bitmap is replaced by a mutable copy before the undo entry is
	 * pushed; with select set, the new object becomes the selection.
	 */
	public void addObject(PanelLayoutObject object, boolean select, boolean undo) {
		if (object != null) {
			addView(object);
			mPanel.getObjectInfoList().add(object.getObjectInfo());
			if (undo) {
				if (object != null && object.getObjectInfo() != null && object.getObjectInfo().imageBitmap != null) {
					object.getObjectInfo().imageBitmap = 
						object.getObjectInfo().imageBitmap.copy(object.getObjectInfo().imageBitmap.getConfig(), true);
				}
				if (mPanel != null) {
					mPanel.pushUndo("undo_add", object);
				}
			}
			if (select) {
				setSelectedObject(object);
				if (mPanel != null) {
					mPanel.enableObjectAlign();
				}
			}
		}
	}

	/**
	 * Pressed and selected state are cleared before the view is removed; clearing the selection
	 * can itself remove an empty text object.
	 */
	public void removeObject(PanelLayoutObject object, boolean undo) {
		if (isSelectedObjectTypeShape() || isSelectedObjectTypeText()) {
			mPanel.setDecoColorViewVisibility(false);
			if (isSelectedObjectTypeText()) {
				mPanel.showKeypad(null, false, false);
			}
		}
		setPressedObject(null);
		setSelectedObject(null);
		if (mPanel != null) {
			mPanel.enableObjectAlign();
		}
		if (object != null) {
			removeView(object);
			if (mPanel != null) {
				if (undo) {
					mPanel.pushUndo("undo_rem", object);
				}
				mPanel.removeEditObject(object.getObjectInfo(), undo);
			}
		}
	}
	
	public void removeAllObject() {
		removeAllObject(true);
	}
	
	/**
	 * With clear false, the views are dropped but the panel's object info list is kept.
	 */
	public void removeAllObject(boolean clear) {
		if (isSelectedObjectTypeShape() || isSelectedObjectTypeText()) {
			if (mPanel != null) {
				mPanel.setDecoColorViewVisibility(false);
			}
		}
		
		setPressedObject(null);
		setSelectedObject(null);
		if (mPanel != null) {
			mPanel.enableObjectAlign();
			if (clear) {
				mPanel.getObjectInfoList().clear();
			}
		}
		removeAllViews();
	}
	
	public PanelLayoutObject getListenerObject() {
		return mListenerObject;
	}
	
	/**
	 * Only image and shape objects get a listener object; any other type leaves mListenerObject
	 * null after the earlier removal.
	 */
	private void addListenerObject() {
		removeListenerObject();
		
		if (mSelectedObject != null) {
			PanelDbUtil.ObjectInfo objInfo = mSelectedObject.getObjectInfo();
			if (objInfo != null) {
				switch (objInfo.type) {
				case PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE: // image
					mListenerObject = (PanelLayoutObject) 
							inflate(getContext(), R.layout.panel_layout_object_image, null);
					break;
				case PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE: // shape
					mListenerObject = (PanelLayoutObject) 
							inflate(getContext(), R.layout.panel_layout_object_shape, null);
					break;
				}
				
				if (mListenerObject != null) {
					// The listener works on a clone of the selected info, so changes made through
					// it go to the copy and not to the original.
					mListenerObject.init(this, objInfo.clone(false, false));
					mListenerObject.initListenerObject(mSelectedObject);
					addView(mListenerObject);
					mListenerObject.addImage(R.drawable.transparent, false);
					mListenerObject.setSelected(true);
				}
			}
		}
	}
	
	public void removeListenerObject() {
		if (mListenerObject != null) {
			removeView(mListenerObject);
		}
		mListenerObject = null;
	}
	
	/**
	 * Setting the same object again does nothing; a different object, or null, un-presses the
	 * previous one first.
	 */
	public void setPressedObject(PanelLayoutObject object) {
		if (mPressedObject != null) {
			if (mPressedObject.equals(object)) {
				return;
			} else {
				mPressedObject.setPressed(false);
			}
		}
		
		mPressedObject = object;
		if (mPressedObject != null) {
			mPressedObject.setPressed(true);
		}
	}
	
	/**
	 * Does nothing while mPanel is null. Selecting the current object again only shows the color
	 * view again. Leaving a text object hides the keypad, and if its text is empty, the view and
	 * its info are removed without an undo entry.
	 */
	public void setSelectedObject(PanelLayoutObject object) {
		if (mPanel != null) {
			if (mSelectedObject != null) {
				if (mSelectedObject.equals(object)) {
					if (isSelectedObjectTypeShape() ||
						isSelectedObjectTypeText()) 
					{
						mPanel.setDecoColorViewVisibility(true);
					}
					return;
				} else {
					if (isSelectedObjectTypeText()) {
						mPanel.showKeypad(null, false, false);
						if (TextUtils.isEmpty(mSelectedObject.getEditText().getText())) {
							if (mPanel != null) {
								mPanel.getObjectInfoList().remove(mSelectedObject.getObjectInfo());
							}
							removeView(mSelectedObject);
						}
					}
					mSelectedObject.setSelected(false);
				}
			}
			
			removeListenerObject();
			mSelectedObject = object;
			if (mSelectedObject != null) {
				boolean isObjecTypeText = isSelectedObjectTypeText();
				if (isObjecTypeText) {
					// Text objects are brought to the front so they draw above the other children.
					mSelectedObject.bringToFront();
				}
				mSelectedObject.setSelected(true);
				if (mPanel != null) {
					if (isSelectedObjectTypeShape() ||
						isObjecTypeText) 
					{
						mPanel.setDecoColorViewVisibility(true);
						PanelLayoutDecor decor = mPanel.getDecor();
						if (decor != null) {
							PanelLayoutObject panelObject = decor.getSelectedObject();
							if (panelObject != null) {
								panelObject.setGroupLayoutYOffset();
							}
						}
						
						if (isSelectedObjectTypeText()) {
							mPanel.setTextMode(true);
						}
					} else {
						mPanel.setDecoColorViewVisibility(false);
					}
					
					if (isObjecTypeText) {
						mPanel.setObjectInfoAtLast(object.getObjectInfo());
					}
				}
				// Called last so the listener clones the newly selected object's info.
				addListenerObject();
			}
		}
	}
	
	/**
	 * A selected shape or text object shows the color view; any other selected type opens the deco
	 * tab instead.
	 */
	public void setDecorColorViewVisible(PanelLayoutObject object) {
		if (mSelectedObject != null) {
			if (mSelectedObject.equals(object)) {
				if (isSelectedObjectTypeShape() || isSelectedObjectTypeText()) {
					if (mPanel != null) {
						mPanel.setDecoColorViewVisibility(true);
					}
				} else {
					if (mPanel != null) {
						mPanel.decoTabOpen(true);
					}
				}
			}
		}
	}
	
	/**
	 * The argument is ignored.
	 */
	public void setDecorColorViewAllGone(PanelLayoutObject object) {
		if (mPanel != null) {
			mPanel.setDecoTabColorViewAllGone();
		}
	}

	private boolean isSelectedObjectTypeShape() {
		if (mSelectedObject != null &&
			mSelectedObject.getObjectInfo() != null &&
			mSelectedObject.getObjectInfo().type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) 
		{
			return true;
		}
		return false;
	}

	public boolean isSelectedObjectTypeText() {
		if (mSelectedObject != null &&
			mSelectedObject.getObjectInfo() != null &&
			mSelectedObject.getObjectInfo().type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Also requires the view's own pressed state, so getPressedObject returns null if that state
	 * was cleared elsewhere.
	 */
	public boolean hasPressedObject() {
		return (mPressedObject != null && mPressedObject.isPressed());
	}

	public boolean hasSelectedObject() {
		return (mSelectedObject != null && mSelectedObject.isSelected());
	}
	
	public PanelLayoutObject getPressedObject() {
		if (!hasPressedObject()) {
			return null;
		}
		return mPressedObject;
	}
	
	public PanelLayoutObject getSelectedObject() {
		if (!hasSelectedObject()) {
			return null;
		}
		return mSelectedObject;
	}
	
	public void enforceInvalidate() {
		invalidate();
	}
	
	/**
	 * In launch or background edit mode every child is dimmed to alpha 0.3; in other modes alpha
	 * is restored to 1.0.
	 */
	public void setObjectDim() {
		float alpha = 1.0f;
		if (mPanel != null) {
			if (mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH ||
				mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND) 
			{
				alpha = 0.3f;
			}
			
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				if (getChildAt(i) != null) {
					getChildAt(i).setAlpha(alpha);
				}
			}
		}
	}
	
	/**
	 * Index n loads entry n-1 of each frame array. mutate() gives these drawables their own state,
	 * so setFrameAlpha does not change other users of the same resources. An index of 0 or less,
	 * or one equal to the current index, clears the frame and returns false: setFrameIndex(2)
	 * called twice loads frame 2 and then removes it.
	 */
	public boolean setFrameIndex(int index) {
		boolean ret = false;
		if (index > 0 && index != mFrameIndex) {
			mFrameTop = mResources.getDrawable(PanelResource.PANEL_FRAME_TOP_IDS[index - 1]).mutate();
			mFrameLeft = mResources.getDrawable(PanelResource.PANEL_FRAME_LEFT_IDS[index - 1]).mutate();
			mFrameRight = mResources.getDrawable(PanelResource.PANEL_FRAME_RIGHT_IDS[index - 1]).mutate();
			mFrameBottom = mResources.getDrawable(PanelResource.PANEL_FRAME_BOTTOM_IDS[index - 1]).mutate();
			mFrameEnd = mResources.getDrawable(PanelResource.PANEL_FRAME_END_IDS[index - 1]).mutate();
			mFrameChanged = true;
			mFrameIndex = index;
			ret = true;
		} else {
			mFrameTop = null;
			mFrameLeft = null;
			mFrameRight = null;
			mFrameBottom = null;
			mFrameEnd = null;
			mFrameChanged = true;
			mFrameIndex = -1;
			ret = false;
		}
		invalidate();
		return ret;
	}
	
	/**
	 * alpha follows Drawable.setAlpha, in the range 0 to 255.
	 */
	public void setFrameAlpha(int alpha) {
		if (mFrameTop  != null) {
			mFrameTop.setAlpha(alpha);
		}
		if (mFrameLeft  != null) {
			mFrameLeft.setAlpha(alpha);
		}
		if (mFrameRight  != null) {
			mFrameRight.setAlpha(alpha);
		}
		if (mFrameBottom  != null) {
			mFrameBottom.setAlpha(alpha);
		}
		if (mFrameEnd  != null) {
			mFrameEnd.setAlpha(alpha);
		}
	}
	
	private boolean hasBackground() {
		return (getBackground() != null);
	}
	
	private boolean hasObject() {
		return (getChildCount() > 0);
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
	}
	
	private void setPaintStrokeWidth(Paint paint, int width) {
		if (paint != null) {
			paint.setStrokeWidth(width);
		}
	}
	
	private int getStrokeWidth(boolean isEdge) {
		return getStrokeWidth(isEdge, 1.0f);
	}
	
	/**
	 * Example: an edge side at 0.5 gives (int)(4 * 0.5) = 2, and an interior side gives (int)(2 *
	 * 0.5) = 1.
	 */
	private int getStrokeWidth(boolean isEdge, float multiple) {
		int strokeWidth = (int) NON_EDGE_STROKE_WIDTH;
		if (isEdge) {
			strokeWidth = (int) EDGE_STROKE_WIDTH;
		}
		return (int)(strokeWidth * multiple);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The frame and border are drawn after the children so they appear on top of them.
		super.dispatchDraw(canvas);
		// A cleared frame has mFrameEnd set to null, so clearing it also stops the frame from
		// being drawn.
		boolean setFrame = (mFrameIndex != 0 && mFrameEnd != null);
		if (setFrame) {
			if (mFrameChanged) {
				mFrameTop.setBounds(0, 0, mFrameTop.getMinimumWidth(), mFrameTop.getMinimumHeight());
				mFrameLeft.setBounds(0, 0, mFrameLeft.getMinimumWidth(), mFrameLeft.getMinimumHeight());
				mFrameRight.setBounds(0, 0, mFrameRight.getMinimumWidth(), mFrameRight.getMinimumHeight());
				mFrameBottom.setBounds(0, 0, mFrameBottom.getMinimumWidth(), mFrameBottom.getMinimumHeight());
				mFrameEnd.setBounds(0, 0, mFrameEnd.getMinimumWidth(), mFrameEnd.getMinimumHeight());
				// The frame rect comes from the clip bounds of the first draw after a change and
				// is reused until the next change.
				mFrameRect = canvas.getClipBounds();
				mFrameChanged = false;
			}
			drawFrameRect(canvas);
		}
		if (mPanel != null && mPanel.mDrawCellRect) {
			drawBorderLine(canvas);
		}
	}
	
	private void drawBorderLine(Canvas canvas) {
		if (canvas != null) {
			canvas.save();
			// With no cell margin, the cell gets a translucent fill, an inner rect and four
			// separate edge lines; otherwise it gets a fill and two full rectangles.
			if (mPanel.mInputCellMargin == 0) {
				//Draw sub background color.
				canvas.drawARGB(32, 255, 255, 255);
				
				//Draw cell rect.
				setPaintStrokeWidth(mSubPaint, (int) NON_EDGE_STROKE_WIDTH);
				// The rect is inset by half a stroke width on each side: 2 px on an outer-border
				// side and 1 px on an interior side.
				canvas.drawRect(
						getStrokeWidth(mEdgeLeft, 0.5f), getStrokeWidth(mEdgeTop, 0.5f),
						mWidth - getStrokeWidth(mEdgeRight, 0.5f), mHeight - getStrokeWidth(mEdgeBottom, 0.5f), 
						mSubPaint);
				
				//Draw cell edge.
				int width = getStrokeWidth(mEdgeLeft);
				setPaintStrokeWidth(mPaint, width);
				// Each line is centered on the view's border, so only half of its stroke width
				// falls inside the cell.
				canvas.drawLine(0, 0, 0, mHeight, mPaint);
				
				width = getStrokeWidth(mEdgeRight);
				setPaintStrokeWidth(mPaint, width);
				canvas.drawLine(mWidth, 0, mWidth, mHeight, mPaint);

				width = getStrokeWidth(mEdgeTop);
				setPaintStrokeWidth(mPaint, width);
				canvas.drawLine(0, 0, mWidth, 0, mPaint);
				
				width = getStrokeWidth(mEdgeBottom);
				setPaintStrokeWidth(mPaint, width);
				canvas.drawLine(0, mHeight, mWidth, mHeight, mPaint);
			}
			else
			{
				canvas.drawARGB(32, 255, 255, 255);
				canvas.drawRect(
						NON_EDGE_STROKE_WIDTH, NON_EDGE_STROKE_WIDTH,
						mWidth - NON_EDGE_STROKE_WIDTH, mHeight - NON_EDGE_STROKE_WIDTH, 
						mSubPaint);
				// mPaint keeps whatever stroke width it was last given in the zero-margin branch,
				// or the init width if that branch has not run.
				canvas.drawRect(
						0, 0,
						mWidth, mHeight, 
						mPaint);
			}
			canvas.restore();
		}
	}
	
	/**
	 * Each strip is clipped so it stops short of the strips that meet it. The top strip ends
	 * before the right strip's width. The left and right strips end above the bottom strip, and
	 * the left strip starts below the top strip's height. The bottom strip ends before the right
	 * strip. The end piece is drawn unclipped in the bottom-right corner.
	 */
	private void drawFrameRect(Canvas canvas) {
		if (canvas != null && mFrameRect != null) {
			if (mFrameRight != null) {
				Rect cRect = new Rect(mFrameRect.left, 0, mFrameRect.right - mFrameRight.getMinimumWidth(), mFrameRect.bottom);
				drawFrame(mFrameTop, canvas, cRect, 0, 0);
			}
			if (mFrameBottom != null && mFrameTop != null ) {
				Rect cRect = new Rect(mFrameRect.left, 0, mFrameRect.right, mFrameRect.bottom - mFrameBottom.getMinimumHeight());
				drawFrame(mFrameLeft, canvas, cRect, 0, mFrameTop.getMinimumHeight());
			}
			if (mFrameBottom != null && mFrameRight != null) {
				Rect cRect = new Rect(mFrameRect.left, 0, mFrameRect.right, mFrameRect.bottom - mFrameBottom.getMinimumHeight());
				drawFrame(mFrameRight, canvas, cRect, mWidth - mFrameRight.getMinimumWidth(), 0);
			}
			if (mFrameBottom != null && mFrameRight != null) {
				Rect cRect = new Rect(mFrameRect.left, mFrameRect.top,
									  mFrameRect.right - mFrameRight.getMinimumWidth(), mFrameRect.bottom);
				drawFrame(mFrameBottom, canvas, cRect, 0, mHeight - mFrameBottom.getMinimumHeight());
			}
			if (mFrameEnd != null) {
				drawFrame(mFrameEnd, canvas, null, mWidth - mFrameEnd.getMinimumWidth(), mHeight - mFrameEnd.getMinimumHeight());
			}
		}
	}
	
	/**
	 * The drawable's bounds sit at the origin, as set in dispatchDraw, so the translation places
	 * it. Save and restore keep the clip and translation from carrying over to the next piece.
	 */
	private void drawFrame(Drawable frame, Canvas canvas, Rect cRect, float x, float y) {
		if (canvas != null && frame != null) {
			canvas.save();
			if (cRect != null) {
				canvas.clipRect(cRect);
			}
			canvas.translate(x, y);
			frame.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * True only for an empty cell: no background, no child views, and a frame index of 0 or -1.
	 */
	public boolean getConditionDrawRect() {
		return (!hasBackground() && !hasObject() && mFrameIndex < 1);
	}

	public void setCellEdge() {
		PanelDbUtil.CellInfo cellInfo = (PanelDbUtil.CellInfo) mPanel.getCellInfoList().get(getId());
		
		mEdgeLeft = mEdgeRight = mEdgeTop = mEdgeBottom = false;
		if (cellInfo.cellX == 0) {
			mEdgeLeft = true;
		} 
		// the panel grid is 6 cells wide and 8 cells high
		if (cellInfo.cellX + cellInfo.spanX == 6) {
			mEdgeRight = true;
		}
		if (cellInfo.cellY == 0) {
			mEdgeTop = true;
		}
		if (cellInfo.cellY + cellInfo.spanY == 8) {
			mEdgeBottom = true;
		}
	}
	
	/**
	 * Sends the panel a cancel and then a down at the current event's screen position, both
	 * stamped with the current uptime, so the panel restarts its gesture tracking from this point.
	 */
	private void resetTouchEvent(MotionEvent event) {
		if (mPanel != null) {
			long time = SystemClock.uptimeMillis();
			MotionEvent eventcancel = MotionEvent.obtain(time, 
					time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			mPanel.onPanelTouch(eventcancel);
			MotionEvent eventdown = MotionEvent.obtain(time, 
					time, MotionEvent.ACTION_DOWN, event.getRawX(), event.getRawY(), 0);
			mPanel.onPanelTouch(eventdown);
		}
	}

	public void setInterceptTouch(boolean intercept) {
		mInterceptTouch = intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a scale is in progress the event is refused, and the selection is left as it is.
		if (mPanel.isInScaleProgress(ev, false)) {
			return false;
		}
		
		// A down that reaches the cell itself, not one consumed by a child, ends text editing: an
		// empty text object is removed without undo, the keypad is hidden, and then the selection
		// is cleared.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mPanel.getTextMode() && hasSelectedObject()) {
				if (TextUtils.isEmpty(mSelectedObject.getObjectInfo().text)) {
					mPanel.setTextSkip(false);
					removeObject(getSelectedObject(), false);
				}
				mPanel.setTextSkip(true);
				mPanel.showKeypad(null, false, false);
			}
			setSelectedObject(null);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			setInterceptTouch(false);
		}
		// Once interception is set, each later event in the gesture restarts the panel's tracking,
		// runs this cell's own touch handling, and is taken away from the children.
		if (mInterceptTouch) {
			resetTouchEvent(ev);
			this.onTouchEvent(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
