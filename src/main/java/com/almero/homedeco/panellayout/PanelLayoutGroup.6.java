package com.almero.homedeco.panellayout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import java.util.List;

/**
 * Editing surface for a panel's cells, where each cell's state lives in mEditCellList at its cell
 * index. Most setters have an overload without a cell id that acts on mSelectedCellId. Cell ids
 * not covered by mEditCellList are ignored by the background setters.
 */
public class PanelLayoutGroup extends RelativeLayout {

    private final CellMargin mCellMargin = new CellMargin();
    
    private int mEditMode;
    private int mSelectedCellId;
    
    /** Paddings around live sticker images. This defaults to 0 for none. */
    private int mLiveStickerPadding = 0;
    private ImageView mImageView;
    private List<PanelDbUtil.CellInfo> mEditCellList;
    private Context mContext;
    private Callback mCallback;
    
    public void setFrameIndex(int index) {
        setFrameIndex(mSelectedCellId, index, true);
    }

    public void setFrameResource(int cellId, int resId, boolean pushUndo) {
        setFrameIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_FRAME_THUMB_IDS), pushUndo);
    }

    public void setFrameResource(int resId) {
        setFrameResource(mSelectedCellId, resId, true);
    }
    
    /**
     * Gets the background alpha.
     *
     * @return the background alpha
     */
    public int getBackgroundAlpha(int cellId) {
        int alpha = 255;
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            if(color != 0) {
                // Unsigned shift so the alpha comes out as 0..255. For example, 0x80FF0000 >>> 24
                // is 128, while a signed shift would give -128. A colour of 0 means no colour is
                // set, and it reports 255.
                alpha = color >>> 24;
            } else {
                alpha = 255;
            }
        }
        return alpha;
    }

    public int getBackgroundAlpha() {
        return getBackgroundAlpha(mSelectedCellId);
    }

    /**
     * Sets the background alpha value with ranges in 0~255.
     *
     * @param alpha
     */
    public void setBackgroundAlpha(int cellId, int alpha) {
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            // Zero stands for no colour. Applying an alpha to it would store a non-zero,
            // transparent-black colour, so it is left unchanged.
            if(color != 0)  {
                // & binds tighter than |, so this is (alpha << 24) | (color & 0xFFFFFF). Alpha
                // 0x80 on 0xFF112233 gives 0x80112233. Alpha must stay in 0..255, because higher
                // bits are shifted out of the int (256 << 24 is 0).
                color = (alpha << 24) | 0xFFFFFF & color;
                setBackgroundColor(cellId, color);
            }
        }
    }

    public void setBackgroundAlpha(int alpha) {
        setBackgroundAlpha(mSelectedCellId, alpha);
    }

    /**
     * Gets the background color without alpha value.
     */
    public int getBackgroundColorNoAlpha(int cellId) {
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            int color = mEditCellList.get(cellId).bgColor;
            if(color != 0)  {
                // Forces full opacity so a picker can show the plain colour. Zero is returned as
                // is so callers can tell that no colour is set. An unknown cell reports black.
                return color |= 0xFF000000;
            } else {
                return color;
            }
        }
        return Color.BLACK;
    }

    public int getBackgroundColorNoAlpha() {
        return getBackgroundColorNoAlpha(mSelectedCellId);
    }

    /**
     * Sets the background color and alpha value.
     */
    public void setBackgroundColorAlpha(int cellId, int color, int alpha) {
        // Zero passes through untouched so that clearing the colour is never turned into an
        // alpha-only value.
        if(color == 0) {
            setBackgroundColor(cellId, color);
        } else {
            color = (alpha << 24) | 0xFFFFFF & color;
            setBackgroundColor(cellId, color);
        }
    }

    public void setBackgroundColorAlpha(int color, int alpha) {
        setBackgroundColorAlpha(mSelectedCellId, color, alpha);
    }

    /**
     * Sets the background color.
     */
    public void setBackgroundColor(int cellId, int color) {
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                // Zero removes the decor background instead of painting a transparent colour.
                if(color != 0) {
                    decor.setBackgroundColor(color);
                } else {
                    decor.setBackground(null);
                }
            }
            // Colour, preset index and image are mutually exclusive. Setting one resets the others
            // to 0, -1 and null.
            mEditCellList.get(cellId).bgColor = color;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = null;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        setBackgroundColor(mSelectedCellId, color);
    }

    /**
     * Sets the background image from resources.
     *
     * @param index the background index
     */
    public void setBackgroundIndex(int cellId, int index) {
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            // An index outside the preset table clears the background and records that no preset
            // is in use.
            if(PanelUtil.isValidIndex(index, PanelResource.PANEL_BACKGROUND_PRESET_IDS)) {
                PanelLayoutDecor decor = getDecor(cellId);
                if(decor != null) {
                    decor.setBackgroundResource(PanelResource.PANEL_BACKGROUND_PRESET_IDS[index]);
                }
                mEditCellList.get(cellId).bgColor = 0;
                mEditCellList.get(cellId).bgIndex = index;
                mEditCellList.get(cellId).bgImage = null;
            } else {
                PanelLayoutDecor decor = getDecor(cellId);
                if(decor != null) {
                    decor.setBackgroundResource(0);
                }
                mEditCellList.get(cellId).bgColor = 0;
                mEditCellList.get(cellId).bgIndex = -1;
                mEditCellList.get(cellId).bgImage = null;
            }
        }
    }

    public void setBackgroundIndex(int index) {
        setBackgroundIndex(mSelectedCellId, index);
    }

    public void setBackgroundResource(int cellId, int resId) {
        setBackgroundIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_BACKGROUND_PRESET_IDS));
    }

    @Override
    public void setBackgroundResource(int resId) {
        setBackgroundResource(mSelectedCellId, resId);
    }

    /**
     * Sets the background image from specific file.
     *
     * @param path new background image path string
     */
    public void setBackgroundPath(int cellId, String path, boolean pushUndo) {
        // decodeFile returns null when the file can't be decoded. In that case nothing changes and
        // no undo entry is pushed.
        Bitmap image = BitmapFactory.decodeFile(path);
        if(image != null) {
            setBackgroundImage(cellId, image, pushUndo);
        }
    }

    public void setBackgroundPath(String path, boolean pushUndo) {
        setBackgroundPath(mSelectedCellId, path, pushUndo);
    }

    /**
     * Sets the background of the cell to the given bitmap, or clears it if none is given.
     *
     * @param image new background image
     */
    public void setBackgroundImage(int cellId, Bitmap image, boolean pushUndo) {
        // The undo entry is pushed before anything else. This also happens when the image is null
        // and the call ends up clearing the background.
        if(pushUndo) {
            pushUndo("undo_bg_image", null);
        }
        if(image != null && mEditCellList != null && mEditCellList.size() > cellId) {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                decor.setBackground(new BitmapDrawable(getResources(), image));
            }
            mEditCellList.get(cellId).bgColor = 0;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = image;
        } else {
            // A null image clears the background. setBackgroundColor repeats the range check, so
            // an unknown cell still changes nothing.
            setBackgroundColor(cellId, 0);
        }
    }

    public void setBackgroundImage(Bitmap image, boolean pushUndo) {
        setBackgroundImage(mSelectedCellId, image, pushUndo);
    }
    
    public void clearBackground() {
        pushUndo("undo_bg_color", null);
        int cellId = mSelectedCellId;
        // The decor is cleared even when the cell is not in mEditCellList.
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            decor.setBackgroundResource(0);
        }
        if(mEditCellList != null && mEditCellList.size() > cellId) {
            mEditCellList.get(cellId).bgColor = 0;
            mEditCellList.get(cellId).bgIndex = -1;
            mEditCellList.get(cellId).bgImage = null;
        }
    }

    /**
     * Gets the alpha value of object color.
     */
    public int getShapeAlpha(int cellId) {
        int alpha = 255;
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                if(color != 0) {
                    alpha = color >>> 24;
                }
            }
        }
        return alpha;
    }

    public int getShapeAlpha() {
        return getShapeAlpha(mSelectedCellId);
    }

    /**
     * Gets the object image color without alpha value.
     */
    public int getShapeColorNoAlpha() {
        return getShapeColorNoAlpha(mSelectedCellId);
    }

    public int getShapeColorNoAlpha(int cellId) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                if(color == 0) {
                    return color;
                } else {
                    return  color |= 0xFF000000;
                }
            }
        }
        return Color.BLACK;
    }

    public void onPrepareUndo() {
        try {
            PanelLayoutDecor decor = getDecor(mSelectedCellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    pushUndo("undo_chg", object);
                }
            }
        } catch(Exception e) {
        }
    }

    public void onPrepareBgUndo() {
        try {
            pushUndo("undo_bg_color", null);
        } catch(Exception e) {
        }
    }

    /**
     * Sets the image color of the selected object keeping its current alpha value.
     */
    public void setShapeColor(int color) {
        // Keeps the shape's current alpha. getShapeAlpha gives 255 when no colour or no object is
        // present, so the new colour is then opaque.
        setShapeColor(mSelectedCellId, color, getShapeAlpha(), false);
    }

    public void setShapeColor(int color, boolean pushUndo) {
        setShapeColor(mSelectedCellId, color, getShapeAlpha(), pushUndo);
    }

    public void setShapeColor(int cellId, int color, boolean pUndo) {
        try {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    object.setShapeColor(color);
                    if(pUndo) {
                        pushUndo("undo_chg", object);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    public void setShapeColor(int cellId, int color, int alpha, boolean pUndo) {
        try {
            PanelLayoutDecor decor = getDecor(cellId);
            if(decor != null) {
                PanelLayoutObject object = decor.getSelectedObject();
                if(object != null) {
                    // Same packing as the background: alpha in the top byte, RGB from color, and
                    // alpha expected in 0..255.
                    object.setShapeColor((alpha << 24) | 0xFFFFFF & color);
                    if(pUndo) {
                        pushUndo("undo_chg", object);
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Adjust the alpha value of image color of the selected object.
     */
    public void setShapeAlpha(int alpha) {
        setShapeAlpha(alpha, false);
    }

    public void setShapeAlpha(int alpha, boolean pushUndo) {
        setShapeAlpha(mSelectedCellId, alpha, pushUndo);
    }

    public void setShapeAlpha(int cellId, int alpha, boolean pushUndo) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int color = object.getObjectInfo().imageColor;
                // A zero colour is left alone so that changing the alpha can't create a colour.
                if(color != 0) {
                    color = (alpha << 24) | 0xFFFFFF & color;
                    setShapeColor(cellId, color, pushUndo);
                }
            }
        }
    }

    /**
     * Sets the image color of the selected object and the alpha value.
     */
    public void setShapeColorAlpha(int cellId, int color, int alpha) {
        // This path always pushes an undo entry, unlike setShapeColor(int).
        if(color == 0) {
            setShapeColor(cellId, color, true);
        } else {
            color = (alpha << 24) | 0xFFFFFF & color;
            setShapeColor(cellId, color, true);
        }
    }

    public void setShapeColorAlpha(int color, int alpha) {
        setShapeColorAlpha(mSelectedCellId, color, alpha);
    }

    public void setShapeOutlineImage(boolean outlinemode) {
        setShapeOutlineImage(mSelectedCellId, outlinemode);
    }

    public void setShapeOutlineImage(PanelLayoutObject object, boolean outlinemode) {
        if(object != null && object.getObjectInfo() != null) {
            int index = object.getObjectInfo().imageIndex;
            int color = object.getObjectInfo().imageColor;
            if(outlinemode) {
                // The plain index is used to pick the outline resource before it is offset. The
                // outline form is marked by adding 100, e.g. shape 7 becomes 107. Outline mode
                // true expects an index below 100, and false expects one of 100 or more.
                object.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[index], color, false);
                index += 100;
                object.setShapeIndex(index);
            } else {
                index -= 100;
                object.addImage(PanelResource.PANEL_SHAPE_IDS[index], color, false);
                object.setShapeIndex(index);
            }
        }
    }
    
    public void setShapeOutlineImage(int cellId, boolean outlinemode) {
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null && object.getObjectInfo() != null) {
                int index = object.getObjectInfo().imageIndex;
                int color = object.getObjectInfo().imageColor;
                if(outlinemode) {
                    object.addImage(PanelResource.PANEL_SHAPE_OUTLINE_IDS[index], color, false);
                    index += 100;
                    object.setShapeIndex(index);
                    pushUndo("undo_outline_true", object);
                } else {
                    index -= 100;
                    object.addImage(PanelResource.PANEL_SHAPE_IDS[index], color, false);
                    object.setShapeIndex(index);
                    pushUndo("undo_outline_false", object);
                }
            }
        }
    }

    /**
     * Returns whether the selected object shows its outline shape.
     */
    public boolean getShapeOutlineInfo() {
        PanelLayoutDecor decor = getDecor(mSelectedCellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null) {
                PanelDbUtil.ObjectInfo tempInfo = object.getObjectInfo();
                // An image index of 100 or more marks the outline form, matching the +100 offset
                // in setShapeOutlineImage.
                if(tempInfo.imageIndex >= 100) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    public void enableObjectAlign() {
        mCallback.enableAlign();
    }

    public void setObjectAlign(int cellId, int align) {
        // The undo entry is pushed before the alignment changes.
        onPrepareUndo();
        PanelLayoutDecor decor = getDecor(cellId);
        if(decor != null) {
            PanelLayoutObject object = decor.getSelectedObject();
            if(object != null) {
                PanelLayoutObject listenerObj = decor.getListenerObject();
                // When the decor's listener object has the selected object as its mOriginObject,
                // the alignment goes to the listener object instead.
                if(listenerObj != null && listenerObj.mOriginObject == object) {
                    listenerObj.setAlign(align);
                } else {
                    object.setAlign(align);
                }
            }
        }
    }

    public void setObjectAlign(int align) {
        setObjectAlign(mSelectedCellId, align);
    }

    /**
     * Sets the text or icon alignment of the launch in the selected cell.
     *
     * @param align new text or icon alignment value
     */
    public void setLaunchAlign(int align) {
        getLaunch(mSelectedCellId).setAlign(align);
    }
    
    /**
     * Sets the live sticker image information and makes it visible.
     *
     * @param cellId cell index to be manipulated
     * @param cellInfo cell data to be parsed
     */
    public void setLaunchImageInfo(int cellId, PanelDbUtil.CellInfo cellInfo) {
        int liveIndex = getLiveStickerResourcesIndex(cellInfo.liveIndex);
        if(PanelUtil.isValidIndex(liveIndex, PanelResource.PANEL_LIVE_THUMB_IDS)) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            if(launch != null) {
                ImageView image = launch.getImage();
                if(image != null) {
                    image.setImageResource(PanelResource.PANEL_LIVE_THUMB_IDS[liveIndex]);
                    // measure(0, 0) measures with an unspecified spec, giving the size the image
                    // wants, including its current padding.
                    image.measure(0, 0);
                    int width;
                    int height;
                    width = CellMargin.getCellWidth(mCellMargin, cellInfo);
                    height = CellMargin.getCellHeight(mCellMargin, cellInfo);
                    
                    /** Padding around the live sticker, reduced so the sticker stays centered in a small cell */
                    int posX = mLiveStickerPadding;
                    int posY = mLiveStickerPadding;
                    
                    // The sticker keeps mLiveStickerPadding on each side unless sticker plus both
                    // paddings reach the cell size. In that case it is centred instead. With width
                    // 100, sticker 80 and padding 15: 80 + 30 >= 100, so posX = 10. A sticker at
                    // least as wide as the cell gets 0.
                    if(image.getMeasuredWidth() + (mLiveStickerPadding * 2) >= width) {
                        if(width - image.getMeasuredWidth() > 0)
                            posX = (width - image.getMeasuredWidth())/2;
                        else posX = 0;
                    }
                    if(image.getMeasuredHeight() + (mLiveStickerPadding * 2) >= height) {
                        if(height - image.getMeasuredHeight() > 0)
                            posY = (height - image.getMeasuredHeight())/2;
                        else posY = 0;
                    }
                    image.setPadding(posX, posY, posX, posY);
                    // Measured again so the layout size includes the new padding.
                    image.measure(0, 0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    params.width = image.getMeasuredWidth();
                    params.height = image.getMeasuredHeight();
                    // The stored position is where the sticker image starts (margin plus padding),
                    // so the padding is subtracted to place the padded view. setLaunchImageIndex
                    // stores it the same way.
                    int finalX = cellInfo.livePosX - posX;
                    int finalY = cellInfo.livePosY - posY;
                    params.leftMargin = finalX;
                    params.topMargin = finalY;
                    image.setLayoutParams(params);
                    image.setVisibility(VISIBLE);
                   
                    launch.getTitleWrapper().setVisibility(INVISIBLE);
                    launch.getWidgetarea().setVisibility(GONE);
                    launch.getIcon().setBackgroundResource(0);
                    launch.getTitle().setText("");

                    // The delete button is shown only in edit mode 3.
                    launch.getDelete().setVisibility(mEditMode == 3 ? VISIBLE : INVISIBLE);
                    // The delete button sits at the sticker's right edge, but never past the cell
                    // width.
                    launch.setDeleteLayout((params.leftMargin + image.getMeasuredWidth() < CellMargin.getCellWidth(mCellMargin, cellInfo)) ?
                            (params.leftMargin + image.getMeasuredWidth()) : CellMargin.getCellWidth(mCellMargin, cellInfo), params.topMargin);
                    launch.getEmpty().setVisibility(GONE);
                    launch.setLiveStickerPaddingLeft(posX);
                    launch.setLiveStickerPaddingTop(posY);
                }
                if(mEditCellList != null && mEditCellList.get(cellId) != null) {
                    mEditCellList.get(cellId).type = cellInfo.type;
                    mEditCellList.get(cellId).liveIndex = cellInfo.liveIndex;
                    mEditCellList.get(cellId).livePosX = cellInfo.livePosX;
                    mEditCellList.get(cellId).livePosY = cellInfo.livePosY;
                    mEditCellList.get(cellId).iconIndex = -1;
                    mEditCellList.get(cellId).imageColor = cellInfo.imageColor;
                    mEditCellList.get(cellId).title = "";
                    mEditCellList.get(cellId).action = "";
                }
            }
        }
    }
    
    public void setLaunchWidgetArea(int cellId) {
        mEditCellList.get(cellId).type = 5;
    }
    
    /**
     * Sets the live sticker image and makes it visible.
     *
     * @param cellId cell index to be manipulated
     * @param index live sticker image index to be set
     */
    public void setLaunchImageIndex(int cellId, int index) {
        int posX;
        int posY;
        int width;
        int height;
        
        int resourcesIndex = getLiveStickerResourcesIndex(index);
        if(PanelUtil.isValidIndex(resourcesIndex, PanelResource.PANEL_LIVE_THUMB_IDS)) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            if(launch != null) {
                // mImageView is only used to measure the sticker before the launch is touched. If
                // the sticker is larger than the launch, a toast is shown and nothing changes. An
                // undo entry pushed by the caller stays in place.
                mImageView.setBackgroundResource(PanelResource.PANEL_LIVE_THUMB_IDS[resourcesIndex]);
                mImageView.measure(0, 0);
                if(mImageView.getMeasuredWidth() > launch.getWidth() || 
                        mImageView.getMeasuredHeight() > launch.getHeight()) {
                    PanelUtil.showToast(mContext, R.string.paneleditor_toast_cell_too_small, Toast.LENGTH_SHORT);
                    return;
                }
                ImageView image = launch.getImage();
                if(image != null) {
                    image.setImageResource(PanelResource.PANEL_LIVE_THUMB_IDS[resourcesIndex]);
                    image.measure(0, 0);
                    width = launch.getWidth();
                    height = launch.getHeight();
                    
                    /** Padding around the live sticker, reduced so the sticker stays centered in a small cell */
                    posX = mLiveStickerPadding;
                    posY = mLiveStickerPadding;
                    
                    if(image.getMeasuredWidth() + (mLiveStickerPadding * 2) >= width) {
                        if(width - image.getMeasuredWidth() > 0)
                            posX = (width - image.getMeasuredWidth())/2;
                        else posX = 0;
                    }
                    if(image.getMeasuredHeight() + (mLiveStickerPadding * 2) >= height) {
                        if(height - image.getMeasuredHeight() > 0)
                            posY = (height - image.getMeasuredHeight())/2;
                        else posY = 0;
                    }
                    image.setPadding(posX, posY, posX, posY);
                    image.measure(0, 0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    // Size is clamped to the launch and the sticker is centred in it. A 120-wide
                    // sticker in a 200-wide launch gets leftMargin 40.
                    params.width = Math.min(image.getMeasuredWidth(), launch.getWidth());
                    params.height = Math.min(image.getMeasuredHeight(), launch.getHeight());
                    params.leftMargin = Math.max((launch.getWidth() - params.width)/2, 0);
                    params.topMargin = Math.max((launch.getHeight() - params.height)/2, 0);
                    image.setLayoutParams(params);
                    image.setVisibility(VISIBLE);
                   
                    launch.getTitleWrapper().setVisibility(GONE);
                    launch.getWidgetarea().setVisibility(GONE);
                    launch.getIcon().setBackgroundResource(0);
                    launch.getTitle().setText("");
                    launch.getDelete().setVisibility(mEditMode == 3 ? VISIBLE : GONE);
                    launch.setDeleteLayout(Math.min(params.leftMargin + image.getMeasuredWidth(), launch.getWidth()), params.topMargin);
                    launch.getEmpty().setVisibility(GONE);
                    launch.setLiveStickerPaddingLeft(posX);
                    launch.setLiveStickerPaddingTop(posY);
                    if(mEditCellList != null && mEditCellList.get(cellId) != null) {
                        // Cells given a live sticker here are recorded as type 3, with icon, title
                        // and action cleared.
                        mEditCellList.get(cellId).type = 3;
                        mEditCellList.get(cellId).liveIndex = index;
                        // Stored as margin plus padding, the inverse of the subtraction in
                        // setLaunchImageInfo.
                        mEditCellList.get(cellId).livePosX = params.leftMargin + posX;
                        mEditCellList.get(cellId).livePosY = params.topMargin + posY;
                        mEditCellList.get(cellId).iconIndex = -1;
                        // Sticker indices below 50 get the black sticker colour, and the rest get
                        // the white one.
                        mEditCellList.get(cellId).imageColor = (index < 50) ? 
                            getResources().getColor(R.color.black_live_sticker) : 
                            getResources().getColor(R.color.white_live_sticker);
                        mEditCellList.get(cellId).title = "";
                        mEditCellList.get(cellId).action = "";
                    }
                    launch.setEdge(1);
                }
            }
            // Reached for any valid sticker index, even when the cell has no launch, but not when
            // the sticker was rejected as too large.
            enableObjectAlign();
        }
    }

    public void setLaunchImageIndex(int index) {
        // The undo entry is pushed before the size check, so it is recorded even if the sticker is
        // rejected.
        pushUndo("undo_launch_add", null);
        setLaunchImageIndex(mSelectedCellId, index);
    }
}
