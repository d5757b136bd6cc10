/*
 * Backs the design file grids: it maps grid positions to DesignFileItemInfo entries and binds each
 * cell to show either the leading action button or an item preview. Outside check mode the first
 * mDefaultButtonCount positions are buttons and items follow; in check mode positions map straight
 * to items. Scroll mode binds every item cell to a loading drawable instead of its preview.
 * Fragments set the button image, text and count through setButtonResources and replace the list
 * through setItems, which redraws the grid.
 */
package com.almero.homedeco.designfilelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;

import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter<DesignFileItemInfo> {
    private final String TAG = "ThumbnailAdapter";

    /**
     * Taken only by setItems when the list is replaced.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private int mLayoutId;
    private List<DesignFileItemInfo> mItemList;
    /**
     * Cell size from dimension resources, applied only to newly inflated cells.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * When true, item cells show the loading drawable instead of their preview.
     */
    private boolean mScrollMode;
    /**
     * When true there is no button cell and position equals the item index.
     */
    private boolean mCheckMode;
    
    private int mButtonImageId;
    private int mButtonTextId;
    /**
     * Number of leading button cells outside check mode, set by setButtonResources.
     */
    private int mDefaultButtonCount;

    public ThumbnailAdapter(Context context, int resource, List<DesignFileItemInfo> objects) {
        super(context, resource, objects);
        mContext = context;
        mLayoutId = resource;
        mItemList = objects;
        setViewInfo();
    }
    
    private void setViewInfo() {
        mViewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.design_file_list_column_width);
        mViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.design_file_list_column_height);
    }
    
    public void setScrollMode(boolean scrollMode) {
        mScrollMode = scrollMode;
    }
    
    public boolean isScrollMode() {
        return mScrollMode;
    }
    
    public void setCheckMode(boolean checkMode) {
        mCheckMode = checkMode;
    }
    
    public boolean isCheckMode() {
        return mCheckMode;
    }
    
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list still gives one button cell outside check mode. With 5 items and one button
        // the count is 6; in check mode it is 5.
        if(mItemList == null) {
            return (mCheckMode == true) ? 0 : 1;
        } else {
            return (mCheckMode == true) ? mItemList.size() : mItemList.size() + mDefaultButtonCount;
        }
    }

    public void setItems(List<DesignFileItemInfo> objects) {
        synchronized(mLock) {
            mItemList = objects;
        }

        // Called after the lock is released so the grid rebinds on the new list.
        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(mContext, mLayoutId, null);
            // Recycled cells keep the layout params they got when first inflated.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mViewWidth, mViewHeight));
        }
        // A recycled cell may still show the new and saving markers of the item it showed before.
        convertView.findViewById(R.id.new_image).setVisibility(View.GONE);
        convertView.findViewById(R.id.saving_layout).setVisibility(View.GONE);

        // With an empty list every cell becomes the button. In check mode the cell is otherwise
        // returned as inflated or recycled.
        if(mItemList == null || mItemList.size() == 0) {
            if(mCheckMode != true) {
                ImageView imageView = (RecyclingImageView) convertView.findViewById(R.id.thumb_image);
                View defaultButton = convertView.findViewById(R.id.default_button);
                
                if(mDefaultButtonCount > 0) {
                    View imageviewDefaultButton = defaultButton.findViewById(R.id.button_image);
                    imageviewDefaultButton.setBackgroundResource(mButtonImageId);
                    TextView textviewDefaultButton = (TextView) defaultButton.findViewById(R.id.button_text);
                    textviewDefaultButton.setText(mButtonTextId);
                }
                
                imageView.setVisibility(View.GONE);
                defaultButton.setVisibility(View.VISIBLE);
            }
        } else if (mScrollMode == true) {
            // Scroll mode only swaps the image; button and image visibility stay as the cell was
            // last bound.
            ImageView imageView = (RecyclingImageView) convertView.findViewById(R.id.thumb_image);
            imageView.setImageResource(R.drawable.loading_list);

            convertView.setActivated(false);
        } else {
            try {
                ImageView imageView = (RecyclingImageView) convertView.findViewById(R.id.thumb_image);
                View defaultButton = convertView.findViewById(R.id.default_button);
                // Button resources are set on every full bind so a recycled cell shows the current
                // ones.
                if(mDefaultButtonCount > 0) {
                    View imageviewDefaultButton = defaultButton.findViewById(R.id.button_image);
                    imageviewDefaultButton.setBackgroundResource(mButtonImageId);
                    TextView textviewDefaultButton = (TextView) defaultButton.findViewById(R.id.button_text);
                    textviewDefaultButton.setText(mButtonTextId);
                }

                // The button only ever occupies position 0 and never appears in check mode.
                if(mCheckMode != true && position == 0 && mDefaultButtonCount > 0) {
                    imageView.setVisibility(View.GONE);
                    defaultButton.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    defaultButton.setVisibility(View.GONE);

                    // With one button, position 3 gives item index 2; in check mode position 3 is
                    // item 3.
                    int index = (mCheckMode == true) ? position : position - mDefaultButtonCount;
                    DesignFileItemInfo item = mItemList.get(index);
                    Bitmap bitmap = item.previewBitmap;
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);

                        if (item.isNew) {
                            convertView.findViewById(R.id.new_image).setVisibility(View.VISIBLE);
                        }
                        if (item.isSaving) {
                            convertView.findViewById(R.id.saving_layout).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a preview, only the placeholder is set; the new and saving
                        // markers stay hidden.
                        imageView.setImageResource(R.drawable.no_contents_designhome_02);
                    }
                }

                if (mItemList.size() > 0) {
                    // For the button cell checkIndex is -1, so it is never shown as activated.
                    int checkIndex = (mCheckMode == true) ? position : position - mDefaultButtonCount;
                    convertView.setActivated(checkIndex >= 0 && mItemList.get(checkIndex).checked);
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointer except in getview");
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "IndexOutOfBoundsException except in getview");
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError except in getview");
            }
        }

		return convertView;
	}

    /**
     * No redraw is triggered, so the new values show on the next bind.
     */
    public void setButtonResources(int imageId, int textId, int count) {
        mButtonImageId = imageId;
        mButtonTextId = textId;
        mDefaultButtonCount = count;
    }
}
