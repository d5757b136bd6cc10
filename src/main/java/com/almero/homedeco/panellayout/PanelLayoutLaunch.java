/*
 * Shows one launch cell in the panel editor and lets the user drag, align and delete what it
 * holds. init() binds the inflated child views and installs the touch and delete listeners. A
 * touch on the sticker image or title wrapper runs preMove() on down, which pushes an undo entry
 * and records the grab offset, then setMove() on each move. setMove() clamps the view's margins,
 * moves the delete button with it and writes the new position into the shared CellInfo. setAlign()
 * moves the same view from flag bits, then re-places the delete button and updates CellInfo in the
 * same way.
 */
package com.almero.homedeco.panellayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelUtil;

public class PanelLayoutLaunch extends RelativeLayout {
    /**
     * Display modes compared against the cell's skipDraw value; of these, only LAUNCH_TITLEONLY is
     * tested in this class.
     */
    public static int LAUNCH_ICONTITLE  = 0;
    public static int LAUNCH_NONE       = 1;
    public static int LAUNCH_ICONONLY   = 2;
    public static int LAUNCH_TITLEONLY  = 3;

    /**
     * Edge states passed to setEdge and setLiveStickerEdge; each one picks the background drawable
     * drawn around the movable view.
     */
    public static final int LAUNCH_ITEM_NORMAL  = 0;
    public static final int LAUNCH_ITEM_SELECT  = 1;
    public static final int LAUNCH_ITEM_TOUCH   = 2;

    private ImageView mImage;
    private View mWrapper;
    private TextView mTitle;
    private ImageView mIcon;    
    private ImageView mDelete;
    private ImageView mEmpty;
    private TextView mWidgetArea;
    /**
     * Cell record shared with the panel; setObjectInfo writes positions and widths into it in
     * place, so callers reading it see each drag or align as it happens.
     */
    private PanelDbUtil.CellInfo mCellInfo;
        
    private PanelLayoutGroup mPanel;

    private int mLiveStickerPaddingLeft = 0;
    private int mLiveStickerPaddingTop = 0;
    
    /**
     * Offset from the finger's raw position to the view's margins at touch-down, kept so a drag
     * preserves the point where the view was grabbed.
     */
    private float mMarginX;
    private float mMarginY;
    /**
     * Last raw position applied by setMove, used to skip events that did not move.
     */
    private float mPrevX;
    private float mPrevY;
    
    /**
     * Added to the wrapper's margins when they are stored in CellInfo, so the stored position is
     * the inner content position rather than the wrapper's outer edge.
     */
    private int mWrapperPadding = 0;
    private int mDeleteMarginTop = 0;
    private int mDeleteMarginRight = 0;

    public PanelLayoutLaunch(Context context) {
        super(context);
    }
        
    public PanelLayoutLaunch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
        
    public PanelLayoutLaunch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must run after the layout's children are inflated, since each view is looked up by id; any
     * that are missing stay null, which is why the other methods null-check them. The id becomes
     * the cell index.
     */
    public void init(PanelLayoutGroup panel, int index, PanelDbUtil.CellInfo obj) {
        setId(index);
        mPanel = panel;
        mCellInfo = obj;
        
        mImage = (ImageView)findViewById(R.id.launch_image);    
        mWrapper = (View)findViewById(R.id.launch_title_wrapper);
        mIcon = (ImageView)findViewById(R.id.launch_icon);
        mTitle = (TextView)findViewById(R.id.launch_title);
        mDelete = (ImageView)findViewById(R.id.launch_delete);
        mEmpty = (ImageView)findViewById(R.id.launch_empty);
        mWidgetArea = (TextView)findViewById(R.id.launch_widgetarea);
        
        mDeleteMarginTop = (int)getResources().getDimension(R.dimen.launch_delete_top_margin);
        mDeleteMarginRight = (int)getResources().getDimension(R.dimen.launch_delete_right_margin);
        
        setImageListner(mImage);
        setImageListner(mWrapper);
        setDeleteListner(mDelete);
    }
    
    /**
     * Copies the view's layout margins into CellInfo. Example: a sticker at leftMargin 40 with
     * left padding 6 stores livePosX 46.
     */
    private void setObjectInfo(View v) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
            if (params != null) {
                if (v == mImage) {
                    mCellInfo.livePosX = params.leftMargin + mLiveStickerPaddingLeft;
                    mCellInfo.livePosY = params.topMargin + mLiveStickerPaddingTop;
                } else if (v == mWrapper) {
					// Without braces this guard covers only the livePosX line; the Y position and
					// width are stored for the wrapper in every case.
					if (!(mCellInfo.spanX == 1 && mCellInfo.skipDraw == LAUNCH_TITLEONLY))
                    mCellInfo.livePosX = params.leftMargin + mWrapperPadding;  // left
					mCellInfo.livePosY = params.topMargin + mWrapperPadding;
					// Uses the title's current on-screen width, so the value is only meaningful
					// after the title has been laid out.
					mCellInfo.liveWidth = mTitle.getWidth();
                }        
            }
        }
    }

    public ImageView getImage() {
        return mImage;
    }
    
    public View getTitleWrapper() {
        return mWrapper;
    }
    
    public ImageView getIcon() {
        return mIcon;
    }        

    public TextView getTitle() {
        return mTitle;
    }        

    public ImageView getDelete() {
        return mDelete;
    }
    
    public ImageView getEmpty() {
        return mEmpty;
    }        

    public TextView getWidgetarea() {
        return mWidgetArea;
    }

    private void setEmptyOnClickListener(View view) {
        if (view != null) {
            // The view's context must be a PanelEditorMain, or this cast throws ClassCastException
            // when the listener is set up.
            final PanelEditorMain editor = (PanelEditorMain)getContext();            
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null && editor.getPanelTabLaunch() != null) { 
                        editor.getPanelTabLaunch().showLaunchMenu(true);
                    }
                }                
            });
        }
    }
    
    private boolean isLiveStickerVisible() {
        if (mImage != null && mImage.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    
    public boolean isEmptyVisible() {
        if (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    
    public boolean isWidgetareaVisible() {
        if (mWidgetArea != null && mWidgetArea.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }	

    /**
     * A live sticker can move only while its image is visible; any other cell can move only when
     * the empty placeholder is hidden and the cell spans more than one unit in at least one
     * direction.
     */
    private boolean isCanItemMove() {
        boolean ret = false;
        // type 3 is a live sticker
        if (mCellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
            ret = isLiveStickerVisible();
        } else {
            if (mCellInfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE && !isEmptyVisible()) {
                if (mCellInfo.spanX != 1 || mCellInfo.spanY != 1) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns the transparent drawable for non-movable items and for the normal state, so a fixed
     * 1x1 cell never shows a selection outline.
     */
    private int getEdgeResourcesId(int state) {
        int id = R.drawable.transparent;
        
        if (isCanItemMove()) {
            switch(state) {
                case LAUNCH_ITEM_NORMAL:
                    break;
                
                case LAUNCH_ITEM_SELECT:
                    id = R.drawable.edit_line_nor_02;
                    break;
                
                case LAUNCH_ITEM_TOUCH:
                    id = R.drawable.edit_line_touch_02;
                    break;
            }
        }
    
        return id;
    }        

    /**
     * Draws the outline on the view that is actually dragged: the image for live stickers, the
     * title wrapper for all other types.
     */
    public void setEdge(int state) {
        final int id = getEdgeResourcesId(state);
        
        if (mCellInfo != null && mCellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
            if (mImage != null) {
                mImage.setBackgroundResource(id);
            }
        } else {
            if (mWrapper != null) {          
                mWrapper.setBackgroundResource(id);
            }
        }   
    }            
    
    /**
     * Like setEdge, but the outline depends only on the sticker image being visible and always
     * goes on the image.
     */
    public void setLiveStickerEdge(int state) {
        int id = R.drawable.transparent;
        if (isLiveStickerVisible()) {
            switch(state) {
                case LAUNCH_ITEM_NORMAL:
                    break;
                
                case LAUNCH_ITEM_SELECT:
                    id = R.drawable.edit_line_nor_02;
                    break;
                
                case LAUNCH_ITEM_TOUCH:
                    id = R.drawable.edit_line_touch_02;
                    break;
            }
        
        }
    
        if (mImage != null) {
            mImage.setBackgroundResource(id);
        }
    }    
    
    private void setImageListner(View image) {
        if (image != null) {
            image.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // touches are handled only in edit mode 3
                    if (mPanel == null || mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                        // Raw screen coordinates are used because view-relative ones shift as the
                        // dragged view itself moves, which would make the drag jitter.
                        final float x = event.getRawX();
                        final float y = event.getRawY();                   
                        
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                preMove(x, y, v);
                                setEdge(LAUNCH_ITEM_TOUCH);
                                break;
							// On release the item shows the selected outline, the final position
							// is applied, and the settings view is shown; the layout is offset
							// only when that call reports true.
							case MotionEvent.ACTION_UP:	
								if(event.getAction() != MotionEvent.ACTION_MOVE) {
                                    setEdge(LAUNCH_ITEM_SELECT);
                                }
								
								setMove(x, y, v);
								if (mPanel != null) {
									if(mPanel.setLaunchSettingViewVisibility(true)) {
										mPanel.setLayoutYOffsetWhenSelectedCell();
									}
								}
								break;
                            case MotionEvent.ACTION_MOVE:
                            // A cancel also restores the selected outline; a move only drags.
                            case MotionEvent.ACTION_CANCEL:
                                if(event.getAction() != MotionEvent.ACTION_MOVE) {
                                    setEdge(LAUNCH_ITEM_SELECT);
                                }
                                setMove(x, y, v);
                                break;
                        }
                        // Consuming the down event is what makes the view receive the following
                        // move and up events of the gesture.
                        return true;
                    }
                    return false;
                }
            });            
        }
    }
    
    /**
     * The undo entry is pushed at touch-down, before any margin changes, so one drag gesture can
     * be undone as one step.
     */
    private void preMove(float x, float y, View view) {
        if (mPanel != null) {
            mPanel.pushUndo("undo_launch_move", null);
        }
        if (view != null) {
            mPrevX = x;
            mPrevY = y;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();            
            // Example: a touch at raw x 150 on a view with leftMargin 30 stores 120, so a later
            // move to 170 sets leftMargin 50.
            mMarginX = x - params.leftMargin;
            mMarginY = y - params.topMargin;
        }
    }
    
    private void setMove(float x, float y, View view) {            
        // Events at the same position as the last applied one do nothing, which avoids needless
        // relayouts.
        if (!(PanelUtil.equalf(x, mPrevX) && PanelUtil.equalf(y, mPrevY))) {
            if (view != null && view == mWrapper) {
                // The title wrapper of a 1x1 cell is fixed in place; returning here also leaves
                // mPrevX and mPrevY unchanged.
                if (mCellInfo.spanX == 1 && mCellInfo.spanY == 1) {
                    return;
                }
            }
            mPrevX = x;
            mPrevY = y;
            
            if (view != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();                
                if (params != null) {
                    params.leftMargin = (int)(x - mMarginX);      
                    params.topMargin = (int)(y - mMarginY);
                    
                    // Margins are clamped so the view stays inside this layout. Example: layout
                    // width 300 and view width 200 allow a leftMargin of 0 to 100, so 120 becomes
                    // 100.
                    if (params.leftMargin < 0) {
                        params.leftMargin = 0;
                    } else if (params.leftMargin > getWidth() - view.getWidth()) {
                        params.leftMargin = getWidth() - view.getWidth();
                    }                    
                    
                    if (params.topMargin < 0) {
                        params.topMargin = 0;
                    } else if (params.topMargin > getHeight() - view.getHeight()) {
                        params.topMargin = getHeight() - view.getHeight();
                    }                    

                    view.setLayoutParams(params);
                    
                    if (mDelete != null) {
                        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams)mDelete.getLayoutParams();
                        if (deleteParams != null) {
                            // The delete button sits at the view's right edge, capped at the
                            // layout's width. Example: left 100, view width 200, layout 250,
                            // button 40, right margin 5 gives min(300, 250) - 40 - 5 = 205.
                            deleteParams.leftMargin = Math.min(params.leftMargin + view.getWidth(), getWidth()) - deleteParams.width - mDeleteMarginRight;
				deleteParams.topMargin = params.topMargin + mDeleteMarginTop;
                            mDelete.setLayoutParams(deleteParams);
                        }
                    }                                
                    // Called after the params are set, so CellInfo receives the clamped position
                    // and not the raw one.
                    setObjectInfo(view);
                }                      
            }                       
        }
    }
    
    private void setDeleteListner(View image) {
        if (image != null) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only acts in the launch edit mode and when a panel is attached; the
                    // undo entry is pushed before the clear so the cell's previous state is
                    // recorded.
                    if (mPanel == null || mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                        if (mPanel != null) {	
                            mPanel.pushUndo("undo_launch_delete", null);
                            mPanel.setLaunchClear();                            
                            mPanel.enableObjectAlign();
                            mPanel.getLaunch().getEmpty().setVisibility(View.VISIBLE);
                            mPanel.setLaunchSettingViewVisibility(false);                            
                        }
                    }
                }
            });
        
        }
    }
    
    /**
     * A horizontal and a vertical flag are each checked in a fixed order, and only the first match
     * on each axis is applied. Centering uses the view's params size. Example: layout width 300
     * and width 100 give leftMargin 100.
     */
    public void setAlign(int type) {
        View object;
        if (mCellInfo != null && mCellInfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE) {
            object = mImage;
        } else {
	        object = mWrapper;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)object.getLayoutParams();
        if (params != null) {
            // horizontal bits: 8 left, 16 center, 32 right, 256/512 nudge left/right
            if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_LEFT)) {
                params.leftMargin = 0;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_HCENTER)) {
                params.leftMargin = (getWidth() - params.width) / 2;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_RIGHT)) {
                params.leftMargin = getWidth() - params.width;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_MOVE_LEFT)) {
                // Example: leftMargin 2 passes the check and becomes max(-1, 0) = 0, but
                // leftMargin 1 fails it and stays 1.
                if (params.leftMargin - 1 > 0) {
                    // A nudge moves the object by 3 px per call, but not past the layout edge.
                    params.leftMargin = Math.max(params.leftMargin - 3, 0);
                }
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_MOVE_RIGHT)) {
                // Same bound as the left nudge, mirrored against the rightmost allowed margin of
                // layout width minus view width.
                if (params.leftMargin + 1 < getWidth() - params.width) {
                    params.leftMargin = Math.min(params.leftMargin + 3, getWidth() - params.width);
                }
            }
            
            // vertical bits: 1 top, 2 center, 4 bottom, 64/128 nudge up/down
            if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_TOP)) {
                params.topMargin = 0;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_VCENTER)) {
                params.topMargin = (getHeight() - params.height) / 2;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_ALIGN_BOTTOM)) {
                params.topMargin = getHeight() - params.height;
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_MOVE_UP)) {
                if (params.topMargin - 1 > 0) {
                    params.topMargin = Math.max(params.topMargin - 3, 0);
                }
            } else if (PanelUtil.containBit(type, PanelLayoutConst.PANEL_MOVE_DOWN)) {
                if (params.topMargin + 1 < getHeight() - params.height) {
                    params.topMargin = Math.min(params.topMargin + 3, getHeight() - params.height);
                }            
            }
            
            object.setLayoutParams(params);
        }
        
        // The delete button is re-placed and CellInfo is updated even when the params are null, so
        // both follow the object's current margins.
        setDeleteLayout();
        setObjectInfo(object);
    }

    /**
     * Skipped for 1x1 cells. Otherwise the button follows the first visible view in the order live
     * sticker, widget area, title wrapper, using the measured width, so it needs a completed
     * measure pass.
     */
    public void setDeleteLayout() {
        if (!(mCellInfo != null && mCellInfo.spanX == 1 && mCellInfo.spanY == 1)) {
            RelativeLayout.LayoutParams params = null;    
            int width = 0;
            
            if (mImage != null && isLiveStickerVisible()) {
                params = (RelativeLayout.LayoutParams)mImage.getLayoutParams();
                width = mImage.getMeasuredWidth();
            } else if (mWidgetArea != null && isWidgetareaVisible()) {
                params = (RelativeLayout.LayoutParams)mWidgetArea.getLayoutParams();
                width = mWidgetArea.getMeasuredWidth();
            } else if (mWrapper != null) {
                params = (RelativeLayout.LayoutParams)mWrapper.getLayoutParams();            
                width = mWrapper.getMeasuredWidth();            
            }
            
            if (params != null) {
                setDeleteLayout(params.leftMargin + width, params.topMargin);
            }
        }
    }
    
    /**
     * rightAlign is the x of the right edge the button hugs; its left margin is that edge minus
     * the button width and the right margin.
     */
    public void setDeleteLayout(int rightAlign, int topAlign) {
        if (mDelete != null) {
            RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams)mDelete.getLayoutParams();         
            deleteParams.leftMargin = rightAlign - mDeleteMarginRight - deleteParams.width;            
            deleteParams.rightMargin = 0;
            deleteParams.topMargin = topAlign + mDeleteMarginTop;
            // Dropping the parent-right rule lets the left margin set the button's position
            // instead of pinning it to the layout's right edge.
            deleteParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mDelete.setLayoutParams(deleteParams);
        }
    }
    
    /**
     * Valid only after init has supplied a CellInfo.
     */
    public int getItemType() {
        return mCellInfo.type;
    }
    
    public void setWrapperPadding(int padding) {
        mWrapperPadding = padding;
    }
    
    public void setLiveStickerPaddingLeft(int padding) {
        mLiveStickerPaddingLeft = padding;
    }

    public void setLiveStickerPaddingTop(int padding) {
        mLiveStickerPaddingTop = padding;
    }
    
    /**
     * Turns the cell into a widget area: the title wrapper is hidden, icon and title are cleared,
     * and the delete button is pinned to the cell's top-right corner. The widget area gets this
     * layout's own width and height, and the empty placeholder is hidden. Nothing happens when
     * there is no empty view.
     */
    public void setWidgetArea(boolean visible) {
        if (mEmpty != null) {
            ViewGroup.LayoutParams layout_params = getLayoutParams();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout_params.width, layout_params.height);
            // The delete button is shown only in the launch edit mode; in other modes its
            // visibility is left as it was.
            if (mDelete != null && mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH) {
                mDelete.setVisibility(View.VISIBLE);
            }
            
            if (mWrapper != null) {
                mWrapper.setVisibility(View.GONE);                
            }

            if (mIcon != null) {
                mIcon.setBackgroundResource(0);
            }

            if (mTitle != null) {
                mTitle.setText("");
            }
		    setDeleteLayout(layout_params.width, 0);	                
            
            if (mWidgetArea != null) {
                mWidgetArea.setVisibility(visible == true ? View.VISIBLE : View.GONE);
                mWidgetArea.setLayoutParams(params);
            }

            mEmpty.setVisibility(View.GONE);
        }
    }
    
    public PanelDbUtil.CellInfo getCellInfo() {
        return mCellInfo;
    }    
}
