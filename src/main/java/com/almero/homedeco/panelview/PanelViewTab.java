/*
 * Turns a TabHost into a sliding panel: selecting the current tab again slides its content down to
 * a strip showing only the labels, and selecting a tab while collapsed slides it back up.
 * startAnimation and onAnimationEnd bracket each slide: mOnAnimation blocks overlapping slides and
 * tab clicks stay disabled in between. The collapsed height is applied only after a close slide
 * ends. A PanelLayoutGroup handed in by activeTab gets the label height and alignment on a
 * vertical-aligned close, and its offset after each slide.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.almero.homedeco.R;
import com.almero.homedeco.panellayout.PanelLayoutGroup;

import java.util.ArrayList;
import java.util.List;

public class PanelViewTab extends TabHost {

	/**
	 * Both slides move 50 px over ANIMATION_MOVE_TIME (150 ms); see initAnimation for the start
	 * and end positions.
	 */
	private static final int			ANIMATION_MOVE_RANGE		= 50;
	private static final int 			ANIMATION_MOVE_TIME			= 150;

	/**
	 * Content view ids in the order addTabInfo added them, indexed like the tabs so setCurrentTab
	 * can make the chosen content visible.
	 */
	private List<Integer>				mContentId;
	/**
	 * One int per tab, parallel to mContentId and starting at 0, stored and read only through
	 * setContentPos and getContentPos.
	 */
	private List<Integer> 				mContentPos;

	private Animation					mAniOpen;
	private Animation					mAniClose;

	private Context 					mContext;
	/**
	 * The android tabcontent view, looked up on the first openTab; while it is null, setCurrentTab
	 * and onAnimationEnd skip the open/close logic.
	 */
	private View						mContentView;
	private PanelLayoutGroup			mPanel;
	public   PanelViewTabWidget         mTabWidget;
	
	/**
	 * Set at the start of each slide rather than its end, so it already holds the target state
	 * while the animation runs.
	 */
	private boolean 					mTabOpen;
	private boolean						mOnAnimation;
	private int							mTabHeight;
	private int 						mLabelHeight;
	/**
	 * Changed only through setPrevTab; setCurrentTab compares the new index with it to tell a
	 * reselect (toggle) from a switch.
	 */
	private int 						mPrevIndex;

	/**
	 * True once the tab has shrunk to tab_hide_height after a close, false at tab_full_height;
	 * this flag, not mTabOpen, decides whether a selection reopens the tab.
	 */
	public  boolean 					mIsMarginSet;
	/**
	 * Set when a reselect triggers a close; setHideTabHeight acts only while it is set and the tab
	 * is closed.
	 */
	protected boolean					mForceCloseDecorTab;

	public PanelViewTab(Context context) {
		super(context);
		init(context);
	}

	public PanelViewTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PanelViewTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mPrevIndex = 0;
		mContentId = new ArrayList<Integer>();
		mContentPos = new ArrayList<Integer>();
	}

	/**
	 * The indicator shows the label string resource and the content is the view with id
	 * tabContent; both per-tab lists grow by one so their indices stay in step with the tabs.
	 */
	public void addTabInfo(String tag, int tabLabel, int tabContent) {
		addTab(newTabSpec(tag).setIndicator(getTabIndicator(tabLabel))
									  .setContent(tabContent));
		mContentId.add(tabContent);
		mContentPos.add(0);
	}
	
	public View getTabIndicator(int tabLabel) {

		View tabIndicator = inflate(mContext, R.layout.panel_tab_indicator, null);

		TextView tabLabelView = (TextView)tabIndicator.findViewById(R.id.tab_label);
		tabLabelView.setText(tabLabel);
		
		return tabIndicator;
	}

	/**
	 * setCurrentTab runs before openTab, so on the first call mContentView is still null and the
	 * selection starts no toggle; openTab then looks up the content view and runs the requested
	 * slide without aligning the panel.
	 */
	public void activeTab(PanelLayoutGroup panel, int index, boolean isOpened) {

		mPanel = panel;
		setCurrentTab(index);
		openTab(isOpened, false);

		mTabWidget = (PanelViewTabWidget) getTabWidget();
	}

	public void setPrevTab(int index) {
		mPrevIndex = index;
	}

	public int getPrevTab() {
		return mPrevIndex;
	}
    
	/**
	 * Indices at or past the tab count are ignored here and read back as 0 by getContentPos.
	 */
	public void setContentPos(int index, int value) {
		if (mContentPos != null && index < mContentPos.size()) {
			mContentPos.set(index, value);
		}
	}
	
	public int getContentPos(int index) {
		return (mContentPos == null || index >= mContentPos.size()) ? 0 : mContentPos.get(index);
	}
	
	/**
	 * Height of the tabs widget plus the tab_label_position_correction dimension; 0, without the
	 * correction, when no tabs view is found.
	 */
	public int getLabelHeight() {
		int labelHeight = 0;
		int positionCorrection = getResources().getDimensionPixelSize(R.dimen.tab_label_position_correction);
		View tabWidget = findViewById(android.R.id.tabs);

		if (tabWidget != null) {
			labelHeight = tabWidget.getHeight();
			labelHeight += positionCorrection;
		}

		return labelHeight;
	}

	public void openTab(boolean isOpen, boolean verticalAlign) {

		if (mContentView == null) {
			mContentView = findViewById(android.R.id.tabcontent);
		}
		
		// Restores the full height before every slide, even when startAnimation then drops the
		// request because a slide is still running.
		setTabMargin(false);
		startAnimation(isOpen, verticalAlign);
	}
	
	public boolean isOpened() {
		return mTabOpen;
	}

	public void setOpened(boolean isOpened) {
		mTabOpen = isOpened;
	}

	/**
	 * Builds the slides lazily. Open moves from 50 px below to rest; close ends at height minus
	 * label height, e.g. 400 - 60 = 340, so it runs from 290 to 340. The close slide is rebuilt
	 * whenever the view height changes.
	 */
	private void initAnimation() {

		if (mAniOpen == null) {
			mAniOpen = new TranslateAnimation(0, 0, ANIMATION_MOVE_RANGE, 0);
			mAniOpen.setDuration(ANIMATION_MOVE_TIME);
		}

		if (mAniClose == null || mTabHeight != getHeight()) {
			
			mTabHeight = getHeight();
			mLabelHeight = getLabelHeight();
			int closePos = mTabHeight - mLabelHeight;
			mAniClose = new TranslateAnimation(0, 0, closePos - ANIMATION_MOVE_RANGE, closePos);
			mAniClose.setDuration(ANIMATION_MOVE_TIME);
		}
	}

	private void startAnimation(boolean isOpen, boolean verticalAlign) {

		// A request that arrives during a slide is dropped, not queued.
		if (mOnAnimation == false) {
			
			mOnAnimation = true;
			
			int tabCount = getTabWidget().getChildCount();
			
			// Tabs stay unclickable until onAnimationEnd re-enables them.
			for (int nIndex = 0; nIndex < tabCount; nIndex++) {
				getTabWidget().getChildAt(nIndex).setClickable(false);
			}
			
			initAnimation();
			mTabOpen = isOpen;
			
			if (isOpen) {
				startAnimation(mAniOpen);
			} else {
				startAnimation(mAniClose);
			}
			
			// Only a close with verticalAlign hands the label height to the panel and resets its
			// alignment to 0 right away.
			if (isOpen == false && mPanel != null && verticalAlign == true) {
				mPanel.setTabHeight(getLabelHeight());
				mPanel.setLayoutAlign(0);
			}
		}
	}
	
	/**
	 * Cancels the running slide and, if one was in progress, runs the end handling, so tabs become
	 * clickable again and a close still gets its collapsed height.
	 */
	public void stopAnimation() {
		clearAnimation();
		if (mOnAnimation) {
			onAnimationEnd();
		}
	}
	
	public void setTabMargin(boolean close) {
		
		RelativeLayout.LayoutParams tabLayout = (RelativeLayout.LayoutParams) getLayoutParams();
		
		if(tabLayout != null) {
			if (close == true) {
				float tabHideHeight = getResources().getDimension(R.dimen.tab_hide_height);
				tabLayout.height = (int) tabHideHeight;
				setLayoutParams(tabLayout);
				mIsMarginSet = true;
			} else {
				float tabFullHeight = getResources().getDimension(R.dimen.tab_full_height);
				tabLayout.height = (int) tabFullHeight;
				setLayoutParams(tabLayout);
				mIsMarginSet = false;
			}
		}
	}
	
	// TabHost로 부터 상속받은이 매서드는
	// startAnimation()이후로 reported 된다.(종료타이밍)
	@Override
	protected void onAnimationEnd() {
		
		super.onAnimationEnd();
		mOnAnimation = false;
		
		int tabCount = getTabWidget().getChildCount();
		for (int nIndex = 0; nIndex < tabCount; nIndex++) {
			getTabWidget().getChildAt(nIndex).setClickable(true);
		}

		// Without the content view, the end handling stops after re-enabling the tabs.
		if (mContentView != null) {
			
			// 탭이 닫히는 상황일때.
			if (mTabOpen == false) {
				setTabMargin(true);
				
			}
			
			if(mPanel != null) { 
				mPanel.setLayoutYOffsetWhenSelectedCell();
			}
			
		}
	}

	// 가로 크기가 줄어들지 않도록 이전 너비를 유지한다.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// Example: a resize from 320 to 300 wide is passed on as 320; height changes pass through
		// unchanged.
		if(w < oldw) w = oldw;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setCurrentTab(int index) {

		super.setCurrentTab(index);

		if (mContentId != null) {

			int length = mContentId.size();
            
			if (0 <= index && index < length) {
                
				View content = findViewById(mContentId.get(index));

				// tab의 content가 invisible/gone 상태인 상황에서만 visible로 변경한다.
				if (content != null && content.getVisibility() != View.VISIBLE) {
					content.setVisibility(View.VISIBLE);
				}
			}
		}

		if (mContentView != null) {
			
			// tab의 content(mContentView)가 정의되어 있을 때만 콘텐츠를 열고 닫도록 한다. 

			if (index == mPrevIndex) {

				// 꽉찬 탭을 닫는 상황.
				if (mIsMarginSet == false) {
					mForceCloseDecorTab = true;
					startAnimation(false, true);
				} else {
					mForceCloseDecorTab = false;
					
					setTabMargin(false);
					startAnimation(true, true);
				}

			} else {
			    
				// 새로운 탭을 connector 위치로 끌어올리는 상황.
				if (mIsMarginSet == true) {
					mForceCloseDecorTab = false;
					
					setTabMargin(false);
					startAnimation(true, true);

				}
			}
		}
	}
	
	public boolean getTabOnAnimation() {
		return mOnAnimation;
	}
	
	public void setHideTabHeight () {
		// Requires activeTab to have set mPanel; performs the same panel update as a
		// vertical-aligned close.
		if(mTabOpen == false && mForceCloseDecorTab == true) {
			mPanel.setTabHeight(getLabelHeight());
			mPanel.setLayoutAlign(0);
		}
	}
	
	public PanelViewTab getPanelViewTab () {
	    
		return this;
	}

	public PanelViewTabWidget getPanelViewTabWidget () {
		return mTabWidget;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (mPanel != null) {
			// While the panel is in clone mode every touch is taken here, so no tab or content
			// child receives it.
			if (mPanel.getobjectCloneMode() == true) {
				return  true;
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}

}
