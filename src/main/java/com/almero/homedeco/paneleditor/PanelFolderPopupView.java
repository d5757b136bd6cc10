/*
 * Shows a folder's apps as a grid inside a FolderPopupActivity and launches the app that is
 * tapped. setPopupActivity must be called first; until then taps do nothing. A launch starts the
 * app's entry activity and then finishes the popup, while long presses are left unhandled.
 */
package com.almero.homedeco.paneleditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almero.homedeco.folderpopup.FolderPopupActivity;

import java.util.ArrayList;

public class PanelFolderPopupView extends PanelGridListView {
	
    static int MAX_FOLDER_ITEM_NUM = 12;
    public static final int MAX_SHARED_APPS = 5;

    private TextView multicheck_info;
    private TextView multicheck_cnt;
    private TextView storage_info;
    private TextView storage_cnt;
	
	FolderPopupActivity mPopupActivity;

	private ArrayList<AppEntry> mCheckedAppList = new ArrayList<AppEntry>();
    
    public PanelFolderPopupView(Context context) {
        super(context);
    }

    public PanelFolderPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelFolderPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setPopupActivity(FolderPopupActivity fpa) {
		mPopupActivity = fpa;
	}

    /**
     * The item is an AppEntry whose package and class name form an explicit component. NEW_TASK
     * with RESET_TASK_IF_NEEDED starts the app in its own task rather than on top of the popup's
     * task.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AppEntry app = (AppEntry)parent.getItemAtPosition(position);
        if(mPopupActivity != null) {
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(app.getPackageName(), app.getClassName()));
			mPopupActivity.startActivity(intent);
			// Finishing after the start keeps the popup from being left behind the launched app.
			mPopupActivity.finish();
        }
    }
    
    /**
     * Returning false leaves the long press unconsumed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

}
