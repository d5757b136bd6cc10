/*
 * Presents apps as a multi-select grid for filling a folder, with at most MAX_FOLDER_ITEM_NUM (60)
 * checked entries. Checked state lives in two places that are kept in step: each AppEntry's
 * checked flag and mCheckedAppList. Taps go through addorRemoveAppInfoShared, which enforces the
 * limit and refreshes the action bar count, and setApps also attaches a DraggableGridViewListener
 * for swipe selection. Once a button is supplied through setOKButton, the OK button is enabled
 * only while at least one app is checked.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.R;

import java.util.ArrayList;
import java.util.List;

public class PanelFunctionListView extends PanelGridListView implements OnClickListener {
	
    /**
     * Limit on checked apps; once it is reached, further additions show a toast instead.
     */
    static int MAX_FOLDER_ITEM_NUM = 60;
    public static final int MAX_SHARED_APPS = 5;

    private TextView multicheck_info;
    private TextView multicheck_cnt;
    private TextView storage_info;
    private TextView storage_cnt;
	
	private ArrayList<AppEntry> mCheckedAppList = new ArrayList<AppEntry>();
    
    private int mFolderItemNum = 0;
	private Button mOKButton;

    public PanelFunctionListView(Context context) {
        super(context);
    }

    public PanelFunctionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelFunctionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateOKButton();
    }

	protected void initScreen() {
		super.initScreen();
		clearCheckedAppInfo();
	}
	
    public void setApps(List<AppEntry> apps) {
    	super.setApps(apps);
    	
    	// Each call installs a fresh listener, replacing any earlier one, built from mAdapter as
    	// it stands after the base class has taken the new list.
    	this.setOnTouchListener(new DraggableGridViewListener(this, mAdapter));
    }

	/**
	 * Returns checked flags by list index: apps A, B and C with only B checked give {false, true,
	 * false}. Returns null when no list is loaded.
	 */
	public boolean[] getShareArray()
	{
		if (mAppsList == null) {
			return null;
		}
		int N = mAppsList.size();
		boolean[] ret = new boolean[N];
		
		for (int i = 0; i < N; i++)
		{
			ret[i] = mAppsList.get(i).getChecked();
		}
		return ret;
	}
	
	/**
	 * Matches apps by package and class name, not by object identity. It goes through
	 * addorRemoveAppInfoShared, so the limit applies and an app listed twice is added only once.
	 */
	public void setExistFolderAppList(List<AppEntry> appList) {
		for (int i = 0; i<appList.size(); i++) {
			AppEntry checkapp = appList.get(i);
			for (int j = 0; j<mAppsList.size(); j++) {
				AppEntry app = (AppEntry)mAppsList.get(j);
				if(checkapp.getPackageName().equals(app.getPackageName()) && checkapp.getClassName().equals(app.getClassName())) {
					addorRemoveAppInfoShared(mAppsList.get(j), true );
				}
			}
		}
		
	}
	

	/**
	 * Restores flags from an array such as the one getShareArray returns. arr must have at least
	 * as many entries as mAppsList, or indexing throws.
	 */
	public void setShareArray(boolean[] arr)
	{
		int N = mAppsList.size();
		for (int i = 0; i < N; i++)
		{
			mAppsList.get(i).setChecked(arr[i]);
			if (arr[i]) mCheckedAppList.add(mAppsList.get(i));
		}
	}

	public boolean existShareCheckedItem()
	{
		if (mAppsList != null)
		{
			int N = mAppsList.size();
			for (int i = 0; i < N; i++)
			{
				if (mAppsList.get(i).getChecked()) return true;
			}
		}
		else 
		{
			return false;
		}
		return false;
	}
	

    /**
     * An add returns true only when the entry is newly appended. An entry already present is
     * re-marked checked but returns false, and at the limit nothing changes except a toast. A
     * removal always unchecks the entry and returns true, even if it was not in the list. Example:
     * with 60 checked, adding another shows the toast and returns false. add is unboxed, so a null
     * value throws.
     */
    public boolean addorRemoveAppInfoShared(AppEntry appEntry, Boolean add) {
        boolean rValue = false;
        if (appEntry != null && mCheckedAppList != null) {
            if (add == true) {
            	if (mCheckedAppList.size() < MAX_FOLDER_ITEM_NUM) {
            		appEntry.setChecked(true);
            		if (mCheckedAppList.contains(appEntry) == false) {
            			mCheckedAppList.add(appEntry);
            			rValue = true;
            		}
            	} else {
            		// The toast string takes the limit as its format argument.
            		String msg = String.format(getContext().getString(R.string.panellaunch_folder_limit_toast), MAX_FOLDER_ITEM_NUM);
            		PanelUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
            	}
            } else {
                appEntry.setChecked(false);
                mCheckedAppList.remove(appEntry);
                rValue = true;
            }
            int cnt = mCheckedAppList.size();
            updateMultiInfoText(cnt);
        }
        return rValue;
    }

	/**
	 * Returns the internal list itself, not a copy, so changes made by a caller affect this view's
	 * state. An empty list gives null.
	 */
	public ArrayList<AppEntry> getMulticheckApps() {
		return (mCheckedAppList.size() > 0) ? mCheckedAppList : null;
	}
    
    public void setFolderItemNum(int num) {
    	mFolderItemNum = num;
    }

    /**
     * Unchecks each tracked entry before emptying the list, so the flags and the list stay in
     * step, then shows the zero-count text.
     */
    public void clearCheckedAppInfo() {
        if (mCheckedAppList != null)
        {
			for (int i = 0; i < mCheckedAppList.size(); i++) {
				AppEntry appEntry = mCheckedAppList.get(i);
				appEntry.setChecked(false);
			}
        	mCheckedAppList.clear();
        	notifyDataSetChanged();
        }
		updateMultiInfoText(0);

    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AppEntry app = (AppEntry)parent.getItemAtPosition(position);
        // A false result (limit reached, or entry already in the list) falls through to the base
        // class's click handling.
        if (addorRemoveAppInfoShared(app, !app.getChecked())) {
        	notifyDataSetChanged();
        	updateOKButton();
        } else {
            super.onItemClick(parent, v, position, id);
        }
        
    }
    
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void onClick(View v) {}

	public void setOKButton(Button okButton) {
		mOKButton = okButton;
	}
	
	/**
	 * Does nothing while no button has been set through setOKButton.
	 */
	public void updateOKButton() {
		if(mOKButton != null) {
	        if(mCheckedAppList.size() > 0) {
	        	mOKButton.setEnabled(true);
	        	
	        	mOKButton.setTextColor(getResources().getColor(android.R.color.black));
	        } else {
	        	mOKButton.setEnabled(false);
	        	mOKButton.setTextColor(getResources().getColor(R.color.button_disabled_text_color));
	        }
		}
	}

    /**
     * Shows the count followed by a suffix string, so 3 becomes "3" plus the suffix. A count of
     * zero switches to a separate message. Both branches apply the same large text size, and each
     * use of mActionBar_Text checks it for null first.
     */
    private void updateMultiInfoText(int cnt) {
        String strCnt = "";
        if(cnt > 0) {
            strCnt = new StringBuilder()
            .append(cnt)
            .append(getResources().getString(R.string.panellaunch_folder_actionbar_count))
            .toString();
            if(mActionBar_Text != null) {
                mActionBar_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.launch_folder_actionbar_text_large));
            }
        } else {
            strCnt = getResources().getString(R.string.panellaunch_toast_folder_cnt_zero);
            if(mActionBar_Text != null) {
                mActionBar_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.launch_folder_actionbar_text_large));
            }
        }
        if(mActionBar_Text != null) {
            mActionBar_Text.setText(strCnt);
        }
    }
}
