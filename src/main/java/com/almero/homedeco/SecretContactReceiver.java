/*
 * Removes launcher items that are shortcuts to contacts which have just been moved to the secret
 * state. On the move-to-secret broadcast, onReceive collects the string forms of the intent's
 * lookupUri list. It then parses each stored launcher item's action JSON back into an app intent
 * and asks isSecretContactShortcut whether that intent points at one of those contacts. Matching
 * items are deleted from the database, and widgets are refreshed at the end only if something was
 * removed.
 */
package com.almero.homedeco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.widget.DecoWidgetProvider;

import java.util.ArrayList;

public class SecretContactReceiver extends BroadcastReceiver {	
	public static final String SECRET_CONTACT_ACTION_SECRET = "com.android.contacts.MOVE_SECRET_CONTACT";
	public static final String SECRET_CONTACT_ACTION_NORMAL = "com.android.contacts.MOVE_NORMAL_CONTACT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) {
			return;
		}
		String action = intent.getAction();
		boolean update = false;
		DecoDb db = DecoApplication.getDb();
		ArrayList<DecoItemInfo> launcherList = db.getLauncherItemsFromDb();
		ArrayList<Uri> uriList = intent.getParcelableArrayListExtra("lookupUri");
		if(SECRET_CONTACT_ACTION_SECRET.equals(action) && launcherList != null && uriList != null) {
			// Null entries are dropped; URIs are kept as strings, so matching is by exact text.
			ArrayList<String> SecretList = new ArrayList<String>();
			for(int i = 0; i < uriList.size(); i++) {
				Uri secretUri = uriList.get(i);
				if(secretUri != null) {
					SecretList.add(secretUri.toString());
				}
			}
			for(int j = 0; j < launcherList.size(); j++) {
				DecoItemInfo item = launcherList.get(j);
				if(item != null && item.action != null) {
					AppEntry app = new AppEntry(null);
					app = PanelDbUtil.parseJSONAppString(app, item.action);
					if(app != null) {
						final Intent intent_db = app.getIntent();
						if(intent != null) {
							if(isSecretContactShortcut(intent_db,SecretList) == true) {
								db.removeItemfromDb(item);
								if(update == false) {
									update = true;
								}
							}
						}
					}
				}
			}
			// The flag is only set, never reset, so several removals still cause a single widget
			// refresh.
			if(update == true) {
				DecoWidgetProvider.updateAllWidget(context);
			}
		}
	}

	/**
	 * Matches when either the intent's lookupUri extra or its data URI, as text, is in SecretUri;
	 * either candidate may be null and is then skipped.
	 */
	private boolean isSecretContactShortcut(Intent intent, ArrayList<String> SecretUri) {
		boolean ret = false;
		String uri_1 = "";
		String uri_2 = "";
		if(intent != null) {
			uri_1 = intent.getStringExtra("lookupUri");
			if(intent.getData() != null) {
				uri_2 = intent.getData().toString();
			}
		}
		if((uri_1 != null && SecretUri.contains(uri_1) == true)
			|| (uri_2 != null && SecretUri.contains(uri_2) == true)) {
			ret = true;
		}
		return ret;
	}
}
