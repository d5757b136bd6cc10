package com.almero.homedeco.panelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.almero.homedeco.panellayout.PanelLayoutGroup;

/**
 * The editor's text input field. Every change of its text is handed to the panel's selected text
 * object (PanelLayoutGroup.setSelectedObjectText), so the object shows what is typed here.
 */
public class PanelViewEditText extends EditText {

	private PanelLayoutGroup mPanelLayoutGroup;

	public PanelViewEditText(Context context) {
		super(context);
	}

	public PanelViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelViewEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPanelLayoutGroup(PanelLayoutGroup group) {
		mPanelLayoutGroup = group;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from TextView's constructor, before mPanelLayoutGroup can be set.
		if (mPanelLayoutGroup != null) {
			mPanelLayoutGroup.setSelectedObjectText(text);
		}
	}
}
