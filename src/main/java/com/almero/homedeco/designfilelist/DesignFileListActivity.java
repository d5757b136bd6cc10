/*
 * Shows three swipeable tabs of design-file lists (Vega, My Design, Download) by pairing a TabHost
 * with a ViewPager through the inner TabsAdapter. The adapter keeps tab selection and page
 * position in step in both directions. onCreate builds the tabs, picks the starting tab from an
 * intent extra or the saved state, and registers a receiver for save-complete and
 * download-complete broadcasts. The receiver asks the adapter for the live fragments and tells
 * them to reload their items. Pressing back returns the current tab index to the caller as the
 * result.
 */
package com.almero.homedeco.designfilelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.almero.homedeco.Model;
import com.almero.homedeco.R;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class DesignFileListActivity extends FragmentActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "DesignFileListActivity";
	
	/**
	 * These indices must match the order in which createTab adds tabs: 0 Vega, 1 My Design, 2
	 * Download.
	 */
	public static final int TAB_MYDESIGN = 1;
    private final int TAB_VEGA = 0;
    private final int TAB_DOWNLOAD = 2;

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Uptime at creation, exposed through getStartTime.
     */
    private long mStartTime;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mDesignFileListUpdateReceiver = new DesignFileListUpdateReceiver();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mStartTime = SystemClock.uptimeMillis();
        
        mContext = this;
        mLayoutInflater = LayoutInflater.from(mContext);
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);
        
        setContentView(R.layout.design_list_main);
        
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        //Tab index

        int currentTabIndex = 0;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	currentTabIndex = bundle.getInt(DesignFileListConst.DESIGN_LIST_OFFSET_KEY);
        }
        
        // design file list tab create.
        createTab();
        
        // Out-of-range values are ignored; for example, 5 with three tabs leaves the first tab
        // selected.
        if (currentTabIndex >= 0 && currentTabIndex < mTabsAdapter.getCount()) {
        	mTabHost.setCurrentTab(currentTabIndex);
        }

        // Runs after the intent extra, so a restored tab tag takes precedence.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
        IntentFilter designFileListIntentFilter = new IntentFilter();
        designFileListIntentFilter.addAction(DesignFileListConst.DESIGN_FILE_ACTION_SAVE_COMPLETE);
        designFileListIntentFilter.addAction(DesignFileListConst.DESIGN_FILE_ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDesignFileListUpdateReceiver, designFileListIntentFilter);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// unregisterReceiver throws if the receiver is not registered; that exception is swallowed
    	// so destruction continues.
    	try {
    		this.unregisterReceiver(mDesignFileListUpdateReceiver);
    	} catch(Exception e) {}
    }
    
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// mCurrentTab is updated only in onTabChanged, so this reports the last tab the TabHost
		// switched to.
		intent.putExtra(DesignFileListConst.DESIGN_FILE_LIST_MULTI_SELECT_CALL_KEY, mTabsAdapter.getCureentTabIndex());
		setResult(RESULT_OK, intent);
		finish();
		// Must come right after finish for the custom close animation to replace the default one.
		overridePendingTransition(R.anim.anim_design_file_list_close_enter, R.anim.anim_design_file_list_close_exit);
	}
    
    /**
     * Changing the tab fires onTabChanged, which moves the pager; the My Design fragment is null
     * until its page has been instantiated.
     */
    public void setTab(int index) {
    	mTabHost.setCurrentTab(index);
    	// When move to MyDesign tab, move list to top.
    	if (index == TAB_MYDESIGN) {
    		DesignFileListFragment mydesignFileListFragment = 
    				(DesignFileListFragment) mTabsAdapter.getFragment(TAB_MYDESIGN);
    		if (mydesignFileListFragment != null) {
    			mydesignFileListFragment.moveToTop();
    		}
    	}
    }
    
    public long getStartTime() {
    	return mStartTime;
    }
    
    /**
     * Each tab needs its own inflated indicator view, because a view can have only one parent.
     * Each tab's tag is its localized title.
     */
    private void createTab() {
        int id_tab_selector;

    	String tabName[] = {
    		getString(R.string.design_file_list_tab_title_vegadesign),
    		getString(R.string.design_file_list_tab_title_mydesign),
    		getString(R.string.design_file_list_tab_title_download),
    	};
        final int padding = Utilities.ConvertDipToPixel(this, 20);

        // getIdentifier returns 0 when the system has no drawable with that name, and the layout's
        // own background is kept in that case.
        if (Model.is(2048)) {
        	id_tab_selector = Resources.getSystem().getIdentifier("pt_tab_indicator_holo_light", "drawable", "android");
        } else {
        	id_tab_selector = Resources.getSystem().getIdentifier("pt_tab_indicator_holo", "drawable", "android");
        }

        ColorStateList tabTextColor = mContext.getResources().getColorStateList(R.color.design_file_list_tab_text_selector);
        
        LinearLayout tabview = (LinearLayout)mLayoutInflater.inflate(R.layout.design_list_tab_layout, null ,false);

        if (id_tab_selector != 0) {
        	tabview.setBackgroundResource(id_tab_selector);
        }

        tabview.setPadding(padding, 0, padding, 0);
        TextView tabIcon = (TextView) tabview.findViewById(R.id.tab_image);
        tabIcon.setBackgroundResource(R.drawable.design_list_tab_icon_vega);
        TextView tabTextView = (TextView) tabview.findViewById(R.id.tab_title);
        tabTextView.setText(tabName[TAB_VEGA]);
        tabTextView.setTextColor(tabTextColor);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabName[TAB_VEGA]).setIndicator(tabview), VegaFragment.class, null);

        tabview = (LinearLayout)mLayoutInflater.inflate(R.layout.design_list_tab_layout, null ,false);
        
        if (id_tab_selector != 0) {
        	tabview.setBackgroundResource(id_tab_selector);
        }
        
        tabview.setPadding(padding, 0, padding, 0);

        tabIcon = (TextView) tabview.findViewById(R.id.tab_image);
        tabIcon.setBackgroundResource(R.drawable.design_list_tab_icon_mydesign);
        tabTextView = (TextView) tabview.findViewById(R.id.tab_title);
        tabTextView.setText(tabName[TAB_MYDESIGN]);
        tabTextView.setTextColor(tabTextColor);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabName[TAB_MYDESIGN]).setIndicator(tabview), MyDesignFragment.class, null);

        tabview = (LinearLayout)mLayoutInflater.inflate(R.layout.design_list_tab_layout, null ,false);
        
        if (id_tab_selector != 0) {
        	tabview.setBackgroundResource(id_tab_selector);
        }
        tabview.setPadding(padding, 0, padding, 0);

        tabIcon = (TextView) tabview.findViewById(R.id.tab_image);
        tabIcon.setBackgroundResource(R.drawable.design_list_tab_icon_download);
        tabTextView = (TextView) tabview.findViewById(R.id.tab_title);
        tabTextView.setText(tabName[TAB_DOWNLOAD]);
        tabTextView.setTextColor(tabTextColor);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabName[TAB_DOWNLOAD]).setIndicator(tabview), DownloadFragment.class, null);
    }
    
    /**
     * Lets the TabHost and the ViewPager drive each other, and remembers the fragment created for
     * each position so the activity can reach live pages.
     */
    private class TabsAdapter extends FragmentPagerAdapter implements
            TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        
    	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final HashMap<Integer, Fragment> mFragments;
        private int mCurrentTab;

        /**
         * Registers itself as the tab listener, the pager adapter and the page listener, so tab
         * and page changes reach this object.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mFragments = new HashMap<Integer, Fragment>();
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost needs content for every tab, but the real content lives in the pager, so each
         * tab gets an empty zero-size view.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            // Tells the pager that the page count has grown.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
         * fragment is built from the stored class name and arguments.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
			Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			mFragments.put(position, fragment);
            return fragment;
        }

        /**
         * Mirrors a tab selection onto the pager and records the position that onBackPressed
         * returns.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            try {
            	mViewPager.setCurrentItem(position);
            } catch (Exception e) {
            	Log.d(TAG, "TabsAdapter exception");
            }
            mCurrentTab = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        /**
         * Blocks focus on the tab widget's children while the tab is switched, so a swipe does not
         * move focus onto a tab indicator; the old setting is restored afterwards. The switch
         * fires onTabChanged, which updates mCurrentTab.
         */
        @Override
        public void onPageSelected(int position) {
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
        /**
         * Also records fragments here, because fragments that the FragmentManager restores are
         * reused without getItem being called, and the map would otherwise miss them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        /**
         * Returns null for a position whose page has not been created yet.
         */
        public Fragment getFragment(final int position) {
			return mFragments.get(position);
        }
        
        public int getCureentTabIndex() {
        	return mCurrentTab;
        }
    }
    
	/**
	 * A completed save refreshes both the My Design and the Download lists; a completed download
	 * refreshes only Download. Both fragments are cast to DesignFileListFragment.
	 */
	private class DesignFileListUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DesignFileListConst.DESIGN_FILE_ACTION_SAVE_COMPLETE)) {
				if (mTabsAdapter != null) {
					// Save complete, update lists
					DesignFileListFragment mydesignFragment = (DesignFileListFragment)mTabsAdapter.getFragment(TAB_MYDESIGN);
					if (mydesignFragment != null) {
						mydesignFragment.updateItems();
					}
					DesignFileListFragment downloadFragment = (DesignFileListFragment)mTabsAdapter.getFragment(TAB_DOWNLOAD);
					if (downloadFragment != null) {
						downloadFragment.updateItems();
					}
				}
			} else if (action.equals(DesignFileListConst.DESIGN_FILE_ACTION_DOWNLOAD_COMPLETE)) {
				if (mTabsAdapter != null) {
					DesignFileListFragment downloadFragment = (DesignFileListFragment)mTabsAdapter.getFragment(TAB_DOWNLOAD);
					if (downloadFragment != null) {
						downloadFragment.updateItems();
					}
				}
			}
		}
		
	}
}
