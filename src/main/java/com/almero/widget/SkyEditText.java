// Stand-in for the phone maker's framework text field: a plain EditText; setSkyEditTextId does nothing.
package com.almero.widget;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
public class SkyEditText extends EditText {
	public SkyEditText(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setSkyEditTextId(int id) { }
}
