/*
 * Turns a mostly horizontal drag across a GridView into multi-item selection, while mostly
 * vertical drags are left for the grid to scroll. ACTION_DOWN records the start point, the item
 * under the finger and that item's bounds, and fixes the target checked state as the inverse of
 * the item's current state. ACTION_MOVE switches to selection once the drag is long enough and
 * mostly horizontal. From then on it applies the target state to each item the finger leaves, and
 * ACTION_UP applies it to the last item. The same flow drives either a
 * PanelGridListView.AppListAdapter or a DesignFileListMultiSelect, chosen by which constructor is
 * used.
 */
package com.almero.homedeco.paneleditor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.almero.homedeco.designfilelist.DesignFileListMultiSelect;

public class DraggableGridViewListener implements View.OnTouchListener{
	
    private final String TAG = "DraggableGridViewListener";

	
    private enum EVENT_MODE {
    	APPLIST,
    	DESIGNFILELIST
    }
    
    private enum EVENT_STATE {
    	SCROLL,
    	SELECTE
    }

	/**
	 * Distance in pixels that the drag must exceed along either axis before the gesture is
	 * classified.
	 */
	private final float EVENT_THRESHOLD = 100;

	private GridView mGridView;
	private EVENT_MODE mEventMode;
	private PanelGridListView.AppListAdapter mAdapter;
	private DesignFileListMultiSelect mDesignFileListMultiSelect;
	private EVENT_STATE mEventState;
	private float mFirstTouchX = 0.0f;
	private float mFirstTouchY = 0.0f;
	private int mFirstItemPos;
	private int mBorderTop = 0;
	private int mBorderBottom = 0;
	private int mBorderLeft = 0;
	private int mBorderRight = 0;
	/**
	 * Item the finger was last over; it receives mCheckedState when the finger reaches another
	 * item, or on release.
	 */
	private int mItemPosToCheck;
	/**
	 * Target state for the whole drag, taken once from the first item. Every swept item gets this
	 * same value rather than each one toggling.
	 */
	private boolean mCheckedState;

    public DraggableGridViewListener(GridView view, PanelGridListView.AppListAdapter adapter) {
    	mGridView = view;
    	mAdapter = adapter;
    	mEventMode = DraggableGridViewListener.EVENT_MODE.APPLIST;
	}

    public  DraggableGridViewListener(GridView view, DesignFileListMultiSelect adapter) {
    	mGridView = view;
    	mDesignFileListMultiSelect = adapter;
    	mEventMode = DraggableGridViewListener.EVENT_MODE.DESIGNFILELIST;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mEventState = EVENT_STATE.SCROLL;
			mFirstTouchX = x;
			mFirstTouchY = y;
			
			// pointToPosition returns -1 when the point falls between items or outside them.
			int point = mGridView.pointToPosition((int)x, (int)y);
			if(point != -1) {
				mItemPosToCheck = point;
				mFirstItemPos = point;
				
				// Child views exist only for visible rows, so the adapter position is offset by
				// the first visible position to get the child index.
				ViewGroup item = (ViewGroup) mGridView.getChildAt(point - mGridView.getFirstVisiblePosition());
				setBorder(item);
				
				if (mEventMode == EVENT_MODE.APPLIST) {
					mCheckedState = !((PanelGridListView.AppListAdapter)mAdapter).getCheckedState(mItemPosToCheck);
				} else if (mEventMode == EVENT_MODE.DESIGNFILELIST) {
					mCheckedState = !mDesignFileListMultiSelect.getCheckedState(mGridView, mItemPosToCheck);
				}
			}
			
			break;

		case MotionEvent.ACTION_UP:
			// Only a selection drag is consumed here; returning false otherwise lets the grid
			// handle the release as a normal tap or the end of a scroll.
			if (mEventState == EVENT_STATE.SELECTE) {
				int point2 = mGridView.pointToPosition((int)x, (int)y);
				if(point2 != -1) {
					if (mFirstItemPos == point2) {
						// The synthetic ACTION_CANCEL passes back through this listener, where the
						// default branch returns false, and then on to the grid. The grid abandons
						// its press on the first item, so the drag does not also count as a click
						// on it.
						MotionEvent motionEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, x, y, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
						v.dispatchTouchEvent(motionEvent);
						motionEvent.recycle();
					}
					// Move events only set the items being left, so the item under the finger at
					// release is set here.
					if (mEventMode == EVENT_MODE.APPLIST) {
						((PanelGridListView.AppListAdapter)mAdapter).setChecked(point2, mCheckedState, true);
					} else if (mEventMode == EVENT_MODE.DESIGNFILELIST) {
						mDesignFileListMultiSelect.setChecked(mGridView, point2, mCheckedState);
						mDesignFileListMultiSelect.setScrollAble(true);
					}
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if(mEventState == EVENT_STATE.SCROLL) {
				// Example: down at (10,10) and a move to (130,40) give dx 120 > 100 and dx > dy
				// 30, so SELECTE. A move to (60,150) makes dy 140 dominant, so the state stays
				// SCROLL and the test repeats on later moves.
				if ((Math.abs(x - mFirstTouchX) > EVENT_THRESHOLD) || (Math.abs(y - mFirstTouchY) > EVENT_THRESHOLD)) {
					mEventState = (Math.abs(x - mFirstTouchX) > Math.abs(y - mFirstTouchY)) ? EVENT_STATE.SELECTE : EVENT_STATE.SCROLL;
					// Design-file lists are told whether they may scroll, matching the
					// classification just made.
					if (mEventMode == EVENT_MODE.DESIGNFILELIST) {
						if (mEventState == EVENT_STATE.SELECTE) {
							mDesignFileListMultiSelect.setScrollAble(false);
						} else {
							mDesignFileListMultiSelect.setScrollAble(true);
						}
					}
				}
				
			} else {
				// Moves inside the current item's bounds are consumed without changes, so jitter
				// within one cell does not re-apply the state.
				if (isInBorder((int)x, (int)y)) {
					return true;
				}
				changeBorder((int)x, (int)y);
				// While the finger is still counted as on the starting item, a cancel is sent for
				// the same reason as on release.
				if(mFirstItemPos == mItemPosToCheck) {
					MotionEvent motionEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, x, y, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
					v.dispatchTouchEvent(motionEvent);
					motionEvent.recycle();
				}
				
				int curPoint = mGridView.pointToPosition((int)x, (int)y);
				// Off any item, the event is consumed but mItemPosToCheck is kept, so that item is
				// still set once the finger reaches another one.
				if(curPoint != -1) {
					if (mEventMode == EVENT_MODE.APPLIST) {
						((PanelGridListView.AppListAdapter)mAdapter).setChecked(mItemPosToCheck, mCheckedState, true);
					} else if (mEventMode == EVENT_MODE.DESIGNFILELIST) {
						mDesignFileListMultiSelect.setChecked(mGridView, mItemPosToCheck, mCheckedState);
					}
				} else {
					return true;
				}
				
				mItemPosToCheck = curPoint;
				return true;
			}
			break;


		default:
			break;
		}
		
		return false;
	}
	
	private void setBorder(View view) {
		if (view != null) {
			mBorderTop = view.getTop();
			mBorderBottom = view.getBottom();
			mBorderLeft = view.getLeft();
			mBorderRight = view.getRight();
		}
	}

	/**
	 * Bounds are inclusive on all four edges and are in the grid's coordinates. These match the
	 * touch coordinates when this listener is attached to the grid itself.
	 */
	private boolean isInBorder(int x, int y) {
		return ((x >= mBorderLeft) && (x <= mBorderRight) && (y >= mBorderTop) && (y <= mBorderBottom)) ? true : false;
	}

	/**
	 * Keeps the old bounds when the point is not over an item.
	 */
	private void changeBorder(int x, int y) {
		int point = mGridView.pointToPosition(x, y);

		if (point != -1) {
			View view = mGridView.getChildAt(point - mGridView.getFirstVisiblePosition());
			setBorder(view);
		}
	}
}
