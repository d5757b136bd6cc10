/*
 * Edits the background of a panel layout through three tabs: a color tab with swatches, a palette,
 * an eyedropper ("spoid") and an alpha seek bar; a tab of preset images; and a tab of device
 * images whose thumbnails a background task builds. `init(panel)` must run before anything else,
 * because it stores the panel and wires the views and listeners that the other methods use.
 * Switching tabs swaps a new `PanelViewAdapter` into the one shared gallery view, and its item
 * clicks come back through `onItemClick`. `setItemPathInfos` starts the thumbnail load and
 * `release` cancels it and recycles the bitmaps. Choosing a device image launches an external crop
 * activity, whose output path is first reported to the host context through `Callback`.
 */
package com.almero.homedeco.paneleditor;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.almero.homedeco.R;
import com.almero.homedeco.panellayout.PanelLayoutCover;
import com.almero.homedeco.panellayout.PanelLayoutDecor;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.panellayout.PanelLayoutMain;
import com.almero.homedeco.panelview.PanelViewAdapter;
import com.almero.homedeco.panelview.PanelViewColor;
import com.almero.homedeco.panelview.PanelViewColorPalette;
import com.almero.homedeco.panelview.PanelViewConst;
import com.almero.homedeco.panelview.PanelViewGallery;
import com.almero.homedeco.panelview.PanelViewTab;
import com.almero.homedeco.utils.Utilities;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the listener for adapter item clicks, cover cell and spoid events, and palette and
 * color-view events. Both constructors cast the context to `Callback`, so a host context that does
 * not implement it throws `ClassCastException` at construction.
 */
public class PanelTabBackgtound extends PanelViewTab implements PanelViewAdapter.Callback, PanelLayoutCover.Callback, 
                                                                PanelViewColorPalette.Callback, PanelViewColor.Callback {
    /**
     * Receives the path where a crop result will be written, or null when a tab change drops any
     * pending path.
     */
    public static interface Callback {
        void setBackgroundPathName(String pathName);
    }
    
    private static final String TAG = "PanelTabBackground";
    
    /**
     * Tab indices; they match the order of `TAB_TAG` and the order in which `initTab` registers
     * the tabs, and they are compared against `tabId` and `getCurrentTab()`.
     */
    private static final int TAB_COLOR = 0;
    private static final int TAB_IMAGE = 1;
    private static final int TAB_GALLERY = 2;

    /**
     * The tags also serve as adapter names, and `onItemClick` compares the incoming tag against
     * them to tell which tab was clicked.
     */
    private static final String[] TAB_TAG = {"Color", "Images", "Gallery"};
    
    private PanelViewGallery mGallery;
    private PanelViewAdapter mAdapter;
    private SeekBar mSeekBar;
    private View mSeekLayout;
    private View mColorView;
    private PanelViewTab mTab;
    
    private PanelViewColorPalette mPalette;
    private View mColorDefaultView;
    private View mPaletteView;

    /**
     * Parallel arrays: index i in each describes the same device image. `mItemBitmaps` is filled
     * by `BitmapsLoad`, and a gallery click at position p uses `mItemIds[p-1]`.
     */
    private int[] mItemIds;
    private String[] mItemPaths;
    private Rect[] mItemSizes;
    private Bitmap[] mItemBitmaps;
    
    /**
     * The running thumbnail task, cleared when it finishes or is cancelled.
     */
    private BitmapsLoad mBitmapsLoad;
    
    private PanelLayoutGroup mPanel;
    private PanelViewColor mPanelColor;
    /**
     * Set by a swatch click, so that the next palette opening resets the palette's color circle.
     */
    private boolean mColorViewClick = false;
    /**
     * Color waiting to be added to the history; a value of 0 is treated as "nothing to save".
     */
    private int mLatelyColor = 0;
    
    private Callback mCallback;
    
    private Context mContext;
    
    /**
     * Upper bounds for the crop output size, read from dimensions in `init`; they stay 0 until
     * then and are used only by `gotoGallery`.
     */
    private int MAX_IMAGE_WIDTHSIZE ; 
    private int MAX_IMAGE_HEIGHTSIZE ; 

    public PanelTabBackgtound(Context context) {
        super(context);
        mContext = context;
        mCallback = (Callback)context;
    }
    
    public PanelTabBackgtound(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCallback = (Callback)context;
    }
    
    /**
     * `mPanel` is set first because `initColor` reads the panel's cover and color history.
     */
    public void init(PanelLayoutGroup panel) {
        mPanel = panel;
        
        initGallery();
        initColor();
        initTab();
        MAX_IMAGE_WIDTHSIZE = mContext.getResources().getDimensionPixelSize(R.dimen.cell_dx5);
        MAX_IMAGE_HEIGHTSIZE = mContext.getResources().getDimensionPixelSize(R.dimen.cell_dy6);
    }
    
    /**
     * The image tab and the gallery tab both use `R.id.tab_gallery` as content, so they share one
     * gallery view and only its adapter changes.
     */
    private void initTab() {
        setup();
        addTabInfo(TAB_TAG[TAB_COLOR], R.string.tab_color, R.id.tab_color);
        addTabInfo(TAB_TAG[TAB_IMAGE], R.string.tab_image, R.id.tab_gallery);
        addTabInfo(TAB_TAG[TAB_GALLERY], R.string.tab_gallery, R.id.tab_gallery);
        activeTab(mPanel, 0, true);
    }
    
    private void initGallery() {
        assert (PanelResource.PANEL_BACKGROUND_PRESET_IDS.length == PanelResource.PANEL_BACKGROUND_THUMB_IDS.length);
        
        // A single gallery view serves both the image tab and the gallery tab.
        mGallery = (PanelViewGallery)findViewById(R.id.tab_gallery);
    }
    
    private void initColor() {
        assert(PanelResource.PANEL_COLOR_LIST_IDS.length == PanelResource.PANEL_COLOR_LIST_VALUES.length);
        
        // Registers for the cover's cell-change and spoid callbacks handled further down.
        mPanel.getCover().setCallback(this);
        
        mSeekLayout = findViewById(R.id.seekbar_layout);
        mSeekBar = (SeekBar)findViewById(R.id.seekbar_view);
        mColorView = findViewById(R.id.color_select_view);
        // Start of a drag prepares an undo snapshot before any change and shows the level popup;
        // each change applies the alpha live; the end of a drag applies the final value again and
        // clears the popup.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The host is cast to `PanelEditorMain` once, when the listener is created.
            private PanelLayoutMain mainLayout = (PanelLayoutMain)((PanelEditorMain)mContext).getEditorMainLayout();
            private boolean inTracking = false;
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                inTracking = false;
                int progress = seekBar.getProgress();
                // A progress of 0 is raised to 1, so the smallest alpha ever passed to the panel
                // is 1.
                if (progress == 0) progress = 1;
                mPanel.setBackgroundAlpha(progress);
                mainLayout.clearSeekBarThumbLevelPopup();
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onPrepareBgUndo();
                inTracking = true;
                float progress = seekBar.getProgress();
                // The popup shows a percentage of the maximum; for example, progress 50 with a
                // maximum of 200 gives "25".
                String text = (int) (progress / seekBar.getMax() * 100) + "";
                mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), progress, text, false);
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) progress = 1;
                PanelLayoutDecor decor = mPanel.getDecor();
                // The alpha is applied only while the panel has a decor, and then to both the
                // background and the frame.
                if ( decor != null ) {
                    mPanel.setBackgroundAlpha(progress);
                    decor.setFrameAlpha(progress);
                    
                    if ( fromUser ) {
                        String text = (int) ( progress / (float) seekBar.getMax() * 100 )  + "";
                        // The last argument is the inverse of `inTracking`, so it is false during
                        // a drag and true for user changes made outside a drag.
                        mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), progress, text, !inTracking);
                    }
                }
            }
        });
        
        /* palette */
        mPanelColor = (PanelViewColor)findViewById(R.id.panel_view_color);
        mPanelColor.setCallback(this);
        mPalette = (PanelViewColorPalette)findViewById(R.id.color_palette);
        mPalette.setCallback(this);
        mColorDefaultView = findViewById(R.id.color_default);
        mPaletteView = findViewById(R.id.panel_view_palette);
        View paletteButton = findViewById(R.id.color_palette_exit);
        // The exit button leaves the palette and shows the default color view again, whatever the
        // current visibility.
        paletteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View ref) {
                mPaletteView.setVisibility(INVISIBLE);
                mColorDefaultView.setVisibility(VISIBLE);
            }
        });
        
        // Loads the stored color history into the color view, then syncs all color controls to the
        // panel's current color.
        mPanelColor.historyColorChanged(mPanel.getColorHistoryList());
        onBackgroundColorChanged();
    }
    
    @Override
    public void setCurrentTab(int tabId) {
        super.setCurrentTab(tabId);
        // Every tab switch, including the first one, rebuilds that tab's content through
        // `setTabChanged`.
        setTabChanged(tabId);
    }

    private void setTabChanged(int tabId) {
        // Tabs 1 and 2 share the gallery view, so its selected position at this moment belongs to
        // the tab being left. It is saved under that tab so `getContentPos` can restore it on
        // return.
        if (getPrevTab() == 1) {
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        } else if (getPrevTab() == 2){
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        }
        // Drops any crop output path, turns off the spoid and forgets the previous adapter before
        // the new tab builds its own.
        mCallback.setBackgroundPathName(null);
        mAdapter = null;
        mPanel.showSpoid(false);
        if (mGallery != null) {
            mGallery.setFocusable(false);
        }
        mTab = getPanelViewTab();
        View locator = findViewById(R.id.locator);
        if (tabId == 0) {
            if (mTab.isOpened()) {
                // When the tab is open, the refresh is posted to the handler, so it runs after the
                // current message instead of inside the tab switch.
                getHandler().post(new Runnable() {
                    public void run() {
                        
                        onBackgroundColorChanged();
                        
                        // The seek bar takes focus only when a color is set; with a transparent
                        // background it stays unfocusable, as in `onBackgroundColorChanged`.
                        if (mPanel.getBackgroundColorNoAlpha() == Color.TRANSPARENT) {
                            
                            mSeekBar.setFocusable(false);
                        } else {
                            mSeekBar.setFocusable(true);
                        }
                    }
                });
            } else {
                onBackgroundColorChanged();
                mSeekBar.setFocusable(false);
            }
        } else if (tabId == 1) {
            // Builds a grid of 4 columns by 2 rows. In `onItemClick`, position 0 of this tab
            // clears the background and position p applies preset p-1.
            mAdapter = new PanelViewAdapter(TAB_TAG[tabId], mContext, 
                    this, mGallery, 4, 2, R.layout.panel_view_layout_4x2_with_outline, 
                    PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS, mTab, false);
            if (mAdapter != null) {
                mAdapter.setItemResources(R.drawable.frame_preview_img_00, PanelResource.PANEL_BACKGROUND_THUMB_IDS);
            }
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(tabId));
                mGallery.setLocator(locator);
            }
            mSeekBar.setFocusable(false);
        } else if (tabId == 2) {
            mAdapter = new PanelViewAdapter(TAB_TAG[tabId], mContext, 
                    this, mGallery, 4, 2, R.layout.panel_view_layout_4x2_with_outline, 
                    PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS, mTab, false);
            if (mAdapter != null) {
                // `mItemBitmaps` may still be null or only partly filled while `BitmapsLoad` runs;
                // `onProgressUpdate` pushes the array again as thumbnails arrive.
                mAdapter.setItemBitmaps(R.drawable.thumb_view_gallery, mItemBitmaps);
                mAdapter.setEmptyView(R.layout.panel_view_layout_empty);
            }
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(tabId));
                mGallery.setLocator(locator);
            }
            mSeekBar.setFocusable(false);
        }
        // Records the tab so the next switch knows whose position to save.
        setPrevTab(tabId);
    }
    
    /**
     * The three arrays must have equal lengths, because the load reads `mItemSizes[i]` for each
     * non-null path. Any load still running is cancelled and a new one started.
     */
    public void setItemPathInfos(int[] imageIds, String[] imagePaths, Rect[] imageSizes) {
        mItemIds = imageIds;
        mItemPaths = imagePaths;
        mItemSizes = imageSizes;
        initBitmapsLoad();
    }
    
    /**
     * Cancels the load before recycling, so the task stops creating thumbnails into the array
     * being freed.
     */
    public void release() {
        deinitBitmapsLoad();
        releaseItemBitmaps();
    }
    
    private void releaseItemBitmaps() {
        // Recycles each thumbnail and then drops the array, so the gallery tab afterwards gets
        // null bitmaps.
        if (mItemBitmaps != null) {
            for (int i = 0; i < mItemBitmaps.length; i++) {
                if (mItemBitmaps[i] != null) {
                    mItemBitmaps[i].recycle();
                    mItemBitmaps[i] = null;
                }
            }
            mItemBitmaps = null;
        }
    }
    
    private void initBitmapsLoad() {
        // Cancels any earlier load before starting the new one.
        cancelBitmapsLoad();
        mBitmapsLoad = new BitmapsLoad();
        mBitmapsLoad.execute();
    }
    
    private void deinitBitmapsLoad() {
        cancelBitmapsLoad();
        mBitmapsLoad = null;
    }
    
    private void cancelBitmapsLoad() {
        // Only a task that has not finished is cancelled; `cancel(true)` also interrupts the
        // worker thread.
        if (mBitmapsLoad != null && mBitmapsLoad.getStatus() != AsyncTask.Status.FINISHED) {
            mBitmapsLoad.cancel(true);
        }
    }
    /**
     * Picks the largest of 8, 4 and 2 for which either source side reaches that multiple of the
     * requested side, else 1. For example, 4000x3000 against 300x300 gives 8 (4000 ≥ 2400), and
     * 1000x800 gives 2 (1000 ≥ 600 but < 1200).
     */
    private static int calculateBitmapSamplingSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (imageWidth >= reqWidth * 8 || imageHeight >= reqHeight * 8) sampleSize = 8;
        else if (imageWidth >= reqWidth * 4 || imageHeight >= reqHeight * 4) sampleSize = 4;
        else if (imageWidth >= reqWidth * 2 || imageHeight >= reqHeight * 2) sampleSize = 2;
        return sampleSize;
    }
    
    /**
     * Turns the EXIF orientation tag into clockwise degrees. Mirrored orientations, a missing tag
     * and read failures all give 0; an `IOException` is logged and yields 0.
     */
    private static int getImageOrientation(String srcImagePath) {
        File itemFile = new File(srcImagePath);
        int imageDegree = 0;
        try {
            int imageOrientation = new ExifInterface(itemFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (imageOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    imageDegree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageDegree = 270;
                    break;
                default:
                    imageDegree = 0;
                    break;
            }
        } catch (IOException e) {
            Log.w(TAG, "Exception occurred during getImageOrientation() : " + e);
        }
        return imageDegree;
    }
    
    /**
     * 썸네일을 만들어서 Bitmap을 리턴한다.
     * @param srcFilePath  원본 이미지파일 경로명
     * @param srcWidth
     * @param srcHeight
     * @param thumbnailWidth
     * @param thumbnailHeight
     * @return Bitmap (make sure to call Bitmap.recycle after usage)
     */
    private static Bitmap createThumbnailBitmapFromImagePath(String srcFilePath, int srcWidth, int srcHeight, int thumbnailWidth, int thumbnailHeight) {
        // Stays null for an empty or null path or a failed decode; every outcome is logged.
        Bitmap outputThumbnailBitmap = null;
        if (srcFilePath != null && srcFilePath.length() > 0) {
            // first, decode original bitmap from srcFilePath by bitmapSamplingSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The caller's `srcWidth` and `srcHeight` only choose the sample size; the real size
            // comes from the decoded bitmap.
            int bitmapSamplingSize = calculateBitmapSamplingSize(srcWidth, srcHeight, thumbnailWidth, thumbnailHeight);
            options.inSampleSize = bitmapSamplingSize;
            
            Bitmap decodedBitmap = BitmapFactory.decodeFile(srcFilePath, options);
            if (decodedBitmap != null) {
                // second, get decoded bitmap width/height
                int decodedWidth = decodedBitmap.getWidth();
                int decodedHeight = decodedBitmap.getHeight();
                
                // third, get image rotation degree
                int imageDegree = getImageOrientation(srcFilePath);
                
                // Fast path: when the decode already fits and needs no rotation, a mutable copy is
                // returned. A null config falls back to ARGB_8888.
                if (decodedWidth <= thumbnailWidth && decodedHeight <= thumbnailHeight && imageDegree == 0) {
                    // if decoded bitmap width/height is less or equal than required thumbnail size,
                    //    copy-bitmap by decoded bitmap
                    if (decodedBitmap.getConfig() == null) {
                        outputThumbnailBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        outputThumbnailBitmap = decodedBitmap.copy(decodedBitmap.getConfig(), true);
                    }
                } else {
                    // Otherwise the bitmap is cropped to a centered square, then rotated and
                    // scaled in one matrix pass.
                    int cropStartX = 0;
                    int cropStartY = 0;
                    int cropWidth = decodedWidth;
                    int cropHeight = decodedHeight;
                    
                    Bitmap rotateBitmap = null;
                    Bitmap resizeBitmap = null;
                    
                    // Crop bitmap to a centered square
                    if (decodedWidth > decodedHeight) {
                        // landscape
                        // crop left and right side
                        cropStartX = (decodedWidth - decodedHeight) / 2;
                        cropWidth = decodedHeight;
                    } else if (decodedWidth < decodedHeight) {
                        // portrait
                        // crop top and bottom side
                        cropStartY = (decodedHeight - decodedWidth) / 2;
                        cropHeight = decodedWidth;
                    }
                    
                    // the cropped bitmap is square, so both scales are based on cropWidth
                    Matrix matrix = new Matrix();
                    // For example, a 200x200 thumbnail from an 800-pixel crop gives sx = sy =
                    // 0.25.
                    float sx = (float)thumbnailWidth / (float)cropWidth;
                    float sy = (float)thumbnailHeight / (float)cropWidth;
                    
                    // rotate Bitmap with imageDegree
                    if (imageDegree != 0) matrix.postRotate(imageDegree);
                    // resize Bitmap with (thumbnailWidth x thumbnailHeight) size
                    if (sx != 1f || sy != 1f) matrix.postScale(sx, sy, 0f, 0f);
                    
                    // The first `createBitmap` cuts out the square; the second applies the
                    // rotation and scale with filtering.
                    rotateBitmap = Bitmap.createBitmap(decodedBitmap, cropStartX, cropStartY, cropWidth, cropHeight);
                    if (rotateBitmap != null) {
                        resizeBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);
                    }
                    
                    if (resizeBitmap != null) {
                        // The result is a mutable copy, and both intermediates are recycled; the
                        // caller owns and must recycle the returned bitmap.
                        outputThumbnailBitmap = resizeBitmap.copy(resizeBitmap.getConfig(), true);
                        rotateBitmap.recycle();
                        resizeBitmap.recycle();
                    }
                }
                // The decoded bitmap is recycled on every path that decoded it.
                decodedBitmap.recycle();
                
                if (outputThumbnailBitmap == null) {
                    Log.w(TAG, "Can't create thumbnail bitmap.");
                }
            } else {
                Log.w(TAG, "Can't decode bitmap from file path: " + srcFilePath);
            }
        } else {
            Log.w(TAG, "Invalid image file path.");
        }
        return outputThumbnailBitmap;
    }

    /**
     * Nothing happens without a decor. A non-null uri opens the crop screen directly on that media
     * item; a null uri opens the image picker first. In both cases the result is cropped to the
     * decor's aspect ratio and written to a temp file under external storage.
     */
    private void gotoGallery(Uri uri) {
        
        PanelLayoutDecor panelLayoutDecor = null;
        if(mPanel != null){
            panelLayoutDecor = mPanel.getDecor();
        }
        
        if(panelLayoutDecor != null){
            int panelWidth =  panelLayoutDecor.getWidth();
            int panelHeight = panelLayoutDecor.getHeight();
            int aspectX = panelWidth;
            int aspectY = panelHeight;
            
            // Capping happens only when both sides exceed their limits, and it keeps the ratio.
            // For example, a 1000x600 decor with a width limit of 500 becomes 500x300; a portrait
            // decor is capped by the height limit instead.
            if(panelWidth > MAX_IMAGE_WIDTHSIZE && panelHeight > MAX_IMAGE_HEIGHTSIZE) {
                if(((float)panelWidth/(float)panelHeight)>=1) {
                    aspectX = MAX_IMAGE_WIDTHSIZE;
                    aspectY = (int) (((float)panelHeight/(float)panelWidth)*aspectX);
                } else {
                    aspectY = MAX_IMAGE_HEIGHTSIZE;
                    aspectX = (int) (((float)panelWidth/(float)panelHeight)*aspectY);
                }
            }
            
            String temppath = Environment.getExternalStorageDirectory()
                      .getAbsolutePath() + "";
            File file = new File(temppath);

            // Makes sure the directory exists before the temp file is created in it.
            if (!file.exists()) {
               file.mkdir();
            }
            String tempFilePath = Environment.getExternalStorageDirectory() + "/paneltemp.tmp";
            File tempFileObj = new File(file, "paneltemp.tmp");
            try {
               // The target file is created empty before the intent is sent, so the output uri
               // points at an existing file; a creation failure is ignored.
               if (!tempFileObj.exists()) {
                  tempFileObj.createNewFile();
               }
            } catch (IOException e) {
            }

            Intent it = null;
            
            if (uri != null) {
                it = new Intent();
                it.setClassName("com.android.gallery3d", "com.android.gallery3d.app.CropImage");
                it.setData(uri);
            } else {
                it = new Intent(Intent.ACTION_GET_CONTENT);
                it.putExtra("output", Uri.fromFile(tempFileObj));
                it.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
                it.setType("image/*");
            }
            
            // Output size equals the aspect values, so the crop is both shaped and sized to them.
            it.putExtra("output", Uri.fromFile(tempFileObj));
            it.putExtra("crop", "true");
            it.putExtra("scale", true);
            it.putExtra("aspectX", aspectX);
            it.putExtra("aspectY", aspectY);
            it.putExtra("outputX", aspectX);
            it.putExtra("outputY", aspectY);
            it.putExtra("scale", true);
            it.putExtra("scaleUpIfNeeded", true);
            it.putExtra("noFaceDetection", true);
            
            // The path is reported before launching, so the host knows where to read the result
            // when the activity returns.
            mCallback.setBackgroundPathName(tempFilePath);
            
            // The host returns the exception instead of throwing it: a missing gallery shows a
            // toast, and any other exception is logged.
            Exception e = ((PanelEditorMain)mContext).startActivityForResultLocked(it, PanelConst.PANEL_REQUEST_GALLERY);
            if (e instanceof ActivityNotFoundException) {
                PanelUtil.showToast(mContext, "Gallery not found!", Toast.LENGTH_SHORT);
            } else if (e != null) {
                Log.e(TAG, "Excpetion occurred: " + e);
            }
        }
    }
    
    /**
     * Cuts a region the size of the decor from the bitmap's center. The drawable must be a
     * `BitmapDrawable`, and the size is 0x0 without a decor. For example, a 1000x800 bitmap and a
     * 600x400 decor start the crop at (200, 200).
     */
    private Bitmap cropBitmapFromDrawable(Drawable drawable) {
        Bitmap targetBitmap = null;
        
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            
            PanelLayoutDecor decor = mPanel.getDecor();
            int cropWidth = (decor != null) ? decor.getWidth() : 0;
            int cropHeight = (decor != null) ? decor.getHeight() : 0;
            
            // center crop
            int cropStartX = (bitmap.getWidth() - cropWidth) / 2;
            int cropStartY = (bitmap.getHeight() - cropHeight) / 2;
            
            targetBitmap = Utilities.cropBitmap(bitmap, cropStartX, cropStartY, cropWidth, cropHeight);
        }
        return targetBitmap;
    }
    
    @Override
    public void onItemClick(String tabTag, final int position) {
        if (TAB_TAG[TAB_IMAGE].equals(tabTag)) {
            // Valid positions run from 0 to the number of presets; position 0 clears the
            // background and position p uses preset p-1.
            if (position < PanelResource.PANEL_BACKGROUND_PRESET_IDS.length+1) { // set background image
                if (position == 0) {
                    if (mPanel != null) {
                        mPanel.clearBackground();
                    }
                } else {
                    final Drawable drawable = getResources().getDrawable(PanelResource.PANEL_BACKGROUND_PRESET_IDS[position-1]); 
                    if (drawable != null) {
                        // The crop is posted, so it runs on the UI thread after the click handler
                        // returns.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = cropBitmapFromDrawable(drawable);
                                if (bitmap != null && mPanel != null) {
                                    mPanel.setBackgroundImage(bitmap, true);
                                }
                            }
                        });
                    }
                }
            }
        } else if (TAB_TAG[TAB_GALLERY].equals(tabTag)) {
            if (position == 0) { // gallery
                gotoGallery(null);
            } else { // image path in gallery
                // Position p maps to media id `mItemIds[p-1]`, appended to the external files
                // content uri; clicks beyond the known ids are ignored.
                if (mItemIds != null && position < mItemIds.length+1) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mItemIds[position-1]);
                    gotoGallery(uri);
                }
            }
        }
    }
    
    /**
     * Builds the path "temp.jpg" under the external storage root.
     */
    public String getTemporaryImagePath() {
        return getTemporaryImageDirPath() + "/" + "temp.jpg";        
    }
    
    public String getTemporaryImageDirPath() {
        String dir = Environment.getExternalStorageDirectory() +"";
        return dir;
    }
    
    /**
     * Marks the panel's current color, without alpha, as selected in the color view.
     */
    public void checkBackgroundColor() {
        int color = mPanel.getBackgroundColorNoAlpha();

        mPanelColor.setHistoryColor();
        mPanelColor.setSelectedColor(color);
    }
    
    /**
     * A transparent color dims the seek area to half, disables the bar and shows the "no color"
     * button. Any other color enables the bar and paints the button with it. Either way the bar is
     * set to the panel's alpha.
     */
    public void onBackgroundColorChanged() {
        if (mPanel != null) {
            int color = mPanel.getBackgroundColorNoAlpha();
            if (color ==Color.TRANSPARENT) {
                if (mSeekLayout != null) {
                    mSeekLayout.setAlpha(0.5f);
                }
                if (mSeekBar != null) {
                    mSeekBar.setEnabled(false);
                    mSeekBar.setFocusable(false);
                }
                
                mColorView.setBackgroundResource(R.drawable.btn_color_non_nor);
            } else {
                if (mSeekLayout != null) {
                    mSeekLayout.setAlpha(1.0f);
                }
                if (mSeekBar != null) {
                    mSeekBar.setEnabled(true);
                    mSeekBar.setFocusable(true);
                }

                mColorView.setBackgroundColor(color);
            }
            if (mSeekBar != null) { 
                mSeekBar.setProgress(mPanel.getBackgroundAlpha());
            }
            checkBackgroundColor();
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass resyncs the color view's selection with the panel.
        checkBackgroundColor();
    }
    
    /**
     * Builds the device thumbnails one at a time off the UI thread and pushes each finished one to
     * the gallery tab.
     */
    private class BitmapsLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before loading, the gallery tab, if showing, falls back to placeholders only.
            if (getCurrentTab() == TAB_GALLERY && mAdapter != null) {
                mAdapter.setItemBitmaps(R.drawable.thumb_view_gallery, null);
                mGallery.setAdapter(mAdapter);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts posts a placeholder reset to the UI thread and
            // creates nothing.
            if (isCancelled()) {
                // The gallery is a view, so it is reset on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentTab() == TAB_GALLERY && mAdapter != null) {
                            mAdapter.setItemBitmaps(R.drawable.thumb_view_gallery, null);
                            mGallery.setAdapter(mAdapter);
                        }
                    }
                });
                return null;
            }
            
            // Old thumbnails are recycled before the new array is made.
            releaseItemBitmaps();
            // The task keeps the arrays it started with, so a later setItemPathInfos call does not
            // change them under the loop.
            String[] itemPaths = mItemPaths;
            Rect[] itemSizes = mItemSizes;
            if (itemPaths != null) {
                int itemPathLength = itemPaths.length;
                Bitmap[] itemBitmaps = new Bitmap[itemPathLength];
                // The new array is stored in the field before it is filled, so progress updates
                // show the thumbnails made so far.
                mItemBitmaps = itemBitmaps;
                
                // Thumbnails are square: the tab content width minus twice the inner padding, for
                // both sides. For example, 120 px with 6 px padding gives 108x108.
                int innerPaddingSizeByPx = getResources().getDimensionPixelSize(R.dimen.tab_content_item_inner_padding) * 2;
                int thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.tab_content_width) - innerPaddingSizeByPx;
                int thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.tab_content_width) - innerPaddingSizeByPx;
                
                // A cancelled load stops at the next picture.
                for (int i = 0; i < itemPathLength && !isCancelled(); i++) {
                    // A null path leaves a null slot in the array.
                    if (itemPaths[i] != null) {
                        Bitmap bitmap = createThumbnailBitmapFromImagePath(itemPaths[i],
                                itemSizes[i].left, itemSizes[i].bottom, thumbnailWidth, thumbnailHeight);
                        if (bitmap != null) {
                            itemBitmaps[i] = bitmap;
                            // One progress update follows each successful thumbnail.
                            publishProgress();
                        }
                    }
                }
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            // Each new thumbnail is pushed to the adapter right away on the UI thread, but only
            // while the Gallery tab is showing and the load is not cancelled.
            if (!isCancelled() && getCurrentTab() == TAB_GALLERY && mAdapter != null) {
                mAdapter.setItemBitmaps(R.drawable.thumb_view_gallery, mItemBitmaps);
                mAdapter.updateView();
            }
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clears the reference once the load completes.
            mBitmapsLoad = null;
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A load started after this one was cancelled keeps its reference.
            if (mBitmapsLoad == this) {
                mBitmapsLoad = null;
            }
        }
    }
    
    @Override
    public void onCellIdChanged() {
        // On a cell change, the popup is cleared, the controls are resynced to the new cell's
        // color and the palette is hidden.
        if (mSeekBar != null) {
            clearSeekBarThumbLevelPopup();
        }
        onBackgroundColorChanged();
        hidePaletteView();
    }
    
    @Override
    public void onSpoidModeChanged(boolean spoidMode) {
        // Opens the tab when spoid mode ends and closes it when spoid mode starts.
        openTab(!spoidMode, true);
    }

    @Override
    public void onSpoidColorChanged(int color) {
        // A spoid pick snapshots undo, keeps the current alpha, refreshes the controls, records
        // the color in the history and redraws.
        onPrepareBgUndo();
        if (mPanel != null) {
            mPanel.setBackgroundColorAlpha(color, mPanel.getBackgroundAlpha());
        }
        onBackgroundColorChanged();
        onPaletteColorHistorySave(color);
        invalidate();
    }
    
    @Override
    public void onPaletteColorChanged(int color, boolean pushUndo) {
        // `pushUndo` is not read here; the palette asks for undo separately through
        // `onPalettePrepareUndo`.
        if (mPanel != null) {
            mPanel.setBackgroundColorAlpha(color, mPanel.getBackgroundAlpha());
        }
        onBackgroundColorChanged();
    }
    @Override
    public void onPalettePrepareUndo() {
        onPrepareBgUndo();
    }

    @Override
    public void onPaletteColorHistorySave(int color) {
        mLatelyColor = color;
        saveColorHistory();
    }
    
    @Override
    public void onColorSpoidSelected() {
        if (mPanel != null) { 
            mPanel.showSpoid(true);
        }
    }

    @Override
    public void onColorPaletteSelected() {
        // The palette circle resets only if a swatch was clicked since the last time the palette
        // opened.
        if (mColorViewClick) {
            mPalette.initPaletteColorCircle();
            mColorViewClick = false;
        }
        // The saturation shader is built from the panel's current color before the palette is
        // shown.
        mPalette.setSaturShader(mPanel.getBackgroundColorNoAlpha());
        mPalette.invalidate();
        mPaletteView.setVisibility(VISIBLE);
        mColorDefaultView.setVisibility(INVISIBLE);
    }

    @Override
    public void onColorItemClick(View ref, int color) {
        onPrepareBgUndo();
        if (mPanel != null) {
            mPanel.setBackgroundColorAlpha(color, mPanel.getBackgroundAlpha());
            // The flag is set only when a panel exists to take the color.
            mColorViewClick = true;
        }
        onBackgroundColorChanged();
    }

    private void onPrepareBgUndo() {
        if (mPanel != null) { 
            mPanel.onPrepareBgUndo();
        }
    }

    private void saveColorHistory() {
        // A value of 0 is never saved. The color view is updated only when the panel reports the
        // color as added, and the pending color is cleared either way.
        if (mLatelyColor != 0) {
            if (mPanel.addColorHistory(mLatelyColor)) {
                mPanelColor.historyColorChanged(mPanel.getColorHistoryList());
                mPanelColor.setSelectedColor(mLatelyColor);
            }
        }
        mLatelyColor = 0;
    }

    public void hidePaletteView() {
        // Hides the palette only if it is showing, and then brings back the default color view.
        if (mPaletteView.getVisibility() == VISIBLE) {
            mPaletteView.setVisibility(INVISIBLE);
            mColorDefaultView.setVisibility(VISIBLE);
        }
    }

    public boolean isPaletteViewVisible() {
        return mPaletteView.getVisibility() == VISIBLE;
    }
    
    private void clearSeekBarThumbLevelPopup() {
        // The main layout is looked up on each call and skipped if null.
        PanelLayoutMain mainLayout = (PanelLayoutMain)((PanelEditorMain)mContext).getEditorMainLayout();
        if (mainLayout != null) {
            mainLayout.clearSeekBarThumbLevelPopup();
        }
    }
}
