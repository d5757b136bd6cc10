/*
 * Draws left and right arrows over a HorizontalScrollView, each shown only while more than 50 px
 * of content lies beyond that edge.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.almero.homedeco.R;

public class PanelViewScroll extends HorizontalScrollView {

	private Drawable mArrowLeft;
	private Drawable mArrowRight;

	private static final int ARROW_DRAW_MARGIN = 50;
	
	public PanelViewScroll(Context context) {
		super(context);
		init();
	}

	public PanelViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PanelViewScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mArrowLeft = getResources().getDrawable(R.drawable.laucher_flick_q_left_02);
		mArrowRight = getResources().getDrawable(R.drawable.laucher_flick_q_right_02);

		if(mArrowLeft != null) {
			mArrowLeft.setBounds(0, 0, mArrowLeft.getMinimumWidth(), mArrowLeft.getMinimumHeight());
			mArrowRight.setBounds(0, 0, mArrowRight.getMinimumWidth(), mArrowRight.getMinimumHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(mArrowLeft != null) {
			canvas.save();
			// The canvas is in scrolled content coordinates, so adding scrollX keeps the arrows at
			// the visible edges.
			float dx = getScrollX();
			float dy = (getHeight() - mArrowLeft.getMinimumHeight()) / 2;

			canvas.translate(dx, dy);

			if(getScrollX() > ARROW_DRAW_MARGIN) {
				mArrowLeft.draw(canvas);
			}

			// The maximum scroll is the range minus the width. Example: range 2000 and width 800
			// give 1200, so the right arrow shows while scrollX is below 1150.
			if(getScrollX() < (computeHorizontalScrollRange()-getWidth())-ARROW_DRAW_MARGIN) {
				dx = getWidth() - mArrowRight.getMinimumWidth();
				dy = 0;
				canvas.translate(dx, dy);
				mArrowRight.draw(canvas);
			}
			
			canvas.restore();
		}
	}
}
