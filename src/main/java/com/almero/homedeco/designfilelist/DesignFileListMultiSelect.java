/*
 * Lets the user tick several design files or home-screen panels and apply one action to them. The
 * action comes from the mode in the launching intent or the saved state. onCreate builds the
 * action bar and two grids, then fills them from the design-file database, or from the home-screen
 * database in mode 4. The checked flag on each list item is the selection state. After each
 * change, getCheckedCount, setInSelectAllMode, updateSelectionMenu and checkMenuItemVisible
 * recompute the count, the select-all flag, the title and whether the confirm button is enabled.
 * Export and import start PanelImportExportActivity for a result and close this screen on
 * RESULT_OK.
 */
package com.almero.homedeco.designfilelist;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.DraggableGridViewListener;
import com.almero.homedeco.paneleditor.PanelImportExportActivity;
import com.almero.homedeco.paneleditor.PanelUtil;

import java.util.ArrayList;

public class DesignFileListMultiSelect extends Activity {
    private final String TAG = "DesignFileListMultiSelect";
    private final Boolean DEBUG = false;

    /**
     * Set to this activity in onCreate and used as the context for toasts, intents, file deletion
     * and the progress dialog; being static, the latest created instance overwrites it.
     */
    private static Context mContext;
    private View mCustomView;
    private TextView mSelectionText;

    /**
     * Top list. In mode 4 getHomeScreenList builds it with one entry per home-screen panel group;
     * in the other modes it holds the my-design entries from the design database, and mode 1 keeps
     * only those with a preview bitmap.
     */
    private ArrayList<DesignFileItemInfo> mMyDesignItemList;
    /**
     * Filled only in modes 2 and 3 and left null otherwise, so the code that walks it checks the
     * mode or null first.
     */
    private ArrayList<DesignFileItemInfo> mDownloadItemList;
    private ExpandableGridView mMyDesignThumbView;
    private ExpandableGridView mDownloadThumbView;
    private ThumbnailAdapter mMyDesignThumbnailAdapter;
    private ThumbnailAdapter mDownloadThumbnailAdapter;

    private View mMyDesignArrow;
    private View mDownloadArrow;
    // 1: upload, 2: export, 3: delete, 4: import home screens
    private int mMode;
    /**
     * Caller id from the "multi_call" extra; the value 3 swaps which layout slots the two lists
     * use, and the id is also passed to the upload helper.
     */
    private int mCallFragment;
    /**
     * True when the checked count equals the number of selectable items; decides whether the
     * drop-down entry selects or deselects everything.
     */
    private boolean mInSelectAll = false;
    /**
     * Export target flag from "export_storage"; read and saved only in mode 2 and forwarded to the
     * export activity.
     */
    private boolean mIsSdcard = false;

    private Button mConfirmButton;
    /**
     * Created only outside mode 1; mode 1 shows a plain count text instead.
     */
    private CustomMenu.DropDownMenu mSelectionMenu;

    private ScrollView mScrollView;
    /**
     * Tracks registration so that whichever of onUserLeaveHint and onDestroy runs first
     * unregisters once; unregistering a receiver that isn't registered throws
     * IllegalArgumentException.
     */
    private boolean mIsRegisterReceiver = false;

    private final BroadcastReceiver mDecoDbUpdateReceiver = new DecoDbUpdateReceiver();  
    private class DecoDbUpdateReceiver extends BroadcastReceiver {  
        @Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
            // The receiver is registered only in mode 4, so the mode test is a second guard; the
            // action matches the filter added in onCreate and ends the wait shown while the
            // database is being written.
            if (mMode == 4 && action.equals("com.almero.homedeco.action.DECODB_WRITING")) {
                CommonProgress.hideProgress();
            }
        }  
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();

        // finish() only schedules the close, so onCreate continues below with mMode still 0.
        if (bundle == null) {
            finish();
        } else {
            // On re-creation the saved state is used instead of the intent. Mode 4 restores the
            // checked group ids so getHomeScreenList can re-check those panels, and mode 2
            // restores the export target.
            if (savedInstanceState != null) {
                mMode = savedInstanceState.getInt("multi_mode");
                mCallFragment = savedInstanceState.getInt("multi_call");
                if (mMode == 4) {
                    mCheckedGroupIds = savedInstanceState.getIntArray(DESIGN_FILE_LIST_MULTI_SELECT_CHECKED_GROUP_IDS);
                } else if (mMode == 2) {
                    mIsSdcard = savedInstanceState.getBoolean("export_storage");
                }
            } else {
                mMode = bundle.getInt("multi_mode");
                // getInt returns 0 when the extra is absent, so 0 means no mode was given.
                if (mMode == 0) {
                    finish();
                }
                mCallFragment  = bundle.getInt("multi_call");
                if (mMode == 2) {
                    mIsSdcard = bundle.getBoolean("export_storage");
                }
            }
        }
        if (DEBUG) Log.d(TAG, "onCreate() mMode : " + mMode + ", mCallFragment : " + mCallFragment);

        mContext = this;

        // custom action bar setting
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar bar = getActionBar();
        mCustomView = getLayoutInflater().inflate(R.layout.action_bar_display_options_custom,	null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
        if (mMode == 1) {
            mSelectionText = (TextView) mCustomView.findViewById(R.id.selection_title);
            mSelectionText.setVisibility(View.VISIBLE);
            mCustomView.findViewById(R.id.selection_menu).setVisibility(View.GONE);
        } else {
            CustomMenu customMenu = new CustomMenu(this);
            mSelectionMenu = customMenu.addDropDownMenu((Button) mCustomView.findViewById(R.id.selection_menu),	R.menu.selection);
            // Looks a system drawable up by name; the result is 0 when the platform has none, and
            // the default background is kept.
            int id_spinner_bg = Resources.getSystem().getIdentifier("pt_spinner_ab_holo_light", "drawable", "android");
            if (id_spinner_bg != 0) {
                mCustomView.findViewById(R.id.selection_menu).setBackgroundResource(id_spinner_bg);
            }
            customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toggles: when everything is already checked it clears all, otherwise it
                    // checks all and expands any collapsed non-empty grid, flipping its arrow up
                    // so the newly checked items can be seen.
                    if (inSelectAllMode()) {
                        deselectAll();
                    } else {
                        selectAll();
                        if (mMyDesignItemList != null && mMyDesignItemList.size() > 0 
                                && mMyDesignThumbView.getVisibility() == View.GONE) {
                            mMyDesignThumbView.setVisibility(View.VISIBLE);
                            setArrowButtonImage(mMyDesignArrow, R.drawable.pt_separator_arrow_up_light);
                        }
                        if (mDownloadItemList != null && mDownloadItemList.size() > 0
                                && mDownloadThumbView.getVisibility() == View.GONE) {
                            mDownloadThumbView.setVisibility(View.VISIBLE);
                            setArrowButtonImage(mDownloadArrow, R.drawable.pt_separator_arrow_up_light);
                        }
                    }
                    // Redraws both grids and refreshes the count title, the select-all entry and
                    // the confirm button in one step.
                    notifyDataSetChanged();
                    return false;
                }
            });
        }
        View xButton = mCustomView.findViewById(R.id.actionbar_x_button);
        xButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishActivity();
            }
        });
        bar.setCustomView(mCustomView, params);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // load xml
        setContentView(R.layout.design_file_list_delete);
        // Kept for setScrollAble, which stops this view from taking over touch gestures.
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Grids and adapters must exist before the lists load, because both loaders hand their
        // lists to the adapters through setItems; the adapters are constructed here while the list
        // fields are still null.
        initButton();
        initGridViews();

        // In mode 4 the receiver is registered before the writing check, so a write that finishes
        // later still hides the progress dialog; cancelling the dialog closes the screen.
        if (mMode == 4) {
            IntentFilter decoDbUpdateIntentFilter = new IntentFilter();
            decoDbUpdateIntentFilter.addAction("com.almero.homedeco.action.DECODB_WRITING");  
            registerReceiver(mDecoDbUpdateReceiver, decoDbUpdateIntentFilter);
            mIsRegisterReceiver = true;

            DecoDb d = DecoApplication.getDb();
            if (d != null) {
                if (d.getDbWriting()) {
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                            CommonProgress.hideProgress();
                            finishActivity();
                        }
                    };

                    CommonProgress.showProgress(mContext, 
                            getResources().getString(R.string.design_file_list_loading_progress), false, cancelListener);
                }
            }
            getHomeScreenList();
        } else {
            getFileList();
        }

        // A fresh start clears any checked flags the loaded items carry. A restored start keeps
        // the flags and only recomputes the select-all flag from them.
        if (savedInstanceState == null) {
            deselectAll();
        } else {
            setInSelectAllMode(getCheckedCount());
        }

        // These run after loading because they read the list sizes and the checked count.
        updateSelectionMenu();
        initSeparatorView();
        checkMenuItemVisible();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by the home key drops the receiver and the progress dialog; the flag then keeps
        // onDestroy from unregistering a second time.
        if (mMode == 4 && mIsRegisterReceiver) {
            unregisterReceiver(mDecoDbUpdateReceiver);
            mIsRegisterReceiver = false;
            CommonProgress.hideProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMode == 4 && mIsRegisterReceiver) {
            unregisterReceiver(mDecoDbUpdateReceiver);
            mIsRegisterReceiver = false;
            CommonProgress.hideProgress();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen redraws the grids and recomputes the count-driven controls.
        notifyDataSetChanged();
    }

    /**
     * Group ids of checked panels, carried from the saved state to getHomeScreenList, which clears
     * the field after use.
     */
    private int[] mCheckedGroupIds;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("multi_mode", mMode);
        outState.putInt("multi_call", mCallFragment);

        // In mode 4 getCheckedCount counts only the top list, so the array has exactly one slot
        // per checked panel. For example, panels with ids 5, 8 and 9 where 5 and 9 are checked
        // give [5, 9]. When nothing is checked no key is written.
        if (mMode == 4) {
            final int checkedItemCount = getCheckedCount();
            if (checkedItemCount > 0) {
                mCheckedGroupIds = new int[checkedItemCount];

                int index = 0;
                for(DesignFileItemInfo item : mMyDesignItemList) {
                    if(item.checked) {
                        mCheckedGroupIds[index++] = item.groupId;
                    }
                }
                if(mCheckedGroupIds.length > 0) {
                    outState.putIntArray(DESIGN_FILE_LIST_MULTI_SELECT_CHECKED_GROUP_IDS, mCheckedGroupIds);
                }
            }
        } else if(mMode == 2) {
            outState.putBoolean("export_storage", mIsSdcard);
        }
    }

    private final String DESIGN_FILE_LIST_MULTI_SELECT_CHECKED_GROUP_IDS = "checked_groupids";
    /**
     * Request codes that onActivityResult uses to tell the export result from the import result.
     */
    private final int DESIGN_FILE_REQUEST_EXPORT = 100;
    private final int DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK closes the screen, and the import result also passes RESULT_OK on to this
        // activity's caller. Any other result only redraws, because the launch already cleared the
        // selection through deselectAll.
        switch(requestCode) {
        case DESIGN_FILE_REQUEST_EXPORT :
            if (resultCode == Activity.RESULT_OK) {
                finishActivity();
            } else {
                notifyDataSetChanged();
            }
            break;

        case DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN :
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, null);
                finishActivity();
            } else {
                notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The checked flags are cleared after the default back handling finishes the activity.
        deselectAll();
    }

    /**
     * A String overload that writes the count to the drop-down button; that button exists only
     * outside mode 1.
     */
    public void setTitle(String title) {
        mSelectionMenu.setTitle(title);
    }

    public void updateSelectionMenu() {
        final int checkedItemCount = getCheckedCount();
        // The plural form is picked by count, then the count is formatted into it; for example, 3
        // checked items use the plural form with 3 filled in.
        String format = getResources().getQuantityString(R.plurals.number_of_items_selected, checkedItemCount);

        if (mMode == 1) {
            mSelectionText.setText(String.format(format, checkedItemCount));
        } else {
            setTitle(String.format(format, checkedItemCount));

            MenuItem selectAllMenu = mSelectionMenu.findItem(R.id.action_select_all);
            if (selectAllMenu != null) {
                // Starts from the select-all state; the branch below sets the final title and
                // check mark from mInSelectAll.
                selectAllMenu.setChecked(false);
                selectAllMenu.setTitle(R.string.select_all);
                if (inSelectAllMode()) {
                    selectAllMenu.setChecked(true);
                    selectAllMenu.setTitle(R.string.deselect_all);
                } else {
                    selectAllMenu.setChecked(false);
                    selectAllMenu.setTitle(R.string.select_all);
                }
            }
        }
    }

    /**
     * Maps a grid to its list, and ignores any other grid. It sets the flag and the select-all
     * state, then refreshes everything. The shown click handlers use the list-based overload
     * instead.
     */
    public void setChecked(GridView gridView, int position, boolean value) {
        ArrayList<DesignFileItemInfo> selectedItem = null;
        if (gridView == mMyDesignThumbView) {
            selectedItem = mMyDesignItemList;    
        } else if (gridView == mDownloadThumbView) {
            selectedItem = mDownloadItemList;    
        } else {
            return;
        }

        DesignFileItemInfo item = selectedItem.get(position);
        item.checked = value;

        final int checkedItemCount = getCheckedCount();
        setInSelectAllMode(checkedItemCount);
        notifyDataSetChanged();
    }

    /**
     * Reads the flag from whichever list belongs to the given grid; the grid is expected to be one
     * of the two thumbnail grids.
     */
    public boolean getCheckedState(GridView gridView, int position) {
        ArrayList<DesignFileItemInfo> selectedItem = null;
        if (gridView == mMyDesignThumbView) {
            selectedItem = mMyDesignItemList;    
        } else if (gridView == mDownloadThumbView) {
            selectedItem = mDownloadItemList;    
        }
        DesignFileItemInfo item = selectedItem.get(position); 
        return item.checked;
    }

    public void setScrollAble(boolean isEnable) {
        // Passing false lets the ScrollView intercept touches again. Passing true stops it from
        // doing so, leaving the current gesture with the child view.
        if (isEnable) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void initButton() {
        Button cancelButton = (Button) findViewById(R.id.confirm_button_left);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishActivity();
            }
        });

        mConfirmButton = (Button) findViewById(R.id.confirm_button_right);
        mConfirmButton.setText(getButtonStringId());
        mConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Upload closes the screen right away. Export and import wait for their activity's
                // result. Delete closes only after it has removed something, and returns early
                // when nothing is checked or the database is missing.
                switch (mMode) {
                case 1:
                    uploadAppsPlay();
                    finishActivity();
                    break;

                case 2:
                    startExportActivity();
                    break;

                case 3:
                    deleteItems();
                    break;

                case 4:
                    importHomeScreens();
                    break;
                }
            }
        });
    }

    private int getButtonStringId() {
        // Falls back to -1 for a mode outside 1 to 4.
        int result = -1;

        switch (mMode) {
        case 1:
            result = R.string.design_file_list_button_upload;
            break;

        case 2:
            result = R.string.export;
            break;

        case 3:
            result = R.string.design_file_list_button_delete;
            break;

        case 4:
            result = R.string.string_import;
            break;

        }

        return result;
    }

    private void checkMenuItemVisible()
    {
        // The confirm button is enabled only while at least one item is checked.
        if (mConfirmButton != null) {
            int checkCount = getCheckedCount();
            if (checkCount > 0) {
                mConfirmButton.setEnabled(true);
            } else {
                mConfirmButton.setEnabled(false);
            }	
        }
    }

    private void initGridViews() {
        int topGridId, bottomGridId;

        // call fragment 3 swaps the my design and download grids
        if (mCallFragment == 3) {
            topGridId = R.id.thumb_view_02;
            bottomGridId = R.id.thumb_view_01;
        } else {
            topGridId = R.id.thumb_view_01;
            bottomGridId = R.id.thumb_view_02;
        }

        // The lists are still null here; getFileList or getHomeScreenList supplies the items later
        // through setItems.
        mMyDesignThumbnailAdapter = new ThumbnailAdapter(this, R.layout.design_file_list_thumb_item, mMyDesignItemList);
        mMyDesignThumbnailAdapter.setCheckMode(true);

        mMyDesignThumbView = (ExpandableGridView) findViewById(topGridId);
        mMyDesignThumbView.setAdapter(mMyDesignThumbnailAdapter);
        mMyDesignThumbView.setOnTouchListener(new DraggableGridViewListener(mMyDesignThumbView, this));
        mMyDesignThumbView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps toggle only while the adapter is in check mode; finishActivity turns check
                // mode off.
                if (mMyDesignThumbnailAdapter.isCheckMode()) {
                    if (mMyDesignItemList != null && position < mMyDesignItemList.size()) {
                        DesignFileItemInfo item = mMyDesignItemList.get(position);
                        // An item that is still being saved can't be selected; the tap only shows
                        // a toast.
                        if(item.isSaving == true) {
                            PanelUtil.showToast(mContext, R.string.design_file_list_saving, Toast.LENGTH_SHORT);
                        } else {
                            if (mMode == 1) {
                                // At the upload limit, only taps that would check a new item are
                                // refused, so a checked item can still be unchecked.
                                if (getCheckedCount() == DesignFileListConst.DESIGN_FILE_UPLOAD_MAX_COUNT && !item.checked) {
                                    PanelUtil.showToast(mContext, R.string.design_file_list_upload_max_toast, Toast.LENGTH_SHORT);
                                    return;
                                }
                            } else if (mMode == 4) {
                                // checking an unchecked item adds one to the import count; stop if that exceeds the limit
                                if (!item.checked && !checkImportHomeScreenCount(getCheckedCount() + 1)) {
                                    return;
                                }
                            }
                            // Flag and select-all state first, then the grid redraw, then the
                            // title and confirm button, which read the new count.
                            setChecked(mMyDesignItemList, position, !item.checked);
                            mMyDesignThumbnailAdapter.notifyDataSetInvalidated();
                            updateSelectionMenu();
                            checkMenuItemVisible();
                        }
                    }
                }
            }
        });

        mDownloadThumbnailAdapter = new ThumbnailAdapter(this, R.layout.design_file_list_thumb_item, mDownloadItemList);
        mDownloadThumbnailAdapter.setCheckMode(true);

        mDownloadThumbView = (ExpandableGridView) findViewById(bottomGridId);
        mDownloadThumbView.setAdapter(mDownloadThumbnailAdapter);
        mDownloadThumbView.setOnTouchListener(new DraggableGridViewListener(mDownloadThumbView, this));
        mDownloadThumbView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Download items have no saving or limit check; any tap toggles them.
                if (mDownloadThumbnailAdapter.isCheckMode()) {
                    if (mDownloadItemList != null && position < mDownloadItemList.size()) {
                        DesignFileItemInfo item = mDownloadItemList.get(position);
                        setChecked(mDownloadItemList, position, !item.checked);
                        mDownloadThumbnailAdapter.notifyDataSetInvalidated();
                        updateSelectionMenu();
                        checkMenuItemVisible();
                    }
                }
            }
        });
    }

    /**
     * Builds the header above each grid, using the same swap for caller 3 as initGridViews. An
     * empty section is hidden. The collapse arrow and header tap work only when both sections are
     * shown; with a single section the arrow is hidden and the header doesn't react.
     */
    private void initSeparatorView() {
        int topLayoutId, topSeparatorId, bottomLayoutId, bottomSeparatorId;
        if (mCallFragment == 3) {
            topLayoutId = R.id.bottom_grid;
            topSeparatorId = R.id.bottom_grid_separator;
            bottomLayoutId = R.id.top_grid;
            bottomSeparatorId = R.id.top_grid_separator;
        } else {
            topLayoutId = R.id.top_grid;
            topSeparatorId = R.id.top_grid_separator;
            bottomLayoutId = R.id.bottom_grid;
            bottomSeparatorId = R.id.bottom_grid_separator;
        }

        View topLayout = findViewById(topLayoutId);
        if (mMyDesignItemList.size() > 0) {
            View myDesignView = findViewById(topSeparatorId);
            TextView myDesignTitle = (TextView) myDesignView.findViewById(R.id.separator_title);
            if (mMode == 4) {
                myDesignTitle.setText(R.string.design_file_list_separator_homescreen);
            } else {
                myDesignTitle.setText(R.string.design_file_list_separator_mydesign);
            }
            mMyDesignArrow = myDesignView.findViewById(R.id.separator_arrow);
            
            if (mDownloadItemList == null || mDownloadItemList.size() <= 0) {
                mMyDesignArrow.setVisibility(View.GONE);    
            } else {
                myDesignView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setArrowButtonVisiblity(mMyDesignThumbView, mMyDesignArrow);
                    }
                });
            }
        } else {
            topLayout.setVisibility(View.GONE);    
        }

        View bottomLayout = findViewById(bottomLayoutId);
        // The download section is also hidden in mode 1.
        if (mDownloadItemList != null && mDownloadItemList.size() > 0 
                && mMode != 1) {
            View DownloadView = findViewById(bottomSeparatorId);
            TextView downloadTitle = (TextView) DownloadView.findViewById(R.id.separator_title);
            downloadTitle.setText(R.string.design_file_list_separator_download);
            mDownloadArrow = DownloadView.findViewById(R.id.separator_arrow);
            if (mMyDesignItemList == null || mMyDesignItemList.size() <= 0) {
                mDownloadArrow.setVisibility(View.GONE);    
            } else {
                DownloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setArrowButtonVisiblity(mDownloadThumbView, mDownloadArrow);
                    }
                });
            }
        } else {
            bottomLayout.setVisibility(View.GONE);    
        }
    }

    private void uploadAppsPlay() {
        String[] selectedFileNames = getFileNamesOfSelectedItems();
        // The selected file paths and the caller id go to the upload helper.
        DesignFileListUtil.uploadAppsPlay(mContext, selectedFileNames, mCallFragment);
    }


    private String[] getFileNamesOfSelectedItems() {
        // The array is sized by getCheckedCount, which counts the same lists under the same mode
        // test, so the loops fill it exactly. Top-list paths come first; for example, two checked
        // my-design files and one checked download in mode 3 give three paths in that order.
        String[] selectedFileNames = new String[getCheckedCount()];
        int i = 0;
        for (DesignFileItemInfo item : mMyDesignItemList) {
            if (item.checked) {
                selectedFileNames[i++] = item.filePath;
            }
        }
        if (mMode == 2 || mMode == 3) {
            for (DesignFileItemInfo item : mDownloadItemList) {
                if (item.checked) {
                    selectedFileNames[i++] = item.filePath;
                }
            }
        }

        if (DEBUG) Log.d(TAG, "getFileNamesOfSelectedItems() " + selectedFileNames);
        return selectedFileNames;
    }

    private void startExportActivity() {
        Intent intent = new Intent(mContext, PanelImportExportActivity.class);
        // The file names are read before deselectAll clears the flags; reversing the two calls
        // would send an array of nulls.
        intent.putExtra("MODE", 4);
        intent.putExtra("DesignFileNames", getFileNamesOfSelectedItems());
        intent.putExtra("export_storage", mIsSdcard);
        startActivityForResult(intent, DESIGN_FILE_REQUEST_EXPORT);
        deselectAll();
    }

    private void finishActivity() {
        // Clears the selection and turns check mode off before closing, so the grids stop toggling
        // items.
        deselectAll();
        if (mMyDesignThumbnailAdapter != null) {
            mMyDesignThumbnailAdapter.setCheckMode(false);
        }
        if (mDownloadThumbnailAdapter != null) {
            mDownloadThumbnailAdapter.setCheckMode(false);
        }
        finish();
    }

    private void deleteItems() {
        final int checkedItemCount = getCheckedCount();
        if (checkedItemCount == 0) {
            return;
        }
        
        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        if (designDb == null) {
            return;
        }

        ArrayList<String> deletedFilesMyDesign = new ArrayList<String>();
        ArrayList<String> deletedFilesDownload = new ArrayList<String>();

        // Each checked my-design item is removed from the database, and its file and preview are
        // deleted through the helper.
        for (DesignFileItemInfo item : mMyDesignItemList) {
            if (item.checked) {
                designDb.removeItemfromDb(item);
                deletedFilesMyDesign.add(item.filePath);

                DesignFileListUtil.deleteDesignFileAndPreview(mContext, item.filePath);
            }
        }
        if (mMode == 2 || mMode == 3) {
            // Downloads are deleted with Context.deleteFile, both the file and its preview, and
            // only in modes 2 and 3.
            for (DesignFileItemInfo item : mDownloadItemList) {
                if (item.checked) {
                    designDb.removeItemfromDb(item);
                    deletedFilesDownload.add(item.filePath);

                    mContext.deleteFile(item.filePath);
                    String previewFilePath = DesignFileListUtil.getDesignFilePreviewPath(mContext, item.filePath);
                    mContext.deleteFile(previewFilePath);
                }
            }
        }
        PanelUtil.showToast(mContext, mContext.getString(R.string.design_file_list_deleted), Toast.LENGTH_SHORT);

        // One update broadcast per section, sent only when that section lost files. Each carries
        // the section offset, action code 3 and the deleted paths.
        if (deletedFilesMyDesign.size() > 0) {
            DesignFileListUtil.sendUpdateBroadcast(mContext, DesignFileDb.MYDESIGN_OFFSET, 
                    3, deletedFilesMyDesign, null);
        }
        if (deletedFilesDownload.size() > 0) {
            DesignFileListUtil.sendUpdateBroadcast(mContext, DesignFileDb.DOWNLOAD_OFFSET, 
                    3, deletedFilesDownload, null);
        }

        finishActivity();
    }

    private void importHomeScreens() {
        final int checkedItemCount = getCheckedCount();
        if (checkedItemCount == 0) {
            return;
        }

        // Only the top list is read, since mode 4 keeps its panels there.
        ArrayList<Integer> groupIds = new ArrayList<Integer>();
        for (DesignFileItemInfo item : mMyDesignItemList) {
            if (item.checked) {
                groupIds.add(item.groupId);
            }
        }

        // call import function
        Intent intent = new Intent(mContext, PanelImportExportActivity.class);
        intent.putExtra("MODE", 3);
        // The ArrayList is sent through Intent's Serializable overload of putExtra.
        intent.putExtra("groupIds", groupIds);
        startActivityForResult(intent, DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN);

        deselectAll();
    }

    /**
     * Used by the tap handlers; updates the flag and the select-all state but redraws nothing, so
     * callers refresh the views. Returns the new count.
     */
    private int setChecked(ArrayList<DesignFileItemInfo> selectedItem, int position, boolean value) {
        DesignFileItemInfo item = selectedItem.get(position);
        item.checked = value;

        final int checkedItemCount = getCheckedCount();
        setInSelectAllMode(checkedItemCount);

        return checkedItemCount;
    }

    private void setInSelectAllMode(int checkedItemCount) {
        int countMyDesign = mMyDesignItemList.size();
        int count;
        // The selectable total includes downloads only in modes 2 and 3. For example, 4 my-design
        // items and 2 downloads in mode 3 with 6 checked set the flag to true; 5 checked set it to
        // false. With no items and none checked it is also true.
        if (mMode == 2 || mMode == 3) {
            int countDwonload = mDownloadItemList.size();
            count = countMyDesign + countDwonload;
        } else {
            count = countMyDesign;
        }

        if (checkedItemCount == count) {
            mInSelectAll = true;
        } else {
            mInSelectAll = false;    
        }
    }

    private int getCheckedCount() {
        int checkedItemCount = 0;

        if (mMyDesignItemList != null) {
            for (DesignFileItemInfo item : mMyDesignItemList) {
                if (item.checked) {
                    checkedItemCount++;
                }
            }
        } else if (mMode == 2 || mMode == 3) {
            if (mDownloadItemList == null) {
                return 0;
            }
        }

        if (mMode == 2 || mMode == 3) {
            if (mDownloadItemList != null) {
                for (DesignFileItemInfo item : mDownloadItemList) {
                    if (item.checked) {
                        checkedItemCount++;
                    }
                }
            }
        }
        return checkedItemCount;
    }

    private void selectAll() {
        // check state for import to homescreen library
        if (mMode == 4 &&
                checkImportHomeScreenCount(mMyDesignItemList.size()) == false) {
            return;
        }

        for (DesignFileItemInfo item : mMyDesignItemList) {
            if (!item.checked) {
                item.checked = true;
            }
        }

        if (mMode == 2 || mMode == 3) {
            for (DesignFileItemInfo item : mDownloadItemList) {
                if (!item.checked) {
                    item.checked = true;
                }
            }
        }

        mInSelectAll = true;
    }

    private boolean inSelectAllMode() {
        return mInSelectAll;
    }

    /**
     * Called on a fresh start, after launching export or import, on back and from finishActivity;
     * the select-all flag always ends false.
     */
    private void deselectAll() {
        for (DesignFileItemInfo item : mMyDesignItemList) {
            if (item.checked) {
                item.checked = false;
            }
        }

        if (mMode == 2 || mMode == 3) {
            for (DesignFileItemInfo item : mDownloadItemList) {
                if (item.checked) {
                    item.checked = false;
                }
            }
        }

        mInSelectAll = false;
    }

    private void getFileList() {
        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        // The design database and its result are used without a null check.
        ArrayList<DesignFileItemInfo> myDesignList = designDb.getItemsDb(DesignFileDb.MYDESIGN_OFFSET);

        mMyDesignItemList = new ArrayList<DesignFileItemInfo>();
        for (DesignFileItemInfo item : myDesignList) {
            // uploads skip items without a preview bitmap
            if ((mMode == 1) 
                    && (item.previewBitmap == null)) {
                continue;
            }
            mMyDesignItemList.add(item);
        }

        if (mMode == 2 || mMode == 3) {
            ArrayList<DesignFileItemInfo> downloadList = designDb.getItemsDb(DesignFileDb.DOWNLOAD_OFFSET);

            mDownloadItemList = new ArrayList<DesignFileItemInfo>();
            for (DesignFileItemInfo item : downloadList) {
                mDownloadItemList.add(item);
            }

            if (mMyDesignItemList.size() == 0 && mDownloadItemList.size() == 0) {
                if (DEBUG) Log.d(TAG, "getFileList() MyDesign : " + mMyDesignItemList.size() 
                        + " Download : " + mDownloadItemList.size());
                // finish() doesn't return, so the empty lists are still bound to the adapters
                // below.
                finish();
            }
        } else {
            if (mMyDesignItemList.size() == 0) {
                if (DEBUG) Log.d(TAG, "getFileList() MyDesign size is zero");
                finish();
            }
        }

        mMyDesignThumbnailAdapter.setItems(mMyDesignItemList);
        mMyDesignThumbView.setExpanded(true);

        // The download grid gets items only in modes 2 and 3.
        if (mMode == 2 || mMode == 3) {
            mDownloadThumbnailAdapter.setItems(mDownloadItemList);
            mDownloadThumbView.setExpanded(true);
        }
    }

    private void getHomeScreenList() {
        mMyDesignItemList = new ArrayList<DesignFileItemInfo>();

        DecoDb decoDb = DecoApplication.getDb();
        ArrayList<DecoItemInfo> list = decoDb.getDecoGroupListFromDb();
        if (list != null) {
            for (DecoItemInfo item : list) {
                // add only panel
                if (item.type == DecoItemInfo.TYPE_GROUP) {
                    DesignFileItemInfo dItem = new DesignFileItemInfo();
                    dItem.groupId = item.group;
                    dItem.previewBitmap = item.imageBitmap;
                    // Re-checks panels whose ids were saved before re-creation; ids with no
                    // matching group are ignored.
                    if (mCheckedGroupIds != null && mCheckedGroupIds.length > 0) {
                        for(int id : mCheckedGroupIds) {
                            if(dItem.groupId == id) {
                                dItem.checked = true;
                            }
                        }
                    }
                    mMyDesignItemList.add(dItem);
                }
            }
        }

        // Cleared so the restored ids apply only to this first load.
        mCheckedGroupIds = null;
        mMyDesignThumbnailAdapter.setItems(mMyDesignItemList);
        mMyDesignThumbView.setExpanded(true);
    }

    private boolean checkImportHomeScreenCount(int selectedCount) {
        DesignFileDb designDb = DecoApplication.getDesignFileDb();
        int myDesignCount = designDb.getMyDesignCount();
        // The count of designs already saved plus the number to import must not pass the limit.
        // For example, if the limit were 20, 18 saved designs and 3 selected panels give 21, so it
        // returns false and the toast reports 2 remaining.
        if (myDesignCount + selectedCount > DEFAULT_MAX_ITEM_COUNT) {
            showMaxToast(DEFAULT_MAX_ITEM_COUNT - myDesignCount);
            return false;
        }
        return true;
    }
    /**
     * An instance final field, set when the object is constructed, so its place after the method
     * that reads it doesn't matter.
     */
    private final int DEFAULT_MAX_ITEM_COUNT = DesignFileListConst.DESIGN_FILE_LIST_MAX_COUNT;
    private void showMaxToast(int remainCount) {
        String toastMsg = getResources().getString(R.string.design_file_list_max_toast, remainCount);
        PanelUtil.showToast(mContext, toastMsg, Toast.LENGTH_SHORT);
    }

    private void notifyDataSetChanged() {
        // Null checks let this run before initGridViews has created the adapters.
        if (mMyDesignThumbnailAdapter != null) {
            mMyDesignThumbnailAdapter.notifyDataSetChanged();
        }
        if (mDownloadThumbnailAdapter != null) {
            mDownloadThumbnailAdapter.notifyDataSetChanged();
        }
        updateSelectionMenu();
        checkMenuItemVisible();
    }

    private void setArrowButtonVisiblity(View gridView, View imageButton) {
        // Collapsing a grid shows the down arrow and expanding it shows the up arrow; the menu's
        // select-all uses the same images.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            setArrowButtonImage(imageButton, R.drawable.pt_separator_arrow_down_light);
        } else {
            gridView.setVisibility(View.VISIBLE);
            setArrowButtonImage(imageButton, R.drawable.pt_separator_arrow_up_light);
        }
    }

    private void setArrowButtonImage(View imageButton, int resourceId) {
        // The arrow is drawn as the view's background, not as an image source.
        imageButton.setBackgroundResource(resourceId);
    }
}
