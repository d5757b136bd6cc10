/*
 * A thumbnail cell that works with a PanelViewGallery. When D-pad focus tries to leave the edge
 * cell of a page, it moves the gallery by one page, and it turns centre or enter releases into
 * item clicks on its callback. The gallery's select direction is shared state: onKeyDown writes
 * it, and onLayout reads it to move focus into the edge cell of the new page.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.PanelTabBackgtound;
import com.almero.homedeco.paneleditor.PanelTabDecor;

public class PanelViewLayout extends FrameLayout {
	private PanelViewGallery mGallery;
	private ImageView mImageView;
	private PanelViewAdapter.Callback mCallback;
	/**
	 * Set by setFirstItem and setLastItem; onLayout uses them to decide which cell takes focus
	 * after a page change.
	 */
	private boolean mIsFirstItem;
	private boolean mIsLastItem;
	private int mGalleryMoveDirection;
	private String mTag;
	private int mIndex;
	
    public PanelViewLayout(Context context)
    {
        super(context);
    }

    public PanelViewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PanelViewLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void setPanelViewGallery(PanelViewGallery gallery) {
    	mGallery = gallery;
    }
    
    public void setPanelViewTab(PanelViewAdapter.Callback tab, String tag, int index){
    	this.mCallback = tab;
    	this.mTag = tag;
    	this.mIndex = index;
	}
    
    public void setFirstItem() {
    	mIsFirstItem = true;
    }
    
    public void setLastItem() {
    	mIsLastItem = true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    		// Only the cell with id thumb_1_3_layout pages right, and only thumb_0_0_layout pages
    		// left.
    		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && this.getId() == R.id.thumb_1_3_layout && mGallery != null) {
    			int setGalleryPos = mGallery.getSelectedItemPosition()+1;
    			// The key is still consumed at the last page, so focus cannot leave the gallery.
    			// Example: selection 2 of 3 gives 3, which is not below 3, so nothing moves.
    			if(setGalleryPos < mGallery.getCount()){
    				mGallery.setSelection(setGalleryPos);
    				mGallery.setSelectDirection(mGallery.DIRECTION_RIGHT);
    				mGallery.playSoundEffect(SoundEffectConstants.CLICK);
    			}
    			return true;
				
    		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.getId() == R.id.thumb_0_0_layout && mGallery != null) {
    			int setGalleryPos = mGallery.getSelectedItemPosition()-1;
    			if(setGalleryPos >= 0){
    				
    				mGallery.setSelection(setGalleryPos);
    				mGallery.setSelectDirection(mGallery.DIRECTION_LEFT);
    				mGallery.playSoundEffect(SoundEffectConstants.CLICK);
    			}
    			return true;
    		}
    	}

        // Any other key clears the direction, so a later layout does not move focus.
        if( mGallery != null ) mGallery.setSelectDirection(mGallery.DIRECTION_NONE);

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// Acts on the release, not the press. If the callback is of either known type, it receives
    	// the cell's tag and index, and the event is consumed.
    	if(event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
    		if(mCallback instanceof PanelTabBackgtound){
    			if(mCallback != null){
    				((PanelTabBackgtound)mCallback).onItemClick(mTag, mIndex);
    			}
    			return true;
    			
    		} else if(mCallback instanceof PanelTabDecor){
    			if(mCallback != null){
    				((PanelTabDecor)mCallback).onItemClick(mTag, mIndex);
    			}
    			return true;
    		}
    	}
		return super.dispatchKeyEvent(event);
	}
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// The first child must be an ImageView; the cast fails otherwise.
    	mImageView = (ImageView)this.getChildAt(0); //imageview
		// INVISIBLE keeps the empty cell's space in the layout.
		if(mImageView.getDrawable() != null) this.setVisibility(View.VISIBLE);
		else this.setVisibility(View.INVISIBLE);

		if(mGallery != null) mGalleryMoveDirection = mGallery.getSelectDirection();
		
		// After a move right, the first cell of the new page takes focus; after a move left, the
		// last cell does.
		if((mIsFirstItem && mGalleryMoveDirection == PanelViewGallery.DIRECTION_RIGHT) || 
				(mIsLastItem && mGalleryMoveDirection == PanelViewGallery.DIRECTION_LEFT)) {
			
			// The focus request runs 100 ms later instead of during this layout pass.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					requestFocus();
				}
			}, 100);
		}
		
		super.onLayout(changed, l, t, r, b);
		
	}
}
