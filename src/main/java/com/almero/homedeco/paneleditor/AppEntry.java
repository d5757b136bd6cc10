/*
 * Holds what the app picker needs about one launchable activity: its ResolveInfo, label, icon,
 * launch intent, package and class names, and a selection flag. The icon and label can be set
 * directly or loaded on demand from the ResolveInfo through a PackageManager.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.almero.homedeco.Debug;

import java.net.URISyntaxException;

public class AppEntry {
	private ResolveInfo mInfo;
    private PackageManager pkgM;
    private String mLabel;
    private boolean mMounted;
    private Drawable mIcon;
    public Intent mIntent;
    private boolean isChecked;
    private String mPackageName;
    private String mClassName;
    
    public AppEntry(ResolveInfo info) {
    	mInfo = info;
    }
    public ResolveInfo getApplicationInfo() {
    	return mInfo;
    }
    public String getLabel() {
        return mLabel;
    }
    public void setLabel(String label) {
        mLabel = label;
    }
    public void setInfo(ResolveInfo info) {
    	mInfo = info;
    }
    public void setPkgManager(PackageManager pkgM) {
    	this.pkgM = pkgM;
    }
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
    /**
     * Returns the explicitly set icon if there is one; otherwise loads it from the ResolveInfo,
     * which needs both mInfo and a PackageManager from setPkgManager, and returns null if either
     * is missing.
     */
    public Drawable getIcon() {
    	if (mIcon != null) {
            return mIcon;
        }
        if (mInfo != null && pkgM != null) {
            return mInfo.loadIcon(pkgM);
        }    	
    	return null;
    }
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
    public String getPackageName() {
        return mPackageName;
    }
    public void setClassName(String className) {
        mClassName= className;
    }
    public String getClassName() {
        return mClassName;
    }    
    
    /**
     * Parses a stored intent URI with no flags; on a syntax error it only logs, so mIntent keeps
     * its previous value, which is null if it was never set.
     */
    public void setIntent(String intent) {
        try {
			mIntent = Intent.parseUri(intent, 0);
		} catch (URISyntaxException e) {
			Log.d("Deco.AppEntry", "setIntent URI syntax exception : " + e);
		}        
    }
    public Intent getIntent() {
        return mIntent;
    }    

    public String toString() {
        return mLabel;
    }
    /**
     * mMounted is never assigned in this class and stays false, so whenever mInfo is set the label
     * is reloaded on every call. It uses the PackageManager from setPkgManager if present,
     * otherwise the one from the given context.
     */
    public void loadLabel(Context context) {
        if (mInfo != null && (mLabel == null || !mMounted)) {
        	CharSequence label = mInfo.loadLabel(pkgM != null ? pkgM : context.getPackageManager()).toString();
        	mLabel = (label != null ? label.toString() : mInfo.activityInfo.name);        		
        }
    }
    
    /**
     * Package-private selection flag.
     */
    void setChecked(boolean c) {
        isChecked = c;
    }
     
    boolean getChecked() {
        return isChecked;
    }
    /**
     * Debug dump of the fields that tolerates a null entry.
     */
    public static void showInfo(AppEntry app) {
        if (app != null) {
        	Debug.LogD("AppEntry ", " mLabel " + app.mLabel + " mIcon "  + app.mIcon  + " mMounted " + app.mMounted + " isChecked " + app.isChecked + " mPackageName " + app.mPackageName + " mClassName " + app.mClassName );
        } else {
        	Debug.LogD("AppEntry", " app is null");
        }
     }    
}
