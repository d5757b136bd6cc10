/*
 * An overlay on top of a PanelLayoutGroup that maps touches to cell rectangles, moves a selection
 * highlight onto the chosen cell and runs an eyedropper (spoid) mode that samples colors from a
 * snapshot of the panel. init must run first, because it creates the cell list and finds the
 * highlight view; the cell rectangles are then fed in through resetParams and setParams, and each
 * one's list index serves as its cell id. Spoid mode follows a fixed cycle: setSpoidMode(true)
 * snapshots the panel and loads the bitmaps, touch events sample pixels through setMove,
 * dispatchDraw paints the dropper, and setSpoidMode(false) reports the color and recycles the
 * bitmaps. Clone objects are added as children, and while one is present the panel is switched
 * into clone mode.
 */
package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.almero.homedeco.R;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PanelLayoutCover extends RelativeLayout {
	
	private PanelLayoutGroup mPanel;	
	private RelativeLayout mSelected;
	/**
	 * Cell rectangles kept in the order setParams received them, so the list index is the cell id
	 * used by getTouchedCellId and setSelectedCellId.
	 */
	private List<RelativeLayout.LayoutParams> mParams;
	private boolean mFirstOnLayout = true;
	private boolean mSpoidMode;
	/**
	 * Top-left corner of the dropper icon in unscaled cover coordinates; dispatchDraw multiplies
	 * it by mSpoidScale.
	 */
	private float mGetX, mGetY;
	private Paint mPaint;
	private Bitmap mSpoidIcon;
	private Bitmap mSpoidMask;
	/**
	 * Bitmap the size of the mask, repainted with the mask tinted in the sampled color and drawn
	 * underneath the icon.
	 */
	private Bitmap mSpoidColor;
	private Canvas mSpoidCanvas;
	private float mSpoidScale;
	/**
	 * Last sampled color, forced opaque; TRANSPARENT means nothing has been sampled yet, so
	 * switching spoid mode off reports only a real sample.
	 */
	private int mPixelColor;
	private Bitmap mPanelBitmap;
	private Callback mCallback;
	private PanelLayoutObject mCloneObject;
	
	/**
	 * Distance above the touch point where the pixel is sampled, so the color comes from under the
	 * icon rather than from under the finger.
	 */
	private float mPixelOffsetY;
	private int mSpoidOffsetX;
	private int mSpoidOffsetY;
	
	private static final int SPOID_SHIFT_Y = 10;
	
	public interface Callback {
		void onCellIdChanged();
		void onSpoidModeChanged(boolean on);
		void onSpoidColorChanged(int color);
	}

	public PanelLayoutCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PanelLayoutCover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelLayoutCover(Context context) {
		super(context);
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Must be called before setParams or any touch handling. In preview and cell-edit modes the
	 * cover is set to GONE, so it neither draws nor receives touches.
	 */
	public void init(PanelLayoutGroup panel) {
		mPanel = panel;
		mParams = new ArrayList<RelativeLayout.LayoutParams>();
		mSelected = (RelativeLayout) findViewById(R.id.select_layout);
		mPixelColor = Color.TRANSPARENT;
		mPaint = new Paint();
		if(mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW || mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT) {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the left and top margins of the given cell. An empty list or an out-of-range id
	 * throws IndexOutOfBoundsException.
	 */
	public int[] getRelativeCellCoordinate(int touchedCellId, float x, float y) {
		int[] values = new int[2];
		
		int size = mParams.size();
		int cellsBottomY = mParams.get(size-1).topMargin + mParams.get(size-1).height;
		
		LayoutParams param = mParams.get(touchedCellId);
		values[0] = param.leftMargin;
		values[1] = param.topMargin;
		
		return values;
	}
	
	public LayoutParams getTouchedLayoutParam(int cellId) {
		if(mParams != null) {
			if(cellId < mParams.size() && cellId > -1) 
				return mParams.get(cellId);	
		}
		return null;
	}
	
	/**
	 * Appends the rectangle, so the caller must call resetParams and then add cells in id order;
	 * cellId only decides whether the highlight moves onto this rectangle.
	 */
	public void setParams(RelativeLayout.LayoutParams param, int cellId) {
		if(mParams != null) {
			mParams.add(param);
			if(cellId == mPanel.getSelectedCellId())
				mSelected.setLayoutParams(param);
		}
	}
	
	public void resetParams() {
		if(mParams != null)
			mParams.clear();
	}
	
	public RelativeLayout getSelectedCell() {
		return mSelected;
	}
	
	/**
	 * An out-of-range id throws from mParams.get before the panel or the callback hears about it.
	 */
	public void setSelectedCellId(int cellId) {
		if(mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) 
			mPanel.changeEdge(cellId);			
		mSelected.setLayoutParams(mParams.get(cellId));
		mPanel.setSelectedCellId(cellId);
		if(mCallback != null) mCallback.onCellIdChanged();
		if(mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH)
			mPanel.enableObjectAlign();
	}

	/**
	 * y is clamped to between 0 and one pixel above the last cell's bottom edge. For example, if
	 * the last cell has topMargin 600 and height 200, y=900 becomes 799 and selects a bottom-row
	 * cell. x is not clamped, so a touch beside the grid returns -1. The bounds are half-open, so
	 * a shared edge belongs to the right-hand or lower cell.
	 */
	public int getTouchedCellId(float x, float y) {
		int size = mParams.size();
		if(size > 0) {
			int cellsBottomY = mParams.get(size-1).topMargin + mParams.get(size-1).height;
			
			if(y >= cellsBottomY) y = cellsBottomY-1;
			if(y < 0) y = 0;
			
			for(int i=0; i<size; i++) {
				RelativeLayout.LayoutParams param = mParams.get(i);			
			
				if(param.leftMargin <= x && x < param.leftMargin + param.width 
						&& param.topMargin <= y && y < param.topMargin + param.height) {
					return i;
				}
			}	
		}
		return -1;
	}
	
	public boolean isSpoidMode() {
		return mSpoidMode;
	}
	
	/**
	 * The callback fires only on a real change, and before the field is updated.
	 */
	public void setSpoidMode(boolean on) {
		if(on != mSpoidMode && mCallback != null) mCallback.onSpoidModeChanged(on);
		mSpoidMode = on;
		if(mSpoidMode) {
			mPixelColor = Color.TRANSPARENT;
			// Cell outlines are switched off before the drawing cache is built, so they don't
			// appear in the sampled snapshot.
			mPanel.setDrawCellRect(false);
			mPanel.buildDrawingCache();
			mPanelBitmap = mPanel.getDrawingCache();
			
			if(mSpoidIcon == null) {
				mSpoidIcon = BitmapFactory.decodeResource(getResources(), R.drawable.color_spoid_icon);
				// If decoding fails the method returns early, skipping the offset setup and
				// invalidate.
				if(mSpoidIcon == null) return;
			}
			if(mSpoidMask == null) {
				Bitmap srcMask = BitmapFactory.decodeResource(getResources(), R.drawable.color_spoid_mask);
				if(srcMask == null) return;
				mSpoidMask = srcMask.extractAlpha();
				if(mSpoidMask == null) return;
			} 
			if(mSpoidColor == null) {
				mSpoidColor = Bitmap.createBitmap(mSpoidMask.getWidth(), mSpoidMask.getHeight(), Config.ARGB_8888);
				mSpoidCanvas = new Canvas(mSpoidColor);
			}
			
			mSpoidScale = mPanel.getScaleFactor();
			
			int iconHalfWidth = mSpoidIcon.getWidth()/2;
			int iconHalfHeight = mSpoidIcon.getHeight()/2;
			
			mSpoidOffsetX = iconHalfWidth;
			mSpoidOffsetY = mSpoidIcon.getHeight()+SPOID_SHIFT_Y;
			mPixelOffsetY = iconHalfHeight+SPOID_SHIFT_Y;
			// For example, with a 80x100 icon and a scale of 2, the offsets become X=40/2=20,
			// Y=(100+10)/2=55 and pixel Y=(50+10)/2=30; the int fields truncate, so 41/2 gives 20.
			mSpoidOffsetX /= mSpoidScale;
			mSpoidOffsetY /= mSpoidScale;
			mPixelOffsetY /= mSpoidScale;
			
			// place the spoid icon in the center of screen
			mGetX = (getWidth()/2) - (iconHalfWidth + mPanel.getTranslationX())/mSpoidScale;
			mGetY = (getHeight()/2) - (iconHalfHeight + mPanel.getTranslationY())/mSpoidScale;
			
		} else {
			// Disabling the mode reports a color only when one was sampled.
			if(mPixelColor != Color.TRANSPARENT) {
				if(mCallback != null) mCallback.onSpoidColorChanged(mPixelColor);
				mPixelColor = Color.TRANSPARENT;
			}
			
			if(mSpoidColor != null) {
				mSpoidColor.recycle();
				mSpoidColor = null;
			}
			if(mSpoidMask != null) {
				mSpoidMask.recycle();
				mSpoidMask = null;
			} 
			if(mSpoidIcon != null) {
				mSpoidIcon.recycle();
				mSpoidIcon = null;
			}
			
			mPanel.setDrawCellRect(true);
		}
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);	
		
		if(mSpoidMode) {
			// Multiplying the position by the scale and then scaling the canvas by 1/scale puts
			// the icon at mGetX,mGetY while shrinking the bitmaps by the scale factor. The color
			// bitmap is drawn first so the icon covers it.
			float x = mGetX*mSpoidScale;
			float y = mGetY*mSpoidScale;
			float scale = 1f/mSpoidScale;
			
			canvas.save();
			canvas.scale(scale, scale);
			
			if(mSpoidColor != null && !mSpoidColor.isRecycled()) canvas.drawBitmap(mSpoidColor, x, y, null);
			if(mSpoidIcon != null && !mSpoidIcon.isRecycled()) canvas.drawBitmap(mSpoidIcon, x, y, null);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Clone mode consumes every touch; a scale gesture and the preview and cell-edit modes let
		// touches pass through.
		if(mPanel == null) 
			return false;
		else if(mPanel.getobjectCloneMode())
			return true;
		else if(mPanel.isInScaleProgress(event, false) || mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW 
				|| mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_CELLEDIT)
			return false;
		
		// In launch mode, a press outside the visible sticker bar only hides the bar and consumes
		// the touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN && mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
			if(mPanel.getPanelTabLaunch().isLiveStickerBarVisible()) {
				Rect hitRect = new Rect();
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				Utilities.getDescendantRectRelativeToSelf(this, mPanel.getPanelTabLaunch(), hitRect);
				if(!hitRect.contains(x, y)) {
					mPanel.getPanelTabLaunch().hideLiveStickerBar(true);
					return true;
				}
			}	
		}
		
		float x = event.getX();
		float y = event.getY();
		// Returning false from ACTION_DOWN means this view gets no further events for that
		// gesture.
		boolean ret = false;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(mSpoidMode) {
					setMove(event.getX(), event.getY());					
					ret = true;
				} else {
					int cellId = getTouchedCellId(x, y);
					boolean isTextTouched = false;
					if(mPanel.getTextMode()) {
						PanelLayoutDecor decor = mPanel.getDecor();
						if(decor != null && decor.hasSelectedObject()) {
							EditText mEditText = null;
							PanelLayoutObject panelLayoutObject = decor.getSelectedObject();
							if(panelLayoutObject != null) {
								mEditText = panelLayoutObject.getEditText();
							}
							if(mEditText != null) {
								// The keypad is hidden when the text field doesn't carry the
								// enable id and the touch lands off the selected cell. An empty
								// text object is removed instead, and cell switching is skipped.
								if(mEditText.getId() != PanelLayoutConst.PANEL_EDIT_TEXT_ENABLE_ID 
										&& (cellId == -1 || cellId != mPanel.getSelectedCellId())) {
									mPanel.showKeypad(null, false, false);
								}
								if(TextUtils.isEmpty(mEditText.getText()) && (cellId == -1 || cellId != mPanel.getSelectedCellId())) {
									mPanel.setTextSkip(false);
									mPanel.showKeypad(null, false, false);
									decor.removeObject(decor.getSelectedObject(), false); 
									ret = true;
									isTextTouched =  true;
								}
							} else {
								mPanel.setTextMode(false);
							}
						}
					}
					if(!isTextTouched) {
						// While the decor has a pressed object, break leaves the selection
						// unchanged and ret false.
						if(cellId != -1 && cellId != mPanel.getSelectedCellId()) {
						PanelLayoutDecor decor = mPanel.getDecor();
						if(decor != null && decor.hasPressedObject()) {
							break;
						}
							if(decor != null) {
								decor.setSelectedObject(null);
							}
							setSelectedCellId(cellId);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mSpoidMode) {
					setMove(event.getX(), event.getY());
					ret = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(mSpoidMode) {
					setMove(event.getX(), event.getY());	
					// Takes a final sample at the release point before asking the panel to end the
					// spoid display.
					mPanel.showSpoid(false);
					ret = true;
				}
				break;
		}
		
		return ret;
	}

	/**
	 * Touches whose sample point falls outside the snapshot are ignored, leaving both the icon and
	 * the color unchanged.
	 */
	private void setMove(float x, float y) {
		int px = (int) x;
		int py = (int) (y - mPixelOffsetY);
		if(px < 0 || px >= mPanelBitmap.getWidth() || py < 0 || py >= mPanelBitmap.getHeight()) return;
		mGetX = x - mSpoidOffsetX;
		mGetY = y - mSpoidOffsetY;
		mPixelColor = mPanelBitmap.getPixel(px, py);
		// Alpha is forced to full, so a fully transparent pixel reads as opaque black.
		mPixelColor = 0xff000000 | mPixelColor;
		mPaint.setColor(mPixelColor);
		// Drawing the alpha-only mask with this paint tints its opaque area in the sampled color.
		mSpoidCanvas.drawBitmap(mSpoidMask, 0, 0, mPaint);		
		invalidate();
	}
	
	/**
	 * Once clone mode is enabled, onTouchEvent consumes all touches until a removeCloneObject call
	 * disables it.
	 */
	public void addCloneObject(PanelLayoutObject obj) {
		addView(obj);
		mCloneObject = obj;
		if(mCloneObject != null) {
			mCloneObject.setSelected(true);
		}
		if(mPanel != null) {
			mPanel.enableObjectCloneMode();
		}
	}
	
	public PanelLayoutObject getCloneObject() {
		if(mCloneObject != null) {
			return mCloneObject;
		}
		return null;
	}
	
	public void removeCloneObject(PanelLayoutObject obj) {
		removeView(obj);
		mCloneObject = null;
		if(mPanel != null) {
			mPanel.disableObjectCloneMode();
		}
	}
	
	/**
	 * Removes the view only when a clone exists, but disables clone mode on the panel in either
	 * case.
	 */
	public void removeCloneObject() {
		if(mCloneObject != null) {
			removeView(mCloneObject);
			mCloneObject = null;
		}
		if(mPanel != null) {
			mPanel.disableObjectCloneMode();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(mFirstOnLayout) {
			mFirstOnLayout = false;
		}
	}
	
}
