/*
 * Lets the user choose what a panel launch cell opens: one launcher app, a set of launcher apps
 * for a folder, or a shortcut from an app that handles ACTION_CREATE_SHORTCUT. onCreate first sets
 * the static mode from the launching intent, because makeQueryIntent and the grids read it. It
 * then loads the app list through loadApps, or reuses the cached one, and hands it to a grid. A
 * package receiver registered in onCreate and unregistered in onDestroy keeps that grid current.
 * Folder picks return through returnFolder when OK is pressed, and shortcut picks return through
 * onActivityResult.
 */
package com.almero.homedeco.paneleditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picker for a launch cell: an app (mode 0), the apps of a folder (mode 1) or a shortcut (mode 2).
 * The mode is static because the grids and their adapter ask for it through getMode().
 */
public class PanelLaunchGridListActivity extends Activity {

	/**
	 * Values of sMode. onCreate tests the folder extra before the shortcut extra, so an intent
	 * carrying both opens the folder picker.
	 */
	public static final int MODE_APPLICATION = 0;
	public static final int MODE_FOLDER = 1;
	public static final int MODE_SHORTCUT = 2;

	/**
	 * Each onCreate overwrites this, so it always reflects the most recently created picker.
	 */
	private static int sMode = MODE_APPLICATION;

	/**
	 * Launcher apps of the last app or folder pick. Reused while the editor reports no package
	 * change (LAUNCH_PACKAGE_CHANGED false); the open picker keeps it current itself.
	 */
	private static ArrayList<AppEntry> sLauncherApps;

	/**
	 * In folder mode this holds the same object as mFolderGrid, so the receiver updates whichever
	 * grid is shown through this one field.
	 */
	private PanelGridListView mGrid;
	private PanelFunctionListView mFolderGrid;
	/**
	 * Taken from PANEL_FOLDERNAME and may be null or empty; returnFolder replaces that case with
	 * the hint string.
	 */
	private String mFolderName;

	public static int getMode() {
		return sMode;
	}

	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A package broadcast carries a package: URI, so its scheme-specific part is the
			// package name.
			String packageName = (intent.getData() != null) ? intent.getData().getSchemeSpecificPart() : null;
			if (packageName == null || mGrid == null)
				return;

			Debug.LogD("PanelLaunchGridListActivity", "package " + intent.getAction() + " " + packageName);
			// Matches are collected first and removed in one call, rather than being removed while
			// iterating the grid's list.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// A replaced package is followed by ACTION_PACKAGE_ADDED, which updates it.
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					ArrayList<AppEntry> removed = new ArrayList<AppEntry>();
					for (AppEntry app : mGrid.getAppsList()) {
						if (packageName.equals(app.getPackageName()))
							removed.add(app);
					}
					mGrid.removeApps(removed);
				}
			} else {
				// For added or changed packages the query is narrowed to that package, so only its
				// entries are reloaded, already sorted by loadApps.
				Intent query = makeQueryIntent();
				query.setPackage(packageName);
				mGrid.updateApps(loadApps(query));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.getBooleanExtra(PanelConst.PANEL_LAUNCH_FOLDER, false)) {
			sMode = MODE_FOLDER;
		} else if (intent.getBooleanExtra(PanelConst.PANEL_LAUNCH_SHORTCUT, false)) {
			sMode = MODE_SHORTCUT;
		} else {
			sMode = MODE_APPLICATION;
		}

		ArrayList<AppEntry> apps;
		if (sMode == MODE_SHORTCUT) {
			apps = loadApps(makeQueryIntent());
		} else {
			// The extra defaults to true, so a caller that omits it forces a fresh load. Shortcut
			// mode never touches this cache, because it uses a different query.
			if (sLauncherApps == null || intent.getBooleanExtra(PanelConst.PANEL_PACKAGE_CHANGED, true)) {
				sLauncherApps = loadApps(makeQueryIntent());
			} else {
				// Reused entries still carry the checks from the last pick; clearing them stops
				// any app from showing as preselected.
				for (AppEntry app : sLauncherApps)
					app.setChecked(false);
			}
			apps = sLauncherApps;
		}

		if (sMode == MODE_FOLDER) {
			setContentView(R.layout.launcher_folder_applications_layout);
			mFolderGrid = (PanelFunctionListView) findViewById(R.id.apps_function_screen_view);
			mGrid = mFolderGrid;

			mFolderGrid.setActionbarText((TextView) findViewById(R.id.actionbar_title));
			Button okButton = (Button) findViewById(R.id.button_save);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					returnFolder();
				}
			});
			findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			mFolderGrid.setOKButton(okButton);
			mFolderGrid.setApps(apps);
			// Checks are cleared before any existing folder contents are applied, so an edit
			// starts only from the folder's stored apps.
			mFolderGrid.clearCheckedAppInfo();

			mFolderName = intent.getStringExtra(PanelConst.PANEL_FOLDERNAME);
			// When editing, the stored JSON contents are parsed into the preselected list. A
			// missing contents extra leaves nothing preselected.
			if (intent.getBooleanExtra(PanelConst.PANEL_LAUNCH_FOLDER_EDIT, false)) {
				String contents = intent.getStringExtra(PanelConst.PANEL_LAUNCH_FOLDER_CONTENTS);
				if (contents != null) {
					DecoApplication decoApp = (DecoApplication) getApplication();
					mFolderGrid.setExistFolderAppList(PanelDbUtil.parseJSONFolderString(getPackageManager(), contents, decoApp.getSecretAppList()));
				}
			}
			// The grid is refreshed and the OK button updated only after both the list and the
			// preselection are in place.
			mFolderGrid.notifyDataSetChanged();
			mFolderGrid.updateOKButton();
		} else {
			setContentView(R.layout.launcher_applications_layout);
			mGrid = (PanelGridListView) findViewById(R.id.apps_grid_screen_view);
			((TextView) findViewById(R.id.actionbar_title)).setText(sMode == MODE_SHORTCUT
					? R.string.panellaunch_shortcut_actionbar_title : R.string.panellaunch_app_actionbar_title);
			mGrid.setApps(apps);
		}

		// The receiver is registered only after mGrid is assigned. Added, removed and changed
		// broadcasts all arrive with the package scheme.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(mPackageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Every onCreate path registers the receiver, so this unconditional unregister stays
		// balanced.
		unregisterReceiver(mPackageReceiver);
		super.onDestroy();
	}

	/**
	 * Apps for the launcher activities, shortcut makers for ACTION_CREATE_SHORTCUT.
	 */
	private Intent makeQueryIntent() {
		if (sMode == MODE_SHORTCUT)
			return new Intent(Intent.ACTION_CREATE_SHORTCUT);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	/**
	 * Builds one entry per resolved activity, taking the package and class from its activityInfo
	 * and loading its label. An empty query result gives an empty list.
	 */
	private ArrayList<AppEntry> loadApps(Intent query) {
		PackageManager pm = getPackageManager();
		ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
		List<ResolveInfo> infos = pm.queryIntentActivities(query, 0);
		for (ResolveInfo info : infos) {
			AppEntry app = new AppEntry(info);
			app.setPkgManager(pm);
			app.setPackageName(info.activityInfo.packageName);
			app.setClassName(info.activityInfo.name);
			app.loadLabel(this);
			apps.add(app);
		}
		// Full loads and per-package updates share one alphabetical order, so updated entries line
		// up with the existing ones.
		Collections.sort(apps, PanelGridListView.ALPHA_COMPARATOR);
		return apps;
	}

	/**
	 * A new folder without a name gets the folder hint, since a launch cell with an empty title is
	 * cleared.
	 */
	private void returnFolder() {
		ArrayList<AppEntry> checked = mFolderGrid.getMulticheckApps();
		// A null selection leaves the picker open without setting a result.
		if (checked == null)
			return;
		// For example, an empty or null name becomes the panellaunch_folder_hint string, and that
		// same string goes into both the title and the JSON.
		String name = TextUtils.isEmpty(mFolderName) ? getString(R.string.panellaunch_folder_hint) : mFolderName;

		Intent intent = new Intent();
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_TYPE, PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER);
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE, name);
		// The launch action is JSON built by PanelDbUtil from the checked apps and the folder
		// name.
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_ACTION, PanelDbUtil.makeJSONFolderString(checked, name));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Request 5 is the ACTION_CREATE_SHORTCUT that PanelGridListView starts on the chosen app. The
	 * shortcut's package and class are those of the activity its intent opens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancellations and missing data return silently, and the picker stays
		// open.
		if (requestCode != PanelConst.PANEL_REQUEST_SHORTCUT || resultCode != RESULT_OK || data == null)
			return;

		Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (shortcutIntent == null)
			return;
		String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// An explicit bitmap takes precedence. Otherwise the icon resource is loaded from its own
		// package, and any failure leaves the icon null while the result is still sent.
		if (icon == null) {
			Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (iconResource != null) {
				try {
					Resources res = getPackageManager().getResourcesForApplication(iconResource.packageName);
					// getIdentifier receives the full resource name with null type and package, so
					// the name itself must include both.
					Drawable d = res.getDrawable(res.getIdentifier(iconResource.resourceName, null, null), null);
					icon = Utilities.createIconBitmap(d, this, 1);
				} catch (Exception e) {
					Debug.LogD("PanelLaunchGridListActivity", "shortcut icon not loaded : " + e);
				}
			}
		}

		ComponentName component = shortcutIntent.getComponent();
		// A shortcut intent without an explicit component is resolved to the activity it would
		// start. If nothing resolves, the package and class stay null but are still returned.
		if (component == null) {
			ResolveInfo info = getPackageManager().resolveActivity(shortcutIntent, 0);
			if (info != null && info.activityInfo != null)
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		String packageName = (component != null) ? component.getPackageName() : null;
		String className = (component != null) ? component.getClassName() : null;

		Intent intent = new Intent();
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_TYPE, PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT);
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_PACKAGENAME, packageName);
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_CLASSNAME, className);
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_TITLE, title);
		// The whole shortcut intent is kept as a URI string next to the component in the JSON
		// action.
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_ACTION, PanelDbUtil.makeJSONAppString(packageName, className, shortcutIntent.toUri(0)));
		intent.putExtra(PanelConst.PANEL_EXTRA_LAUNCH_ICON, icon);
		setResult(RESULT_OK, intent);
		finish();
	}
}
