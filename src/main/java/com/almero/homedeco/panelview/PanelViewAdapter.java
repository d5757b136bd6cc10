/*
 * Pages a grid of thumbnails for a gallery, with each adapter item being a whole page rather than
 * one thumbnail. A caller sets either resource ids or bitmaps, plus up to two leading button
 * resources, before views are requested; that sets the page count. getView then inflates a page
 * layout and fills the thumb views named in mThumbs. Each filled thumb gets a touch listener that
 * tells taps from drags, reports taps through Callback and hands drags to the gallery. The
 * listeners share one set of tracking fields. updateView posts a refresh through a Handler.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.homedeco.R;
import com.almero.homedeco.panellayout.PanelLayoutConst;

public class PanelViewAdapter extends BaseAdapter{
	private static final int EVENT_UPDATE_VIEW = 1;
	/**
	 * Touch tracking state shared by every thumb's listener; an ACTION_DOWN on any thumb
	 * overwrites it.
	 */
	private float mPrevX;
	private float mPrevY;
	private float mPrevRawX;
	private int mPointerId;
	/**
	 * 0 while idle or dragging, 1 after a press, 2 after a press and release with no drag;
	 * onTouchClick treats only 2 as a tap.
	 */
	private int mClickMode;
	private PanelViewGallery mGallery;
	private PanelViewTab mTab;
	private Context mContext;
	private Callback mCallback;
	private String mTag;
	/**
	 * View ids of the thumb slots in the current page layout, in slot order; getView indexes it by
	 * slot position.
	 */
	private int[] mThumbs;
	private int[] mResIds;
	private Bitmap[] mBitmaps;
	private int mPageCount;

	private int mRow;
	private int mCol;
	private int mViewCount;
	/**
	 * How many more slots the special first page has than a normal page; negative when a normal
	 * page is larger, e.g. 6 - 8 = -2 for a 4x2 grid.
	 */
	private int mViewCountGap;
	private int mSpecialViewCount;
	private boolean mUseSpecialLayout;
	private int mLayout;
	
	private int mFirstId;	
	private int mSecondId;
	/**
	 * -1 means no empty view; getView uses it only when neither resources nor bitmaps were set.
	 */
	private int mEmptyLayoutId;
	
	private final int SPECIAL_LAYOUT_VIEW_COUNT = 6;
	private final int SPECIAL_LAYOUT_SPECIAL_PAGE_LAYOUT_ID = R.layout.panel_view_layout_special;
	private final int[] SPECIAL_LAYOUT_SPECIAL_PAGE_THUMB_ID = PanelViewConst.PANEL_VIEW_THUMB_SPECIAL_IDS;
	
	private final int SPECIAL_LAYOUT_NORMAL_PAGE_LAYOUT_ID = R.layout.panel_view_layout_4x2;
	private final int[] SPECIAL_LAYOUT_NORMAL_PAGE_THUMB_ID = PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS;	
	
	/**
	 * Drawables that get a text label over them, paired by index with the strings below; getView
	 * only matches from index 1 on.
	 */
	private static final int[] tabItemTextDrawableList = new int[] { R.drawable.icon_sticker_mysticker,
																	 R.drawable.icon_sticker_sketch,
																	 R.drawable.icon_sticker_myicon,
																	 R.drawable.frame_preview_img_00
																   };
	
	private static final int[] tabItemTextDrawableStringList = new int[] { R.string.create_my_sticker,
																		   R.string.create_my_sketch,
																		   R.string.create_my_icon,
																		   R.string.no_frame,
																		 };	
	public interface Callback {
	    public abstract void onItemClick(String tag, int indexWithInPagerAdapter);
	}
	
	public PanelViewAdapter(String tag, Context context, Callback callback, PanelViewGallery gallery, int col, int row, int layout, int[] thumbs,PanelViewTab tab, boolean specialLayout) {
		mTag = tag;
		mContext = context;
		mCallback = callback;
		mGallery = gallery;
		mCol = col;
		mRow = row;
		mUseSpecialLayout = specialLayout;
		initLayout(layout, thumbs);
		mTab = tab;
		mEmptyLayoutId = -1;
	}

	/**
	 * mViewCount always comes from mCol * mRow, so the initLayout calls in getView leave it
	 * unchanged.
	 */
	private void initViewCount(){
		mViewCount = mCol * mRow;
		if(mUseSpecialLayout){
			mSpecialViewCount = SPECIAL_LAYOUT_VIEW_COUNT;
			mViewCountGap = mSpecialViewCount - mViewCount;
		}else{
			mSpecialViewCount = mViewCount;
			mViewCountGap = 0;
		}
	}
	
	private void initLayout(int layout, int[] thumbs){
		mLayout = layout;
		initViewCount();
		mThumbs = thumbs;
	}

	public void setItemResources(int firstResourceId, int[] resources){
		setItemResources(firstResourceId, 0, resources);
	}
	
	/**
	 * Rebuilds the page count from the resource list. A non-positive first id moves the second id
	 * into the first slot. The examples below use 8-slot pages.
	 */
	public void setItemResources(int firstResourceId, int secondResourceId, int[] resources){
		int preCount = 0;
		if(firstResourceId <= 0){
			firstResourceId = secondResourceId;
			secondResourceId = 0;
		}
		mFirstId = firstResourceId;
		mSecondId = secondResourceId;
		mResIds = resources;
		mPageCount = 1;
		if(mResIds != null){
			// Exactly one page of resources plus a leading button spills onto a second page, e.g.
			// 8 ids with a button give 2 pages.
			if(mResIds.length == mViewCount && !mUseSpecialLayout){
				mPageCount = mFirstId > 0 ? mResIds.length / mViewCount + 1 : mResIds.length / mViewCount;
			}else if(mUseSpecialLayout){
				// The first page holds 6. With 15 ids, 14 - 6 = 8 divides evenly by 8, so there is
				// 1 extra page and 2 in all. Six or fewer ids stay on 1 page.
				if(mResIds.length > SPECIAL_LAYOUT_VIEW_COUNT){
					int temp = (mResIds.length -1);
						if((temp - SPECIAL_LAYOUT_VIEW_COUNT) % mViewCount == 0){
							preCount = (temp - SPECIAL_LAYOUT_VIEW_COUNT) / mViewCount;
						}else{
							preCount = (temp - SPECIAL_LAYOUT_VIEW_COUNT) / mViewCount +1;
						}
					mPageCount = 1 + preCount;
				}
			}else{
				// The leading buttons take slots of the first page
				int slots = mResIds.length + getLeadingButtonCount();
				// E.g. 10 ids plus 1 button fill 11 slots, giving 2 pages; an empty list with no
				// button gives 0 pages.
				if(slots % mViewCount == 0){
					mPageCount = slots / mViewCount;
				}else{
					mPageCount = slots / mViewCount +1;
				}
			}
		}
	}
	
	public void setItemBitmaps(int firstResourceId, Bitmap[] bitmaps){
		setItemBitmaps(firstResourceId, 0, bitmaps);
	}
	
	/**
	 * The page count is length divided by the bitmaps per page, rounded up and at least 1, so 15
	 * bitmaps beside the gallery button on 8 slots give 3 pages.
	 */
	public void setItemBitmaps(int firstResourceId, int secondResourceId, Bitmap[] bitmaps){
		if(firstResourceId <= 0){
			firstResourceId = secondResourceId;
			secondResourceId = 0;
		}		
		mFirstId = firstResourceId;
		mSecondId = secondResourceId;
		mBitmaps = bitmaps;
		mPageCount = 1;
		if(mBitmaps != null){
			// An empty array still gives 1 page, because -1 / n truncates to 0.
			mPageCount = (mBitmaps.length - 1) / (mViewCount - getLeadingButtonCount()) + 1;
		}		
	}
	
	/** Number of leading button slots (first/second resource). */
	private int getLeadingButtonCount() {
		if(mFirstId <= 0)
			return 0;
		return mSecondId > 0 ? 2 : 1;
	}
	
	public void setEmptyView(int emptyViewLayout) {
		mEmptyLayoutId = emptyViewLayout;		
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int start;
		int end;
		// A page is built only when convertView is null; a recycled page comes back unchanged,
		// with no refill.
		if (convertView == null) {
			// Page 0 uses the 6-slot special layout and later pages use the 4x2 layout. initLayout
			// swaps mLayout and mThumbs, so the thumb lookups below use that page's ids.
			if(mUseSpecialLayout){
				if(position == 0){
					initLayout(SPECIAL_LAYOUT_SPECIAL_PAGE_LAYOUT_ID, SPECIAL_LAYOUT_SPECIAL_PAGE_THUMB_ID); 
					convertView = View.inflate(mContext, mLayout, null);
				} else {
					initLayout(SPECIAL_LAYOUT_NORMAL_PAGE_LAYOUT_ID, SPECIAL_LAYOUT_NORMAL_PAGE_THUMB_ID);
					convertView = View.inflate(mContext, mLayout, null);
					if(position == 1){
						convertView.findViewById(R.id.thumb_0_0_layout).setNextFocusLeftId(R.id.thumb_1_1_layout);
					}
				}
			} else  {
				convertView = View.inflate(mContext, mLayout, null);
			}
			// start1 is the count of leading slots in index space; start2 is how many thumb views
			// on this page are taken by leading buttons.
			int start1 = getLeadingButtonCount();
			int start2 = 0;
			
			// Gallery 
			if(mFirstId == R.drawable.thumb_view_gallery){
				start2 = 1;
				ImageView thumb = (ImageView) convertView.findViewById(mThumbs[0]);
				initViewByResType(thumb, mFirstId, 0);
				setOnTouchListner(thumb, 0);
			} else if(position == 0){
				if(mFirstId > 0){
					start2 = 1;
					ImageView thumb0 = (ImageView) convertView.findViewById(mThumbs[0]);
					initViewByResType(thumb0, mFirstId, 0);
					setOnTouchListner(thumb0, 0);
				}
				
				if(mSecondId > 0) {
					start2 = 2;
					ImageView thumb1 = (ImageView) convertView.findViewById(mThumbs[1]);
					initViewByResType(thumb1, mSecondId, 1);
					setOnTouchListner(thumb1, 1);
				}		
			}			
			
			if(mResIds != null){
				
				PanelViewLayout first = null;
				PanelViewLayout last = null;
				
				// Pages after the first hold no leading button slots except the gallery button
				int start3 = start1;
				// start3 is the slots this page reserves for buttons: all of start1 on page 0,
				// only the gallery button's one slot later.
				if(position != 0) {
					if(mFirstId > 0){
						start3 = start2;
					} 
				}
				
				if(mUseSpecialLayout){
					if(position == 0){
						start = Math.max(start1, mSpecialViewCount*position);
						end = Math.min(start+mSpecialViewCount-start3, mResIds.length+start3);
					} else {
						// With 8-slot pages and no button, the gap is -2, so page 1 starts at i =
						// 6, right after the 6 special slots.
						start = Math.max(start1, mViewCount*position+mViewCountGap);
						end = Math.min(start+mViewCount-start3, mResIds.length+start3);
					}
				} else {
					// Index i counts leading slots first, so the resource is mResIds[i - start1].
					// With 8 slots, one non-gallery button and 10 ids, page 0 covers i 1..7 (ids
					// 0..6) and page 1 covers i 8..10 (ids 7..9) in thumbs 0..2.
					start = Math.max(start1, mViewCount * position);
					end = Math.min(start + mViewCount -start3, mResIds.length+start1);
				}			
				
				int count;
				for(int i = start; i < end; i++){
					// Offset by start2 so leading buttons keep their thumb slots.
					ImageView thumb = (ImageView) convertView.findViewById(mThumbs[i - start + start2]);
					if(thumb != null){
						
						// Update TabItem String 
						int size = tabItemTextDrawableList.length;
						 
						// On a match, a text overlay is added to the thumb's parent: aligned to
						// the bottom on the special first page, centered otherwise.
						for(int j = 1; j<size; j++){
							if(mResIds[i - start1] == tabItemTextDrawableList[j]){
								FrameLayout preView = null;
								if(mUseSpecialLayout && (0 == position)){
									preView = (FrameLayout) View.inflate(mContext, R.layout.tabitem_text_bottom, null);			
								}else{
									preView = (FrameLayout) View.inflate(mContext, R.layout.tabitem_text_center, null);										
								}
								if(preView != null){
									TextView forText = (TextView) preView.findViewById(R.id.thumb_0_0_text);
									if(forText != null){
										forText.setText(tabItemTextDrawableStringList[j]);
										ViewGroup viewGroup = (ViewGroup) thumb.getParent();
										viewGroup.addView(preView);
									}
								}
							}
						}	
						thumb.setImageResource(mResIds[i - start1]);
						if(thumb.getParent() instanceof PanelViewLayout){
							PanelViewLayout ll = (PanelViewLayout) thumb.getParent();
							if(ll != null){
								ll.setPanelViewGallery(mGallery);
								// The parent layout gets the gallery and the tab callback with
								// slot index i, the same index a tap reports.
								ll.setPanelViewTab(mCallback,mTag, i);
							}
							// first is the layout in the page's first content slot, found by index
							// modulo page size. On later special pages the index is shifted back
							// by the 6 special slots, so i = 6 on page 1 gives 0.
							if(mUseSpecialLayout){
								int index;
								if(position == 0){
									count = mSpecialViewCount;
									index = i;
								} else {
									count = mViewCount;
									index = i - mSpecialViewCount;
								}
								if(index % count == 0){
									first = ll;
								}
							} else {
								count = mViewCount;
								if(i % count == 0){
									first = ll;
								}
							}
							if(i ==  end-1){
								last = ll;
							}
						}
						setOnTouchListner(thumb, i);
					}
				}
				
				// The page's edge items are marked only while the tab widget lacks focus.
				if(first != null && last != null){
					if(mTab != null){
						if(mTab.getPanelViewTabWidget() != null){
							if(!mTab.getPanelViewTabWidget().getTabWidgetHasFocus()){
								first.setFirstItem();
								last.setLastItem();
							}
						}							
					}
				}
				// Returns here, while the bitmap branch falls through to the shared return.
				return convertView;
			} else if (mBitmaps != null) { // set Bitmaps
				// Every bitmap page reserves start1 slots, so it holds mViewCount - start1
				// bitmaps. With 8 slots and one button, page 2 covers i 15..21, which are bitmaps
				// 14..20.
				start = Math.max(start1, (mViewCount - start1) * position + start1);
				end = Math.min(start + mViewCount - start1, mBitmaps.length+start1);
				
				PanelViewLayout first = null;
				PanelViewLayout last = null;
				for(int i = start; i < end; i++){
					ImageView thumb = (ImageView) convertView.findViewById(mThumbs[i - start + start2]);
					if(thumb != null){
						Bitmap bitmap = mBitmaps[i - start1];
						// A null bitmap leaves its thumb blank and without a touch listener.
						if(bitmap != null){
							thumb.setImageBitmap(bitmap);
							int thumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.tab_content_width);
							int thumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.tab_content_width);
							// Bitmaps smaller than the tab content size in both dimensions are
							// shown unscaled; larger ones are shrunk to fit.
							if(bitmap.getWidth() < thumbWidth && bitmap.getHeight() < thumbHeight){
								thumb.setScaleType(ImageView.ScaleType.CENTER);
							} else {
								thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
							if(thumb.getParent() instanceof PanelViewLayout){
								PanelViewLayout ll = (PanelViewLayout) thumb.getParent();
								if(ll != null){
									ll.setPanelViewGallery(mGallery);
									ll.setPanelViewTab(mCallback,mTag, i);
								}
								if(i % mViewCount == 0){
									first = ll;
								}
								if(i ==  end-1){
									last = ll;
								}
							}
							setOnTouchListner(thumb, i);
						}
					}
				}
				
				if(first != null && last != null){
					if(mTab != null){
						if(mTab.getPanelViewTabWidget() != null){
							if(!mTab.getPanelViewTabWidget().getTabWidgetHasFocus()){
								first.setFirstItem();
								last.setLastItem();
							}
						}							
					}
				}
			} else 	if(mEmptyLayoutId > -1){				
				convertView = View.inflate(mContext, mEmptyLayoutId, null);
			}				
		}
		return convertView;
	}
	
	/**
	 * Shows a leading button image with no padding and, for the gallery or no-image drawables,
	 * adds a text overlay to the parent. It wires the parent layout with slot index i, like the
	 * content thumbs.
	 */
	private void initViewByResType(ImageView thumb, int resId, int i){
		if(thumb != null){
			thumb.setImageResource(resId);
			thumb.setPadding(0, 0, 0, 0);
			FrameLayout preView = null;
			if(resId == R.drawable.thumb_view_gallery){	// "go to gallery" button
				preView = (FrameLayout) View.inflate(mContext, R.layout.tabitem_btn_goto_gallery, null);
				if(preView != null){
					TextView forText = (TextView) preView.findViewById(R.id.thumb_0_0_text);
					if(forText != null){
						forText.setText(R.string.go_to_gallery);
						forText.setBackground(null);
					}
				}
			}else if(resId == R.drawable.frame_preview_img_00){	 // "no image" placeholder
				preView = (FrameLayout) View.inflate(mContext, R.layout.tabitem_text_center, null);
				if(preView != null){
					TextView forText = (TextView) preView.findViewById(R.id.thumb_0_0_text);
					if(forText != null){
						forText.setText(R.string.no_image);
					}
				}
			}
			if(preView != null){
				ViewGroup viewGroup = (ViewGroup) thumb.getParent();
				viewGroup.addView(preView);
			}
			if(thumb.getParent() instanceof PanelViewLayout){ 
				PanelViewLayout ll = (PanelViewLayout) thumb.getParent();
				if(ll != null){
					ll.setPanelViewGallery(mGallery);
					ll.setPanelViewTab(mCallback,mTag, i);
				}
			}
		}
	}

	/**
	 * Built with no Looper, so it runs on the thread that created the adapter.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_UPDATE_VIEW:
				notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Callable from other threads: notifyDataSetChanged runs later on the handler's thread.
	 */
	public void updateView(){
		mUpdateHandler.sendEmptyMessage(EVENT_UPDATE_VIEW);
	}
	
	/**
	 * index is the slot index reported to Callback on a tap.
	 */
	private void setOnTouchListner(View thumb, final int index){
		if(thumb != null){
			thumb.setOnTouchListener(new View.OnTouchListener() {	 		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					float curX, curY;
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						curX = event.getX();
						curY = event.getY();
						
						// The press starts a possible tap in mode 1, remembering local and screen
						// x for the drag math.
						mPrevX = curX;
						mPrevY = curY;
						mPointerId = event.getPointerId(0);
						mClickMode = 1;
						mPrevRawX = event.getRawX();
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						if(mPointerId != -1){
							final int pointerIndex = event.findPointerIndex(mPointerId);
							if(pointerIndex != -1){
								curX = event.getX(pointerIndex);
								curY = event.getY(pointerIndex);
								
								// Until the finger leaves the tolerance box, moves are consumed
								// without reaching the gallery, so the press can still be a tap.
								if(mClickMode == 1){
									if(Math.abs(curX - mPrevX) >= PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE 
									|| Math.abs(curY - mPrevY) >= PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE){
										mClickMode = 0;
										final float rawX = event.getRawX();
										final float rawDeltaX = rawX - mPrevRawX;										
										// The event is shifted so its x equals mPrevX plus the
										// screen-space delta, so the thumb moving under the finger
										// as the gallery scrolls does not distort it. With mPrevX
										// 50, a raw delta of 10 and local x 52, the shift is 8 and
										// x becomes 60. Moves under 3.5 px are swallowed.
										if(Math.abs(rawDeltaX) >= 3.5F){
											float shiftDeltaX = mPrevX + rawDeltaX - curX;
											event.offsetLocation(shiftDeltaX, 0);
											curX = event.getX(pointerIndex);
											
											mPrevRawX = rawX;
											mPrevX = curX;
											mPrevY = curY;
										} else {
											return true;
										}
									} else {
										return true;
									}
								}else{
									// Already dragging: the same shift applies, with no tolerance
									// check.
									mClickMode = 0;
									final float rawX = event.getRawX();
									final float rawDeltaX = rawX - mPrevRawX;
									if(Math.abs(rawDeltaX) >= 3.5F){
										float shiftDeltaX = mPrevX + rawDeltaX - curX;
										event.offsetLocation(shiftDeltaX, 0);
										curX = event.getX(pointerIndex);
										
										mPrevRawX = rawX;
										mPrevX = curX;
										mPrevY = curY;
									} else {
										return true;
									}
								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						mPointerId = -1;
						// DOWN followed by UP without a drag yields click mode 2
						mClickMode++;
						break;
					case MotionEvent.ACTION_CANCEL:
						mPointerId = -1;
						mClickMode = 0;
						break;
					case MotionEvent.ACTION_POINTER_UP: {
						// When the tracked pointer lifts, tracking moves to the other of the first
						// two pointers, so the drag goes on without a jump.
						final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						final int pointerId = event.getPointerId(pointerIndex);
						if (pointerId == mPointerId) {
							final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
							mPrevX = event.getX(newPointerIndex);
							mPrevY = event.getY(newPointerIndex);
							mPointerId = event.getPointerId(newPointerIndex);
						}						
						break;
					}
					}
					// A tap is consumed here; every other event, including the end of a drag, goes
					// to the gallery.
					if(!onTouchClick(event, index, (View)v.getParent())){
						mGallery.onTouchEvent(event);
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Compares the unmasked action, so multi-pointer actions fall into the last branch. Pressed
	 * state is shown on the thumb's parent. The mode resets to 0 on every UP.
	 */
	private boolean onTouchClick(MotionEvent me, int index, View v){
		boolean onClick = false;
		if(me.getAction() == MotionEvent.ACTION_UP){
			if(mClickMode == 2){ 
				onClick = true;
				mCallback.onItemClick(mTag, index);
			}
			mClickMode = 0;
			v.setPressed(false);
		} else if(me.getAction() == MotionEvent.ACTION_DOWN) {
			v.setPressed(true);
		} else {
			v.setPressed(false);
		}
		return onClick;
	}	

}
