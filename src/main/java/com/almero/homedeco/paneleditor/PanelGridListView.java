/*
 * Shows a grid of application entries and lets the user pick one, depending on the mode read from
 * PanelLaunchGridListActivity. The list mAppsList is the working data; every add, set and remove
 * edits it and then calls notifyDataSetChanged, which copies it into AppListAdapter, because the
 * adapter keeps its own entry list. On a click, mode 0 returns the chosen app to the hosting
 * Activity and finishes it, while mode 2 starts a shortcut-creation activity. Mode 1 only changes
 * how getView draws check marks. The context must be an Activity, since click handling casts it.
 */
package com.almero.homedeco.paneleditor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.FastBitmapDrawable;
import com.almero.homedeco.utils.Utilities;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PanelGridListView extends GridView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Orders entries by label using a Collator for the default locale; updateAppinfo relies on the
     * list being sorted this way.
     */
    public static final Comparator<AppEntry> ALPHA_COMPARATOR = new Comparator<AppEntry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            return sCollator.compare(object1.getLabel(), object2.getLabel());
        }
    };

    protected List<AppEntry> mAppsList = new ArrayList<AppEntry>();
    protected Context mContext;
    protected View mDragView;
    protected TextView mActionBar_Text;
    
    protected AppListAdapter mAdapter;
    
    public PanelGridListView(Context context) {
        super(context);
        mContext = context;
        initScreen();
    }

    public PanelGridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initScreen();
    }

    public PanelGridListView(Context context, AttributeSet attrs) {
        // Passes the gridViewStyle theme attribute as the default style so XML-inflated grids pick
        // up the platform grid look.
        this(context, attrs, android.R.attr.gridViewStyle);
    }
    
    /**
     * Leaves both the working list and the adapter's copy empty; the view stays usable and can be
     * refilled.
     */
    public void destroy() {
        clearList();
        if (mAppsList != null)
            mAppsList.clear();
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }
    
    public void clearList() {
    	if (mAppsList != null)
    		mAppsList.clear();
    }

    protected void initScreen() {
        // The adapter is built over mAppsList, so it starts empty until setApps or an add method
        // supplies entries.
        setAppsAdapter();
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
    }

    public void ready() {
    	reset(true);
    }
    
    public List<AppEntry> getAppsList() {
        return mAppsList;
    }

    public void notifyDataSetChanged() {
        // The adapter holds its own copy of the entries, so it is refilled from mAppsList.
        if (mAdapter != null)
            mAdapter.setData(mAppsList);
    }
 
    public void reset(boolean updatePanel) {
        if (updatePanel) {
            // Only redraws the current child views; the data is not reloaded.
            invalidateViews();
        }
    }
    
   @Override
    protected void onFinishInflate() {
        // Listeners are registered only when the grid is inflated from a layout, so a grid built
        // with the Context-only constructor ignores clicks.
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    	AppEntry item = (AppEntry)parent.getItemAtPosition(position); 
    	
    	// 0: pick an application
    	if (PanelLaunchGridListActivity.getMode() == 0) {
    		// Mode 0: the chosen app's package, class, label and launch details go back to the
    		// caller as the result extras.
    		Intent launchIntent = null;
	    	launchIntent = item.getIntent();
	    	
	    	// Intent Uri String
	    	String intentUri = null;
	    	// An entry with no intent still returns a result, with a null intent URI passed to the
	    	// JSON builder.
	    	if (launchIntent != null)
	    		intentUri = launchIntent.toUri(0);
	    	
	        String strJsonAppLabel = PanelDbUtil.makeJSONAppString(item.getPackageName(), item.getClassName(), intentUri);
	        
	        Intent intent = new Intent();
	        intent.putExtra("launch_type", 1);
            intent.putExtra("launch_packagename", item.getPackageName());
	        intent.putExtra("launch_classname", item.getClassName());
	        intent.putExtra("launch_title", item.getLabel());
	        intent.putExtra("launch_action", strJsonAppLabel);
	        ((Activity)mContext).setResult( Activity.RESULT_OK, intent);
	        ((Activity)mContext).finish();    		
    	}
    	// 2: create a shortcut
    	else if (PanelLaunchGridListActivity.getMode() == 2) {
    		// Mode 2: this activity stays open, and the shortcut's data comes back through
    		// onActivityResult with PANEL_REQUEST_SHORTCUT.
    		Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    		launchIntent.setComponent(new ComponentName(item.getPackageName(), item.getClassName()));
	        
	        ((Activity)mContext).setResult( Activity.RESULT_OK );
	        ((Activity)mContext).startActivityForResult(launchIntent, PanelConst.PANEL_REQUEST_SHORTCUT);    		    		
    	}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	// Consuming the long press stops the grid from handling it any further.
    	return true;
    }
    
    public void setAppsAdapter() {
        mAdapter = new AppListAdapter(mContext, mAppsList, this);
        if (mAdapter != null) {
        	setAdapter(mAdapter);
        }
    }

    public void setApps(List<AppEntry> apps) {
        // The caller's list becomes the working list itself, so later edits here also change the
        // caller's list.
        mAppsList = apps;
        mAdapter = new AppListAdapter(mContext, apps, this);
        if (mAdapter != null) {
        	setAdapter(mAdapter);
        }
    }

    public void setApp(AppEntry item, int index) {
        if (mAdapter != null) {
            // An index at or past the end is ignored without error.
            if (index < mAppsList.size()) {
            	mAppsList.set(index, item) ;
                notifyDataSetChanged();
            }
        }
    }
    
    public void addApp(AppEntry item) {
        if (mAdapter != null) {
            mAppsList.add(item);
            notifyDataSetChanged();
        }
    }
    
    public void addApp(AppEntry item, int index) {
        if (mAdapter != null) {
            mAppsList.add(index, item);
            notifyDataSetChanged();
        }
    }

    public void addApps(ArrayList<AppEntry> apps) {
        if (mAdapter != null) {
            AppEntry item;
            final int N = apps.size();
        	
            for(int i=0; i<N; i++) {
            	item = apps.get(i);
            	mAppsList.add(item);
            }
            notifyDataSetChanged();
        }
    }
    
    
    /**
     * With insertFront, inserting at i keeps the incoming order. For example, [X, Y] plus [A, B]
     * gives [A, B, X, Y]; without it the result is [X, Y, A, B].
     */
    public void addApps(ArrayList<AppEntry> apps, boolean insertFront) {
        if (mAdapter != null) {
            AppEntry item;
            final int N = apps.size();
        	
            for(int i=0; i<N; i++) {
            	item = apps.get(i);
            	if (insertFront)
            		mAppsList.add(i, item);
            	else
            		mAppsList.add(item);
            }
            notifyDataSetChanged();
        }
    }    
    

    /**
     * Each entry is matched by package and class name, not by label or identity. Only the first
     * match per entry is removed, and the adapter is refreshed after each removal.
     */
    public void removeApps(ArrayList<AppEntry> apps) {
        if (mAppsList != null && mAppsList.size() > 0) {
            AppEntry item;
            int index;
            final int N = apps.size();
            
            for(int i=N-1; i>=0; i--) {
            	item = apps.get(i);
                index = findAppByComponent(mAppsList, item);
                if (index >= 0) {
                    mAppsList.remove(index);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true only when an entry with the same package and class was found and removed.
     */
    public boolean removeApp(AppEntry apps) {
        boolean process = false;
    	if (mAppsList != null && mAppsList.size() > 0) {
            AppEntry item;
            int index;

            item = apps;
            index = findAppByComponent(mAppsList, item);
            if (index >= 0) {
                mAppsList.remove(index);
                notifyDataSetChanged();
                process = true;
            }
        }        
        
        return process;
    }
    
    public void removeAppAll() {
        if (mAppsList != null && mAppsList.size() > 0) {
        	clearList();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Matching entries are removed and then appended, so updated apps move to the end of the list.
     */
    public void updateApps(ArrayList<AppEntry> apps) {
        removeApps(apps);
        addApps(apps);
    }

    public void updateAppinfo(String packageName, ArrayList<AppEntry> apps) {
        if (mAdapter != null) {
            AppEntry item;
            final int N = apps.size();
        	
            for(int i=0; i<N; i++) {
            	item = apps.get(i);
            	// binarySearch by label is valid only if mAppsList is sorted with
            	// ALPHA_COMPARATOR. A hit replaces the entry that has the same label, and a miss
            	// adds nothing.
            	int pos = Collections.binarySearch(mAppsList, item, ALPHA_COMPARATOR);
            	if ( pos < 0 ) {
                	notifyDataSetChanged();
            	} else {
            	  	mAppsList.set(pos,item); 
            		notifyDataSetChanged();
            	}
            }
        }
    }
    
    
    /**
     * Linear scan that returns the first index matching both package and class name, or -1. The
     * searched-for entry's names must be non-null, since equals is called on them.
     */
    private static int findAppByComponent(List<AppEntry> apps, AppEntry component) {
        final int N = apps.size();
        for (int i=0; i<N; i++) {
            AppEntry app = apps.get(i);
            if (component.getPackageName().equals(app.getPackageName())
                    && component.getClassName().equals(app.getClassName())) {
                return i;
            }
        }
        return -1;
    }
    
    public void setActionbarText(TextView textactionbar ) {
    	mActionBar_Text = textactionbar;
    }
    
    /**
     * The layout resource given to the superclass is not used for rows, because getView inflates
     * its own layouts.
     */
    public static class AppListAdapter extends ArrayAdapter<AppEntry> {
    	private final LayoutInflater mInflater;
    	private GridView mGrid;

    	public AppListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	/**
    	 * mGrid is kept so setChecked can reach a PanelFunctionListView. The Context-only
    	 * constructor leaves it null, which turns that step off.
    	 */
    	public AppListAdapter(Context context, List<AppEntry> data, GridView grid) {
    		super(context, android.R.layout.simple_list_item_2);
    		mInflater = (LayoutInflater) context
    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		clear();
    		if (data != null) {
    			addAll(data);
    		}
    		mGrid = grid;
    	}

    	public void setData(List<AppEntry> data) {
    		clear();
    		if (data != null) {
    			addAll(data);
    		}
    	}

    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view = null;

    		// Recycled views are reused as they are. A new one uses the folder layout when the
    		// parent is a PanelFolderPopupView, and the normal grid layout otherwise.
    		if (convertView == null) {
    				if(parent instanceof PanelFolderPopupView) {
    					view = mInflater.inflate(R.layout.panel_list_folder_application, parent, false);
    				}else {
    					view = mInflater.inflate(R.layout.panel_list_application, parent, false);
    				}
    		} else {
    			view = convertView;
    		}

    		AppEntry item = getItem(position);

    		TextView tv = (TextView) view.findViewById(R.id.name);
    		if (item != null) {
    			Drawable d = item.getIcon();
    			if (d != null) {
    				// A new icon bitmap is built from the entry's drawable on every bind,
    				// including recycled views.
    				FastBitmapDrawable iconDraw = new FastBitmapDrawable(Utilities.createIconBitmap(d, getContext(), 1));
    				tv.setCompoundDrawablesWithIntrinsicBounds(null, iconDraw, null, null);
    			} else {
    				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    			}
    		}
    		// A null item gets empty text and keeps whatever icon the recycled view already had.
    		tv.setText((item != null ? item.getLabel() : ""));

    		// Folder rows have no check icon, so selection drawing is skipped for them.
    		if (!(parent instanceof PanelFolderPopupView)) {
	    		ImageView imgCheck = (ImageView) view.findViewById(R.id.check_icon);
	    		if (imgCheck != null) {
		    		// 1: multiple selection
		    		if (PanelLaunchGridListActivity.getMode() == 1) {
		    			// A checked entry gets the check image and the selection background;
		    			// otherwise the background is cleared, so recycled views don't keep a
		    			// stale highlight.
		    			if (item != null && item.getChecked()) {
		    				imgCheck.setImageResource(R.drawable.check);
		    				view.setBackgroundResource(R.drawable.line_box_sel);
		    			}
		    			else {
		    				imgCheck.setImageResource(R.drawable.uncheck);
		    				view.setBackground(null);
		    			}
		    			
		    			imgCheck.setVisibility(View.VISIBLE);
		    		}
		    		else {
		    			imgCheck.setVisibility(View.GONE);
		    		}
	    		}
    		}

    		
    		return view;
    	}

    	
    	public void setChecked(int position, boolean checked, boolean processNextApp) {
            // Positions at or past the count are ignored. This method does not change the item's
            // checked flag itself; the new state goes to the grid's addorRemoveAppInfoShared.
            if (getCount() > 0 && getCount() > position) {
            	AppEntry item = getItem(position);
            	
                notifyDataSetChanged();
                
                if (mGrid instanceof PanelFunctionListView) {
                	// The refresh and the OK button update run only when the grid reports that its
                	// shared selection changed.
                	if (((PanelFunctionListView)mGrid).addorRemoveAppInfoShared(item, checked)) {
                        notifyDataSetChanged();
                        ((PanelFunctionListView)mGrid).updateOKButton();
                	}
                }
            }
    	}    	
        
    	
    	public boolean getCheckedState(int position) {
            boolean checked = false;
            // Returns false for a position past the end or a null item.
            if (getCount() > 0 && getCount() > position) {
                AppEntry item = getItem(position);
                if (item != null)
                	checked = item.getChecked(); 
            }
            
            return checked;
    	}

    }
    
}
