/*
 * Reacts to package broadcasts. A full removal, not a replace, schedules a scan of DecoDb's
 * launcher items that deletes each item whose action names that package as a whole token and
 * broadcasts a widget refresh for its group. When the home screen package's data is cleared, it
 * broadcasts a delete-data action, clears this app's user data and tells the widget provider. When
 * that package is restarted, all new badges are cleared.
 */
package com.almero.homedeco;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.Handler;

import com.almero.homedeco.utils.Utilities;
import com.almero.homedeco.widget.DecoWidgetProvider;

import java.util.ArrayList;

public class PackageReceiver extends BroadcastReceiver {
	static final String TAG = "PackageReceiver";

	private static final int OP_NONE = 0;
	private static final int OP_UPDATE = 1;
	private static final int OP_REMOVE = 2;
	
	private final String DESIGN_FILE_ACTION_DELETE_DATA = "com.almero.homedeco.action.DELETE_DATA";
	
	private ClearUserDataObserver mClearDataObserver;
	
	private DecoApplication mApp;
	private DecoDb mDb;
	
	/**
	 * Both references may be null: with no db the scan returns at once, and with no app no widget
	 * broadcast is sent.
	 */
	PackageReceiver(DecoApplication app, DecoDb db) { 
		mApp = app;
		mDb = db;
		
	}
	
	class ClearUserDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded) {

        }
    };
    
	@Override
	public void onReceive(Context context, Intent intent) {		
		
		if (intent == null) {
			return;
		} else {
			String action = intent.getAction();
	
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action) 
            	|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// The package name is the scheme-specific part of the package: data URI, e.g.
				// package:com.example.app gives com.example.app.
				String packageName = intent.getData() != null? intent.getData().getSchemeSpecificPart(): null;
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				int state = OP_NONE;
				
	        	if (packageName == null || packageName.length() == 0) {
	        		state = OP_NONE;
	        	} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
	        		// activity enable/disable (app-Changed) is ignored
	        		state = OP_NONE;
	        	} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

					// EXTRA_REPLACING is true for the removal half of an update, so items pointing
					// at a reinstalled package are kept.
					if (replacing == false) {
						state = OP_REMOVE;
					} else {
						state = OP_NONE;
					}
	        	}

	        	if (state == OP_REMOVE || state == OP_UPDATE) {
					startPackageHandler(state, packageName);
	        	}
			} else if (action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				if(packageName != null && packageName.equals(Utilities.getHomeScreePackageName(context))) {
					sendMyHomeDataCleared(context);
					// The delete-data broadcast goes out before the user data is cleared.
					initializeDesignHomeData(context);
					DecoWidgetProvider.handleDataCleared(context);

				}
			} else if (action.equals(Intent.ACTION_PACKAGE_RESTARTED)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				if(packageName != null && packageName.equals(Utilities.getHomeScreePackageName(context))) {
					DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
					if(designFileDb != null) {
						designFileDb.removeAllNewBadges();
					}
				}
			}
		}
	}
	
	private void initializeDesignHomeData(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null) {
			am.clearApplicationUserData("com.almero.homedeco", mClearDataObserver);
		}
	}
	
	private void sendMyHomeDataCleared(Context context) {
		Intent intent = new Intent(DESIGN_FILE_ACTION_DELETE_DATA);
		context.sendBroadcast(intent);
	}
	
	private void startPackageHandler(final int op, final String packageName) {
		// The Handler uses the looper of the thread running onReceive, so handlePackages runs only
		// after onReceive returns.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				handlePackages(op, packageName);
			}
		}, 1);
	}
	
	private void handlePackages(int op, String packageName) {
		if (mDb == null || packageName == null) {
			return;
		}
		
		ArrayList<DecoItemInfo> items = mDb.getLauncherItemsFromDb();
		
		if (items == null) return;
		
		for (int i=0; i < items.size(); i++) {
			DecoItemInfo item = items.get(i);
			
			// Items without an action cannot name a package and are skipped.
			if (item == null || item.action == null) {
				continue;
			}

			if (containsPackage(item.action, packageName)) {				
				if (op == PackageReceiver.OP_REMOVE) {
					mDb.removeItemfromDb(item);
					sendWidgetUpdate(item.group);
				} else if (op == PackageReceiver.OP_UPDATE) {					
					mDb.updateItemToDb(item);
					sendWidgetUpdate(item.group);
				}
			}
		}  
	}
	
	static boolean containsPackage(String action, String packageName) {
		int from = 0;
		int idx;
		// Matches packageName only as a whole token, where neither neighbour is a letter, digit,
		// underscore or dot. For action com.foo/.Main and package com.foo, the hit at 0 ends
		// before '/', giving true. For package com.fo the next character is 'o', so the search
		// resumes at idx + 1, finds nothing and returns false.
		while ((idx = action.indexOf(packageName, from)) >= 0) {
			int end = idx + packageName.length();
			if ((idx == 0 || !isPackageChar(action.charAt(idx - 1)))
					&& (end == action.length() || !isPackageChar(action.charAt(end)))) {
				return true;
			}
			from = idx + 1;
		}
		return false;
	}
	
	private static boolean isPackageChar(char c) {
		// The dot counts as part of a name, so com.foo does not match inside com.foo.bar.
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}
	
	private void sendWidgetUpdate(int group) {
    	if (mApp != null) {
    		// The receiver of this broadcast gets the item's group under group_index.
    		Intent intent = new Intent("com.almero.homedeco.action.CHANGED");
    		intent.putExtra("group_index", group);
    		mApp.sendBroadcast(intent);    		
    	}
    }
}
