/*
 * Builds process-wide state when the application starts and releases it in onTerminate. It loads
 * DecoDb and DesignFileDb into static fields that other code reads through the static getters,
 * caches the location service, passes the display density to PanelLayoutConst, and registers
 * receivers for package changes and media mount events. When mIsUsingSecretObserver is true, a
 * ContentObserver on the secret-apps URI drives a Timer whose task posts back through a Handler to
 * run an async query. The query result refills mSecretAppList, and handlePackages then deletes
 * matching launcher items and broadcasts a change for each affected group.
 */
package com.almero.homedeco;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;

import com.almero.homedeco.designfilelist.SDcardMountReceiver;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.widget.DecoPreference;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DecoApplication extends Application {
	private static LocationManager mLocationManager = null;
	/**
	 * Static so one instance is shared through getDb. It is reset to null in onTerminate, so
	 * readers must cope with null.
	 */
	public static DecoDb mDb;
	public static DesignFileDb mDesignFileDb;

	/**
	 * Built with the same DecoDb so package events act on the loaded launcher data.
	 */
	public static PackageReceiver mPR = null;
	private SDcardMountReceiver mSdcardMountReceiver = null;
	
	private final boolean mIsUsingSecretObserver = false;
	
	private final SecretAppsObserver mSecretAppsObserver = new SecretAppsObserver(new Handler());
	private final String SECRET_APPS_URI = "content://com.almero.app.secret.settings/table_secret_apps_settings";
	private final long TASK_UPDATE_INTEVAL = 2000;
	private final int QUERY_SECRET_PACKAGES = 1;
	private ArrayList<String> mSecretAppList = new ArrayList<String>();
	private QuerySecretHandler mSecretQueryHandler;
	private Timer mSecretHandler;
	private SecretTask mSecretTask;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mDb = new DecoDb(this);
		if (mDb != null) {
			mDb.loadAllFromDb();
			mDb.initDbInfo();
		}
		
		mDesignFileDb = new DesignFileDb(this);
		if (mDesignFileDb != null) {
			mDesignFileDb.loadAllFromDb();
			mDesignFileDb.initDbInfo();
		}
		
		DecoPreference.init(this);
		
		// Static cache, created only when not already set.
		if(mLocationManager == null) {
			mLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		}
		
		mPR = new PackageReceiver(this, mDb);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		packageFilter.addDataScheme("package");
		registerReceiver(mPR, packageFilter);
		
		mSdcardMountReceiver = new SDcardMountReceiver();
		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount events carry a file: URI, so this scheme is needed for the filter to match.
		sdcardFilter.addDataScheme("file");
		registerReceiver(mSdcardMountReceiver, sdcardFilter);
		
		
		float density = getResources().getDisplayMetrics().density;
		PanelLayoutConst.setDensity(density);
		
		if (mIsUsingSecretObserver) {
			getApplicationContext().getContentResolver().registerContentObserver(
					Uri.parse(SECRET_APPS_URI), true, mSecretAppsObserver);
			startSecretAppQueryHandler();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Each field is nulled after release, so the static getters return null from then on.
		if (mDb != null) {
			mDb.destroy();
			mDb = null;
		}
		
		if (mDesignFileDb != null) {
			mDesignFileDb.destroy();
			mDesignFileDb = null;
		}
		
		if (mPR != null) {
			unregisterReceiver(mPR);
			mPR = null;
		}
		
		if (mSdcardMountReceiver != null) {
			unregisterReceiver(mSdcardMountReceiver);
			mSdcardMountReceiver = null;
		}
		
		// Unregisters under the same flag that guarded registration, keeping the two calls paired.
		if (mIsUsingSecretObserver) {
			getApplicationContext().getContentResolver().unregisterContentObserver(mSecretAppsObserver);
		}
		mLocationManager = null;
	}
	
	public static DecoDb getDb() {
		return mDb;
	}
	
	public static DesignFileDb getDesignFileDb() {
		return mDesignFileDb;
	}
	
	public static LocationManager getLocationManager() {
		return mLocationManager;
	}
	
	/**
	 * Returns the live list, not a copy. It is cleared and refilled on each completed query.
	 */
	public ArrayList<String> getSecretAppList() {
		return mSecretAppList;
	}
	
	/**
	 * Only creates the handler. No query runs until startSecretQuery is reached from the timer
	 * task.
	 */
	private void startSecretAppQueryHandler() {
		mSecretQueryHandler = new QuerySecretHandler(this);
	}
	
	private final class QuerySecretHandler extends AsyncQueryHandler {
		
		public QuerySecretHandler(Context context) {
			super(context.getContentResolver());
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only QUERY_SECRET_PACKAGES is handled, and a null cursor leaves both the list and
			// the items untouched.
			switch (token) {
			case QUERY_SECRET_PACKAGES:
				if (cursor != null) {
					int count = cursor.getCount();
					mSecretAppList.clear();
					if (cursor.moveToFirst()) {
						int idx = 0;
						// Reads column 0 of each row. idx caps the loop at getCount rows.
						do {
							mSecretAppList.add(cursor.getString(0));
						} while (++idx < count && cursor.moveToNext());
					}
					cursor.close();
					// Runs after the cursor is closed, using the list just filled.
					handlePackages();
				}
				break;
			}
		}
	}
	
	/**
	 * The first change creates the Timer, which first fires after 100 ms (2000/20) and then every
	 * 2000 ms. Every change, the first included, adds one pending update to the task.
	 */
	private void startSecretHandler() {
		if (mSecretHandler == null) {
			mSecretHandler = new Timer();
			if (mSecretTask == null)
				mSecretTask = new SecretTask();
			mSecretHandler.schedule(mSecretTask, TASK_UPDATE_INTEVAL/20, TASK_UPDATE_INTEVAL);
		}
		if (mSecretTask != null)
			mSecretTask.updateSecret();
	}

	private void startSecretQuery() {
		Uri uriSecret = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
		if (mSecretQueryHandler != null) {
			mSecretQueryHandler.startQuery(QUERY_SECRET_PACKAGES, null, uriSecret,
					null, null, null, null);
		}
	}

	/**
	 * Clears both fields so the next change builds a new Timer and task, because a cancelled Timer
	 * or TimerTask cannot be scheduled again.
	 */
	private void stopSecretHandler() {
		if (mSecretTask != null) {
			mSecretTask.cancel();
			mSecretTask = null;
		}
		if (mSecretHandler != null) {
			mSecretHandler.cancel();
			mSecretHandler = null;
		}
	}
	private class SecretAppsObserver extends ContentObserver {
    	
        public SecretAppsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	startSecretHandler();
        }
    }
	
	/**
	 * run executes on the Timer thread but posts its work through mHandler. That puts the count
	 * check, query and stop on the thread that created the task.
	 */
	class SecretTask extends TimerTask {
		private final Handler mHandler = new Handler();
		private int mUpdateSecretCount = 0;

		@Override
		public void run() {
			synchronized (this) {
				mHandler.post(new Runnable() {
					public void run() {
						// Collapses any number of pending changes into at most two queries. With a
						// count of 3, this tick queries and sets 1, and the next tick queries,
						// sets 0 and stops. A tick that finds 0 stops the timer without querying.
						if (mUpdateSecretCount > 0) {
							startSecretQuery();
							if (mUpdateSecretCount > 1)
								mUpdateSecretCount = 1;
							else
								mUpdateSecretCount = 0;
						}
						if (mUpdateSecretCount == 0)
							stopSecretHandler();
					}
				});
			}
		}
		public void updateSecret() {
			mUpdateSecretCount++;
		}
	}
	/**
	 * Removes every launcher item whose action refers to a secret package and tells widgets its
	 * group changed. The package must stand whole in the parsed intent's toString, or in the raw
	 * action when no intent was parsed. An empty secret list changes nothing.
	 */
	private void handlePackages() {
		if (mDb == null || mSecretAppList.size() <= 0)
			return;

		ArrayList<DecoItemInfo> list = mDb.getLauncherItemsFromDb();
		if (list == null)
			return;

		for (int i = 0; i < list.size(); i++) {
			DecoItemInfo item = list.get(i);
			if (item == null || item.action == null)
				continue;
			AppEntry appEntry = new AppEntry(null);
			if (appEntry == null)
				continue;
			// A null parse result falls through to matching against the raw action text.
			appEntry = PanelDbUtil.parseJSONAppString(appEntry, item.action);
			// The break after a removal keeps an item from being deleted or announced twice when
			// several secret packages match it.
			for (String pkgName : mSecretAppList) {
				if (appEntry != null && appEntry.getIntent() != null) {
					if (PackageReceiver.containsPackage(appEntry.getIntent().toString(), pkgName)) {
						mDb.removeItemfromDb(item);
						sendWidgetUpdate(item.group);
						break;
					}
				} else if (PackageReceiver.containsPackage(item.action, pkgName)) {
					mDb.removeItemfromDb(item);
					sendWidgetUpdate(item.group);
					break;
				}
			}
		}
	}

	private void sendWidgetUpdate(int group) {
		// The group_index extra tells receivers which group's widgets to refresh.
		final Intent intent = new Intent("com.almero.homedeco.action.CHANGED");
		intent.putExtra("group_index", group);
		sendBroadcast(intent);
	}

}
