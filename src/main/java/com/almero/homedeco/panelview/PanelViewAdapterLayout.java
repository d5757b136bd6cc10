/*
 * Steers focus when entered while moving down: focus goes to the thumb_0_0_layout child unless the
 * focused view is view_layout_4x2_special; otherwise default handling runs.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.homedeco.R;

public class PanelViewAdapterLayout extends LinearLayout{

	public PanelViewAdapterLayout(Context context) {
		super(context);
	}

	public PanelViewAdapterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelViewAdapterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if(gainFocus && direction ==  View.FOCUS_DOWN){
			if(findFocus() != null && findFocus().getId() == R.id.view_layout_4x2_special){
				return;
			}
			// If no such child exists, default focus handling applies.
			View v = findViewById(R.id.thumb_0_0_layout);
			if(v != null){
				v.requestFocus();
				return;
			}			
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
}
