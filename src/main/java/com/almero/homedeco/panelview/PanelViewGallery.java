/*
 * Runs a horizontal Gallery that moves exactly one item per fast fling, draws left and right
 * arrows over its edges, and sizes and places a page locator view. A fling goes from onFling to
 * moveDirection, which sets mFling and sends a synthetic D-pad down and up pair straight to the
 * superclass. onKeyDown lets D-pad left or right through only while mFling is set, and onKeyUp
 * clears it. The locator stays at full alpha while scrolling, and animateLocator fades it after a
 * pause.
 */
package com.almero.homedeco.panelview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.almero.homedeco.R;

/**
 * PanelView custom Gallery
 */
public class PanelViewGallery extends Gallery {

	/**
	 * Direction values are stored by setSelectDirection; PanelViewLayout reads them back during
	 * its layout.
	 */
	public static int DIRECTION_NONE = -1;
	public static int DIRECTION_RIGHT = 0;
	public static int DIRECTION_LEFT = 1;
	
	/**
	 * Horizontal speed, in the units onFling receives, that a fling must reach before it moves the
	 * selection.
	 */
	public static int FLING_VELOCITY = 2000;

	private Drawable mArrowLeft;
	private Drawable mArrowRight;

	// Indicates user's last scroll direction	
	private int mSelectDirection;
	
	// UI Effect for item count or scroll state
	private View mLocatorView;
	private int mCurrentPage;
	private ObjectAnimator locatorAnimator; // locator fading
	
	/**
	 * Set by moveDirection and cleared by onKeyUp; while false, onKeyDown drops D-pad left and
	 * right.
	 */
	private boolean mFling;
	
	/*
	 * constructor
	 */	
	public PanelViewGallery(Context context) {
		super(context);
		init();
	}

	public PanelViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PanelViewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * init
	 */
	private void init() {
		mArrowLeft = getResources().getDrawable(R.drawable.laucher_flick_q_left_02);
		mArrowRight = getResources().getDrawable(R.drawable.laucher_flick_q_right_02);

		// Only mArrowLeft is null-checked; dispatchDraw uses the same check before it draws either
		// arrow.
		if(mArrowLeft != null) {
			mArrowLeft.setBounds(0, 0, mArrowLeft.getMinimumWidth(), mArrowLeft.getMinimumHeight());
			mArrowRight.setBounds(0, 0, mArrowRight.getMinimumWidth(), mArrowRight.getMinimumHeight());
		}
		
		//initialization direction
		mSelectDirection = DIRECTION_NONE;
	}

	//item horizontal spacing
	@Override
	public void setSpacing(int spacing) {
		// Ignores the requested value, so items always sit with no gap between them.
		super.setSpacing(0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Negative velocity means the finger moved left, which steps to the next item. Example:
		// -2500 is at most -2000 and moves right, while 1500 does not reach the threshold and
		// leaves the selection as it is.
		if(velocityX <= -(FLING_VELOCITY)) {
			//right
			moveDirection(KeyEvent.KEYCODE_DPAD_RIGHT);
		} else if(velocityX >= FLING_VELOCITY) {
			//left
			moveDirection(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		
        animateLocator();

		// Returning true without calling the superclass replaces the Gallery's own fling scroll
		// with the single step above.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		if(mLocatorView != null) {
			mLocatorView.setAlpha(1);
		}
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	private void moveDirection(int keyCode) {

		mFling = true;
		
		// A paired down and up event lets the superclass treat the move as one complete key press.
		KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		super.onKeyDown(keyCode, keyEventDown);
		
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		super.onKeyUp(keyCode, keyEventUp);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(mArrowLeft != null) {
			canvas.save();
			float dx = 0;
			// Centres the arrows vertically; the right arrow then needs only a horizontal offset
			// from this translated origin.
			float dy = (getHeight() - mArrowLeft.getMinimumHeight()) / 2;

			canvas.translate(dx, dy);

			if(getSelectedItemPosition() > 0) { // check what the current position is
				mArrowLeft.draw(canvas);
			}

			if(getSelectedItemPosition() < getCount()-1) { // check what the current position is
				dx = getWidth() - mArrowRight.getMinimumWidth();
				dy = 0;
				canvas.translate(dx, dy);
				mArrowRight.draw(canvas);
			}
			
			canvas.restore();
			
			// Requiring more than one item also keeps the divisor below non-zero.
			if(getCount() > 1 && mLocatorView != null
				&& (mCurrentPage != getSelectedItemPosition() || mLocatorView.getVisibility() == View.GONE)) {
				
				mCurrentPage = getSelectedItemPosition();
				
				// Set width of locator view
				final int locatorWidth = getWidth()/getCount();
				mLocatorView.getLayoutParams().width = locatorWidth;
				mLocatorView.setX(getSelectedItemPosition()*locatorWidth);

				// Visibility setting				
				if(mLocatorView.getVisibility() == View.GONE) {
					mLocatorView.setVisibility(View.VISIBLE);
					// Fading
					animateLocator();
				}
				
				mLocatorView.requestLayout();
			}
		}		

	}

	// Touch points never map to an item position
	@Override
	public int pointToPosition(int x, int y) {
		return INVALID_POSITION;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(mFling) {
				result = super.onKeyDown(keyCode, event);
			}
			break;
			
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
			
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mFling = false;
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// With no first child there is nothing to pass the event to, so it is reported as not
		// handled.
		if(getChildAt(0) == null) return false;

		// The release of D-pad right is consumed here and never reaches the child; it turns click
		// sounds back on, which touch input turns off.
		if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			this.setSoundEffectsEnabled(true);
			return true;
		}

		// All other key events go to the first child and skip the Gallery's own key handling.
		return getChildAt(0).dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touch input turns off sound effects until a D-pad right release turns them back on.
		this.setSoundEffectsEnabled(false);
		return super.dispatchTouchEvent(ev);
	}

	public void setSelectDirection(int direction) {
		mSelectDirection = direction;
	}

	public int getSelectDirection() {
		return mSelectDirection;
	}
	
	/**
	 * The view must be non-null. Hiding it with GONE makes the next dispatchDraw size it, place
	 * it, show it and start its fade.
	 */
	public void setLocator(View view) {	
		mLocatorView = view;
		mLocatorView.setAlpha(1);
		mLocatorView.setVisibility(View.GONE);
		mCurrentPage = getSelectedItemPosition();
	}

	private void animateLocator() {
		if(mLocatorView == null) return;

		// isStarted is also true during the start delay, so a pending fade is cancelled and alpha
		// is reset to full before the new one starts.
		if(locatorAnimator != null && locatorAnimator.isStarted()){
			locatorAnimator.cancel();
			mLocatorView.setAlpha(1);
		}

		// Waits 1 s, then fades to 0.3 alpha over 350 ms.
		locatorAnimator = ObjectAnimator.ofFloat(mLocatorView, "alpha", 0.3f).setDuration(350);
		locatorAnimator.setStartDelay(1000);
		locatorAnimator.start();
	}
}
