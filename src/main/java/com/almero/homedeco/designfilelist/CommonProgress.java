/*
 * Keeps a single indeterminate progress dialog in a static field, so any caller can show, check or
 * dismiss it without holding a reference. Both show variants do nothing while a dialog is visible,
 * and hideProgress dismisses and clears it.
 */
package com.almero.homedeco.designfilelist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonProgress {
    public static ProgressDialog mProgress;

    public static boolean isShowingProgress() {
    	return mProgress != null && mProgress.isShowing();
    }

    public static void showProgress(Context context, String messege, boolean cancelable) {
    	if (!isShowingProgress()) {
	        // Clears a dialog that still exists but is no longer showing, before a new one
	        // replaces it.
	        hideProgress();
	        mProgress = ProgressDialog.show(context, null, messege, true, false);
	        mProgress.setCancelable(cancelable);
    	}
    }

    public static void showProgress(Context context, String messege, boolean canceledOnTouchOutside,
    		DialogInterface.OnCancelListener listener) {
    	if (!isShowingProgress()) {
    		hideProgress();
    		mProgress = ProgressDialog.show(context, null, messege, true, true);
    		mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
    		mProgress.setOnCancelListener(listener);
    	}
    }

    public static void hideProgress() {
        if (mProgress != null) {
        	if (mProgress.isShowing()) {
        		try {
        			mProgress.dismiss();
        		}
        		catch (Exception e) {
        		}
        	}
        	// The field is nulled even if dismiss threw, so the next show call starts fresh.
        	mProgress = null;
        }
    }
}
