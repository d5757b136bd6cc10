/*
 * Runs the launch-item editing tab of a panel editor: a settings strip that chooses how the
 * selected launch cell shows its icon and title, a pager of live stickers, and a dialog that picks
 * what the cell launches. init must run after inflation; it binds child views, builds the
 * animators and the pager, and keeps the PanelLayoutGroup that receives the edits. The strip
 * slides on translationY between 0 (shown) and COLORTAB_HIDE_HEIGHT (hidden), moved by show, hide
 * and setLaunchSettingVisibility or by dragging the arrow button. mSettingTabOpen,
 * mForceCloseSettingTab, the static mSettingViewVisible and mAnimationLayout carry tab state
 * between these paths, and setTabMargin resizes this view to match.
 */
package com.almero.homedeco.paneleditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.homedeco.Model;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.panellayout.PanelLayoutDecor;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.panellayout.PanelLayoutLaunch;
import com.almero.homedeco.panellayout.PanelLayoutObject;
import com.almero.homedeco.panelview.PanelViewConst;
import com.almero.homedeco.panelview.PanelViewPagerContainer;
import com.almero.homedeco.panelview.PanelViewTab;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered in init as the click listener of all six settings buttons; onClick tells them apart
 * by view id.
 */
public class PanelTabLaunch extends PanelViewTab implements View.OnClickListener {
	
	/**
	 * Results of getFlingDirection for a released drag: FLING_UP leaves the strip shown,
	 * FLING_DOWN hides it, and DONE keeps the position the drag reached. Any other release yields
	 * -1.
	 */
	private final static int FLING_UP    = 1;
	private final static int FLING_DOWN  = 2;
	private final static int DONE        = 3;
	
	private Context mContext;
	private TextView mButtonTitle;
	private TextView mButton_RenameFolder;
	private ImageView mTitleArrowBtn;

	private LinearLayout mSettingLayout;
	private LinearLayout mButton_TitleIcon;
	private LinearLayout mButton_Icon;
	private TextView     mButton_Title;
	private LinearLayout mButton_TitleNone;
	private LinearLayout mButton_ChangeIcon;
	
	private LinearLayout mButton_EditFolder;

	/**
	 * Set true by setTabMargin when it collapses this view to tab_hide_height, and false when it
	 * gives the view a full tab height.
	 */
	public boolean mIsMarginSet;

	/**
	 * Fixed on each ACTION_DOWN by resetTouch: true unless the strip is taller than
	 * tab_hide_height. It selects the drag mapping in setViewTranslationY and the thresholds in
	 * getFlingDirection.
	 */
	private boolean mTabClosed;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN; drag offsets and fling thresholds are
	 * measured from them.
	 */
	private float mOriginX;
	private float mOriginY;
	/**
	 * Becomes true once a drag passes PANEL_FIRST_TOUCH_TOLERANCE on either axis and stays true
	 * until the next ACTION_DOWN, so on release it separates a tap from a drag.
	 */
	private boolean mIsTabBarMoved;
	/**
	 * setSettingTab sets it to the inverse of the open flag, and setLaunchSettingVisibility(true)
	 * clears it. While it is true, clear and show shrink the strip to decor_color_remain_height
	 * and collapse this view.
	 */
	private boolean mForceCloseSettingTab;
	/**
	 * Whether the strip counts as open. setArrowDrawable shows the close arrow while it is true,
	 * and show returns early if it is already set for the same view.
	 */
	private boolean mSettingTabOpen;

	/**
	 * Kept so showLaunchMenu(false) can dismiss it, and so a repeated call does not stack a second
	 * dialog while one is showing.
	 */
	private AlertDialog mDialog;

	/**
	 * Settings-strip animators built by initAnimation; show and hide cancel one before starting
	 * the other.
	 */
	private AnimatorSet mCloseAnimator;
	/**
	 * Live-sticker bar animations built by initShowHideAnimation; showLiveStickerBar and
	 * hideLiveStickerBar cancel one before starting the other.
	 */
	private ObjectAnimator mCloseAnimation;
	private AnimatorSet mOpenAnimator;
	private ObjectAnimator mOpenAnimation;
	/**
	 * True between showLiveStickerBar and hideLiveStickerBar; while it is true, showLaunchMenu
	 * builds its dialog but does not show it.
	 */
	private boolean mLiveStickerBarIsVisible;

	private View mLiveLayout;
	/**
	 * Title wrapper view: shown while neither the sticker bar nor the settings strip is up, and
	 * hidden when either of them opens.
	 */
	private View mButton;

	/**
	 * Static, so shared by all instances of this class; handleTouch reads it to decide whether a
	 * tap opens or closes the strip.
	 */
	private static boolean mSettingViewVisible = false;

	private static String ACTION = "com.skp.adf.photopunch.action.PUNCHIMAGE";
	private static String IMAGEWIDTH  =     "com.skp.adf.photopunch.imagewidth";
	private static String IMAGEHEIGHT =    "com.skp.adf.photopunch.imageheight";
	private static String MANUFACTURER =   "com.skp.adf.photopunch.embed.manufacturer";
	private static String MODEL =          "com.skp.adf.photopunch.embed.model";

	/**
	 * Panel that receives the layout changes made here. It is set by init, and several handlers
	 * check it for null first.
	 */
	private PanelLayoutGroup mPanel;
	/**
	 * Translation-only animators for the strip, rebuilt on each tap or fling; a previous run is
	 * cancelled before a new one starts.
	 */
	private AnimatorSet mTabOpenAnimator = null;
	private AnimatorSet mTabCloseAnimator = null;

	/**
	 * Last view shown, hidden or animated; show compares the incoming view with it to skip
	 * repeated requests.
	 */
	private View mAnimationLayout = null;
	
	/**
	 * Instance initializers run after the superclass constructor returns, so getResources is
	 * usable here. The value is the slide distance of the strip: translationY 0 shows it and this
	 * value hides it.
	 */
	private final int COLORTAB_HIDE_HEIGHT    = getResources().getDimensionPixelSize(R.dimen.launch_tab_hide_height);
	
	private static int IMAGE_WIDTH = 300;
	/**
	 * Duration in milliseconds of the strip's slide and fade animations.
	 */
	private static int ANI_DURATION = 130;
	
	/**
	 * The tab itself is made unfocusable, while its children keep their own focusability, which
	 * dispatchKeyEvent relies on.
	 */
	public PanelTabLaunch(Context context) {
		super(context);
		mContext = context;
		setFocusable(false);
	}

	public PanelTabLaunch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setFocusable(false);
	}
	
	public PanelTabLaunch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setFocusable(false);
	}
	
	/**
	 * Must be called once after the layout is inflated, since it finds the children by id.
	 * mLiveLayout has to be found before initShowHideAnimation, because the ObjectAnimators built
	 * there take it as their target when they are created.
	 */
	public void init(PanelLayoutGroup panel) {

		mPanel = panel;

		/* Live Sticker */
		mLiveLayout = (View) findViewById(R.id.live_thumb_layout);
		
		/* Panel Tab Bar */
		mButton = findViewById(R.id.show_title_wrapper);
		mTitleArrowBtn = (ImageView)findViewById(R.id.text_arrow_color_tab);
		setOnTouch(mTitleArrowBtn);

		
		mSettingLayout = (LinearLayout) findViewById(R.id.launch_item_setting);		
		
		// Leaves the strip transparent and pushed down by COLORTAB_HIDE_HEIGHT, so it stays hidden
		// until an open animation runs.
		initAnimation(mContext, mSettingLayout);

		mButton_TitleIcon = (LinearLayout) mSettingLayout.findViewById(R.id.launch_icontitle);
		mButton_Icon      = (LinearLayout) mSettingLayout.findViewById(R.id.launch_icononly);
		mButton_Title     = (TextView)     mSettingLayout.findViewById(R.id.launch_titleonly);
		mButton_TitleNone = (LinearLayout) mSettingLayout.findViewById(R.id.launch_none);
		mButton_ChangeIcon = (LinearLayout) mSettingLayout.findViewById(R.id.launch_changeicon);
		
		// When Model.is(1) holds, the change-icon caption is replaced by an alternate string
		// resource; a layout without that text view is tolerated.
		if((Model.is(1))) {
			TextView changeIcon_text = (TextView) mButton_ChangeIcon.findViewById(R.id.launch_changeicon_text);
			if(changeIcon_text != null) {
				changeIcon_text.setText(R.string.panellaunch_tab_change_icon_skt);
			}			
		}
		mButton_EditFolder = (LinearLayout) mSettingLayout.findViewById(R.id.launch_editfolder);

		mButton_TitleIcon.setOnClickListener(this);
		mButton_Icon     .setOnClickListener(this);
		mButton_Title    .setOnClickListener(this);
		mButton_TitleNone.setOnClickListener(this);
		mButton_ChangeIcon.setOnClickListener(this);
		mButton_EditFolder.setOnClickListener(this);
		
		Locale l = getResources().getConfiguration().locale;		
		
		initShowHideAnimation();
		
		initViewPager();
	}

	public boolean isLiveStickerBarVisible() {
		return mLiveStickerBarIsVisible;
	}

	/**
	 * Shows the sticker bar and hides the title wrapper. A running close animation is cancelled
	 * first, because its cancel listener hides the bar and shows the wrapper; the visibility lines
	 * that follow then restore the shown state. Alpha is forced to 1 so that an immediate show is
	 * not left faded by an interrupted fade-out. With animate false the bar simply appears.
	 */
	public void showLiveStickerBar(boolean animate) {

		mLiveStickerBarIsVisible = true;

		if(mCloseAnimation != null) {
			clearAnimation();
			mCloseAnimation.cancel();
		}

		if(mButton != null) {
			mButton.setVisibility(View.GONE);
		}

		if(mLiveLayout != null) {
			mLiveLayout.setVisibility(View.VISIBLE);
			mLiveLayout.setAlpha(1f);
		}

		if(animate && mOpenAnimation != null) {
			mOpenAnimation.start();
		}
	}


	/**
	 * Returns from the bar to the title wrapper. If a close is already running or the bar is not
	 * shown, only the bar's translation is reset and the flag is left as it is. Otherwise a
	 * running open animation is cancelled, and its cancel listener leaves the bar visible at rest.
	 * The bar then either animates out or is swapped for the wrapper at once.
	 */
	public void hideLiveStickerBar(boolean animate) {

		if((mLiveLayout != null) && (mCloseAnimation.isRunning() || !mLiveStickerBarIsVisible)) {
			mLiveLayout.setTranslationX(0.0f);
			mLiveLayout.setTranslationY(0.0f);
			return;
		}

		mLiveStickerBarIsVisible = false;

		if(mOpenAnimation != null) {
			clearAnimation();
			mOpenAnimation.cancel();
		}

		if(animate && mCloseAnimation != null) {
			mCloseAnimation.start();
		} else {

			if(mLiveLayout != null) {
				mLiveLayout.setVisibility(View.GONE);
			}

			if(mButton != null) {
				mButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds two 200 ms bar animations on mLiveLayout. Push-in fades alpha from 0 to 1 while
	 * translationY goes from 100 px to 0, and push-out does the reverse; the translationX holders
	 * stay at 0. Each update listener re-applies the animated translations to the layout. The
	 * start listeners mark the bar as the animated view and call setSettingTab(true). The end and
	 * cancel listeners set the same final state, so an interrupted animation still ends
	 * consistent.
	 */
	void initShowHideAnimation() {
		PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("translationX", 0, 0);
		PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("translationY", 100, 0);
		ObjectAnimator pushInAnim = ObjectAnimator.ofPropertyValuesHolder(mLiveLayout, pvhA, pvhX1, pvhY1);
		pushInAnim.setInterpolator(new DecelerateInterpolator());
		pushInAnim.setDuration(200);

		pushInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {

				if(mLiveLayout != null) {
					float translationX = (Float) animation.getAnimatedValue("translationX");
					mLiveLayout.setTranslationX(translationX);
					float translationY = (Float) animation.getAnimatedValue("translationY");
					mLiveLayout.setTranslationY(translationY);
				}
			}
		});

		pushInAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mAnimationLayout = mLiveLayout;
				setSettingTab(true);
				// Grows this view to launch_live_tab_layout_height so the bar has room while it
				// slides in.
				setTabMargin(false, false);
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled
				// push-in passes through both and finishes with the bar shown at rest.
				if(mLiveLayout != null) {
					mLiveLayout.setTranslationX(0f);
					mLiveLayout.setTranslationY(0f);
					mLiveLayout.setVisibility(View.VISIBLE);
				}

				if(mButton != null) {
					mButton.setVisibility(View.GONE);
				}
				super.onAnimationEnd(animation);
			}

			public void onAnimationCancel (Animator animation) {

				if(mLiveLayout != null) {
					mLiveLayout.setTranslationX(0f);
					mLiveLayout.setTranslationY(0f);
					mLiveLayout.setVisibility(View.VISIBLE);
				}

				if(mButton != null) {
					mButton.setVisibility(View.GONE);
				}

				super.onAnimationCancel(animation);
			}
		});

		mOpenAnimation = pushInAnim;

		pvhA = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
		pvhX1 = PropertyValuesHolder.ofFloat("translationX", 0, 0);
		pvhY1 = PropertyValuesHolder.ofFloat("translationY", 0, 100);
		ObjectAnimator pushOutAnim = ObjectAnimator.ofPropertyValuesHolder(mLiveLayout, pvhA, pvhX1, pvhY1);
		pushOutAnim.setInterpolator(new DecelerateInterpolator());
		pushOutAnim.setDuration(200);

		pushOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {

				if(mLiveLayout != null) {
					float translationX = (Float) animation.getAnimatedValue("translationX");
					mLiveLayout.setTranslationX(translationX);
					float translationY = (Float) animation.getAnimatedValue("translationY");
					mLiveLayout.setTranslationY(translationY);
				}
			}
		});

		pushOutAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mAnimationLayout = mLiveLayout;
				setSettingTab(true);
				// Collapses this view to tab_hide_height as the bar leaves.
				setTabMargin(true, false);
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				if(mLiveLayout != null) {
					mLiveLayout.setTranslationX(0f);
					mLiveLayout.setTranslationY(0f);
					mLiveLayout.setVisibility(View.GONE);
				}
				
				if(mButton != null) {
					mButton.setVisibility(View.VISIBLE);
				}
				
				super.onAnimationEnd(animation);
			}

			public void onAnimationCancel (Animator animation) {

				if(mLiveLayout != null) {
					mLiveLayout.setTranslationX(0f);
					mLiveLayout.setTranslationY(0f);
					mLiveLayout.setVisibility(View.GONE);
				}

				if(mButton != null) {
					mButton.setVisibility(View.VISIBLE);
				}
				super.onAnimationCancel(animation);
			}
		});

		mCloseAnimation = pushOutAnim;
	}

	/**
	 * Opens or closes the menu of what the selected cell launches. A close request only dismisses
	 * a dialog that is showing. If the selected cell (id 0 or more) has a widget area visible, the
	 * user is first asked to remove the overlap, and confirming calls this method again with true.
	 * Otherwise a fresh dialog is built unless one is already showing. It is shown only for a show
	 * request while the sticker bar is hidden; a close request with nothing showing builds a
	 * dialog and dismisses it straight away.
	 */
	public void showLaunchMenu(boolean show) {

		if(!show && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			return;
		}

		if((mPanel != null) && (mPanel.getSelectedCellId() >= 0) && (mPanel.getLaunch(mPanel.getSelectedCellId()).isWidgetareaVisible())) {
			showWidgetOverwrapDialog();
		} else if(mDialog == null || !mDialog.isShowing()) {

			// The click handler compares which, the tapped position, with the ID_ constants, so
			// the entries must be added in ID order from 0 to 3.
			ArrayList<ChoiceListItem> choices = new ArrayList<ChoiceListItem>(4);
			choices.add(new ChoiceListItem(ChoiceListItem.ID_APP, R.drawable.ic_option_list_app, mContext.getString(R.string.menu_application)));
			choices.add(new ChoiceListItem(ChoiceListItem.ID_FOLDER, R.drawable.ic_option_list_folder, mContext.getString(R.string.menu_folder)));
			choices.add(new ChoiceListItem(ChoiceListItem.ID_LIVE, R.drawable.ic_option_list_livesticker, mContext.getString(R.string.menu_livesticker)));
			choices.add(new ChoiceListItem(ChoiceListItem.ID_SHORTCUT, R.drawable.ic_option_list_shortcut, mContext.getString(R.string.menu_shorcut)));
			
			ListAdapter adapter = new MenuItemAdapter(mContext, android.R.layout.simple_list_item_1, choices);			

			AlertDialog.Builder infoDialog = new AlertDialog.Builder(getContext())
			.setTitle(R.string.panellaunch_menu_title)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if(which == ChoiceListItem.ID_APP) {
						// Application, folder and shortcut choices open
						// PanelLaunchGridListActivity in the matching mode. The result returns to
						// the hosting Activity under the PANEL_REQUEST_ code, and mContext must be
						// that Activity for the cast to succeed.
						Intent intent = new Intent(mContext, PanelLaunchGridListActivity.class);
						intent.putExtra("APPLICATION", true);
						intent.putExtra("LAUNCH_PACKAGE_CHANGED", mPanel.getPackageChanged());
						((Activity) mContext).startActivityForResult(intent, PanelConst.PANEL_REQUEST_APPLICATION);
						
					} else if(which == ChoiceListItem.ID_FOLDER) {
						Intent intent = new Intent(mContext, PanelLaunchGridListActivity.class);
						intent.putExtra("FOLDER", true);
						intent.putExtra("LAUNCH_PACKAGE_CHANGED", mPanel.getPackageChanged());
						((Activity) mContext).startActivityForResult(intent, PanelConst.PANEL_REQUEST_FOLDER);
						
					} else if(which == ChoiceListItem.ID_LIVE) {

						// The live choice opens the sticker pager in place instead of opening
						// another screen.
						if(mButton != null)
							mButton.setVisibility(View.GONE);

						showLiveStickerBar(true);
						
					} else if(which == ChoiceListItem.ID_SHORTCUT) {
						Intent intent = new Intent(mContext, PanelLaunchGridListActivity.class);
						intent.putExtra("SHORTCUT", true);
						intent.putExtra("LAUNCH_PACKAGE_CHANGED", mPanel.getPackageChanged());
						((Activity) mContext).startActivityForResult(intent, PanelConst.PANEL_REQUEST_SHORTCUT);
					} else if(which == ChoiceListItem.ID_WIDGETAREA) {
						// The preference defaults to true, so the help dialog appears until the
						// user ticks its checkbox. After that, the widget area is set on the
						// selected cell, applied and recorded for undo.
						boolean widget_area_first = getContext().getSharedPreferences("com.almero.homedeco.paneleditor.prefs", Context.MODE_PRIVATE).getBoolean("set_widgetarea_first_time", true);
						if(widget_area_first) {
							showWidgetAreaHelpDialog();
						} else if(mPanel != null) {
							mPanel.getLaunch(mPanel.getSelectedCellId()).setWidgetArea(true);
							mPanel.setLaunchWidgetArea(mPanel.getSelectedCellId());
							mPanel.pushUndo("undo_launch_widgetarea", null);
						}
					}
				}
			}).setIcon(-3).setTitle(R.string.panellaunch_menu_subtitle);

			mDialog = infoDialog.create();

			if(mDialog != null) {
				if(show) {
					if(!mLiveStickerBarIsVisible) {
						mDialog.show();
					}
				} else {
					mDialog.dismiss();
				}
			}
		}
	}


	/**
	 * Immutable row of the launch menu holding an id, an icon resource and a caption. The ID_
	 * values double as list positions.
	 */
	private class ChoiceListItem {

		public ChoiceListItem(int id, int drawableId, String caption) {
			mId = id;
			mDrawableId = drawableId;
			mCaption = caption;
		}

		public int getId() { return mId; }
		public int getDrawableId() { return mDrawableId; }
		public String getString() { return mCaption; }

		public static final int ID_APP = 0;
		public static final int ID_FOLDER = 1;
		public static final int ID_LIVE = 2;
		public static final int ID_SHORTCUT = 3;
		public static final int ID_WIDGETAREA = 4;
		private final int mId;
		private final int mDrawableId;
		private final String mCaption;
	}

	/**
	 * Renders each menu row from panel_launch_dialog_item rather than from the layout passed to
	 * the constructor, and keeps its own reference to the list it is given.
	 */
	public class MenuItemAdapter extends ArrayAdapter<ChoiceListItem> {

		private ArrayList<ChoiceListItem> items;

		public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<ChoiceListItem> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;

			// A recycled row is reused; only a missing one is inflated.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.panel_launch_dialog_item, null);
			}

			ChoiceListItem item = items.get(position);			
			if (item != null) {
				ImageView image = (ImageView)view.findViewById(R.id.item_image);
				TextView text = (TextView)view.findViewById(R.id.item_text);

				if(image != null) {
					// The icon is set as the row image's background, not its source.
					image.setBackgroundResource(item.getDrawableId());
				}
				
				if(text != null) {
					text.setText(item.getString());
				}
			}

			return view;
		}
	}

	/**
	 * Sets up the sticker pager inside the PanelViewPagerContainer found by pager_container. The
	 * offscreen limit equals the page count, so all pages are kept once built, and clipChildren
	 * false lets pages draw past the pager's bounds. The locator view is handed to the container.
	 */
	private void initViewPager() {

		PanelViewPagerContainer container = (PanelViewPagerContainer) findViewById(R.id.pager_container);

		ViewPager pager = container.getViewPager();
		PagerAdapter adapter = new PanelTabLaunchPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setClipChildren(false);

		final View locator = findViewById(R.id.locator);
		container.setLocator(locator);
	}

	/**
	 * On an ENTER or D-pad centre key-up while the sticker bar is shown, the focused view's parent
	 * id is taken as the sticker index. Focus must therefore sit on a direct child of a sticker
	 * item whose id was set in instantiateItem. The bar is then hidden, and the event always
	 * continues to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if(event.getAction() == KeyEvent.ACTION_UP) {
			if(((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))) {
				if(mPanel != null && isLiveStickerBarVisible()) {
					mPanel.setLaunchImageIndex(((View) findFocus().getParent()).getId());
					hideLiveStickerBar(true);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Handles the settings-strip buttons. An undo snapshot is pushed before the switch, so each
	 * button, including change icon and edit folder, can be reverted. The four display buttons set
	 * the cell's title mode, relayout the launch titles and refresh the selection highlights.
	 */
	public void onClick(View v) {

		if(mPanel != null) {

			int id = mPanel.getSelectedCellId();	

			mPanel.pushUndo("undo_launch_visibility", null);
			
			switch(v.getId()) {
			case R.id.launch_icontitle:
				mPanel.invisibleLaunchTitle(id, PanelLayoutLaunch.LAUNCH_ICONTITLE);
				mPanel.setLaunchTitleLayout(true);
				updateLaunchTitleSelection();
				break;
				
			case R.id.launch_icononly:
				mPanel.invisibleLaunchTitle(id, PanelLayoutLaunch.LAUNCH_ICONONLY);
				mPanel.setLaunchTitleLayout(true);
				updateLaunchTitleSelection();
				break;
				
			case R.id.launch_titleonly:
				mPanel.invisibleLaunchTitle(id, PanelLayoutLaunch.LAUNCH_TITLEONLY);
				mPanel.setLaunchTitleLayout(true);
				updateLaunchTitleSelection();
				break;
				
			case R.id.launch_none:
				mPanel.invisibleLaunchTitle(id, PanelLayoutLaunch.LAUNCH_NONE);
				mPanel.setLaunchTitleLayout(true);
				updateLaunchTitleSelection();
				break;			

			case R.id.launch_changeicon:
				
				// Opens an external icon editor by explicit component, with extras that depend on
				// the cell type. A folder sends the generic folder icon and hint text, and a
				// shortcut sends its stored icon and title. An app cell sends the launcher icon
				// and label resolved from the package and class parsed from its action JSON.
				// customizedTitle is the cell's own title in each case. Any exception, such as the
				// editor not being installed, is swallowed and nothing happens.
				Intent iconintent = new Intent(android.content.Intent.ACTION_MAIN);
				
				try {
		            iconintent.setClassName(
		            	    "com.almero.app.IconEditor",
		                    "com.almero.app.IconEditor.MainTabActivity");
		            
		            iconintent.putExtra("IconType", 21);
		            
		            if(mPanel != null && mPanel.getCellInfoList() != null) {
		            	List<PanelDbUtil.CellInfo> cellList = mPanel.getCellInfoList();
		            	// The selected cell id is used directly as an index into the cell list.
		            	PanelDbUtil.CellInfo cell_info = cellList.get(mPanel.getSelectedCellId());
		            	int type = cell_info.type;
		            	String title = cell_info.title;
		            	
		            	if(type == PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER) {
		            		Drawable dr = getResources().getDrawable(R.drawable.dummy_launch_icon_folder);
		            		Bitmap iconbitmap = Utilities.createIconBitmap(dr, mContext,1);
		            		iconintent.putExtra("shortcutTitle", getResources().getString(R.string.panellaunch_folder_hint));
		            		iconintent.putExtra("originalIcon", iconbitmap);
		            		iconintent.putExtra("customizedTitle", title);		            		
		            		
		            	} else if(type == PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT) {
		            		iconintent.putExtra("shortcutTitle", title);
							iconintent.putExtra("originalIcon", cell_info.iconImage);
		            		iconintent.putExtra("customizedTitle", title);		            		
		            		
		            	} else {	            		
		            		String action = cell_info.action;
		            		AppEntry app = new AppEntry(null);
							app = PanelDbUtil.parseJSONAppString(app, action);
							Bitmap iconbitmap = null;
							CharSequence app_title =null;
		            		ResolveInfo resolveInfo=null;
							PackageManager pm = mContext.getPackageManager();
							
							// If the package manager or either parsed name is missing,
							// shortcutTitle and originalIcon are left out and only customizedTitle
							// is sent.
							if(pm != null && app.getPackageName() != null && app.getClassName() != null) {
								Intent intent = new Intent();
								intent.setClassName(app.getPackageName(), app.getClassName());
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								resolveInfo = pm.resolveActivity(intent, 0);
								
								if(app != null)										
				            		iconbitmap = Utilities.createIconBitmap(resolveInfo.loadIcon(pm), mContext,1);									
								
								app_title = resolveInfo.activityInfo.loadLabel(pm);
								iconintent.putExtra("shortcutTitle", app_title);	
								iconintent.putExtra("originalIcon", iconbitmap);
								
							}
		            		
		            		iconintent.putExtra("customizedTitle", title);								            	
		            	}		            	
		            }
		            
		            ((Activity) mContext).startActivityForResult(iconintent, PanelConst.REQUEST_LAUNCH_ICONEDITOR);
		        } 
				
		        catch (Exception e) {
		            // ignored
		        }
				
				break;
				
			case R.id.launch_editfolder:

				// Reopens the folder picker in edit mode. When the cell list exists, it passes the
				// folder's title and, as the contents, its stored action. The result uses the same
				// request code as creating a folder.
				PanelDbUtil.CellInfo cellinfo = null;
				Intent intent = new Intent(mContext, PanelLaunchGridListActivity.class);			
				intent.putExtra("FOLDER", true);
				intent.putExtra("LAUNCH_PACKAGE_CHANGED", mPanel.getPackageChanged());
				intent.putExtra("FOLDER_EDIT", true);
				
				if(mPanel.getCellInfoList() != null) {
					cellinfo = (PanelDbUtil.CellInfo) mPanel.getCellInfoList().get(mPanel.getSelectedCellId());
					intent.putExtra("FOLDER_NAME", cellinfo.title);
				}
				
				if(cellinfo != null)
					intent.putExtra("FOLDER_CONTENTS", cellinfo.action);							
				
				((Activity) mContext).startActivityForResult(intent, PanelConst.PANEL_REQUEST_FOLDER);				
				
				break;
			}			
		}		
	}


	/**
	 * Drives the strip from the arrow button. Each event is consumed, so the button never receives
	 * a click. ACTION_DOWN records the origin. ACTION_MOVE starts a drag once either axis passes
	 * the tolerance, and then makes the strip follow the vertical offset. ACTION_UP and
	 * ACTION_CANCEL release the pressed state and settle the tab through handleTouch.
	 */
	private void setOnTouch(View view) {

		if(view != null) {
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getRawX();
					float y = event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						resetTouch(v, x, y);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						setViewPress(v, false);
						handleTouch(v, x, y);
						break;
					case MotionEvent.ACTION_MOVE:

						float touchTolerance = PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE;
						final float dx = x - mOriginX;
						final float dy = y - mOriginY;
						if (Math.abs(dx) >= touchTolerance || Math.abs(dy) >= touchTolerance) {
							mIsTabBarMoved = true;
						}

						if (mIsTabBarMoved) {
							setViewTranslationY(getSettingTabLayout(v), dy);
						}
						break;
					}
					return true;
				}
			});
		}
	}

	private void setViewPress(View view, boolean press) {
		if(view != null) {
			view.setPressed(press);
		}
	}

	/**
	 * Maps a vertical drag offset to the strip's translationY, with H being COLORTAB_HIDE_HEIGHT.
	 * An open tab follows a downward drag, clamped to 0..H, and an upward drag pins it at 0. A
	 * closed tab reacts only to upward drags: it is set to H plus the offset, pinned at 0 beyond
	 * H. With H of 60 px, dragging a closed tab up 20 px gives 40, and dragging it up 70 px gives
	 * 0.
	 */
	private void setViewTranslationY(View view, float value) {

		if(view != null) {

			if(!mTabClosed) {

				if(value >= 0) {
					if(value <= COLORTAB_HIDE_HEIGHT) {
						view.setTranslationY(value);
					}
					else {
						view.setTranslationY(COLORTAB_HIDE_HEIGHT);
					}
				} else {
					view.setTranslationY(0);
				}

			} else {
				if(value <= 0) {
					// A strip shorter than launch_tab_layout_height is restored to full height,
					// with this view sized for it, before it starts to slide in.
					if(view.getHeight() < getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height)) {
						setTabMargin(false, true);
						setSettingTabHeight(view, getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height));
					}
					if(value > -COLORTAB_HIDE_HEIGHT) {
						view.setTranslationY(COLORTAB_HIDE_HEIGHT + value);
					}
					else {
						view.setTranslationY(0);
					}
				}
			}
		}
	}

	/**
	 * Sets this view's own height through its RelativeLayout parameters. press collapses it to
	 * tab_hide_height; otherwise setting picks launch_tab_layout_height, and without setting it
	 * gets launch_live_tab_layout_height. Nothing happens before layout parameters exist.
	 */
	public void setTabMargin(boolean press, boolean setting) {

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
		if(param != null) {

			if(press) {
				final int height = (int) getResources().getDimension(R.dimen.tab_hide_height);
				param.height = height;
				setLayoutParams(param);

				mIsMarginSet = true;

			} else {
				if(setting) {
					final int height = (int) getResources().getDimension(R.dimen.launch_tab_layout_height);
					param.height = height;
				}else {
					final int height = (int) getResources().getDimension(R.dimen.launch_live_tab_layout_height);
					param.height = height;
				}
				setLayoutParams(param);

				mIsMarginSet = false;
			}
		}
	}


	/**
	 * Sets the strip's height through its FrameLayout parameters. setY(0) then adjusts
	 * translationY so the strip's visual top meets its parent's top, dropping any drag offset.
	 */
	private void setSettingTabHeight(View view, int height) {

		if(view != null) {

			FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) view.getLayoutParams();
			param2.height = height;
			view.setLayoutParams(param2);
			view.setY(0);
		}
	}

	/**
	 * Starts a gesture: records the origin, shows the pressed look and marks no drag yet. The tab
	 * counts as closed unless the strip is taller than tab_hide_height.
	 */
	private void resetTouch(View v, float x, float y) {

		mOriginX = x;
		mOriginY = y;
		setViewPress(v, true);
		mIsTabBarMoved = false;

		mTabClosed = true;
		View settingLayout = getSettingTabLayout(v);

		if((settingLayout != null) && (settingLayout.getHeight() > (int) getResources().getDimension(R.dimen.tab_hide_height))) {
			mTabClosed = false;
		}	
	}


	/**
	 * Settles the strip when the finger lifts. A tap toggles on the shared mSettingViewVisible: if
	 * it is set, the strip slides down to the hidden offset and the force-close flag is raised;
	 * otherwise the strip slides up to 0. A drag is settled through getFlingDirection: FLING_UP
	 * shows the strip and FLING_DOWN hides it. DONE keeps the position the drag reached, flips the
	 * open state relative to where the gesture began, and resizes without animation.
	 */
	private void handleTouch(View v, float x, float y) {

		if(!mIsTabBarMoved) {
			if(mSettingViewVisible) {
				setSettingTab(false);
				setArrowDrawable(mSettingTabOpen, getSettingTabLayout(v));
				setPanelTapHeight(getSettingTabLayout(v));
				playColorTabOpenAnimator(getSettingTabLayout(v));
			} else {
				setSettingTab(true);
				setArrowDrawable(mSettingTabOpen, getSettingTabLayout(v));
				playColorTabCloseAnimator(getSettingTabLayout(v));
			}
		} else {
			switch (getFlingDirection(y)) {
			case FLING_UP:
				setSettingTab(true);
				setArrowDrawable(mSettingTabOpen, getSettingTabLayout(v));
				playColorTabCloseAnimator(getSettingTabLayout(v));
				break;
			case FLING_DOWN:
				setSettingTab(false);
				setArrowDrawable(mSettingTabOpen, getSettingTabLayout(v));
				setPanelTapHeight(getSettingTabLayout(v));
				playColorTabOpenAnimator(getSettingTabLayout(v));
				break;
			case DONE:
				setSettingTab(mTabClosed);
				clear(getSettingTabLayout(v), true);
				setArrowDrawable(mSettingTabOpen, getSettingTabLayout(v));
				setPanelTapHeight(getSettingTabLayout(v));
				setGroupLayoutYOffset();
				
				// Runs only for a full drag that closes a tab which was open when the gesture
				// began.
				if(mTabClosed == false && mTitleArrowBtn == v) {
					mPanel.showKeypad(null, false, false);
				}
				break;
			}
		}
	}

	/**
	 * When the strip is at least launch_tab_layout_height tall, reports its height minus
	 * COLORTAB_HIDE_HEIGHT to the panel; the panel layout is then realigned either way.
	 */
	private void setPanelTapHeight(View view) {
		if(view != null && mPanel != null) {
			if(view.getHeight() >= getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height))
				mPanel.setTabHeight(view.getHeight() - COLORTAB_HIDE_HEIGHT);
			mPanel.setLayoutAlign(0, true);
		}
	}


	/**
	 * Slides the strip from its current translationY to COLORTAB_HIDE_HEIGHT, the hidden position,
	 * over ANI_DURATION ms, cancelling a previous run. On end it hides the title wrapper and
	 * resizes through clear, which reads the force-close flag the caller set just before. It then
	 * updates group offsets. The strip is recorded as mAnimationLayout when the animation starts,
	 * not when it ends.
	 */
	private void playColorTabOpenAnimator(final View colorTab) 
	{
		if(colorTab != null)
		{
			if (mTabOpenAnimator != null) {

				colorTab.clearAnimation();
				mTabOpenAnimator.cancel();
			}

			mTabOpenAnimator = new AnimatorSet();

			// With a single value the animator starts from the property's current value, so a
			// strip left mid-drag continues from where it is.
			ObjectAnimator pushOutTranslation = ObjectAnimator.ofFloat(colorTab, "translationY", new float[]{COLORTAB_HIDE_HEIGHT});
			pushOutTranslation.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
			mTabOpenAnimator.play(pushOutTranslation);

			mTabOpenAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					
					if(mButton != null) {
						mButton.setVisibility(View.GONE);
					}					
					
					clear(colorTab, true);
					setGroupLayoutYOffset();
					super.onAnimationEnd(animation);
				}
			});

			if(mTabOpenAnimator != null) {
				mTabOpenAnimator.start();
			}
			mAnimationLayout = colorTab;
		}
	}

	/**
	 * After the tab height changes, lets the selected decor object recompute its group offset; a
	 * missing panel, decor or selection skips this.
	 */
	private void setGroupLayoutYOffset() {
		if(mPanel != null) {
			PanelLayoutDecor decor = mPanel.getDecor();
			if(decor != null) {
				PanelLayoutObject selectedDecr = decor.getSelectedObject();
				if(selectedDecr != null) {
					selectedDecr.setGroupLayoutYOffset();
				}
			}
		}
	}

	/**
	 * Gives the strip its resting height, and this view a matching size, without animation. When
	 * force-closed, the strip takes decor_color_remain_height and this view collapses. Otherwise
	 * the settings strip takes launch_tab_layout_height, with this view sized for it when closed
	 * is true and collapsed when it is false. Any other view takes the live-bar height.
	 * setSettingTabHeight also clears the drag offset.
	 */
	private void clear(View view, boolean closed) {
		int height = 0;

		if(mForceCloseSettingTab) {
			height = getResources().getDimensionPixelSize(R.dimen.decor_color_remain_height);		
			setTabMargin(true, true);
		} else if (view == mSettingLayout) {
			height = getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height);
			setTabMargin(closed?false:true, true);	
		}else {
			height = (int) getResources().getDimension(R.dimen.launch_live_tab_layout_height);
			setTabMargin(false, false);
		}

		setSettingTabHeight(view, height);
	}

	/**
	 * Slides the strip back to translationY 0, fully shown, with the same cancel, end and
	 * recording steps as playColorTabOpenAnimator.
	 */
	private void playColorTabCloseAnimator(final View colorTab) 
	{
		if(colorTab != null)
		{
			if (mTabCloseAnimator != null) {

				colorTab.clearAnimation();
				mTabCloseAnimator.cancel();
			}

			mTabCloseAnimator = new AnimatorSet();

			ObjectAnimator pushInTranslation = ObjectAnimator.ofFloat(colorTab, "translationY", new float[]{0});
			pushInTranslation.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
			mTabCloseAnimator.play(pushInTranslation);

			mTabCloseAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					
					if(mButton != null) {
						mButton.setVisibility(View.GONE);
					}					
					
					clear(colorTab, true);
					setGroupLayoutYOffset();
					super.onAnimationEnd(animation);
				}
			});

			if(mTabCloseAnimator != null) {
				mTabCloseAnimator.start();
			}
			mAnimationLayout = colorTab;
		}
	}


	/**
	 * Sets the three state flags in one step so they agree: open, the shared visible flag, and
	 * force-close as their inverse.
	 */
	private void setSettingTab(boolean b) {
		mForceCloseSettingTab = !b;
		mSettingTabOpen = b;
		mSettingViewVisible = b;
	}


	/**
	 * Classifies a release by its raw Y, with H being COLORTAB_HIDE_HEIGHT and H/2 an integer
	 * division. Closed at the start: a release strictly between origin minus H and origin is
	 * FLING_UP if it rose at least H/2, and FLING_DOWN otherwise; rising H or more is DONE. Open
	 * at the start, the same rules apply below the origin. Other releases give -1. With H of 60
	 * and an origin of 500, a closed tab released at 460 is FLING_UP, at 480 FLING_DOWN, and at
	 * 440 DONE.
	 */
	private int getFlingDirection(float touchY) {
		int callbackUp = FLING_UP;
		int callbackDown = FLING_DOWN;

		if(mTabClosed) {
			if (touchY < mOriginY && touchY > mOriginY - COLORTAB_HIDE_HEIGHT) {
				if(touchY <= mOriginY - COLORTAB_HIDE_HEIGHT/2)
					return callbackUp;
				else
					return callbackDown;
			} else if(touchY <= mOriginY - COLORTAB_HIDE_HEIGHT) {
				return DONE;
			}
		} else {
			if (touchY > mOriginY && touchY < mOriginY + COLORTAB_HIDE_HEIGHT) {
				if(touchY <= mOriginY + COLORTAB_HIDE_HEIGHT/2)
					return callbackUp;
				else
					return callbackDown;
			} else if(touchY >= mOriginY + COLORTAB_HIDE_HEIGHT) {
				return DONE;
			}
		}

		return -1;
	}

	/**
	 * Only the arrow button maps to the settings strip. Any other view yields null, and callers
	 * that get null skip their view work.
	 */
	private View getSettingTabLayout(View v) {

		if(v != null 
				&& mTitleArrowBtn != null
				&& v == mTitleArrowBtn) {
			return mSettingLayout;
		}
		else {
			return null;
		}
	}

	
	/**
	 * Opens the strip after refreshing the display-option highlights. A repeat call for the last
	 * handled view returns early if the strip is already open, or only collapses this view if it
	 * is force-closed. Otherwise the strip is marked open, a running close animation is cancelled
	 * and the title wrapper is hidden. With animate, the open animation starts and the panel gets
	 * the strip height. Sizing then follows clear(view, true). A new view with force-close set
	 * falls back to the closed flags.
	 */
	public void show(boolean animate, final View view) {
		
		updateLaunchTitleSelection();

		if (mAnimationLayout == view) {
			if(mSettingTabOpen)
				return;
			else if(mForceCloseSettingTab) {
				setTabMargin(true, true);
				return;
			}
		}

		mSettingTabOpen = true;

		if(view == mSettingLayout) {
			if (mCloseAnimator != null) {
				view.clearAnimation();
				mCloseAnimator.cancel();
			}

			if(mButton != null) {
				mButton.setVisibility(View.GONE);
			}

			if(animate && mOpenAnimator != null) {

				mSettingViewVisible = true;
				mOpenAnimator.start();
				mPanel.setTabHeight(view.getHeight());
			}
		}

		setGroupLayoutYOffset();
		int height = 0;

		if(mForceCloseSettingTab) {		
			height = getResources().getDimensionPixelSize(R.dimen.decor_color_remain_height);
			setTabMargin(true, true);
		} else if (view == mSettingLayout) {
			height = getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height);
			setTabMargin(false, true);
		}else {
			height = (int) getResources().getDimension(R.dimen.launch_live_tab_layout_height);
			setTabMargin(false, false);
		}

		if(mAnimationLayout != view &&  mForceCloseSettingTab) {
			mSettingViewVisible = false;
			mSettingTabOpen = false;
		}
		setArrowDrawable(mSettingTabOpen, view);
		setSettingTabHeight(view, height);
		mAnimationLayout = view;
	}

	
	/**
	 * Closes the strip. For a view other than the last handled one, the shared visible flag is
	 * first set true, and it is cleared only if the close animation actually starts. When the
	 * strip is at full height, the panel gets that height minus COLORTAB_HIDE_HEIGHT, so a 200 px
	 * strip with a 60 px hide offset reports 140. A running open animation is cancelled before the
	 * close animation starts.
	 */
	public void hide(boolean animate, View view) {

		if(view != null) {
			if(mAnimationLayout != view) {
				mSettingViewVisible = true;
			}

			mSettingTabOpen = false;
			
			if(view.getHeight() >= getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height))
				mPanel.setTabHeight(view.getHeight() - COLORTAB_HIDE_HEIGHT);

			
			if(mPanel != null) {
				mPanel.setLayoutAlign(0);
			}

			if(view == mSettingLayout) {
				if (mOpenAnimator != null) {
					view.clearAnimation();
					mOpenAnimator.cancel();
				}

				if(animate && mCloseAnimator != null) {
					mSettingViewVisible = false;
					mCloseAnimator.start();
				}
			}
			setGroupLayoutYOffset();

			mSettingTabOpen = false;
			mAnimationLayout = view;
			setArrowDrawable(mSettingTabOpen, view);

		}
	}

	/**
	 * Only the settings strip has an arrow: it shows the close image while the strip is open and
	 * the open image while it is closed.
	 */
	private void setArrowDrawable(boolean settingTabOpen, View view) {

		if(mTitleArrowBtn != null) {
			if(view == mSettingLayout) {
				if(settingTabOpen)
					mTitleArrowBtn.setImageResource(R.drawable.button_arrow_to_close);
				else
					mTitleArrowBtn.setImageResource(R.drawable.button_arrow_to_open);
			}
		}
	}

	/**
	 * Builds the strip's open and close sets. Open plays alpha 0 to 1 together with translationY
	 * from COLORTAB_HIDE_HEIGHT to 0, both decelerating over ANI_DURATION. Close plays alpha 1 to
	 * 0, accelerating and delayed by 60 ms, with translationY from 0 back to the hide offset. The
	 * slide therefore starts before the fade, and the close set lasts ANI_DURATION plus 60 ms.
	 */
	private void initAnimation(Context context, final View view) {

		view.setAlpha(0f);
		// Push in animation
		ObjectAnimator pushInAlphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, 1.0f });
		pushInAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
		mOpenAnimator = new AnimatorSet();
		AnimatorSet.Builder pushInAnimators = mOpenAnimator.play(pushInAlphaAnim);
		// Push out animation
		ObjectAnimator pushOutAlphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f, 0.0f });
		pushOutAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new AccelerateInterpolator());
		pushOutAlphaAnim.setStartDelay(60);
		mCloseAnimator = new AnimatorSet();
		AnimatorSet.Builder pushOutAnimators = mCloseAnimator.play(pushOutAlphaAnim);

		view.setTranslationY(COLORTAB_HIDE_HEIGHT);
		ObjectAnimator pushInTranslation = ObjectAnimator.ofFloat(view, "translationY", new float[] { COLORTAB_HIDE_HEIGHT, 0 });
		pushInTranslation.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
		pushInAnimators.with(pushInTranslation);
		ObjectAnimator pushOutTranslation = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0, COLORTAB_HIDE_HEIGHT });
		pushOutTranslation.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
		pushOutAnimators.with(pushOutTranslation);

		// At the start of an open, the strip is sized and made visible and the wrapper is hidden.
		// A cancelled open drops the strip's translation so it is not left mid-slide.
		mOpenAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {

				clear(view, false);

				if(mSettingLayout != null) {
					mSettingLayout.setVisibility(View.VISIBLE);
				}					

				if(mButton != null) {
					mButton.setVisibility(View.GONE);
				}					

				super.onAnimationStart(animation);
			}			

			@Override
			public void onAnimationCancel (Animator animation) {

				if(mSettingLayout != null) {
					mSettingLayout.setTranslationX(0f);
					mSettingLayout.setTranslationY(0f);
				}

				super.onAnimationCancel(animation);
			}
		});

		// At the end of a close, the wrapper returns and the strip is hidden. If the strip was at
		// full height, the panel tab height falls to decor_color_remain_height.
		mCloseAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {

				clear(view, false);

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				if(mButton != null) {
					mButton.setVisibility(View.VISIBLE);
				}

				if(mSettingLayout != null) {
					mSettingLayout.setVisibility(View.GONE);
				}					

				if(mPanel != null && view.getHeight() >= getResources().getDimensionPixelSize(R.dimen.launch_tab_layout_height))
					mPanel.setTabHeight(getResources().getDimensionPixelSize(R.dimen.decor_color_remain_height));

				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationCancel (Animator animation) {
				super.onAnimationCancel(animation);
			}
		});
	}	


	/**
	 * Pages the live-sticker previews eight to a page; the last two entries of the preview array
	 * are left out. With 20 entries, 18 previews give ceil(18/8) = 3 pages, and the last page
	 * holds 2.
	 */
	private class PanelTabLaunchPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount() 
		{
			return (int) Math.ceil((double)(PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length - 2) / 8);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Each page is a fresh panel_layout_live_sticker inflation whose slot views are filled
			// in below.
			View view = View.inflate(mContext, R.layout.panel_layout_live_sticker, null);
			
			// Page p covers previews from 8p up to, but not including, min(8p + 8, length - 2);
			// with 20 entries, page 2 covers 16 and 17.
			int start = position * 8;
			int end = Math.min((position + 1) * 8, PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS.length - 2);
			int index = 0;

			for (int i = start; i < end; ++i) {

				// index is the slot in PANEL_VIEW_THUMB_4X2_IDS; a full page fills slots 0 to 7 in
				// order.
				View item = view.findViewById(PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS[index]);
				if(item != null) {

					// The slot takes the sticker's id from the panel, which the click handler and
					// dispatchKeyEvent read back as the launch image index.
					item.setId(mPanel.getLiveStickerId(i));

					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPanel.setLaunchImageIndex(v.getId());
							hideLiveStickerBar(true);
						}
					});

					// a partly filled page places items column by column
					if (end != (position + 1) * 8) {
						if (index % 2 == 0) {
							index += 4;
						} else {
							index -= 3;
						}
					} else {
						index++;
					}

					TextView sizeTextView = (TextView) item.findViewById(R.id.launch_live_tab_item_size);
					if(sizeTextView != null) {
						sizeTextView.setText(PanelResource.PANEL_LIVE_PREVIEW_SIZE_IDS[i]);
					}

					ImageView imageView = (ImageView) item.findViewById(R.id.launch_live_tab_item_image);
					if(imageView != null) {
						imageView.setBackgroundResource(PanelResource.PANEL_LIVE_PREVIEW_IMAGE_IDS[i]);
					}

					TextView titleTextView = (TextView) item.findViewById(R.id.launch_live_tab_item_title);
					if(titleTextView != null) {
						titleTextView.setText(PanelResource.PANEL_LIVE_PREVIEW_TITLE_IDS[i]);
					}
												
					// Only filled slots are made visible; unused slots keep whatever visibility
					// the layout gives them.
					item.setVisibility(View.VISIBLE);
				}
			}
			
			// The page view is both added and returned as the key object, which isViewFromObject's
			// identity check and destroyItem's removal depend on.
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			if (container != null) {
				container.removeView((View) object);
			}
		}
	}

	/**
	 * Entry point for showing or hiding the strip with animation. Showing clears the force-close
	 * flag so that show gives the full strip, and the edit-folder button appears only for folder
	 * cells.
	 */
	public void setLaunchSettingVisibility(boolean visible, boolean isfolder) {
		
		if(visible) {			
			mForceCloseSettingTab = false;
			
			if(mButton_EditFolder != null) {
				if(isfolder) {
					mButton_EditFolder.setVisibility(View.VISIBLE);
				} else {
					mButton_EditFolder.setVisibility(View.GONE);
				}
			}
			
			show(true, mSettingLayout);
		} else {
			hide(true, mSettingLayout);
		}
	}
	
	/**
	 * Asks whether to remove the widget overlapping the selected cell. Yes re-checks the
	 * condition, since it may have changed while the dialog was up, then removes the widget,
	 * clears the widget area and relayouts. It then reopens the launch menu, which now passes its
	 * widget check. No does nothing.
	 */
	private void showWidgetOverwrapDialog() {

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(mPanel != null && (mPanel.getSelectedCellId() >= 0) && (mPanel.getLaunch(mPanel.getSelectedCellId()).isWidgetareaVisible())) {
					mPanel.deleteOverwrapWidget();
					mPanel.getLaunch(mPanel.getSelectedCellId()).setWidgetArea(false);
					mPanel.updateLaunchLayout();
					showLaunchMenu(true);
				}
			}
		};
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		CommonAlertDialog.showOneLineYesNoConfirm(mContext, positiveListener, negativeListener,
				R.string.paneleditor_launch_settings_btn, R.string.panellaunch_widget_overwrap_dialog, R.string.yes, R.string.no);
	}

	/**
	 * Shows the first-use help for widget areas. OK stores false under set_widgetarea_first_time
	 * only when the checkbox is ticked; the file and key must match those read in showLaunchMenu.
	 * commit writes synchronously.
	 */
	public void showWidgetAreaHelpDialog() {
		
		final SharedPreferences prefs = getContext().getSharedPreferences("com.almero.homedeco.paneleditor.prefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		
		LayoutInflater mInflater = LayoutInflater.from(getContext());
 		View dialogLayout = mInflater.inflate(R.layout.widget_area_dialog_layout, null);
 		final CheckBox check = (CheckBox)dialogLayout.findViewById(R.id.dialog_check);
 		 		
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(check.isChecked()) {
					editor.putBoolean("set_widgetarea_first_time", false);
					editor.commit();
				}
			}
		};
		
		CommonAlertDialog.showWidgetAreaYesConfirm(mContext, positiveListener, dialogLayout, R.string.panellaunch_widget_area_dialog_title, R.string.ok);
	}

	/**
	 * Highlights the display button that matches the selected cell's skipDraw. A cell one column
	 * wide cannot use icon plus title: that button is disabled and dimmed to 0.3 alpha, and a
	 * stored LAUNCH_ICONTITLE is shown as LAUNCH_ICONONLY. If panel state or any button is
	 * missing, it returns silently.
	 */
	private void updateLaunchTitleSelection() {

		if(mPanel == null || mPanel.getLaunch() == null || mPanel.getLaunch().getCellInfo() == null) {
			return;
		}
		
		int skipdraw = mPanel.getLaunch().getCellInfo().skipDraw;

		if (null == mButton_TitleIcon 
				|| null == mButton_Title
				|| null == mButton_Icon 
				|| null == mButton_TitleNone) {
			return;
		}

		if (mPanel.getLaunch().getCellInfo().spanX == 1) {				
			if(skipdraw == PanelLayoutLaunch.LAUNCH_ICONTITLE) {
				skipdraw = PanelLayoutLaunch.LAUNCH_ICONONLY;
			}
		}

		boolean isSpanX1 = (mPanel.getLaunch().getCellInfo().spanX == 1) ? true : false;
		mButton_TitleIcon.setEnabled(!isSpanX1);
		mButton_TitleIcon.setAlpha(isSpanX1 ? 0.3f : 1.0f);

		mButton_TitleIcon.setSelected(skipdraw == PanelLayoutLaunch.LAUNCH_ICONTITLE);
		mButton_Title.setSelected(skipdraw == PanelLayoutLaunch.LAUNCH_TITLEONLY);
		mButton_Icon.setSelected( skipdraw == PanelLayoutLaunch.LAUNCH_ICONONLY);
		mButton_TitleNone.setSelected( skipdraw == PanelLayoutLaunch.LAUNCH_NONE);
	}
	
}
