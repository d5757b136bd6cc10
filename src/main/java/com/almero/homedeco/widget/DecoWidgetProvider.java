/*
 * Keeps home-screen widgets in step with groups of decoration items stored in DecoDb, where
 * DecoPreference maps each widget id to its group. onReceive sends each broadcast action to a
 * handler that clones, loads, binds or removes groups, or turns a timed notification highlight on
 * or off. Most handlers end by redrawing through updateDecoWidget, which builds RemoteViews with
 * DecoWidgetUpdate and pushes them to AppWidgetManager, and by starting DecoWidgetService. Several
 * pieces of static state are shared by every receiver instance and by the static helpers: the
 * cached manager, the notification countdown and its group, a flag set while onReceive runs, and
 * the last group for which a change broadcast was sent.
 */
package com.almero.homedeco.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.paneldb.PanelDbCreator;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecoWidgetProvider extends AppWidgetProvider {
	private final static String TAG_ = "DecoWidgetProvider";
	
	/**
	 * Custom broadcast actions that onReceive sends to the matching handle method.
	 */
	public static final String ACTION_NOTIFICATION = "com.almero.homedeco.action.NOTIFICATION";
	public static final String ACTION_CONFIGURE = "com.almero.homedeco.action.CONFIGURE";
	public static final String ACTION_OCCUPIED = "com.almero.homedeco.action.OCCUPIED";
	public static final String ACTION_CHANGED = "com.almero.homedeco.action.CHANGED";
	public static final String ACTION_REMOVED = "com.almero.homedeco.action.REMOVED";
	public static final String ACTION_DATA_CLEARED = "com.almero.homedeco.action.DATA_CLEARED";
			
	/**
	 * The launcher's default-workspace binding action; its group arrives as a string extra, not an
	 * int like the other actions.
	 */
	public static final String ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE = "com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE";
	public static final String ACTION_WAKEUP = "com.almero.intent.action.HOME_ON_TOP";
	public static final String ACTION_WIDGETAREA_CHANGED = "com.almero.homedeco.action.WIDGETAREA_CHANGED";
			

	/**
	 * Extra keys read from and written to the intents handled here.
	 */
	public static final String OCCUPIED = "occupied";
	public static final String GROUP_INDEX = "group_index";
	public static final String CELL_INDEX = "cell_index";
	public static final String CELL_LIST = "cell_list";
	public static final String CELL_CHANGED = "changed_list";
	public static final String NOTIFICATION = "notification";
	public static final String ENFORCE_UPDATE = "enforce_update";
	public static final String UPDATE_DESIGN_FILE = "update_design_file";
	
	
	/**
	 * Cached on first use; every static entry point checks for null before using it, so the
	 * helpers also work when called outside onReceive.
	 */
	private static AppWidgetManager mAppWidgetManager = null;

	/**
	 * Notification countdown: above zero means mNotifingGroup is drawn highlighted.
	 * handleNotification sets it to NOTIFINING_DURATION, and each updateNotification call takes
	 * one off.
	 */
	private static int mNotificationEnable = 0;
	/**
	 * Group currently drawn as notifying, or -1 when there is none.
	 */
	private static int mNotifingGroup = -1;
	private static int NOTIFINING_DURATION = 10;

	/**
	 * True only while onReceive is running; updateInstanceWidget checks it to choose between
	 * broadcasting a change and drawing at once.
	 */
	private static boolean mIsDoing = false;
	/**
	 * Group of the last ACTION_CHANGED sent by sendWidgetChanged. handleGroupChanged resets it to
	 * -1, so handleOccupoed sends at most one pending change per group.
	 */
	private static int mLastWidgetChangedGroup = -1;
	public static final String DecoService = "com.almero.homedeco.widget.DecoWidgetService";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
		mIsDoing = true;
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			handleAppWidgetUpdate(context, intent.getExtras());
		} else if (ACTION_CHANGED.equals(action)) {
			handleGroupChanged(context, intent.getExtras());
		} else if (ACTION_REMOVED.equals(action)) {
			handleGroupRemoved(context, intent.getExtras());
		} else if (ACTION_CONFIGURE.equals(action)) {
			handleGroupConfigure(context, intent.getExtras());
		} else if (ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE.equals(action)) {
			handleDefaultWorkspaceConfigure(context, intent.getExtras());
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			handleAppwidgetRemoved(context, intent.getExtras());
		} else if (ACTION_DATA_CLEARED.equals(action)) {
			handleDataCleared(context);
		} else if (ACTION_NOTIFICATION.equals(action)) {
			handleNotification(context, intent.getExtras());
		} else if (ACTION_OCCUPIED.equals(action)) {
			handleOccupoed(context, intent.getExtras());			
		} else if (ACTION_WAKEUP.equals(action)) {
			handleWakeUp(context);			
		} else {
			// Actions not listed above fall back to AppWidgetProvider, which calls the onEnabled
			// and onDisabled overrides below for the standard broadcasts.
			super.onReceive(context, intent);
		}
		
		mIsDoing = false;
	}	

	/**
	 * Passes a system update broadcast on to onUpdate and ignores intents that carry no widget
	 * ids.
	 */
	private void handleAppWidgetUpdate(Context context, Bundle data) {
		if ( data != null ) {			
			int[] appWidgetIds = data.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (appWidgetIds != null && appWidgetIds.length > 0) 
				onUpdate(context, mAppWidgetManager, appWidgetIds);
		}
	}

	/**
	 * Always clears the notification state; if a different group was highlighted, that group's
	 * widget is redrawn first so its highlight goes away. The changed group is then redrawn only
	 * if it is still the one DecoPreference holds for the widget, so a broadcast for a group that
	 * has since been replaced is ignored.
	 */
	private void handleGroupChanged(Context context, Bundle data) {
		mLastWidgetChangedGroup = -1;		
		if ( data != null ) {
			int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			int group = data.getInt(GROUP_INDEX, -1);

			if (mNotificationEnable > 0 && mNotifingGroup >= 0 && group != mNotifingGroup) {
				int updateGroup = mNotifingGroup;
				resetNotification();
				updateDecoWidget(context, mAppWidgetManager, 
						getAppwidgetIdFromGroup(context, updateGroup), updateGroup);
			} else {
				resetNotification();
			}
			
			if ( appWidgetId == -1 && group > 0) {
				appWidgetId = getAppwidgetIdFromGroup(context, group);
			}
			
			if ( group == DecoPreference.get(context, appWidgetId) ) {
				updateDecoWidget(context, mAppWidgetManager, appWidgetId, group);

				startService(context, false);
			}
		}
	}

	private void handleGroupRemoved(Context context, Bundle data) {
		if ( data != null ) {
			int group = data.getInt(GROUP_INDEX, -1);
			removeGroup(group);
		}
	}
	
	/**
	 * Binds a widget to a group the user picked. Ids below DECOGROUP_OFFSET are preset panel
	 * layouts, which are cloned into a new group. Ids from MYDESIGN_OFFSET upward that come with a
	 * filePath load a saved design file into a newly allocated group. Otherwise the id is bound as
	 * given.
	 */
	private void handleGroupConfigure(Context context, Bundle data) {
		if ( data != null ) {
			int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			int group1 = data.getInt(GROUP_INDEX, -1);
			int group = group1;
			String filename = data.getString("filePath");
			
			boolean needToModifyDesignFile = false;

			if ( group1 >= 0 && group1 < DecoDb.DECOGROUP_OFFSET ) {
				// Select one Panel layout
				group = cloneGroup(context, group1);
			} else if ( group1 >= DesignFileDb.MYDESIGN_OFFSET && filename != null ) {
				// Load a design file into a new group
				DecoDb db = DecoApplication.getDb();
				if ( db != null )
					group = db.getNewDecoGroupId();
				
				// Design file layout as read here: element 0 holds the version data and a base64
				// preview, element 1 is skipped, and items start at index 2.
				String jsons = FileUtil.readPrivateFile(context, filename);

				try {
					JSONArray objects = new JSONArray(jsons);
					if( db != null && DesignFileUtil.checkVersion(context.getResources(), (JSONObject) objects.get(0)) ) {
						int sz = objects.length();
						if (db != null) {
							DecoItemInfo item = new DecoItemInfo();
							item.group = group;
							
							// A missing or unreadable preview only leaves the bitmap unset; the
							// header item is still stored for the group.
							try {
								JSONObject jsonObject = (JSONObject) objects.get(0);
								String image = jsonObject.getString("preview");
								image = Utilities.getJSONString(image);
								if (image != null) {
									item.imageBitmap =
										Utilities.getBitmapFromByteArray(android.util.Base64.decode(image, Base64.DEFAULT));

								} else {
									Log.d(TAG_, "imageBitmap is null");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							db.addItemToDb(item);
						}
							  
						for (int i = 2; i < sz; i++) {
							JSONObject jsonObject = (JSONObject) objects.get(i);
							boolean isNeedToModify = DesignFileUtil.addItemToDbFromJSONObject(context, db, group, jsonObject);
							
							// One item reporting a change marks the whole design file for
							// rewriting; later items cannot clear the flag.
							if ( isNeedToModify )
								needToModifyDesignFile = isNeedToModify;
						}						
					}
				} catch (Exception e) {
					Log.w(TAG_, "Deco loading JSONObject interrupted: " + e);
					e.printStackTrace();
					// Any exception while loading cancels the binding step below, because that
					// step requires group >= 0.
					group = -1;
				}
			}
			
			if ( group >= 0 ) {
				// When the value DecoPreference.update returns is non-negative, it becomes the
				// group recorded for the widget in DecoDb and the group the widget is redrawn
				// with.
				int oldGroup = DecoPreference.update(context, appWidgetId, group, filename);
				if ( oldGroup >= 0 ) {
					DecoDb db = DecoApplication.getDb();
					db.setGroupToWidgetID(oldGroup, appWidgetId);
										
					// Groups that hold only a layout are drawn with skipInfo false; all other
					// groups with skipInfo true.
					boolean layoutOnly = db.isGroupLayoutOnly(oldGroup);
					updateDecoWidget(context, mAppWidgetManager, appWidgetId, oldGroup, !layoutOnly) ;
					// When the design file needs rewriting, the service also gets START_EDITOR
					// with this widget and group.
					if ( needToModifyDesignFile ) {
						startService(context, false, true, appWidgetId, group, needToModifyDesignFile);
					} else {
						startService(context, false);
					}													
				}
				
				// Source ids below CUSTOMGROUP_OFFSET are deleted once the widget is bound,
				// leaving only the new group.
				if ( group1 < DecoDb.CUSTOMGROUP_OFFSET ) {
					removeGroup(group1);					
				}				
			}
		}
	}

	/**
	 * Loads a design file's JSON into an existing group id, with the same format and steps as the
	 * design-file branch of handleGroupConfigure but without tracking rewrites. It returns true
	 * only when the version check passes and no exception is thrown while adding items.
	 */
	private boolean addDecoDBByJSONArray(Context context, String jsons, int group) {
		boolean done = false;
		try {
			JSONArray objects = new JSONArray(jsons);
			DecoDb db = DecoApplication.getDb();
			if( db != null && DesignFileUtil.checkVersion(context.getResources(), (JSONObject) objects.get(0)) ) {
				int sz = objects.length();
				if (db != null) {
					DecoItemInfo item = new DecoItemInfo();
					item.group = group;
					
					// add preview into db only
					try {
						JSONObject jsonObject = (JSONObject) objects.get(0);
						String image = jsonObject.getString("preview");
						image = Utilities.getJSONString(image);
						if (image != null) {
							byte[] array = Base64.decode(image, Base64.DEFAULT);
							item.imageBitmap = Utilities.getBitmapFromByteArray(array);
						} else {
							Log.e(TAG_, "imageBitmap is null");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					db.addItemToDb(item);
				}
					  
				for (int i = 2; i < sz; i++) {
					JSONObject jsonObject = (JSONObject) objects.get(i);
					DesignFileUtil.addItemToDbFromJSONObject(context, db, group, jsonObject);
				}
						
				done = true;
			}
		} catch (Exception e) {
			Log.w(TAG_, "Deco loading JSONObject interrupted: " + e);
			e.printStackTrace();
			done = false;
		}
		
		return done;
	}
	
	/**
	 * Binds a widget the launcher placed by default, always by cloning the given group, then
	 * redraws it with skipInfo true. The group extra must be a decimal string, because parseInt
	 * throws on anything else.
	 */
	private void handleDefaultWorkspaceConfigure(Context context, Bundle data) {
		if ( data != null ) {
			int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					-1);
			
			int group = -1;
			final String groupStr = data.getString(GROUP_INDEX);
			if ( groupStr != null )
				group = Integer.parseInt(groupStr);
			
			if ( group >= 0 ) {
				int newGroup = cloneGroup(context, group);
				DecoPreference.update(context, appWidgetId, newGroup, null);
				
				DecoDb db = DecoApplication.getDb();
				db.setGroupToWidgetID(newGroup, appWidgetId);
				updateDecoWidget(context, mAppWidgetManager, appWidgetId, newGroup, true);				
				startService(context, false);
			}
			
			// Also runs when no group was given, so the -1 default is passed to removeGroup.
			if ( group < DecoDb.CUSTOMGROUP_OFFSET )
				removeGroup(group);
		}		
	}
	
	// Removes groups that are no longer bound to any widget
	private void checkGabegeGroup(Context context) {
		DecoDb db = DecoApplication.getDb();
		if (db != null) {
			// Each widget's bound group strikes out at most one matching entry from this list;
			// whatever is left has no widget, and its items are deleted.
			ArrayList<DecoItemInfo> itemlist = db.getDecoGroupListFromDb();
			if ( itemlist != null ) {
				if ( itemlist != null && itemlist.size() > 0 ) {
					ComponentName thisWidget = new ComponentName(context, DecoWidgetProvider.class);
					
					if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
					final int IDS[] = mAppWidgetManager.getAppWidgetIds(thisWidget);				

					// The sweep runs only when there are at least as many groups as widgets. For
					// example, 3 widgets and 2 groups gives 2 > 2, which is false, so it is
					// skipped; 3 groups gives 3 > 2, so it runs.
					if ( itemlist.size() > IDS.length - 1 ) {
						for(int i = 0; i < IDS.length; i++) {
							int appWidgetId = IDS[i];
							int group = DecoPreference.get(context, appWidgetId);
							
							if ( group != -1 ) {							
								for (int j = 0; j < itemlist.size(); j++) {
									DecoItemInfo info = itemlist.get(j);
								
									if ( group == info.group ) {
										// Breaking right after the removal keeps the index loop
										// valid and removes only one entry per widget.
										itemlist.remove(j);
										break;
									}
								}
							}
						}
						
						if (itemlist != null && itemlist.size() > 0) {
							for (int i = 0; i < itemlist.size(); i++) {
								DecoItemInfo info = itemlist.get(i);
								db.removeGroupItemsFromDb(info.group);
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * The group has to be read from DecoPreference before the mapping is removed, or there would
	 * be no group to delete. The orphan sweep and the service restart then follow.
	 */
	private void handleAppwidgetRemoved(Context context, Bundle data) {
		if ( data != null ) {
			final int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			
			removeGroup(DecoPreference.get(context, appWidgetId));
			DecoPreference.remove(context, appWidgetId);
			
			checkGabegeGroup(context);			

			startService(context, false);
		}
	}
	
	/**
	 * Redraws every widget of this provider with group -1. Being static, it can also be called
	 * from outside a broadcast.
	 */
	static public void handleDataCleared(Context context) {
		ComponentName thisWidget = new ComponentName(context, DecoWidgetProvider.class);
		
		if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
		final int IDS[] = mAppWidgetManager.getAppWidgetIds(thisWidget);
		
		for(int i = 0; i < IDS.length; i++) {
			int appWidgetId = IDS[i];
			updateDecoWidget(context, mAppWidgetManager, appWidgetId, -1); 
		}
	}
	
	/**
	 * Turning the highlight on for a group first redraws any other notifying group without its
	 * highlight. It then sets the countdown and redraws the new group. Turning it off redraws the
	 * previously notifying group without its highlight.
	 */
	private void handleNotification(Context context, Bundle data) {
		if ( data != null ) {
			final boolean noti = data.getBoolean(NOTIFICATION, false);
			final int group = data.getInt(GROUP_INDEX, -1);
			
			if(noti) {				
				if (mNotificationEnable > 0 && group != mNotifingGroup && mNotifingGroup > 0) {
					int updateGroup = mNotifingGroup;
					resetNotification();
					updateDecoWidget(context, mAppWidgetManager, 
							getAppwidgetIdFromGroup(context, updateGroup), updateGroup);
				}

				mNotificationEnable = NOTIFINING_DURATION;
				mNotifingGroup = group;
				
				updateDecoWidget(context, mAppWidgetManager, 
						getAppwidgetIdFromGroup(context, group), group);
			} else {
				if (mNotificationEnable > 0 && mNotifingGroup >= 0) {
					int updateGroup = mNotifingGroup;
					resetNotification();
					updateDecoWidget(context, mAppWidgetManager, 
							getAppwidgetIdFromGroup(context, updateGroup), updateGroup);
				}
			}

			// The service is started either way; startService uses the updated notification state
			// to decide whether to add STOP_UPDATING.
			startService(context, false);
		}
	}

	/**
	 * Clears the state without redrawing, so callers save mNotifingGroup before calling this and
	 * redraw that group afterwards.
	 */
	static private void resetNotification() {
		mNotificationEnable = 0;
		mNotifingGroup = -1;
	}

	/**
	 * Stores a cell's occupied value in DecoDb. When setWidgetOccupied reports true, a change
	 * broadcast is sent for the group's widget unless one is already pending for that group.
	 */
	private void handleOccupoed(Context context, Bundle data) {
		if ( data != null) {
			final int group = data.getInt(GROUP_INDEX, -1);						
			final int cellIndex = data.getInt(CELL_INDEX, -1);
			final int occupied = data.getInt(OCCUPIED, -1);

			DecoDb db = DecoApplication.getDb();			
			if(db != null && db.setWidgetOccupied(group, cellIndex, occupied)) {
				if ( mLastWidgetChangedGroup != group ) {
					sendWidgetChanged(context, getAppwidgetIdFromGroup(context, group), group);
				}
			}
		}
	}
	
	/**
	 * Restarts the service and refreshes the clock only when getServiceGroup finds a bound group
	 * above 0 that has a live-sticker list.
	 */
	private void handleWakeUp(Context context) {
		if ( getServiceGroup(context) > 0 ) {
			startService(context, false);
			DecoWidgetReceiver.updateClockIfneed(context);
		}
	}
	
	/**
	 * Copies every item of a group into a newly allocated group and returns the new id. It returns
	 * -1 when there is no db, the source is unavailable, or its items cannot be read. A source
	 * whose cell list is empty is first filled by PanelDbCreator, so the copy has the preset
	 * content.
	 */
	private int cloneGroup(Context context, int group) {
		int newGroup = -1;
		DecoDb db = DecoApplication.getDb();
		
		if ( db != null && db.isGroupAvailable(group) ) {
			ArrayList<DecoItemInfo> items = db.getCellListinGroupFromDb(group);
			if ( items != null && items.size() == 0) {
				PanelDbCreator.createPresetDb(context, group);
			}
			
			items = db.getGroupItemsFromDb(group);
			if ( items != null ) {
				newGroup = db.getNewDecoGroupId();
				for (int j = 0; j < items.size(); j++) {
					DecoItemInfo item = items.get(j); 
					if ( item != null ) {
						 DecoItemInfo clonedItem = new DecoItemInfo(item);
						  
						 // The group is changed before adding, so the copy goes into the new group
						 // instead of duplicating into the source.
						 clonedItem.group = newGroup;
						 db.addItemToDb(clonedItem);
					}
				}
			}
		}
		
		return newGroup;
	}
	
	/**
	 * If the deleted group was the one notifying, the notification and PanelLayoutGroup's restore
	 * state are reset too, so a later updateNotification tick does not redraw a deleted group.
	 */
	private void removeGroup(int group) {
		DecoDb db = DecoApplication.getDb();
		if( db != null )
			db.removeGroupItemsFromDb(group);

		if ( mNotificationEnable > 0 && mNotifingGroup >= 0 && group ==  mNotifingGroup) {
			PanelLayoutGroup.resetRestoreState();
			resetNotification();
		}
	}
	
	public static int getServiceGroup(Context context) {
		return getWidgetGroup(context, null);
	}
	
	/**
	 * Returns group when DecoDb gives it a non-null live-sticker list and, if widgetType is given,
	 * at least one sticker whose sequence modulo LIVESTICKER_SORT equals one of the types;
	 * otherwise -1. With a null widgetType, even an empty list matches.
	 */
	public static int getWidgetGroup(int[] widgetType, int group) {
		if(group >= 0 ) {
			DecoDb db = DecoApplication.getDb();
			ArrayList<DecoItemInfo> liveStickerlList = db.getLiveStickerItemsinGroupFromDb(group);
			if ( liveStickerlList != null ) {
				if ( widgetType == null )
					return group;
				
				for(int i = 0; i < liveStickerlList.size(); i++) {
					DecoItemInfo liveStickerlInfo = liveStickerlList.get(i);
					
					for(int widget_id : widgetType) {
						if ( (liveStickerlInfo.sequence % DecoItemInfo.LIVESTICKER_SORT) == widget_id )
							return group;
					}
				}
			}			
		}
	
		return -1;
	}
	
	/**
	 * Checks the widgets in the order AppWidgetManager returns them and reports only the first
	 * match.
	 */
	public static int getWidgetGroup(Context context, int[] widgetType) {
		ComponentName thisWidget = new ComponentName(context, DecoWidgetProvider.class);
		
		if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
		final int IDS[] = mAppWidgetManager.getAppWidgetIds(thisWidget);
		
		for(int appWidgetId : IDS) {
			int group = DecoPreference.get(context, appWidgetId);
			if ( getWidgetGroup(widgetType, group) >= 0 )
				return group;
		}
	
		return -1;
	}
	
	/**
	 * Reverse lookup through DecoPreference that returns the first widget bound to the group, or
	 * -1 when none is.
	 */
	public static int getAppwidgetIdFromGroup(Context context, int group) {
		ComponentName thisWidget = new ComponentName(context, DecoWidgetProvider.class);
		
		if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
		final int IDS[] = mAppWidgetManager.getAppWidgetIds(thisWidget);
		
		for(int appWidgetId : IDS) {			
			if ( DecoPreference.get(context, appWidgetId) == group )
				return appWidgetId;
		}
	
		return -1;
	}	
	
	

	/**
	 * Adds STOP_UPDATING when forced, or when no bound group has live stickers and no notification
	 * is counting down. Example: enforceStop false, getServiceGroup -1, countdown 3 on group 5;
	 * the inner test (3 <= 0 || 5 < 0) is false, so no stop flag is added and the service keeps
	 * running for the countdown.
	 */
	private static void startService(Context context, boolean enforceStop, boolean startEditor, int widgetID, int groupId, boolean updateDesignFile) {
		Intent seviceintent = new Intent(context, DecoWidgetService.class);
		if ( enforceStop || (getServiceGroup(context) <= 0 
				&& (mNotificationEnable <= 0 || mNotifingGroup < 0)) ) {
			seviceintent.putExtra("STOP_UPDATING", true);

			Debug.LogE(false,
					TAG_,
					" startSevice with STOP_UPDATING");
		} 
		
		// Editor extras are added only when the call does not force a stop.
		if ( startEditor && enforceStop == false ) {			
			seviceintent.putExtra("START_EDITOR", true);
			seviceintent.putExtra("appWidgetId", widgetID);
			seviceintent.putExtra("group_index", groupId);
			seviceintent.putExtra(UPDATE_DESIGN_FILE, updateDesignFile);
		}
		
		context.startService(seviceintent);
	}

	/**
	 * Plain start without editor extras; stop behaviour as decided above.
	 */
	private static void startService(Context context, boolean enforceStop) {
		DecoWidgetProvider.startService(context, enforceStop, false, -1, -1, false);
	}


	/**
	 * Runs when the last instance of this widget is removed, so the service is always told to
	 * stop.
	 */
	@Override
	public void onDisabled(Context context) {
		startService(context, true);
		
		super.onDisabled(context);
	}


	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	

	/**
	 * Redraws each requested widget that has a bound group and skips ids without one, then starts
	 * the service so it can decide whether to keep updating.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		for(int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			super.onUpdate(context, appWidgetManager, appWidgetIds);
				
			int group = DecoPreference.get(context, appWidgetId);				
			if ( group >= 0 ) {			
				updateDecoWidget(context, appWidgetManager, appWidgetId, group);
			}
		}
		
		startService(context, false);
	}
	
	/**
	 * One countdown tick. Going from 1 to 0 ends the highlight, redraws that group's widget
	 * normally and restarts the service; at 0 the call does nothing. A full highlight therefore
	 * lasts NOTIFINING_DURATION calls.
	 */
	static public void updateNotification(Context context) {
		if(mNotificationEnable > 0) {
			mNotificationEnable--;
			if ( mNotificationEnable == 0 ) {					
				int updateGroup = mNotifingGroup;
				resetNotification();
				updateDecoWidget(context, mAppWidgetManager, 
						getAppwidgetIdFromGroup(context, updateGroup), updateGroup);
				
				startService(context, false);
			}
		}
	}
	
	/**
	 * Each of these updaters passes the live-sticker types whose content changed, so only widgets
	 * holding such a sticker are redrawn.
	 */
	public static void updateWeatherWidget(Context context) {
		int[] weather = { DecoItemInfo.WIDGET_WEATHER };
		DecoWidgetProvider.updateInstanceWidget(context, weather);
	}	
	
	public static void updateClockWidget(Context context) {
		int[] clock = { DecoItemInfo.WIDGET_CLOCK_ANALOG, DecoItemInfo.WIDGET_CLOCK_DIGITAL };
		DecoWidgetProvider.updateInstanceWidget(context, clock);
	}	
	
	public static void updateCalendarWidget(Context context) {
		int[] calendar = { DecoItemInfo.WIDGET_CALENDAR };
		DecoWidgetProvider.updateInstanceWidget(context, calendar);
	}
	
	public static void updateClockandCalendarWidget(Context context) {
		int[] calendar = { DecoItemInfo.WIDGET_CLOCK_ANALOG, DecoItemInfo.WIDGET_CLOCK_DIGITAL, DecoItemInfo.WIDGET_CALENDAR };
		DecoWidgetProvider.updateInstanceWidget(context, calendar);
	}
	
	/**
	 * A null type list redraws every widget that has a bound group.
	 */
	public static void updateAllWidget(Context context) {
		DecoWidgetProvider.updateInstanceWidget(context, null);
	}	
	
	public static void updateInstanceWidget(Context context, int[] widgetType) {
		ComponentName thisWidget = new ComponentName(context, DecoWidgetProvider.class);
		
		if ( mAppWidgetManager == null ) mAppWidgetManager = AppWidgetManager.getInstance(context);
		final int IDS[] = mAppWidgetManager.getAppWidgetIds(thisWidget);
		
		for(int i = 0; i < IDS.length; i++) {
			int appWidgetId = IDS[i];
			int group = DecoPreference.get(context, appWidgetId);
			// The type filter uses > 0, so group 0 is redrawn only when widgetType is null.
			if ( group >= 0 && (widgetType == null || getWidgetGroup(widgetType, group) > 0) ) {
				// While inside onReceive, defer the update through a broadcast
				if (mIsDoing) {
					sendWidgetChanged(context, appWidgetId, group);
				} else {
					updateDecoWidget(context, mAppWidgetManager, appWidgetId, group);
				}
			}
		}
	}

	/**
	 * handleGroupChanged redraws the widget when this broadcast arrives, and it also clears any
	 * notification state. Recording the group here keeps handleOccupoed from sending a second
	 * broadcast before that happens.
	 */
	static private void sendWidgetChanged(Context context, int appwidgetId, int group) {
		Intent intent = new Intent(ACTION_CHANGED);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
		intent.putExtra(DecoWidgetProvider.GROUP_INDEX, group);
		context.sendBroadcast(intent);
		
		mLastWidgetChangedGroup = group;
	}	
	

	/**
	 * Default redraw with skipInfo false.
	 */
	static public void updateDecoWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int group) {
		updateDecoWidget(context, appWidgetManager, appWidgetId, group, false);
	}
	/**
	 * Draws the group highlighted only while a notification is counting down for this same group.
	 * When DecoWidgetUpdate returns null, the widget is left as it was.
	 */
	static public void updateDecoWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int group, boolean skipInfo) {
		int[] specificAppWidget = new int[] { appWidgetId };
		RemoteViews views = DecoWidgetUpdate.UpdateWidget(context, group, mNotificationEnable > 0 && mNotifingGroup == group, skipInfo);
		
		if (views != null) 
			appWidgetManager.updateAppWidget(specificAppWidget, views);	
	}
}
