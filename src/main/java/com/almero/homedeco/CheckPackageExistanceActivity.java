/*
 * Acts as a short-lived launch gate: it reads an app action string and a title from the starting
 * intent's extras, parses them into an AppEntry, and either starts the target activity or shows a
 * one-button dialog saying the app is missing or disabled. When the stored package and class are
 * not available but Utilities recognizes them through isVegaUpdatePackageInfo, the replacement
 * pair it returns is used instead. Each path calls finish(), either at once or from the dialog's
 * confirm and cancel listeners.
 */
package com.almero.homedeco;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.Utilities;

public class CheckPackageExistanceActivity extends Activity {
	
	/**
	 * Extra keys read in onCreate. The action holds the app string passed to
	 * PanelDbUtil.parseJSONAppString, and the title is used as the dialog title and inside the
	 * disabled message.
	 */
	public static final String EXTRA_LAUNCH_ACTION = "LAUNCH_ACTION";
	public static final String EXTRA_LAUNCH_TITLE = "LAUNCH_TITLE";
	
	private Toast mToastMessage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Missing extras give a null action and title, and the null action is still handed to the
		// parser.
		String action = (extras != null) ? extras.getString(EXTRA_LAUNCH_ACTION) : null;
		String title = (extras != null) ? extras.getString(EXTRA_LAUNCH_TITLE) : null;
		
		AppEntry appEntry = new AppEntry(null);
		// Default launch intent, used only when the parsed entry carries no intent of its own.
		// NEW_TASK is needed because the target is started outside this short-lived activity.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// The parsed entry replaces the blank one. A null result, like an entry without package or
		// class, finishes at once.
		appEntry = PanelDbUtil.parseJSONAppString(appEntry, action);
		if (appEntry != null) {
			// Vega Update for changed packageName and className
			if (!Utilities.isAvailablePackageInfo(this.getPackageManager(),
					appEntry.getPackageName(), appEntry.getClassName()) &&
					Utilities.isVegaUpdatePackageInfo(appEntry.getPackageName(), appEntry.getClassName())) {
				
				// Reached only when the stored component is unavailable and the pair is known to
				// the update lookup. Index 0 is the new package and index 1 the new class, and a
				// null result leaves the entry unchanged.
				String [] vegaInfo = Utilities.returnVegaUpdatePackageInfo(this.getPackageManager(),
						appEntry.getPackageName(), appEntry.getClassName());
				
				if (vegaInfo != null) {
					appEntry.setPackageName(vegaInfo[0]);
					appEntry.setClassName(vegaInfo[1]);
				}
			}
			
			// Checked after the remapping so that a replacement pair is also covered. Without both
			// package and class there is nothing to look up or launch.
			if (appEntry.getPackageName() == null || appEntry.getClassName() == null ) {
				finish();
				return;
			}
			
			DialogInterface.OnClickListener mConfirmListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                finish();
	            }
	        };
	        
	        DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog) {
	        		finish();
	        	}
	        };
	        
			PackageManager pm = getPackageManager();
	        PackageInfo packageinfo = null;
	        
	        try {
	        	// GET_DISABLED_COMPONENTS lets a disabled package still return info, so the
	        	// enabled flag can tell a disabled app from a missing one. NameNotFoundException
	        	// leaves packageinfo null, which leads to the not-installed dialog.
	        	packageinfo = pm.getPackageInfo(appEntry.getPackageName(), PackageManager.GET_DISABLED_COMPONENTS);
			} catch (PackageManager.NameNotFoundException nnfe) {
				
			}
			
			if (packageinfo != null && packageinfo.applicationInfo != null) {
				if (packageinfo.applicationInfo.enabled) {
					// The package is enabled but the specific class may be gone, and that case
					// shows the same not-installed message.
					if (!Utilities.isAvailablePackageInfo(pm, appEntry.getPackageName(), appEntry.getClassName())) {
						String message = getResources().getString(R.string.paneleditor_dialog_notinstalled);
						CommonAlertDialog.showOneLineYesConfirm(this, mConfirmListener, mOnCancelListener, title, message, R.string.ok);
					} else {
						// An intent parsed from the action takes priority over the component-based
						// default.
						if (appEntry.getIntent() != null) {
							launchIntent = appEntry.getIntent();
						} else {
							if (appEntry.getPackageName() != null && appEntry.getClassName() != null)
								launchIntent.setComponent(new ComponentName(appEntry.getPackageName(), appEntry.getClassName()));
						}
						// finish runs even when the launch fails and only a toast is shown.
						startActivitySafely(launchIntent);
						finish();
					}
				} else {
					String message = getResources().getString(R.string.paneleditor_dialog_disabled, title);
					CommonAlertDialog.showOneLineYesConfirm(this, mConfirmListener, mOnCancelListener, title, message, R.string.ok);
				}
			} else {
				String message = getResources().getString(R.string.paneleditor_dialog_notinstalled);
				CommonAlertDialog.showOneLineYesConfirm(this, mConfirmListener, mOnCancelListener, title, message, R.string.ok);
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Turns a missing target activity into a toast instead of a crash. Other exceptions still
	 * propagate to the caller.
	 */
	void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	showToastMessage(R.string.activity_not_found);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reuses one Toast, so repeated calls replace the text of the same toast instead of queueing
	 * new ones.
	 */
	public void showToastMessage(int resId) {
		if (mToastMessage == null) {
			mToastMessage = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToastMessage.setText(resId);
		}
		
		if (mToastMessage != null) {
			mToastMessage.show();
		}
	}
	
}
