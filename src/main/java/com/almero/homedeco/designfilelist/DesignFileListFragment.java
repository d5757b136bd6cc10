/*
 * Shows the user's design files in a grid and runs the menu actions on them: upload, import and
 * export, delete, and a help link. Each menu handler first checks free internal space through
 * checkFreeInternalMemroy, then opens DesignFileListMultiSelect, PanelImportExportActivity or
 * PanelEditorMain with mode extras. Results from the editor and import screens come back through
 * onActivityResult, which sets a flag. onResume reads that flag to switch the host activity to tab
 * 1 before it reloads the list. The group id, item list and thumbnail adapter are fields shared
 * across these steps, and several protected hooks are empty here.
 */
package com.almero.homedeco.designfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbConst;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.paneleditor.PanelImportExportActivity;
import com.almero.homedeco.utils.CommonAlertDialog;

import java.util.ArrayList;

public class DesignFileListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private final String TAG = "DesignFileListFragment";
    protected final boolean DEBUG = false;

    /**
     * Cached in onCreate and used by every intent and dialog below, so these methods assume
     * onCreate has already run.
     */
    protected Activity mActivity;

    /**
     * Passed to ThumbnailAdapter only when the adapter is first built in onCreateView, so
     * assigning a different list later does not reach an existing adapter.
     */
    protected ArrayList<DesignFileItemInfo> mItemList;

    protected GridView mThumbView;
    protected ProgressDialog mProgress;
    protected ProgressBar mProgressBar;
    /**
     * Built once and kept across view recreation, so grid state in the adapter outlives a
     * destroyed view.
     */
    protected ThumbnailAdapter mThumbnailAdapter;
    protected int mThumbnailCurrentCount = 0;
    /**
     * Group whose deco DB rows are handed to the panel editor and later cleared in
     * onActivityResult and onDestroy.
     */
    protected int mGroupId;
    protected int mFragmentId;
    protected int DEFAULT_BUTTON_COUNT = 0;
    /**
     * When true, onDestroy deletes the deco DB rows of mGroupId.
     */
    protected boolean mIsNeedToRemoveDB = false;
    /**
     * Latched to true by isOpenAnimationComplete and never reset, so the timing check runs only
     * until it first passes.
     */
    protected boolean mIsOpenAnimationComplete = false;

    /**
     * Request codes compared in onActivityResult, so each value must stay distinct from the
     * others.
     */
    protected final int REQUEST_DELETE = 1;
    private final int REQUEST_GET_EDIT_DESIGN_HOME_RESULT = 2;
    private final int DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN = 100;
    private final int DESIGN_FILE_REQUEST_IMPORT_SDCARD = 101;

    /**
     * Storage row picked in the export dialog, written by the radio-button listener and read by
     * the OK listener; 0 is internal and 1 is SD card.
     */
    private int mChoiceIndex;

    /**
     * Set by onActivityResult and consumed in onResume, which runs after it, so the tab switch
     * happens once the fragment is visible again.
     */
    private boolean mIsNeedMoveToMyDesign = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        // Without this the fragment never gets onCreateOptionsMenu or onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the adapter only on the first view creation, so setThumbnailResources also runs
        // once per adapter.
        if (mThumbnailAdapter == null) {
            mThumbnailAdapter = new ThumbnailAdapter(mActivity,
                    R.layout.design_file_list_thumb_item, mItemList);

            setThumbnailResources();
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.design_file_list_fragment_main, container, false);

        mThumbView = (GridView) v.findViewById(R.id.thumb_view);
        mThumbView.setAdapter(mThumbnailAdapter);
        mThumbView.setOnItemClickListener(this);
        mThumbView.setOnItemLongClickListener(this);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates only into an empty menu, so a repeated call does not add the items twice.
        if (menu != null && menu.size() == 0) {
            inflater.inflate(R.menu.design_file_list_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        DesignFileDb fileDb = DecoApplication.getDesignFileDb();
        // Upload is shown only when at least one own design exists, and delete only when the full
        // item list from the DB is non-empty; import/export and tips are always shown.
        boolean isVisibleUpload = (fileDb.getMyDesignCount() > 0) ? true : false;
        boolean isVisibleDelete = (fileDb.getAllItemsDb(mActivity).size() > 0) ? true : false;
        menu.findItem(R.id.design_file_list_menu_upload).setVisible(isVisibleUpload);
        menu.findItem(R.id.design_file_list_menu_import_export).setVisible(true);
        menu.findItem(R.id.design_file_list_menu_delete).setVisible(isVisibleDelete);
        menu.findItem(R.id.design_file_list_menu_tips).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.design_file_list_menu_upload:
                // Action 1 requires room for the maximum upload batch; if space is short nothing
                // is launched and no message is shown here.
                if (checkFreeInternalMemroy(1)) {
                    uploadOnAppsPlay();
                }
                // Upload and import/export return the superclass result, while delete and tips
                // fall through with result still true, so those two are reported as handled.
                result = super.onOptionsItemSelected(item);
                break;

            case R.id.design_file_list_menu_import_export:
                showImportExportListDialog();
                result = super.onOptionsItemSelected(item);
                break;

            case R.id.design_file_list_menu_delete:
                startDeleteActivity();
                break;

            case R.id.design_file_list_menu_tips:
                showCling();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be DesignFileListActivity; the flag is cleared right away
        // so later resumes do not switch tabs again.
        if (mIsNeedMoveToMyDesign) {
            ((DesignFileListActivity) getActivity()).setTab(1);
            mIsNeedMoveToMyDesign = false;
        }

        // Reloads on every resume so that designs created, imported or deleted in other screens
        // appear; getFileList is empty here.
        getFileList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the deco rows of this fragment's group when the fragment is finally destroyed,
        // not when its view is.
        if (mIsNeedToRemoveDB) {
            DecoDb decoDb = DecoApplication.getDb();
            decoDb.removeGroupItemsFromDb(mGroupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the panel editor returns, the group's deco rows are removed whatever the result
        // code; only RESULT_OK also asks for the tab switch.
        if (requestCode == REQUEST_GET_EDIT_DESIGN_HOME_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                mIsNeedMoveToMyDesign = true;
            }

            removeDecoDb(mGroupId);
        } else if (requestCode == DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN) {
            if (resultCode == Activity.RESULT_OK) {
                mIsNeedMoveToMyDesign = true;
            }
        } else if (requestCode == DESIGN_FILE_REQUEST_IMPORT_SDCARD) {
            if (resultCode == Activity.RESULT_OK) {
                mIsNeedMoveToMyDesign = true;
            }
        }
    }

    /**
     * Grid taps do nothing here, and long press returns false, so the press is left unconsumed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Needs the adapter from onCreateView; calling it earlier throws on the null adapter.
     */
    public void updateItems() {
        mThumbnailAdapter.notifyDataSetChanged();
    }

    protected void moveToTop() {
    }

    protected void setThumbnailResources() {
    }

    protected void showCling() {

        // Open the demo page in a browser.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String LINK_DEMOPAGE = "http://m.vendor.example/designhomev2.do";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_DEMOPAGE));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        };

        // Only the positive button has a listener; the negative button passes null and just closes
        // the dialog.
        CommonAlertDialog.showOneLineYesNoConfirm(mActivity, positiveListener, null,
                R.string.design_file_list_use_link_title, R.string.link_dialog_main, R.string.yes, R.string.no);
    }

    protected void startDeleteActivity() {
    }

    /**
     * Mode 3 is the value this class uses for deletion in DesignFileListMultiSelect; the request
     * code REQUEST_DELETE is returned to onActivityResult.
     */
    protected void startDeleteActivity(int callFragment) {
        Intent intent = new Intent(mActivity, DesignFileListMultiSelect.class);
        intent.putExtra("multi_mode", 3);
        intent.putExtra("multi_call", callFragment);
        startActivityForResult(intent, REQUEST_DELETE);
    }

    /**
     * Opens the editor on the custom panel DB for mGroupId; its result comes back under
     * REQUEST_GET_EDIT_DESIGN_HOME_RESULT, which triggers the group cleanup and optional tab
     * switch.
     */
    protected void startPanelEditor(String fileName, int callFrom, boolean updateDesignFile) {
        Intent intent = new Intent(mActivity, PanelEditorMain.class);
        intent.putExtra("db_type", PanelDbConst.DB_TYPE_CUSTOM);
        intent.putExtra("db_import", true);
        intent.putExtra("group_index", mGroupId);
        intent.putExtra("design_file_name", fileName);
        intent.putExtra("panel_call_from", callFrom);
        intent.putExtra("update_design_file", updateDesignFile);
        startActivityForResult(intent, REQUEST_GET_EDIT_DESIGN_HOME_RESULT);
    }

    protected void getFileList() {
    }

    protected void exportAsFiles(boolean isSdcard) {
    }

    /**
     * Opens the multi-select screen in mode 2 for picking several files to export, started without
     * a result, so onActivityResult is not called for it.
     */
    protected void exportAsFiles(boolean isSdcard, int callFragment) {
        Intent intent = new Intent(mActivity, DesignFileListMultiSelect.class);

        intent.putExtra("multi_mode", 2);

        intent.putExtra("multi_call", callFragment);
        intent.putExtra("export_storage", isSdcard);

        startActivity(intent);
    }

    /**
     * Wraps the single path in a one-element array because the export screen reads the
     * "DesignFileNames" array extra; MODE 4 is the export mode here and importFiles uses MODE 2.
     */
    protected void exportAsFile(boolean isSdcard, String filePath) {
        Intent intent = new Intent(mActivity, PanelImportExportActivity.class);
        intent.putExtra("MODE", 4);

        String files[] = {
            filePath
        };
        intent.putExtra("DesignFileNames", files);
        intent.putExtra("export_storage", isSdcard);
        startActivity(intent);
    }

    /**
     * Builds and shows a cancelable progress dialog and returns it so the caller can dismiss it;
     * mProgressBar is stored so the caller can move it from 0.
     */
    protected AlertDialog showLoadingProgressBar(int titleId, int messageId,
            DialogInterface.OnClickListener positionListener) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with a null parent because the dialog supplies the container through setView.
        View messageView = (View) inflater.inflate(R.layout.panel_export_progress, null);

        TextView contentText = (TextView) messageView.findViewById(R.id.progress_label);
        contentText.setText(this.getResources().getString(messageId));
        mProgressBar = (ProgressBar) messageView.findViewById(R.id.progress_progressbar);
        mProgressBar.setProgress(0);
        AlertDialog progressDlg = new AlertDialog.Builder(mActivity).setTitle(titleId).setView(messageView)
                .setNegativeButton(R.string.cancel, positionListener).setCancelable(true).create();
        // Back still cancels the dialog, but a touch outside it does not.
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();

        return progressDlg;
    }

    protected boolean isOpenAnimationComplete() {
        if (mIsOpenAnimationComplete) {
            return true;
        } else {
            // Example: activity started at uptime 10000 ms; a check at 10500 gives 500, not above
            // 800, so false; a check at 10900 gives 900, so the flag latches to true.
            long currentTime = SystemClock.uptimeMillis();

            // Treat the open animation as finished 800 ms after the activity started
            if ((currentTime - ((DesignFileListActivity) getActivity()).getStartTime()) > 800L) {
                mIsOpenAnimationComplete = true;
            }

            return mIsOpenAnimationComplete;
        }
    }

    protected void showSelectStorageDialog(final String filePath) {
        // Reset on each call so that pressing OK without touching the radio list exports to
        // internal storage, matching the checked item 0 set below.
        mChoiceIndex = 0; // Internal Storage select as default
        // Without a usable SD card no dialog is shown and export goes straight to internal
        // storage.
        if (SDcardMountReceiver.isSdcardEnable()) {
            DialogInterface.OnClickListener selectStorageListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    mChoiceIndex = item;
                }
            };

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // A null filePath means several files are exported through exportAsFiles;
                    // otherwise only that one file is exported.
                    switch (mChoiceIndex) {
                        case 0: // internal storage
                            if (filePath == null) {
                                exportAsFiles(false);
                            } else {
                                exportAsFile(false, filePath);
                            }
                            break;
                        case 1: // SD card
                            if (filePath == null) {
                                exportAsFiles(true);
                            } else {
                                exportAsFile(true, filePath);
                            }
                            break;
                    }
                }
            };

            // Rows come from R.array.storage_options, whose order must match the 0 and 1 cases
            // above.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle(R.string.export_file_storage_title);
            builder.setSingleChoiceItems(R.array.storage_options, 0, selectStorageListener);
            builder.setPositiveButton(R.string.ok, positiveListener);
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (filePath == null) {
                exportAsFiles(false);
            } else {
                exportAsFile(false, filePath);
            }
        }
    }

    /**
     * Starts mode 1 through the activity without a result, so this fragment gets no callback when
     * the upload screen ends.
     */
    private void uploadOnAppsPlay() {
        Intent intent = new Intent(mActivity, DesignFileListMultiSelect.class);
        intent.putExtra("multi_mode", 1);
        mActivity.startActivity(intent);
    }

    /**
     * Chooses which list of options to show from three facts: whether the design list has room
     * left, whether any own or downloaded designs exist, and whether any deco group exists in the
     * deco DB.
     */
    private void showImportExportListDialog() {
        DesignFileDb fileDb = DecoApplication.getDesignFileDb();
        int itemCount = fileDb.getMyDesignCount();
        int downLoadCount = fileDb.getDownloadCount();
        // remainCount at or below 0 means the list is full, so only export can be offered.
        int remainCount = DesignFileListConst.DESIGN_FILE_LIST_MAX_COUNT - itemCount;
        boolean isDesignHomeWidgetExist = false;

        if (remainCount > 0) {
            // If the deco DB is not available, no dialog is shown at all.
            DecoDb decoDb = DecoApplication.getDb();

            if (decoDb != null) {
                ArrayList<DecoItemInfo> decoGroupList = decoDb.getDecoGroupListFromDb();
                // A null or empty group list counts as no home-screen widget, which hides the
                // home-screen import option.
                isDesignHomeWidgetExist = (decoGroupList == null || decoGroupList.size() <= 0) ? false : true;

                // With no own and no downloaded designs there is nothing to export, so only import
                // options are listed.
                if (itemCount <= 0 && downLoadCount <= 0) {
                    // DesignFileList is blank
                    if (isDesignHomeWidgetExist == true) {
                        // Import HomeScreen / Import SD-Card
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each listener's which index must follow the entry order of the
                                // string array passed with it; importing checks space with action
                                // 4.
                                switch (which) {
                                    case 0: // "Import HomeScreen"
                                        if (checkFreeInternalMemroy(4)) {
                                            importHomeScreens();
                                        }
                                        break;
                                    case 1: // "Import SD-Card"
                                        if (checkFreeInternalMemroy(4)) {
                                            importFiles();
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                        };

                        // The dialog lists the import options from
                        // R.array.design_file_list_import_options, with a Cancel button.
                        CommonAlertDialog.showListCancelButton(mActivity, listener,
                                R.string.design_file_list_menu_import_export, R.array.design_file_list_import_options);
                    } else {
                        // "Import SD-Card"
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: // "Import SD-Card"
                                        if (checkFreeInternalMemroy(4)) {
                                            importFiles();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        CommonAlertDialog.showListCancelButton(mActivity, listener,
                                R.string.design_file_list_menu_import_export,
                                R.array.design_file_list_import_options_memory);
                    }
                } else {
                    // DesignFileList is not blank
                    if (isDesignHomeWidgetExist == true) {
                        // Import HomeScreen / Import SD-Card / Export Files
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same as the blank-list case with export added as index 2; export
                                // checks space with action 2 and passes null to export several
                                // files.
                                switch (which) {
                                    case 0: // "Import HomeScreen"
                                        if (checkFreeInternalMemroy(4)) {
                                            importHomeScreens();
                                        }
                                        break;
                                    case 1: // "Import SD-Card"
                                        if (checkFreeInternalMemroy(4)) {
                                            importFiles();
                                        }
                                        break;
                                    case 2: // "Export SD-Card"
                                        if (checkFreeInternalMemroy(2)) {
                                            showSelectStorageDialog(null);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        CommonAlertDialog.showListCancelButton(mActivity, listener,
                                R.string.design_file_list_menu_import_export,
                                R.array.design_file_list_import_export_options);
                    } else {
                        // Import SD-Card / Export Files
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a widget the indices shift: SD import becomes 0 and
                                // export becomes 1.
                                switch (which) {
                                    case 0: // "Import SD-Card"
                                        if (checkFreeInternalMemroy(4)) {
                                            importFiles();
                                        }
                                        break;
                                    case 1: // "Export SD-Card"
                                        if (checkFreeInternalMemroy(2)) {
                                            showSelectStorageDialog(null);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };

                        CommonAlertDialog.showListCancelButton(mActivity, listener,
                                R.string.design_file_list_menu_import_export,
                                R.array.design_file_list_import_export_options_memory);
                    }
                }
            }
        } else if (itemCount > 0 || downLoadCount > 0) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // "Export SD-Card"
                                // Disable Export if not enough memory
                            if (checkFreeInternalMemroy(2)) {
                                showSelectStorageDialog(null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            CommonAlertDialog.showListCancelButton(mActivity, listener, R.string.design_file_list_menu_import_export,
                    R.array.design_file_list_export_options);
        }
    }

    private void importFiles() {
        Intent intent = new Intent(mActivity, PanelImportExportActivity.class);
        intent.putExtra("MODE", 2);
        startActivityForResult(intent, DESIGN_FILE_REQUEST_IMPORT_SDCARD);
    }

    private void importHomeScreens() {
        Intent intent = new Intent(mActivity, DesignFileListMultiSelect.class);
        intent.putExtra("multi_mode", 4);
        startActivityForResult(intent, DESIGN_FILE_REQUEST_IMPORT_HOMESCREEN);
    }

    /**
     * Clears every deco row of the given group through the shared application DB.
     */
    private void removeDecoDb(int groupId) {
        DecoDb decoDb = DecoApplication.getDb();
        decoDb.removeGroupItemsFromDb(groupId);
    }

    /**
     * Turns an action code into a number of design files and asks DesignFileListUtil whether there
     * is room for them. Example: exporting with 5 own designs gives reqCount 5, which needs more
     * than 50 MB free.
     */
    private boolean checkFreeInternalMemroy(int checkAction) {
        int reqCount = 0;
        DesignFileDb mDesignFileDb = DecoApplication.getDesignFileDb();

        switch (checkAction) {
            case 1: // upload
                // Upload needs room for the largest allowed batch, not for the files actually
                // picked.
                reqCount = DesignFileListConst.DESIGN_FILE_UPLOAD_MAX_COUNT;
                break;
            case 2: // export
                reqCount = mDesignFileDb.getMyDesignCount();
                break;
            case 4: // import: room left up to 30 design files
                int myDesignCount = mDesignFileDb.getMyDesignCount();
                reqCount = DesignFileListConst.DESIGN_FILE_LIST_MAX_COUNT - myDesignCount;
                break;
            // An unknown action leaves reqCount at 0, so the check only needs more than 0 MB free.
            default:
                break;
        }

        return DesignFileListUtil.isCanWirteDesignFile(reqCount);
    }
}
