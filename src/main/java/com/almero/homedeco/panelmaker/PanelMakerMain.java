/*
 * A FrameLayout that hosts the panel maker's merge grid, a cell-margin seek bar and an animated
 * help overlay, and writes the grid the user built into DecoDb. onFinishInflate wires the merge
 * layout and seek bar and, when the tips view exists, builds the tip animators. showPanelMakerTips
 * then runs a chain of three animations: fade-in, then hand and circle movement, then fade-out.
 * saveCustomPanel takes the merge layout's cell list and rejects it when a stored custom group has
 * the same cells. Otherwise it stores a preview bitmap as a group item and each cell as a
 * CellInfo. Touches are swallowed for a short window after inflation, and any touch while tips are
 * pending or visible dismisses them.
 */
package com.almero.homedeco.panelmaker;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.panellayout.PanelLayoutMain;
import com.almero.homedeco.panelmaker.PanelMakerMergeLayout.MergeCompleteCellInfo;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.Comparator;

public final class PanelMakerMain extends FrameLayout implements View.OnClickListener, DecoDb.Callback {

	static final String TAG = "PanelMakerMain";
	static final boolean LOGD = false;

	public static final String PANEL_EXTRA_LAUNCH_EMPTY_PAGE_EXIST = "launcher_empty_page_exist";

	private int mGroupId;
	private boolean mWaitingDbCompleted;
	/**
	 * When true, saveCustomPanel deletes the existing items of mGroupId before writing the new
	 * ones, then clears this flag.
	 */
	private boolean mEditMode;
	
	public static final int MODE_MERGE = 0;
	public static final int MODE_RESPLIT = 1;
	public static final int MODE_PANEL_EDITOR = 2;
	
	/**
	 * Pixel inset for cells that have padding, applied half on each side of the preview rectangles
	 * and also passed to CellMargin.createBitmap.
	 */
	public static final int CAPTURE_PADDING = 4;
	
	/**
	 * Milliseconds after mPreventTouchStamp during which dispatchTouchEvent consumes every event.
	 */
	private static final int PREVENT_TOUCH_DURATION = 400;

	/**
	 * Static, so every instance shares one mode, and init in a new instance resets it to
	 * MODE_MERGE for all of them.
	 */
	private static int mPanelMakerMode;

	public static final Comparator<MergeCompleteCellInfo> CELL_INDEX_COMPARATOR = new Comparator<MergeCompleteCellInfo>() {
		@Override
		public final int compare(MergeCompleteCellInfo a, MergeCompleteCellInfo b) {
			if (a.startCellIndex > b.startCellIndex)
				return 1;
			else if (a.startCellIndex < b.startCellIndex)
				return -1;
			return 0;
		}
	};

	private Context mContext;

	private DecoDb mDb;
	
	private SeekBar mMarginSeekBar = null;
	private LinearLayout mSeekBarLayout = null;
	
	private PanelMakerMergeLayout mMergeLayout = null;
	private RelativeLayout mMergeMode = null;
	
	private TextView mButton_merge_text = null;
	private TextView mButton_resplit_text = null;
	
	private View mTips = null;
    private Toast mToast = null;
	
    /**
     * Uptime recorded at inflation; 0 means the blocking window has already passed.
     */
    private long mPreventTouchStamp;
    
	private int mPreviewImageW;
	private int mPreviewImageH;

	/**
	 * Items to rebuild merged cells from; setCellInfoFromDecoItemInfo consumes them once, then
	 * clears the list and sets it to null.
	 */
	private ArrayList<DecoItemInfo> mDecoInfoListForEdit = null;
	
	/**
	 * True while a tips display is pending; a touch, showPanelMakerTips or reset clears it.
	 */
	private boolean showTips = false;
	private final static String RUNTIME_SHOW_TIPS = "show_tips";
	private final static int TIPS_SHOW_ANIMATION_DURATION = 300;
	private final static int TIPS_MOVE_ANIMATION_DURATION = 1000;
	
	AnimationDrawable mHandTouchAnim = null;
	AnimationDrawable mCircleTouchAnim = null;
    AnimatorSet mTipsAnimSet = null;
    ObjectAnimator mTipsShowAnim = null;
    
	public PanelMakerMain(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public PanelMakerMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mPreviewImageW = getResources().getDimensionPixelSize(R.dimen.preview_width);
		mPreviewImageH = getResources().getDimensionPixelSize(R.dimen.preview_height);
		mDb = DecoApplication.getDb();
		setPanelMakerMode(MODE_MERGE);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The result is dereferenced without a null check, so the inflated layout has to contain
		// this view.
		mMergeLayout = (PanelMakerMergeLayout)findViewById(R.id.panel_maker_merge);
		mMergeLayout.setPanelMakerMain(this);
		mSeekBarLayout = (LinearLayout)findViewById(R.id.seek_bar_layout);
		mMarginSeekBar = (SeekBar)findViewById(R.id.margin_seekbar);
		if (mMarginSeekBar != null)
			mMarginSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		
		mTips = findViewById(R.id.panel_maker_tips);
		if (mTips != null) {
			initTipsAnimation();
			showTips = true;
		}
		
		// Starts the touch-blocking window that dispatchTouchEvent checks.
		mPreventTouchStamp = SystemClock.uptimeMillis();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		long now = SystemClock.uptimeMillis();

		// Example: with the stamp at 1000, an event at 1300 is consumed, while one at 1401 resets
		// the stamp to 0 and is dispatched normally; the now >= stamp test lets events through if
		// the clock reads earlier than the stamp.
		if (mPreventTouchStamp != 0 && (now <= mPreventTouchStamp + PREVENT_TOUCH_DURATION) && (now >= mPreventTouchStamp)) {
			return true;
		} else {
			mPreventTouchStamp = 0;
			// The event still reaches the children before the tips are dismissed, but the method
			// then reports it as handled.
			boolean handled = super.dispatchTouchEvent(ev);
			if (showTips || (mTips != null && mTips.getVisibility() == View.VISIBLE)) {
				showTips = false;
				// Cancelling the fade-in sets its listener's mCanceled flag, so its end callback
				// does not start the hand animation or the toast.
				mTipsShowAnim.cancel();
				mTipsAnimSet.cancel();
				
				if (mToast != null)
					mToast.cancel();
				
				mTips.setVisibility(View.GONE);
				return true;
			}
			return handled;
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing the flag here keeps a later showPanelMakerTips call from showing the tips.
        if (showTips) {
        	showTips = false;
        }
        return super.onTouchEvent(event);
    }
    
	@Override
	public void onClick(View v) {
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setPanelMakerMode(final int mode) {
		mPanelMakerMode = mode;
	}
	
	public int getPanelMakerMode() {
		return mPanelMakerMode;
	}
	
	/**
	 * Compares the candidate against every custom group in the database, fetching each group's
	 * cells. A group counts only when it has the same non-zero number of cells and every cell
	 * matches cellInfoEquals at the same position, so identical cells in a different order are not
	 * duplicates. An empty candidate list never matches.
	 */
	private boolean checkDuplicatedGroup(ArrayList<MergeCompleteCellInfo> cellInfoList) {
		// Checking duplicated group
		ArrayList<DecoItemInfo> groupList = mDb.getCustomGroupListFromDb();
		if (groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				int group = groupList.get(i).group;
				ArrayList<DecoItemInfo> cellList = mDb.getCellListinGroupFromDb(group);
				if (cellList != null) {
					int cellListSize = cellList.size();
					if (cellListSize > 0 && cellListSize == cellInfoList.size()) {
						boolean isEqual = true;
						for (int j = 0; j < cellListSize; j++) {
							DecoItemInfo info = cellList.get(j);
							MergeCompleteCellInfo cellInfo = cellInfoList.get(j);
							if (!cellInfo.cellInfoEquals(info))
								isEqual = false;
						}
						if (isEqual == true)
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the group id that saveCustomPanel writes to.
	 */
	public void setResultGroup(int groupId) {
		mGroupId = groupId;
	}
	
	/**
	 * Draws each cell as a black one-pixel outline on a white preview bitmap and stores the bitmap
	 * as a TYPE_GROUP item of the given group.
	 */
	public void capturePanel(int group, ArrayList<MergeCompleteCellInfo> cellInfoList) {
		if (mMergeLayout == null || mDb == null)
			return;
		
		Bitmap panelBitmap = Bitmap.createBitmap(mPreviewImageW, mPreviewImageH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(panelBitmap);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		
		int capturePadding = 0;
		// Dividing W-1 keeps the right edge of the last column at pixel W-1, inside the bitmap;
		// with W 301 and 6 columns each cell is 50 pixels wide.
		float prevCellWidth = (float)(mPreviewImageW-1) / mMergeLayout.getColumnCount();
		float prevCellHeight = (float)(mPreviewImageH-1) / mMergeLayout.getRowCount();
		for (int i = 0; i < cellInfoList.size(); i++) {
			MergeCompleteCellInfo cellInfo = cellInfoList.get(i);
			
			if (cellInfo.cellPadding > 0)
				capturePadding = CAPTURE_PADDING;
			
			// Example: cellX 2, spanX 2, padding on: left = 100 + 4/2 (integer 2) = 102 and right
			// = 100 + 102 - 4 = 198, an inset of 2 pixels per side.
			float left = (float)cellInfo.cellX * prevCellWidth + capturePadding / 2;
			float top = (float)cellInfo.cellY * prevCellHeight + capturePadding / 2;
			float right = (float)cellInfo.spanX * prevCellWidth + left - capturePadding;
			float bottom = (float)cellInfo.spanY * prevCellHeight + top - capturePadding;
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// Detaches the bitmap from the canvas before it is handed to the database item.
		canvas.setBitmap(null);

		if (panelBitmap != null) {
			DecoItemInfo groupItem = new DecoItemInfo();
			groupItem.group = group;
			groupItem.type = DecoItemInfo.TYPE_GROUP;
			groupItem.imageBitmap = panelBitmap;
			groupItem.sequence = Utilities.getTimeSequence();
			
			mDb.addItemToDb(groupItem);
		}
	}
	
    /**
     * Rebuilds merged cells only from items spanning more than one cell, converting origin and
     * span to an inclusive end, e.g. cellX 1 with spanX 3 ends at column 3, and passing the row
     * before the column. The seek bar takes the padding of the last spanning item, or 0 when no
     * item spans. setupCellMatrix runs once, after all entries are added.
     */
    private void setCellInfoFromDecoItemInfo() {
    	if (mDecoInfoListForEdit != null) {
    		int size = mDecoInfoListForEdit.size();
    		int padding = 0;
    		for (int i=0; i<size; i++) {
    			DecoItemInfo info = mDecoInfoListForEdit.get(i);
    			if (info != null) {
    				if (info.spanX > 1 || info.spanY > 1) {
    					int cellY_start = info.cellY;
    					int cellX_start = info.cellX;
    					int cellY_end = info.cellY + info.spanY - 1;
    					int cellX_end = info.cellX + info.spanX - 1;
    					padding = info.padding;
    					
    					if (mMergeLayout != null) {
    						mMergeLayout.addMergeCompleteCellInfo(cellY_start, cellX_start,
    								cellY_end, cellX_end, padding);
    					}
    				}
    			}
    		}
    		
    		if (mMergeLayout != null)
    			mMergeLayout.setupCellMatrix();
    		
    		if (mMarginSeekBar != null)
    			mMarginSeekBar.setProgress(padding);
    		
    		mDecoInfoListForEdit.clear();
    		mDecoInfoListForEdit = null;
    	}
    }
    
	/**
	 * The duplicate check runs before any database write, so a rejected grid leaves the stored
	 * group untouched. In edit mode the old items are removed first so the new preview and cells
	 * replace them. This object is then registered as the database callback.
	 */
	public void saveCustomPanel() {
		ArrayList<MergeCompleteCellInfo> cellInfoList = mMergeLayout.getCellInfoList();
		
		if (checkDuplicatedGroup(cellInfoList)) {
			// Show toast text
			showToastText(R.string.panelmaker_toast_save_same_grid);
			return;
		}
		
		mWaitingDbCompleted = true;
		if (mEditMode) {
			mDb.removeGroupItemsFromDb(mGroupId);
			mEditMode = false;
		}
		capturePanel(mGroupId, cellInfoList);
		saveCellInfo(mGroupId, cellInfoList);
		mDb.setCallback(this);
		
		return;
	}
	
	/**
	 * Builds one CellMargin from the layout's current padding and the cell_dx6/cell_dy8 sizes.
	 * Each non-null entry becomes a CellInfo whose cellId is its list index, so skipped null
	 * entries leave gaps in the ids. Only cells with padding get a liveMargin.
	 */
	private void saveCellInfo(int group, ArrayList<MergeCompleteCellInfo> cellInfoList) {
		if (mMergeLayout == null || cellInfoList == null)
			return;

		int widgetW = getResources().getDimensionPixelSize(R.dimen.cell_dx6);
		int widgetH = getResources().getDimensionPixelSize(R.dimen.cell_dy8);
		CellMargin cellMargin = new CellMargin();
		cellMargin.calculateCellXYMargin(mMergeLayout.getCellPadding(), widgetW, widgetH);
		
		for (int i = 0; i < cellInfoList.size(); i++) {
			MergeCompleteCellInfo mergeCellInfo = cellInfoList.get(i);
			if (mergeCellInfo == null)
				continue;
			
			CellInfo cellinfo = new CellInfo();
			if (cellinfo != null) {
			    cellinfo.cellId = i;
			    cellinfo.cellX = mergeCellInfo.cellX;
			    cellinfo.cellY = mergeCellInfo.cellY;
			    cellinfo.spanX = mergeCellInfo.spanX;
			    cellinfo.spanY = mergeCellInfo.spanY;
			    cellinfo.cellPadding = mergeCellInfo.cellPadding;
			    cellinfo.captureImage = CellMargin.createBitmap(mContext,
			    		CAPTURE_PADDING, cellMargin, cellinfo);
			    
				if (cellinfo.cellPadding > 0) {
					cellinfo.liveMargin = CellMargin.getMarginXY(cellMargin, cellinfo.cellX, cellinfo.cellY,
							cellinfo.liveMargin);
				}
				
				PanelDbUtil.saveCellInfo(cellinfo, group);
			}
		}
	}
    
    /**
     * Keeps one Toast and only changes its text, so repeated calls reuse the same instance.
     */
    public void showToastText(int text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        
        if (mToast != null) {
            mToast.show();
        }
    }
    
    /**
     * mTipsShowAnim fades the tips in over 300 ms; unless cancelled, its end starts the frame
     * animations, the move set and a toast. The set moves hand and circle, then restores their
     * first-frame images and starts the fade-out, which hides the tips when it ends.
     */
    private void initTipsAnimation() {
    	ImageView handImage = (ImageView) mTips.findViewById(R.id.help_hand);
    	ImageView circleImage = (ImageView) mTips.findViewById(R.id.help_circle);
    	TextView selectedPanelText = (TextView) mTips.findViewById(R.id.help_selected_panel);
    	mHandTouchAnim = (AnimationDrawable)getResources().getDrawable(R.anim.panel_maker_tips_hand);
    	mCircleTouchAnim = (AnimationDrawable)getResources().getDrawable(R.anim.panel_maker_tips_circle);
    	handImage.setImageDrawable(mHandTouchAnim);
    	circleImage.setImageDrawable(mCircleTouchAnim);
    	
    	// Show animation
    	PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0f, 320f);
    	PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0f, 320f);
    	PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 5f);
    	PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 5f);
    	// Single-value alpha holders animate from the view's current alpha to the given value.
    	PropertyValuesHolder pvhAlphaHided = PropertyValuesHolder.ofFloat("alpha", 0f);
    	PropertyValuesHolder pvhAlphaShowed = PropertyValuesHolder.ofFloat("alpha", 1f);
    	ObjectAnimator handMove = ObjectAnimator.ofPropertyValuesHolder(handImage, pvhY, pvhX);
    	ObjectAnimator circleMove = ObjectAnimator.ofPropertyValuesHolder(circleImage, pvhY, pvhX);
    	ObjectAnimator padTextScale = ObjectAnimator.ofPropertyValuesHolder(selectedPanelText, pvhScaleX, pvhScaleY);
    	mTipsShowAnim = ObjectAnimator.ofPropertyValuesHolder(mTips, pvhAlphaShowed);
    	ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mTips, pvhAlphaHided);
    	// The fade-out waits 500 ms after the movement ends.
    	anim.setStartDelay(500);
    	anim.setDuration(TIPS_SHOW_ANIMATION_DURATION);
    	mTipsShowAnim.setDuration(TIPS_SHOW_ANIMATION_DURATION);
    	
    	mTipsShowAnim.addListener(new AnimatorListener() {
			// Set by onAnimationCancel; Android still calls onAnimationEnd after a cancel, so this
			// flag tells the two apart.
			private boolean mCanceled;
			@Override
			public void onAnimationStart(Animator animation) {
				mCanceled = false;
			}
			@Override
			public void onAnimationRepeat(Animator animation) { }
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled)
					return;
				// Start animation
		    	mHandTouchAnim.start();
		    	mCircleTouchAnim.start();
		    	mTipsAnimSet.start();
		    	showToastText(R.string.panelmaker_toast_tips);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}
    	});
    	
    	anim.addListener(new AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) { }
			@Override public void onAnimationRepeat(Animator animation) { }
			@Override public void onAnimationEnd(Animator animation) {
				mTips.setAlpha(0.0f);
		    	mTips.setVisibility(View.GONE);
			}
			@Override public void onAnimationCancel(Animator animation) { }
    	});
    	
		// The set is built only once, so later calls replace the fade-in animator but keep the
		// first set and its listener.
		if (mTipsAnimSet == null) {
			mTipsAnimSet = new AnimatorSet();
			mTipsAnimSet.setDuration(TIPS_MOVE_ANIMATION_DURATION);
			// Waits the first frame's duration times the frame count, e.g. 100 ms × 5 frames = 500
			// ms, before moving.
			mTipsAnimSet.setStartDelay(mHandTouchAnim.getDuration(0) * mHandTouchAnim.getNumberOfFrames());
			mTipsAnimSet.playTogether(padTextScale, circleMove, handMove);
			
			mTipsAnimSet.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) { }
				@Override
				public void onAnimationRepeat(Animator animation) { }
				@Override
				public void onAnimationEnd(Animator animation) {
					mHandTouchAnim.stop();
					mCircleTouchAnim.stop();
					handImage.setImageResource(R.drawable.help_hand_01);
					circleImage.setImageResource(R.drawable.help_circle_01);
					
			    	anim.start();
				}
				@Override
				public void onAnimationCancel(Animator animation) { }
	    	});
		}
    }
    
    /**
     * The pending flag is cleared whether or not the tips are shown, so each request is honoured
     * at most once.
     */
    public void showPanelMakerTips() {
		if ((mPanelMakerMode == MODE_MERGE) && (mTips != null) && showTips) {
			mTips.setVisibility(View.VISIBLE);
			if (mTipsAnimSet == null) {
				initTipsAnimation();
			}
			mTipsShowAnim.start();
		}
	    showTips = false;
    }

    public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}
	 
    /**
     * Cancelling the fade-in also stops the rest of the chain, and dropping the toast makes the
     * next showToastText create a new one. This method does not hide the tips view.
     */
    public void reset() {
		showTips = false;
		if (mTipsShowAnim != null)
			mTipsShowAnim.cancel();
		if (mTipsAnimSet != null)
			mTipsAnimSet.cancel();
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
    }
    
    /**
     * A changed progress reaches onProgressChanged with fromUser false, which updates the grid
     * padding without the popup.
     */
    public void setSeekBarProgress(int value) {
    	if (mMarginSeekBar != null)
    		mMarginSeekBar.setProgress(value);
    }
    
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Initialized while onFinishInflate constructs the listener and dereferenced in the
         * constructor, so the panel_layout_main view has to be findable from this view by then.
         */
        private PanelLayoutMain mainLayout = (PanelLayoutMain)findViewById(R.id.panel_layout_main);
        private boolean inTracking = false;
        
        public SeekBarChangeListener() {
            mainLayout.setDrawUnder(true);
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        	if (mMergeLayout != null) {
        		// The seek bar value is used directly as the grid's cell padding.
        		mMergeLayout.setCellPadding(progress);
				mMergeLayout.refreshUndoIconPadding();
        		mMergeLayout.invalidate();
        	}
        	if (fromUser) {
        		String string = "" + progress;
        		// The last argument is true only when the change arrives outside a drag.
        		mainLayout.drawSeekBarThumbLevelPopupFlip(seekBar,seekBar.getMax(),progress,string,32.0f,inTracking?false:true);
        	}
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            inTracking = true;
            int progress = seekBar.getProgress();
            String string = "" + progress;
            mainLayout.drawSeekBarThumbLevelPopupFlip(seekBar,seekBar.getMax(),progress,string,32.0f,false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            inTracking = false;
            // Removes the value popup drawn during the drag.
            mainLayout.clearSeekBarThumbLevelPopup();
        }
    }
    
    /**
     * Called by DecoDb after saveCustomPanel registers this view as its callback.
     */
    @Override
    public void onCompleted() {
    }
}
