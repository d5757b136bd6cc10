/*
 * A FrameLayout that floats one inflated popup view over a SeekBar's thumb to show a text value,
 * and that steers keyboard focus between certain child views. Each draw call attaches the popup if
 * it is not yet attached, then moves it with setX/setY so it follows the thumb. A non-null
 * mSeekBarThumbPopupLoc marks the popup as attached, and clearSeekBarThumbLevelPopup resets that
 * state. Timed popups are hidden by a delayed runnable on mSeekBarHandler. When a key-down
 * redirects focus, it sets mIsProcessed so that the next key-up is consumed as well.
 */
package com.almero.homedeco.panellayout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.homedeco.R;

public class PanelLayoutMain extends FrameLayout {
	private static final String TAG = "PanelEditorMainLayout";
	/**
	 * Every draw call cancels and re-posts the hide, so a timed popup disappears 750 ms after the
	 * most recent update, not after the first one.
	 */
	private static final int SEEKBAR_POPUP_TIMEOUT = 750; // 팝업이 최대한 유지되어 있는 시간(ms)
	
	/**
	 * Stored in dp rather than pixels, because it is later applied with COMPLEX_UNIT_DIP; for
	 * example, 24 px at density 2 gives 12.
	 */
	private int mSeekbarThumbPopupTextSize;
	/**
	 * Text length seen on the previous draw; when it changes, the background drawable is swapped
	 * and the popup is detached. It starts at 0, so the first non-empty text also takes that
	 * branch.
	 */
	private int mDisplayTextLength;
    private Drawable mSeekBarThumbPopupDrawable;
    /**
     * Null while the popup is detached. Otherwise it is the base rectangle from the attach step,
     * and every later position is derived from its left and top.
     */
    private Rect mSeekBarThumbPopupLoc = null;
    private View mSeekBarThumbPopupView;
    private int[] mSeekBarThumbPopupOffest = new int[2];
    private SeekBarThumbPopupRunnable mSeekBarThumbPopupRunnable = new SeekBarThumbPopupRunnable();
    /**
     * Scratch array reused on each draw: half the thumb width, then the thumb height.
     */
    private int[] mTmpCoord = new int[2];
    
    /**
     * Set when a key-down redirected or swallowed focus movement, so that the following key-up is
     * consumed too.
     */
    private boolean mIsProcessed = false;
    private Handler mSeekBarHandler;
    boolean mDrawUnder = false;
    
	public PanelLayoutMain(Context context) {
		this(context, null);
	}
	
	public PanelLayoutMain(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PanelLayoutMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Bound to the constructing thread's Looper, so the hide runnable runs on that thread.
		mSeekBarHandler = new Handler();
		// Inflated without a parent, because it is added to and removed from this layout on
		// demand.
		mSeekBarThumbPopupView = LayoutInflater.from(context).inflate(R.layout.seekbar_thumb_popup, null);
		mSeekBarThumbPopupDrawable = getResources().getDrawable(R.drawable.seek_thumb_level_bg_01_light);
		float ratio = getResources().getDisplayMetrics().density;
		mSeekbarThumbPopupTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.seekbar_thumbnail_poptup_text_size) / ratio);
	}
	
	/**
	 * Draw seekbar level
	 * @param v SeekBar View
	 * @param maxLevel MaxLevel of ProgressLevel
	 * @param currentLevel Current Level of ProgressLevel
	 * @param displayText display text
	 * @param isTimedPopup hide the popup automatically after a timeout
	 */
	public void drawSeekBarThumbLevelPopup(View v, float maxLevel, float currentLevel, String displayText, boolean isTimedPopup) {
		// A text size of -1 selects the default size in the full overload.
		drawSeekBarThumbLevelPopup(v, maxLevel, currentLevel, displayText, -1f, isTimedPopup);
	}
	
	public void setDrawUnder(boolean draw) {
		mDrawUnder = draw;
		// Only the true case changes anything; passing false just stores the flag and leaves the
		// popup's background and padding as they are.
		if (mDrawUnder) {
			View image = mSeekBarThumbPopupView.findViewById(R.id.seekbar_thumb_popup_image);
			image.setBackgroundResource(R.drawable.seek_thumb_level_bg_flip);
			mSeekBarThumbPopupDrawable = getResources().getDrawable(R.drawable.seek_thumb_level_bg_flip);
			TextView text = (TextView) mSeekBarThumbPopupView.findViewById(R.id.seekbar_thumb_popup_text);
			int top = (int) getResources().getDimension(R.dimen.panelmaker_seekbar_text_padding_top);
			text.setPadding(text.getPaddingLeft(), top, text.getPaddingRight(), 0);
		}
	}
	
	/**
	 * Draw seekbar level
	 * @param v SeekBar View
	 * @param maxLevel MaxLevel of ProgressLevel
	 * @param currentLevel Current Level of ProgressLevel
	 * @param displayText display text
	 * @param textSize text size in dp, or a value &lt;= 0 for the default size
	 * @param isTimedPopup hide the popup automatically after a timeout
	 */
	public void drawSeekBarThumbLevelPopup(View v, float maxLevel, float currentLevel, String displayText, float textSize, boolean isTimedPopup) {
		// v must be a SeekBar, or the cast below throws. Nothing happens until v has been
		// measured.
		int vWidth = v.getMeasuredWidth();
		int vHeight = v.getMeasuredHeight();
		if (vWidth <= 0 || vHeight <= 0) return;

		Drawable thumb = ((SeekBar)v).getThumb();
		int[] thumbOffset = mTmpCoord;
		thumbOffset[0] = thumb.getIntrinsicWidth() / 2;
		thumbOffset[1] = thumb.getIntrinsicHeight();
		// The thumb's half-width is removed from each side, so alpha spans the travel of the thumb
		// centre. For example, width 300 and thumb 40 give vWidth 260, and level 50 of 100 puts
		// the centre at 130 + 20 = 150.
		vWidth = v.getWidth() - thumbOffset[0] * 2;
		
		vHeight = v.getHeight();
		float  alpha = currentLevel / maxLevel;
        
		int length = displayText.length();
        // Text of three or more characters gets the wider background. Clearing makes the block
        // below re-attach the popup at the new drawable's size.
        if (mDisplayTextLength != length) {
        	if (length >= 3) mSeekBarThumbPopupDrawable = getResources().getDrawable(R.drawable.seek_thumb_level_bg_02_light);
        	else 			 mSeekBarThumbPopupDrawable = getResources().getDrawable(R.drawable.seek_thumb_level_bg_01_light);
        	clearSeekBarThumbLevelPopup();
        }
        mDisplayTextLength = length;
        
        // Centres the popup on the SeekBar's left edge and sits it just above the SeekBar's top;
        // the thumb offset is added later.
        if(mSeekBarThumbPopupLoc == null) { // Popup is not shown
        	int x, y, width, height;
        	int xOffset = 0, yOffset = 0;

        	width = mSeekBarThumbPopupDrawable.getIntrinsicWidth();
	        height = mSeekBarThumbPopupDrawable.getIntrinsicHeight();
	        
	        Rect foundRect = new Rect();
	        getViewRectInMainLayout(v, foundRect);
	        x = (foundRect.left - (width / 2)) + xOffset;
	        y = (foundRect.top - height) + yOffset;
	        
	        mSeekBarThumbPopupLoc = new Rect(x, y, x + width, y + height);
	        // The popup is sized explicitly to the drawable's intrinsic size.
	        addView(mSeekBarThumbPopupView, width, height);
        }
        
        int bottom = (int) getResources().getDimension(R.dimen.seekbar_thumbnail_poptup_bottom);
        // The base left edge is the SeekBar's left minus half the popup width, so adding the
        // thumb-centre offset centres the popup over the thumb.
        mSeekBarThumbPopupOffest[0] = mSeekBarThumbPopupLoc.left + (int) (vWidth * alpha) + thumbOffset[0];
        mSeekBarThumbPopupOffest[1] = mSeekBarThumbPopupLoc.top + bottom;
        mSeekBarThumbPopupView.setX(mSeekBarThumbPopupOffest[0]);
        mSeekBarThumbPopupView.setY(mSeekBarThumbPopupOffest[1]);
        
        TextView fontText = (TextView) mSeekBarThumbPopupView.findViewById(R.id.seekbar_thumb_popup_text);
        fontText.setText(displayText);
        
        // The default size is shrunk by 15% for four or more characters and then truncated to
        // whole dp; for example, 14 becomes 11.9 and then 11.
        if(textSize <= 0) {
        	float fontSize = mSeekbarThumbPopupTextSize;
        	if(length >= 4) {
        		fontSize *= 0.85f;
        		fontSize = (int) Math.max(fontSize, 0);
        	}
        	fontText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        } else {
        	fontText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        
        // Cancels any pending hide, so a non-timed call leaves the popup visible until
        // clearSeekBarThumbLevelPopup is called.
        mSeekBarHandler.removeCallbacks(mSeekBarThumbPopupRunnable);
        mSeekBarThumbPopupRunnable.isRunning = false;
        
        if(isTimedPopup) {
            mSeekBarHandler.postDelayed(mSeekBarThumbPopupRunnable, SEEKBAR_POPUP_TIMEOUT);
            mSeekBarThumbPopupRunnable.isRunning = true;
        }
	}
	
	/**
	 * Variant that places the popup inside the SeekBar's height rather than above it. It does no
	 * text-length check and no drawable swap, so it uses whatever drawable is current, such as the
	 * one set by setDrawUnder.
	 */
	public void drawSeekBarThumbLevelPopupFlip(View v, float maxLevel, float currentLevel, String displayText, float textSize, boolean isTimedPopup) {
		int vWidth = v.getMeasuredWidth();
		int vHeight = v.getMeasuredHeight();
		if (vWidth <= 0 || vHeight <= 0) return;
		
		Drawable thumb = ((SeekBar)v).getThumb();
		int[] thumbOffset = mTmpCoord;
		thumbOffset[0] = thumb.getIntrinsicWidth() / 2;
		thumbOffset[1] = thumb.getIntrinsicHeight();
		vWidth = v.getWidth() - thumbOffset[0] * 2;
		vHeight = v.getHeight();
		
		float alpha = currentLevel / maxLevel;

        if(mSeekBarThumbPopupLoc == null) { // Popup is not shown
        	int x, y, vArea;
        	int xWidth, xHeight;
        	int xOffset = 0, yOffset = 0;
        	
        	xWidth = mSeekBarThumbPopupDrawable.getIntrinsicWidth();
            xHeight = mSeekBarThumbPopupDrawable.getIntrinsicHeight();
            
            Rect foundRect = new Rect();
	        getViewRectInMainLayout(v, foundRect);
	        // Worked example: with a SeekBar height of 90, the base top is the SeekBar top + 30.
	        // Adding half the height below gives a final y of top + 75.
	        vArea = (int) (vHeight / 3); 
	        x = (foundRect.left - (xWidth / 2)) + xOffset;
	        y = (foundRect.top + vArea) + yOffset;
	        
	        mSeekBarThumbPopupLoc = new Rect(x, y, x + xWidth, y + xHeight);
	        
	        addView(mSeekBarThumbPopupView, xWidth, xHeight);
        }
        
        mSeekBarThumbPopupOffest[0] = mSeekBarThumbPopupLoc.left + (int) (vWidth * alpha) + thumbOffset[0];
        mSeekBarThumbPopupOffest[1] = mSeekBarThumbPopupLoc.top + (int) (vHeight / 2);
        mSeekBarThumbPopupView.setX(mSeekBarThumbPopupOffest[0]);
        mSeekBarThumbPopupView.setY(mSeekBarThumbPopupOffest[1]);
        
        TextView fontText = (TextView) mSeekBarThumbPopupView.findViewById(R.id.seekbar_thumb_popup_text);
        fontText.setText(displayText);
        
        if(textSize <= 0) {
        	float fontSize = mSeekbarThumbPopupTextSize;
        	if(displayText.length() >= 4) {
        		fontSize *= 0.85f;
        		fontSize = (int) Math.max(fontSize, 0);
        	}
        	fontText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        } else {
        	fontText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        
        mSeekBarHandler.removeCallbacks(mSeekBarThumbPopupRunnable);
        mSeekBarThumbPopupRunnable.isRunning = false;
        
        if(isTimedPopup) {
            mSeekBarHandler.postDelayed(mSeekBarThumbPopupRunnable, SEEKBAR_POPUP_TIMEOUT);
            mSeekBarThumbPopupRunnable.isRunning = true;
        }
	}
	
	/**
	 * Clear seekbar level 
	 */
	public void clearSeekBarThumbLevelPopup() {
        // Clearing the location forces the next draw to re-attach the popup. This is also reached
        // from the length check when nothing is attached.
        mSeekBarThumbPopupLoc = null;
        removeView(mSeekBarThumbPopupView);
        invalidate();
    }
	
	/**
	 * Set view rect
	 * @param v Target view
	 * @param r Rect 
	 */
	public void getViewRectInMainLayout(View v, Rect r) {
        r.set(0, 0, 0, 0);
        getViewRectRelativeToSelf(v, r);
    }
	
	/**
	 * Set view rect
	 * @param v Target view
	 * @param r Rect 
	 */
	public void getViewRectRelativeToSelf(View v, Rect r) {
        // Both positions come from getLocationInWindow, so their difference is v's offset in this
        // layout's coordinate space, which is the space that setX/setY on a child use. For
        // example, self at (0, 80) and v at (20, 300) give left 20 and top 220. The size comes
        // from v's measured dimensions.
        int[] location = new int[2];
        getLocationInWindow(location);
        int selfX = location[0];
        int selfY = location[1];

        v.getLocationInWindow(location);
        int descX = location[0];
        int descY = location[1];

        int left = descX - selfX;
        int top = descY - selfY;
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        r.set(left, top, right, bottom);
    }
	
	/**
	 * On Tab or Shift+Tab, finds the natural next focus. If the current and next IDs form one of
	 * the listed pairs, focus skips one step further along the same direction. On D-pad right from
	 * tab_indicator to thumb_0_0_layout, the event is consumed without moving focus.
	 */
	public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean retVal = false;
        int action = ev.getAction();
        int keyCode = ev.getKeyCode();
        
        if(action == KeyEvent.ACTION_DOWN) {
        	if(keyCode == KeyEvent.KEYCODE_TAB) {
        		View currentView = this.findFocus();
        		// Returns false, so unhandled Tab events never reach the superclass.
        		if(currentView == null) return retVal;
        		
        		if(ev.isShiftPressed()) {
	        		View nextView = currentView.focusSearch(View.FOCUS_BACKWARD);
	        		if(nextView == null) return retVal;
	        		
	        		int currID = currentView.getId();
	    			int nextID = nextView.getId();
	        			
	        		if((currID == R.id.deco_button_undo && nextID == R.id.panel_actionbar) || 	// consume undo to save -> shift + tab
	            	   (currID == R.id.thumb_0_0_layout && nextID == R.id.view_layout_4x2_special) ||  // consume style0 to view_type -> shift + tab
	            	   (currID == R.id.tab_indicator && nextID == android.R.id.tabs) ||  			// category to apply -> shift + tab
	            	   (currID == R.id.actionbar_icons_layout && nextID == R.id.seekbar_view) ||  	// seekbar to cancel -> shift + tab
	            	   (currID == R.id.tab_indicator && nextID == R.id.panel_actionbar)) {			// tab category to apply -> shift + tab  
	            	   	
	            	   	// Focus search complexly -> move to next focus.
	            	   	nextView.focusSearch(View.FOCUS_BACKWARD).requestFocus();
	            	    // Marks the key-down as handled so the matching key-up is swallowed too.
	            	    retVal = mIsProcessed = true;
	        		}
        		} else {
        			View nextView = currentView.focusSearch(View.FOCUS_FORWARD);
	        		if(nextView == null) return retVal;
	        		
	        		int currID = currentView.getId();
	    			int nextID = nextView.getId();
	    			
	    			if((currID == R.id.actionbar_icons_layout && nextID == R.id.panel_actionbar) || 	// cancel to redo -> tab
	  					(currID == R.id.tab_indicator && (nextID == android.R.id.tabs ||			// category to apply -> tab
	    		      	   								  nextID == R.id.view_layout_4x2_special ||	// category to savename -> tab
	    		      	   								  nextID == R.id.seekbar_view))) {			// tab category to cancel -> tab
	    				  
	    			  	// Focus search complexly -> move to next focus.
	    				nextView.focusSearch(View.FOCUS_FORWARD).requestFocus();
	    		      	retVal = mIsProcessed = true;
	    			}
        		}
	        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	        	View currentView = this.findFocus();
        		// With nothing focused, D-pad right is left to the normal dispatch.
        		if(currentView == null) return super.dispatchKeyEvent(ev);
    			
        		View nextView = currentView.focusSearch(View.FOCUS_RIGHT);
        		if(nextView == null) return super.dispatchKeyEvent(ev);
        		
        		int currID = currentView.getId();
    			int nextID = nextView.getId();
    			
    			if(currID == R.id.tab_indicator && nextID == R.id.thumb_0_0_layout) {	// tab category to style0 -> direction key
    				// Consuming the event keeps focus on tab_indicator.
    				retVal = mIsProcessed = true;
    			}
	        }
        } else if(action == KeyEvent.ACTION_UP) {
        	// This consumes the next key-up of any key code, not only the one whose key-down was
        	// handled.
        	if(mIsProcessed) {
        		// consume key event for focus distributed
        		retVal = true;
        		mIsProcessed = false;
        	}
        }
        
        // Parsed as (retVal || keyCode == TAB) ? retVal : super, so Tab events of any action
        // return retVal without the superclass seeing them.
        return retVal || (keyCode == KeyEvent.KEYCODE_TAB) ? retVal : super.dispatchKeyEvent(ev);
    }
	
	/**
	 * Runnable for hiding the seekbar level popup in case of timeout
	 */
    private class SeekBarThumbPopupRunnable implements Runnable {
    	private boolean isRunning = false;
    	
        /**
         * Runs on mSeekBarHandler's thread after the timeout, unless a later draw removed it
         * first.
         */
        public void run() {
        	clearSeekBarThumbLevelPopup();
            isRunning = false;
        }
    }
}
