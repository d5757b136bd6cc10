/*
 * An activity that only runs the base creation step, with no layout of its own.
 */
package com.almero.homedeco.paneleditor;

import android.app.Activity;
import android.os.Bundle;

public class PanelListFolder extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
