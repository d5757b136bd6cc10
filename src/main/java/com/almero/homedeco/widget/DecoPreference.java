/*
 * Stores up to MAX_STORAGE widget registrations in a private SharedPreferences file as numbered
 * slots. Slot i uses Store_i for the widget id (-1 means free), Value_i for its group and File_i
 * for a path ("" means none). init must run once to set the "init" flag. Every reader checks that
 * flag and, if it is absent, returns its empty result: 0, an empty list, -1 or null. Lookups scan
 * slots from 0 and act on the first slot whose id matches. update rewrites a matching slot or
 * hands off to add, which claims the first free one.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class DecoPreference {
 
    static final String TAG_INIT = "init";
    static final String STORE = "Store_";
    static final String VALUE = "Value_";
    static final String PREFERENCES = "deco.preferences"; 
    /**
     * Registering an eleventh widget finds no free slot, so add returns -1.
     */
    static final int MAX_STORAGE = 10;
    static final String FILE = "File_";
    
    DecoPreference()
    {
    }
    
    /**
     * The flag persists, so only the first call writes the empty slots, and later calls leave
     * existing registrations alone. commit writes synchronously.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);
        
        if(!bPrefInit) {

        	SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TAG_INIT, true);
            
            for (int i=0; i<MAX_STORAGE; i++) {
	            editor.putInt(STORE+i, -1);
	            editor.putInt(VALUE+i, -1);
	            editor.putString(FILE+i, "");
            }
            
            editor.commit();
        }
    } 
    
    /**
     * Counts slots whose stored id is not -1. Before init this is 0.
     */
    public static int getNumActiveWidgets(Context context) {
        int numActiveWidgets = 0;

        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);
        
        if(bPrefInit) {
        	int appWidgetID = -1;
	        for (int i=0; i<MAX_STORAGE; i++) {
	            appWidgetID = prefs.getInt(STORE+i, -1);
	            if (appWidgetID != -1) {
	            	numActiveWidgets++;
	            }
	        }      
        }

        return numActiveWidgets;
    } 
    
    public static ArrayList<Integer> getActiveWidgets(Context context) {
    	ArrayList<Integer> mList = new ArrayList<Integer>();
    	
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);        
        
        if(bPrefInit) {
            int appWidgetID = -1;
            for (int i=0; i<MAX_STORAGE; i++) {
                appWidgetID = prefs.getInt(STORE+i, -1);
                if (appWidgetID != -1) {
                	mList.add(appWidgetID);
                }
            }        
        }

        return mList;
    } 
    
    /**
     * Returns the group from the first slot matching the id. It returns -1 if no slot matches or
     * the store is not initialised. Passing -1 as the id matches the first free slot and returns
     * its -1 value.
     */
    public static int get(Context context, int appwidgetId) {
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);

        if(bPrefInit) {
            int appWidgetID = -1;
            for (int i=0; i<MAX_STORAGE; i++) {
                appWidgetID = prefs.getInt(STORE+i, -1);
                if (appWidgetID == appwidgetId) {
	                return prefs.getInt(VALUE+i, -1);
                }
            }           
        }

        return -1;
    } 
    
    /**
     * A registered widget with no file gives "", while an unknown id or an uninitialised store
     * gives null, so callers can tell the two apart.
     */
    public static String getFilePath(Context context, int appwidgetId) {
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);

        if(bPrefInit) {
            int appWidgetID = -1;
            for (int i=0; i<MAX_STORAGE; i++) {
                appWidgetID = prefs.getInt(STORE+i, -1);
                if (appWidgetID == appwidgetId) {
	                return prefs.getString(FILE+i, "");
                }
            }           
        }
        return null;
    } 
    
    /**
     * Returns null before init. Otherwise it returns every non-empty path in slot order, which may
     * be an empty list. Paths are not tied to widget ids here.
     */
    public static ArrayList<String> getFilePath(Context context) {
    	ArrayList<String> fileList = null;
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);

        if(bPrefInit) {
            String file = "";
        	fileList = new ArrayList<String>();
            for (int i=0; i<MAX_STORAGE; i++) {
            	file = prefs.getString(FILE+i, "");
            	if(!"".equals(file)) {
            		fileList.add(file);
            	}
            }           
        }
        return fileList;
    } 
    
    /**
     * Returns the group on success and -1 on failure. A negative group is rejected before the
     * preferences are read, which keeps -1 free to mean an empty slot.
     */
    public static int update(Context context, int appwidgetId, int group, String filePath) {
	    boolean update = false;
        
	    if(group < 0)
	    	return -1;
	    
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);

        if(bPrefInit) {
	        int appWidgetID = -1;
	        for (int i=0; i<MAX_STORAGE; i++) {
	            appWidgetID = prefs.getInt(STORE+i, -1);
	            if (appWidgetID == appwidgetId) {
	                int groupId = prefs.getInt(VALUE+i, -1);
	            	// Group and path are compared and committed separately, so a call may make
	            	// zero, one or two writes.
	            	if(group!= groupId) {

	            		SharedPreferences.Editor editor = prefs.edit();
		                editor.putInt(VALUE+i, group);
		                editor.commit();
	                }
	            	
	                String file = prefs.getString(FILE+i, "");
	            	if(!file.equals(filePath)) {

	            		SharedPreferences.Editor editor = prefs.edit();
	            		editor.putString(FILE+i, filePath);
		                editor.commit();
	                }	            	
	            	
	                return group;
	            }
	        }
	        
	        // When no slot holds the id, registration passes to add. An id is therefore stored
	        // once when it always goes through update.
	        if(!update)
	        {
	        	return add(prefs, appwidgetId, group, filePath);
	        }      
        }
        
        return -1;
    }
    
    /**
     * Skips the init check and does not look for an existing entry with the same id. It fills the
     * first slot whose id is -1. For example, with slots 0 and 1 taken, the widget goes into slot
     * 2. A null path is stored as "" so that the file readers see no file.
     */
    public static int add(SharedPreferences prefs, int appwidgetId, int group, String filePath) {
        int appWidgetID = -1;
        for (int i=0; i<MAX_STORAGE; i++) {
            appWidgetID = prefs.getInt(STORE+i, -1);
            if (appWidgetID == -1) {

            	SharedPreferences.Editor editor = prefs.edit();
	            editor.putInt(STORE+i, appwidgetId);
	            editor.putInt(VALUE+i, group);
	            editor.putString(FILE+i, filePath == null ? "" : filePath);
	            editor.commit();
	            
	            return group;
            }
        }
        
        // 만들 게 없다..
        return -1;
    }

    /**
     * Clears only the first slot matching the id, resetting all three keys, then returns. An
     * unknown id or an uninitialised store changes nothing.
     */
    public static void remove(Context context, int appwidgetId) {
        SharedPreferences prefs = context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        boolean bPrefInit = prefs.getBoolean(TAG_INIT, false);

        if(bPrefInit) {

            int appWidgetID = -1;
            for (int i=0; i<MAX_STORAGE; i++) {
            	
                appWidgetID = prefs.getInt(STORE+i, -1);
                
                if (appWidgetID == appwidgetId) {

		            SharedPreferences.Editor editor = prefs.edit();
                	editor.putInt(STORE+i, -1);
	                editor.putInt(VALUE+i, -1);
	                editor.putString(FILE+i, "");
	                editor.commit();
	                
	                return ;
	            }
	        }      
        }
    }
}
