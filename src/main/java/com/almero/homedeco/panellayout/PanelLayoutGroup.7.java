package com.almero.homedeco.panellayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelResource;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.FastBitmapDrawable;
import java.util.List;

/**
 * Panel layout whose launch cells are driven from mEditCellList, indexed by cell id; most setters
 * update both the launch views and the matching CellInfo, and overloads without a cell id act on
 * mSelectedCellId.
 */
public class PanelLayoutGroup extends RelativeLayout {

    private Context mContext;
    
    private int mEditMode;
    private RelativeLayout mDecorLayout;
    private List<PanelDbUtil.CellInfo> mEditCellList;
    private int mSelectedCellId;
    private final CellMargin mCellMargin = new CellMargin();
    
    private boolean mTextMode;
    private boolean mTextSkip;
    
    private boolean mIsLabelVisible = false;

    private boolean mFirstLoading = false;

    /**
     * A non-empty title is applied to the title view as given; otherwise the title is derived from
     * the selected cell's type. Type 4 returns early, so nothing is stored and the layout is not
     * refreshed.
     */
    private void setLaunchTitleFromVIcon(String title) {
        PanelLayoutLaunch launch = getLaunch();
        if (launch!=null) {
            if ((!TextUtils.isEmpty(title)) && (launch.getTitle()!=null)) {
                launch.getTitle().setText(title);
            } else if (mEditCellList!=null) {
                PanelDbUtil.CellInfo info = mEditCellList.get(getSelectedCellId());
                if (info!=null) {
                    if (info.type==4) {
                        return;
                    } else if (info.type==1) {
                        String action = info.action;
                        AppEntry app = new AppEntry(null);
                        // For type 1, action holds a JSON app string, and the title becomes the
                        // label of its resolved launcher activity; if it doesn't resolve, title
                        // stays as passed in.
                        app = PanelDbUtil.parseJSONAppString(app, action);
                        
                        PackageManager pm = mContext.getPackageManager();
                        if (pm!=null && app.getPackageName()!=null && app.getClassName()!=null) {
                            Intent intent = new Intent();
                            intent.setClassName(app.getPackageName(), app.getClassName());
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            
                            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                            if (resolveInfo!=null && resolveInfo.activityInfo!=null) {
                                title = (String) resolveInfo.activityInfo.loadLabel(pm);
                                if (launch.getTitle()!=null) {
                                    launch.getTitle().setText(title);
                                }
                            }
                        }
                        
                    } else if (info.type==2) {
                        title =  getResources().getString(R.string.panellaunch_folder_hint);
                        if (launch.getTitle()!=null) {
                            launch.getTitle().setText(title);
                        }
                    }
                }
            }
            
            if (mEditCellList!=null && mEditCellList.get(getSelectedCellId())!=null) {
                // A null or empty title is stored as "" so later code can treat title as non-null.
                mEditCellList.get(getSelectedCellId()).title = TextUtils.isEmpty(title)?"":title;
                // mContext must be an Activity whose application is a DecoApplication; the casts
                // throw otherwise.
                if (mEditCellList.get(getSelectedCellId()).type==2
                        && (Activity)mContext!=null && ((Activity)mContext).getApplication()!=null) {

                    DecoApplication app = (DecoApplication) ((Activity)mContext).getApplication();
                    List<AppEntry> appEntryList = PanelDbUtil.parseJSONFolderString(mContext.getPackageManager(), mEditCellList.get(getSelectedCellId()).action, app.getSecretAppList());
                    // A folder keeps its name inside the action JSON as well, so action is rebuilt
                    // to keep it in step with title.
                    mEditCellList.get(getSelectedCellId()).action = PanelDbUtil.makeJSONFolderString(appEntryList, TextUtils.isEmpty(title)?"":title);
                }
            }
            setLaunchTitleLayout(true);
        }
    }

    public void setLaunchIconIndex(int cellId, int index) {
        // An out-of-range index is ignored entirely, so neither the view nor the cell changes.
        if (PanelUtil.isValidIndex(index, PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS)) {
            if ((getLaunch(cellId)!=null) && (getLaunch(cellId).getIcon()!=null)) {
                getLaunch(cellId).getIcon().setBackgroundResource(PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS[index]);
            }
            if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
                mEditCellList.get(cellId).iconIndex = index;
                // The preset wins over any earlier custom bitmap, so the bitmap is dropped here.
                mEditCellList.get(cellId).iconImage = null;
            }
        }
    }

    public void setLaunchIconIndex(int index) {
        setLaunchIconIndex(mSelectedCellId, index);
    }

    public void setLaunchIconResource(int cellId, int resId) {
        // A resource id whose index isn't valid is ignored by setLaunchIconIndex.
        setLaunchIconIndex(cellId, PanelUtil.getResIndex(resId, PanelResource.PANEL_LAUNCH_ICON_PRESET_IDS));
    }

    public void setLaunchIconResource(int resId) {
        setLaunchIconResource(mSelectedCellId, resId);
    }
    
    public void setLaunchIconBitmap(int cellId, Bitmap image) {
        if (image!=null && (getLaunch(cellId)!=null)) {
            getLaunch(cellId).getIcon().setBackground(new FastBitmapDrawable(image));
            // Needs mEditCellList to be non-null and the launch to have an icon view; iconIndex -1
            // marks the icon as a custom bitmap.
            PanelDbUtil.CellInfo cellinfo = mEditCellList.get(cellId);
            cellinfo.iconIndex = -1;
            cellinfo.iconImage = image;
            // Full alpha when the icon is drawn (icon+title or icon only); otherwise it is dimmed
            // to 80 of 255.
            getLaunch(cellId).getIcon().getBackground().setAlpha(cellinfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE || cellinfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ? 255:80);
        }
    }

    public void setLaunchIconBitmap(Bitmap image) {
        setLaunchIconBitmap(mSelectedCellId, image);
    }

    public void setLaunchClear(int cellId) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        if (launch!=null) {
            launch.setEdge(0);
            launch.getImage().setVisibility(View.GONE);
            launch.getTitleWrapper().setVisibility(View.GONE);
            launch.getIcon().setBackgroundResource(0);
            launch.getTitle().setText("");
            launch.getDelete().setVisibility(View.GONE);
            // The empty placeholder is shown only in edit mode 3.
            launch.getEmpty().setVisibility(mEditMode==3?View.VISIBLE:View.GONE);
            launch.getWidgetarea().setVisibility(View.GONE);
        }

        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            // Resets the cell to type 0 with no live area, icon, title or action.
            mEditCellList.get(cellId).type = 0;
            mEditCellList.get(cellId).liveIndex = -1;
            mEditCellList.get(cellId).livePosX = 0;
            mEditCellList.get(cellId).livePosY = 0;
            mEditCellList.get(cellId).liveWidth = 0;
            mEditCellList.get(cellId).iconIndex = -1;
            mEditCellList.get(cellId).title = "";
            mEditCellList.get(cellId).action = "";
            mEditCellList.get(cellId).skipDraw = 0;
        }
        enableObjectAlign();
    }

    public void setLaunchClear() {
        setLaunchClear(mSelectedCellId);
    }
	
    
    public void setLaunchTitle(int cellId, int type, String title, String action) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        // Needs mEditCellList to be non-null, since it is read here before any null check.
        invisibleLaunchTitle(cellId, mEditCellList.get(cellId).skipDraw);
        
        // A folder name stored in the action overrides the title parameter.
        String title_64Data = PanelDbUtil.parseJSONFolderNameBase64Data(action);
        if (title_64Data!=null)
            title = title_64Data;

        if (launch!=null) {
            launch.getImage().setVisibility(View.GONE);
            launch.getTitleWrapper().setVisibility(View.VISIBLE);
            launch.getTitle().setText(title);
            launch.getDelete().setVisibility(mEditMode==3?View.VISIBLE:View.GONE);
            launch.getEmpty().setVisibility(View.GONE);
            launch.getWidgetarea().setVisibility(View.GONE);
        }
        
        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            mEditCellList.get(cellId).type = type;
            mEditCellList.get(cellId).liveIndex = -1;
            mEditCellList.get(cellId).title = TextUtils.isEmpty(title)?"":title;
            mEditCellList.get(cellId).action = TextUtils.isEmpty(action)?"":action;
        }
    }

    public void setLaunchTitleLayout(boolean update) {
        setLaunchTitleLayout(update, mSelectedCellId);
    }

    /**
     * Sizes and places the title wrapper from the cell's span and skipDraw, then records where the
     * title content sits in livePosX, livePosY and liveWidth. Cells of type 3 are left untouched.
     */
    public void setLaunchTitleLayout(boolean update, int cellid) {
        final Resources res = mContext.getResources();
        PanelLayoutLaunch launch = getLaunch(cellid);
        
        if (launch!=null && mEditCellList!=null) {
            TextView titleView = launch.getTitle();
            
            PanelDbUtil.CellInfo cellInfo = mEditCellList.get(cellid);
            if (cellInfo!=null && cellInfo.type!=3) {
                boolean isOneCellSpanX = (cellInfo.spanX==1) ? true:false;
                // Measured title width plus the title's left margin, e.g. 130.6 px text + 8 px
                // margin gives 138.
                int titleLength = (int) ((int)titleView.getPaint().measureText(titleView.getText(), 0, titleView.getText().length()) + res.getDimension(R.dimen.launch_title_left_margin));
                
                View wrapper = launch.getTitleWrapper();
                if (wrapper!=null) {
                    int innerMargin = 0;
                    int totalWidth = 0;
                    
                    int cellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
                    
                    if (cellInfo.spanX==1) {
                        // spanX is 1 here, so this centres the icon: cellWidth 120 and icon width
                        // 72 give a margin of 24 on each side.
                        innerMargin = (cellWidth / cellInfo.spanX - (int) res.getDimension(R.dimen.launch_icon_width)) / 2;
                    } else {
                        innerMargin = (int) res.getDimension(R.dimen.launcher_margin);
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
                    if (cellInfo.spanX==1 && cellInfo.spanY==1) {
                        params.width = launch.getWidth();
                        params.height = launch.getWidth();
                        params.topMargin = 0;
                        params.leftMargin = 0;
                    } else if (cellInfo.spanX==1) {
                        params.width = launch.getWidth();
                        params.height = launch.getWidth();
                        
                        // on update the wrapper keeps its current position
                        if (!update) {
                            params.topMargin = (launch.getHeight()-params.height) / 2;
                            params.leftMargin = 0;
                        }
                    } else {
                        if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + titleLength + (innerMargin * 2);
                        } else if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ||
                                cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_NONE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + (innerMargin * 2);
                        } else {
                            totalWidth += titleLength + (innerMargin * 2);
                        }
                        
                        params.width = Math.min(totalWidth, launch.getWidth());
                        params.height = Math.min((int)res.getDimension(R.dimen.launch_icon_height) + (innerMargin * 2), launch.getHeight());
                        
                        // on update the wrapper keeps its current position
                        if (!update) {
                            // A nonzero saved margin is kept; only a zero margin is replaced by
                            // the centred value.
                            if (params.topMargin==0) {
                                params.topMargin = (launch.getHeight()-params.height) / 2;
                            }
                            if (params.leftMargin==0) {
                                params.leftMargin = (launch.getWidth()-params.width) / 2;
                            }
                        }
                        
                        // keep the wrapper inside the launch cell
                        if (params.leftMargin<0) {
                            params.leftMargin = 0;
                        } else if (params.leftMargin>(launch.getWidth()-totalWidth)) {
                            if ((launch.getWidth()-totalWidth)>0)
                                params.leftMargin = (launch.getWidth()-totalWidth);
                            else
                                params.leftMargin = 0;
                        }
                    }
                    
                    wrapper.setLayoutParams(params);

                    
                    View innerWrapper = wrapper.findViewById(R.id.launch_title_wrapper_inner);
                    LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) innerWrapper.getLayoutParams();
                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        innerParams.leftMargin = 0;
                        innerParams.rightMargin = (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                    } else {
                        innerParams.leftMargin = innerMargin;
                        innerParams.rightMargin = innerMargin;
                    }
                    innerParams.topMargin = innerMargin;
                    innerParams.bottomMargin = innerMargin;
                    innerWrapper.setLayoutParams(innerParams);
                    
                    
                    launch.setDeleteLayout(params.leftMargin+params.width, params.topMargin);
                    if (isOneCellSpanX==false && update==false) {
                        launch.setEdge(1);
                    }
                    launch.setWrapperPadding(innerMargin);

                    
                    // The content starts one innerMargin inside the wrapper;
                    // setLaunchTitleLayout(cellId, x, y) reverses this by subtracting innerMargin.
                    cellInfo.livePosX = params.leftMargin + innerMargin;
                    cellInfo.livePosY = params.topMargin + innerMargin;
                    int livewidth = 0;
                    if (isOneCellSpanX) {
                        livewidth = launch.getWidth()-(innerMargin*2);
                    } else {
                        // Width 300, margin 12, icon 72 and cellPadding 8 leave 196, so a 250 px
                        // title is limited to 196.
                        livewidth = Math.min(titleLength, launch.getWidth()-(innerMargin*2)-launch.getIcon().getMeasuredWidth()-cellInfo.cellPadding);
                    }
                    cellInfo.liveWidth = livewidth;

                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        // With a one-cell-wide title-only launch, a title shorter than
                        // spanx1_width is centred: spanx1_width 100 and title 60 give livePosX 20.
                        int spanx1_width = (int) res.getDimension(R.dimen.launch_icon_width) + (innerMargin*2) - (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                        boolean enablePosX = (titleLength<spanx1_width) ? true : false;
                        if (enablePosX) {
                            cellInfo.liveWidth = titleLength;
                            cellInfo.livePosX = (spanx1_width-titleLength)/2;
                        } else {
                            cellInfo.liveWidth = spanx1_width;
                            cellInfo.livePosX = 0;
                        }
                    }
                    
                    enableObjectAlign();
                }
            }
        }
    }
    
    /**
     * Restores a wrapper from stored content coordinates x and y, sized from CellMargin rather
     * than the launch view's current size.
     */
    public void setLaunchTitleLayout(int cellId, int x, int y) {
        PanelLayoutLaunch launch = getLaunch(cellId);
        if (launch!=null && mEditCellList!=null) {
            final Resources res = mContext.getResources();
            
            TextView titleView = launch.getTitle();
            
            PanelDbUtil.CellInfo cellInfo = mEditCellList.get(cellId);
            if (cellInfo!=null) {
                boolean isOneCellSpanX = (cellInfo.spanX==1) ? true:false;
                int titleLength = (int) ((int)titleView.getPaint().measureText(titleView.getText(), 0, titleView.getText().length()) + res.getDimension(R.dimen.launch_title_left_margin));
                
                int totalWidth = 0;

                int cellWidth = CellMargin.getCellWidth(mCellMargin, cellInfo);
                int cellHeight = CellMargin.getCellHeight(mCellMargin, cellInfo);
                
                int innerMargin = 0;
                if (cellInfo.spanX==1) {
                    innerMargin = (cellWidth / cellInfo.spanX - (int) res.getDimension(R.dimen.launch_icon_width)) / 2;
                } else {
                    innerMargin = (int) res.getDimension(R.dimen.launcher_margin);
                }
                
                View wrapper = launch.getTitleWrapper();
                if (wrapper!=null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
                    if (cellInfo.spanX==1 && cellInfo.spanY==1) {
                        params.width = cellWidth;
                        params.height = cellWidth;
                        params.topMargin = 0;
                    } else if (cellInfo.spanX==1) {
                        params.width = cellWidth;
                        params.height = cellWidth;
                        params.topMargin = y - (innerMargin);
                    } else {
                        if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                            // Unlike setLaunchTitleLayout(boolean, int), totalWidth leaves out the
                            // inner margins here; they are added when the width is set below.
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width) + titleLength;
                        } else if (cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_ICONONLY ||
                                cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_NONE) {
                            totalWidth += (int) res.getDimension(R.dimen.launch_icon_width);
                        } else {
                            totalWidth += titleLength;
                        }

                        params.width = Math.min((innerMargin*2)+totalWidth, cellWidth);
                        params.height = Math.min((int)res.getDimension(R.dimen.launch_icon_height) + (innerMargin * 2), cellHeight);
                        // x and y mark where content starts, so the wrapper begins one innerMargin
                        // earlier.
                        params.leftMargin = x - (innerMargin);
                        params.topMargin = y - (innerMargin);
                    }
                    wrapper.setLayoutParams(params);
                    
                    
                    View innerWrapper = wrapper.findViewById(R.id.launch_title_wrapper_inner);
                    LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) innerWrapper.getLayoutParams();
                    if (isOneCellSpanX && cellInfo.skipDraw==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        innerParams.leftMargin = 0;
                        innerParams.rightMargin = (int) res.getDimension(R.dimen.launcher_spanx_1_right_margin);
                    } else {
                        innerParams.leftMargin = innerMargin;
                        innerParams.rightMargin = innerMargin;
                    }
                    innerParams.topMargin = innerMargin;
                    innerParams.bottomMargin = innerMargin;
                    innerWrapper.setLayoutParams(innerParams);

                    launch.setDeleteLayout(params.leftMargin+params.width, params.topMargin);
                    if (mEditMode==3 && isOneCellSpanX==false) {
                        launch.setEdge(1);
                    }
                    
                    int skipdraw = cellInfo.skipDraw;
                    // When first loading, a stored liveWidth of 0 for skipDraw 1 or 3 is filled
                    // from the measured title.
                    if (mFirstLoading && (skipdraw==1 || skipdraw==3) && cellInfo.liveWidth==0) {
                        cellInfo.liveWidth = titleLength;
                    }
                }
                launch.setWrapperPadding(innerMargin);
            }
        }
    }
    
    /**
     * pushUndo records the state before the change. Types 1, 2 and 4 show the app, folder or
     * shortcut toast; other types apply silently.
     */
    public void setLaunchTitle(int id, int type, String title, String action, boolean pushUndo) {
        if (pushUndo) 
            pushUndo("undo_launch_add",null);
        
        setLaunchTitle(id, type, title, action);
        
        if (type==1) {
            PanelUtil.showToast(mContext, R.string.panellaunch_app_applied, Toast.LENGTH_SHORT);
        } else if (type==2) {
            PanelUtil.showToast(mContext, R.string.panellaunch_folder_applied, Toast.LENGTH_SHORT);
        } else if (type==4) {
            PanelUtil.showToast(mContext, R.string.panellaunch_shortcut_applied, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Sets icon and title visibility for the skip value and stores it as the cell's skipDraw.
     * Launches of item type 3 keep their visibility.
     */
    public void invisibleLaunchTitle(int cellId, int skip) {
        if (getLaunch(cellId)!=null) {
            PanelLayoutLaunch launch = getLaunch(cellId);
            // Outside edit mode 3 any dimming is removed, and only the parts the skip value
            // selects are shown.
            if (mEditMode!=3) {
                if (launch.getIcon().getBackground()!=null) {
                    launch.getIcon().getBackground().setAlpha(255);
                }
                if (launch.getItemType()!=3) {
                    if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_ICONONLY) {
                        launch.getIcon().setVisibility(View.VISIBLE);
                    } else {
                        launch.getIcon().setVisibility(View.GONE);
                    }
                    if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                        launch.getTitle().setVisibility(View.VISIBLE);
                    } else {
                        launch.getTitle().setVisibility(View.GONE);
                    }
                }
            } else {
                if (launch.getItemType()!=3) {
                    // In edit mode 3 the wrapper is hidden while the empty placeholder or widget
                    // area covers the cell.
                    if (launch.isEmptyVisible() || launch.isWidgetareaVisible()) {
                        launch.getTitleWrapper().setVisibility(View.GONE);
                    } else {
                        launch.getTitleWrapper().setVisibility(View.VISIBLE);
                    }
                    if (launch.getIcon()!=null) {
                        if (skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                            launch.getIcon().setVisibility(View.GONE);
                        } else {
                            if (launch.getIcon().getBackground()!=null) {
                                // LAUNCH_NONE keeps the icon visible in edit mode but dimmed to 80
                                // of 255.
                                if (skip==PanelLayoutLaunch.LAUNCH_NONE)
                                    launch.getIcon().getBackground().setAlpha(80);
                                else
                                    launch.getIcon().getBackground().setAlpha(255);
                            }
                            launch.getIcon().setVisibility(View.VISIBLE);
                        }
                    }
                    if (launch.getTitle()!=null) {
                        if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE || skip==PanelLayoutLaunch.LAUNCH_TITLEONLY) {
                            launch.getTitle().setVisibility(View.VISIBLE);
                        } else {
                            launch.getTitle().setVisibility(View.GONE);
                        }
                    }
                }
            }
            launch.getIcon().invalidate();
        }
        
        if (mEditCellList!=null && mEditCellList.get(cellId)!=null) {
            int i=skip;
            // a one-cell-wide filled launch shows only its icon instead of icon and title
            if (skip==PanelLayoutLaunch.LAUNCH_ICONTITLE) {
                if (mEditCellList.get(cellId).type!=0 && mEditCellList.get(cellId).spanX==1) {
                    i=PanelLayoutLaunch.LAUNCH_ICONONLY;
                }
            }
            mEditCellList.get(cellId).skipDraw = i;
        }
    }
    
    /**
     * Returns false as soon as any child's icon has a background; true when none does or there is
     * no decor layout.
     */
    public boolean isDisableLaunchTitleButton() {
        if (mDecorLayout!=null) {
            int count = mDecorLayout.getChildCount();
            
            for (int i=0; i<count; i++) {
                if (getLaunch(i).getIcon().getBackground()!=null) {
                    return false;
                }
            }
            return true;
        }
        
        return true;
    }
    
    public void checkLauncherTitleShown(List<PanelDbUtil.CellInfo> celllist) {
        // Ends true only for a null or empty list; any non-empty list leaves it false.
        mIsLabelVisible = true;
        if (celllist!=null && celllist.size()>0) {
            int cnt = celllist.size();
            for (int i=0; i<cnt; i++) {
                mIsLabelVisible = false;
            }
        }
    }
    
    public boolean isShownLaunchTitle() {
        return mIsLabelVisible;
    }
    
    public void setTextMode(boolean textMode) {
        mTextMode = textMode;
    }
    
    public boolean getTextMode() {
        return mTextMode;
    }
    
    public void setTextSkip(boolean textSkip) {
        mTextSkip = textSkip;
    }
    
}
