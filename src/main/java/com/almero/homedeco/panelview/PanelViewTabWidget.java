/*
 * Tab strip for the editor screen that moves D-pad focus out of and into the tabs: up jumps to the
 * editor's action bar icon, down lands on the first tab. It also records its last focus state for
 * getTabWidgetHasFocus.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.almero.homedeco.paneleditor.PanelEditorMain;

public class PanelViewTabWidget extends TabWidget {

	private boolean mHasFocus;
	private PanelEditorMain mEditorMain;
	private ViewGroup mActionbarIcon;

	public PanelViewTabWidget(Context context) {
		super(context);

		init(context);
	}

	public PanelViewTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PanelViewTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {

		// The context must be a PanelEditorMain, or this cast throws ClassCastException.
		mEditorMain = (PanelEditorMain) context;
		mActionbarIcon = mEditorMain.getActionbarIcon();

		setFocusable(false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		mHasFocus = hasFocus;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Swallows the up release so that only the press moves focus.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
				event.getAction() == KeyEvent.ACTION_DOWN) {
			
			if (mActionbarIcon != null) {
				mActionbarIcon.requestFocus();
				return true;
			}
		}

		// Down acts on release, not press; with no tabs it falls through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN &&
				event.getAction() == KeyEvent.ACTION_UP) {
			
			if (this.getChildAt(0) != null) {
				this.getChildAt(0).requestFocus();
				return true;
			}
			
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean getTabWidgetHasFocus() {
		return mHasFocus;
	}

}
