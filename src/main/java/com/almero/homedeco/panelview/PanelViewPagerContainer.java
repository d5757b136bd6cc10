/*
 * A FrameLayout that wraps a ViewPager, which must be its first child. It draws edge arrows and a
 * page locator above the pager and passes touches from anywhere in the container on to the pager.
 * As the pager's page-change listener, it keeps the locator at full alpha while dragging, restarts
 * the locator fade on each scroll callback, and invalidates during scrolling so the overlay is
 * redrawn.
 */
package com.almero.homedeco.panelview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.almero.homedeco.R;

public class PanelViewPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	/**
	 * True while the pager is dragging or settling; onPageScrolled invalidates only then.
	 */
	private boolean mNeedsRedraw = false;

	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();

	private Drawable mArrowLeft;
	private Drawable mArrowRight;

	// UI Effect for item count or scroll state
	private View mLocatorView;
	private int mCurrentPage;
	private ObjectAnimator locatorAnimator; // locator fading

	public PanelViewPagerContainer(Context context) {
		super(context);
		init();
	}

	public PanelViewPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PanelViewPagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Turning off child clipping lets pager content drawn outside the pager's bounds stay
		// visible inside this container.
		setClipChildren(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mArrowLeft = getResources().getDrawable(R.drawable.laucher_flick_q_left_02);
		mArrowRight = getResources().getDrawable(R.drawable.laucher_flick_q_right_02);

		if(mArrowLeft != null) {
			mArrowLeft.setBounds(0, 0, mArrowLeft.getMinimumWidth(), mArrowLeft.getMinimumHeight());
			mArrowRight.setBounds(0, 0, mArrowRight.getMinimumWidth(), mArrowRight.getMinimumHeight());
		}
	}

	@Override
	protected void onFinishInflate() {

		try {
			mPager = (ViewPager)getChildAt(0);
			mPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			// Any failure here, such as a missing child or a child of another type, becomes this
			// exception.
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is where onTouchEvent moves the start of each gesture.
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialTouch.x = (int)ev.getX();
			mInitialTouch.y = (int)ev.getY();
			break;
		}

		// Shifts every event by the same offset, so a gesture appears to start at the centre while
		// keeping its travel. Example: centre (400,200) and a down at (50,100) give offset
		// (350,100); a move to (10,100) then arrives at (360,200).
		ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
        if(state == ViewPager.SCROLL_STATE_DRAGGING && mLocatorView != null) {
            // Stop fading
            mLocatorView.setAlpha(1);
        }
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

        // Called on every scroll step, so the locator fades only once scroll callbacks stop for 1
        // s.
        animateLocator();
		
		if(mNeedsRedraw){
			invalidate();
        }
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(mArrowLeft != null) {
			canvas.save();
			float dx = 0;
			float dy = (getHeight() - mArrowLeft.getMinimumHeight()) / 2;

			canvas.translate(dx, dy);

			if(mPager.getCurrentItem() > 0) { // check what the current position is
				mArrowLeft.draw(canvas);
			}

			// This compares against the adapter's item count, not the attached child views.
			if(mPager.getCurrentItem() < getPageCount()-1) { // check what the current position is
				dx = getWidth() - mArrowRight.getMinimumWidth();
				dy = 0;
				canvas.translate(dx, dy);
				mArrowRight.draw(canvas);
			}
			
			canvas.restore();
			
			// The locator is repositioned only on a page change or while hidden. Example: a width
			// of 600 with 3 pages gives 200 px, at x=400 for item 2.
			if(getPageCount() > 1 && mLocatorView != null
					&& (mCurrentPage != mPager.getCurrentItem() || mLocatorView.getVisibility() == View.GONE)) {
					mCurrentPage = mPager.getCurrentItem();
					
					// Set width of locator view
					final int width = getWidth()/getPageCount();
					mLocatorView.getLayoutParams().width = width;
					mLocatorView.setX(mPager.getCurrentItem()*width);

					// Set visibility and fading
					if(mLocatorView.getVisibility() == View.GONE) {
						mLocatorView.setVisibility(View.VISIBLE);
						animateLocator();
					}
					mLocatorView.requestLayout();
			}
		}
	}

	/**
	 * Call only after inflation, because it reads mPager. The GONE state lets the next draw size
	 * and show the locator.
	 */
	public void setLocator(View view) {	
		mLocatorView = view;
		mLocatorView.setAlpha(1);
		mLocatorView.setVisibility(View.GONE);
		mCurrentPage = mPager.getCurrentItem();
	}

	private void animateLocator() {
		if(mLocatorView == null) return;

		// A fade that is delayed or running is cancelled and alpha is reset to full, so each call
		// restarts from full alpha.
		if(locatorAnimator != null && locatorAnimator.isStarted()){
			locatorAnimator.cancel();
			mLocatorView.setAlpha(1);
		}

		locatorAnimator = ObjectAnimator.ofFloat(mLocatorView, "alpha", 0.3f).setDuration(350);
		locatorAnimator.setStartDelay(1000);
		locatorAnimator.start();
	}

	private int getPageCount() {
		// Returns 0 with no adapter, which hides the right arrow and skips the locator.
		return mPager.getAdapter() != null ? mPager.getAdapter().getCount() : 0;
	}
}
