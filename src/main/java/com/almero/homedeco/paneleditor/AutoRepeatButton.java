/*
 * A button that keeps clicking while it is held down: after a press it waits REPEAT_DELAY, then
 * calls performClick every REPEAT_INTERVAL until the touch ends.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class AutoRepeatButton extends Button 
{

	/**
	 * Wait in milliseconds from press to the first repeated click.
	 */
	private long REPEAT_DELAY = 500;
    private long REPEAT_INTERVAL = 100; // repeat every 100 ms
    private Runnable repeatClickWhileButtonHeldRunnable = new Runnable() {
        public void run() {
            performClick();
            // Re-posts itself, so clicks continue until the callback is removed.
            postDelayed(repeatClickWhileButtonHeldRunnable, REPEAT_INTERVAL);
        }
    };
	public AutoRepeatButton(Context context) {
		super(context);
	}

	public AutoRepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoRepeatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clears any pending repeat first, so a second down event cannot start a second chain
            // of clicks.
            removeCallbacks(repeatClickWhileButtonHeldRunnable);
            postDelayed(repeatClickWhileButtonHeldRunnable, REPEAT_DELAY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeatClickWhileButtonHeldRunnable);
        }
        // The base Button still handles the touch, so the normal click on release fires as well.
        return super.onTouchEvent(event);
    }
}
