/*
 * Shows the user's own designs as a grid whose first cell is a button that starts a new design in
 * the editor, unless the grid is already over its maximum count. Tapping a design that is not
 * still being saved runs AsyncTaskFileToDB, which loads the file's JSON items into the deco
 * database under a new group id and then opens the panel editor with the file's path. Long press
 * shows options that depend on whether the item has a preview bitmap: upload, export and delete
 * with one, only export and delete without. mAsyncFileToDB lets only one load run at a time and is
 * cleared on completion or cancel.
 */
package com.almero.homedeco.designfilelist;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.DesignFileUtil;
import com.almero.homedeco.paneleditor.PanelConst;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDesignFragment extends DesignFileListFragment {
    private final String TAG = "MyDesignFragment";
	protected final boolean DEBUG = false;

    /**
     * The running load task, or null when idle; a non-null value blocks further file taps.
     */
    private AsyncTaskFileToDB mAsyncFileToDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // One leading button cell, so grid position p maps to item index p - 1.
        DEFAULT_BUTTON_COUNT = 1;
        // The same id 2 is passed to exportAsFiles, startDeleteActivity and the upload call.
        mFragmentId = 2;
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DialogInterface.OnClickListener listener;
        final int index;

        // Position 0 is the button cell and gets no options menu.
        if(position > 0) {
            index = position - DEFAULT_BUTTON_COUNT;
            // Items without a preview get the shorter menu with no upload option, so the case
            // numbers shift down by one.
            if(mItemList.get(index).previewBitmap == null){
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cases follow design_file_list_mydesign_options_without_upload: 0
                        // exports, 1 deletes.
                        switch (which) {
                            case 0:
                                String filePath = mItemList.get(index).filePath;
                                showSelectStorageDialog(filePath);
                                break;

                            case 1:
                                deleteMyDesign(index);
                                break;
                        }
                    }
                };
                CommonAlertDialog.showList(getActivity(), listener, R.string.design_file_list_options_title,
                        R.array.design_file_list_mydesign_options_without_upload);
            } else {
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cases follow design_file_list_mydesign_options: 0 uploads, 1 exports, 2
                        // deletes.
                        switch (which) {
                            case 0:
                                uploadOneItemOnAppsPlay(index);
                                break;

                            case 1:
                                String filePath = mItemList.get(index).filePath;
                                showSelectStorageDialog(filePath);
                                break;

                            case 2:
                                deleteMyDesign(index);
                                break;
                        }
                    }
                };
                CommonAlertDialog.showList(getActivity(), listener, R.string.design_file_list_options_title,
                        R.array.design_file_list_mydesign_options);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until the open animation ends and the list is loaded. The button cell
        // lets position reach the item count.
        if(isOpenAnimationComplete() == false || mItemList == null || position > mItemList.size()) {
            return;
        }

        if(DEFAULT_BUTTON_COUNT > 0 && position == 0) {
        	// getCount includes the button cell, so with N items the count is N + 1 and the alert
        	// shows once N reaches DESIGN_FILE_LIST_MAX_COUNT.
        	if(mThumbnailAdapter.getCount() > DesignFileListConst.DESIGN_FILE_LIST_MAX_COUNT) {
        		showMaxAlertDialog();
        	} else {
        		startPanelMaker();
        	}
        } else if(mAsyncFileToDB == null) {
			int index = position - DEFAULT_BUTTON_COUNT;
			// An item still being saved cannot be opened; only a toast is shown.
			if(mItemList.get(index).isSaving) {
				PanelUtil.showToast(mActivity, R.string.design_file_list_saving, Toast.LENGTH_SHORT);
			} else {
	            // A new task for each load, since an AsyncTask runs once.
	            mAsyncFileToDB = new AsyncTaskFileToDB();
	            mAsyncFileToDB.execute(index);
			}
        }
    }

	@Override
	protected void moveToTop() {
        mThumbView.smoothScrollToPosition(0);
	}

	@Override
    protected void setThumbnailResources() {
        mThumbnailAdapter.setButtonResources(R.drawable.icon_my_design_new,
                R.string.design_file_list_grid_button_mydesign, DEFAULT_BUTTON_COUNT);
    }
    
    @Override
    protected void getFileList() {
        // 1000 is the same value sent with the delete broadcast, so the broadcast names this list.
        mItemList = DecoApplication.getDesignFileDb().getItemsDb(1000);
        mThumbnailCurrentCount = mItemList.size();
        mThumbnailAdapter.setItems(mItemList);
    }

    @Override
    protected void exportAsFiles(boolean isSdcard) {
    	exportAsFiles(isSdcard, 2);
    }
    
    @Override
    protected void startDeleteActivity() {
    	startDeleteActivity(2);
    }
    
    /**
     * Uploads a one-element array holding only the chosen file's path, tagged with 2 like the
     * other calls of this fragment.
     */
    private void uploadOneItemOnAppsPlay(int index) {
        String[] selectedFileNames = new String[1];
        selectedFileNames[0] = mItemList.get(index).filePath;
        DesignFileListUtil.uploadAppsPlay(mActivity, selectedFileNames, 2);
    }
    
    private void startPanelMaker() {
        Intent intent = new Intent("com.almero.homedeco.myhomeeditor");
        // An invalid widget id together with launch_panel_maker opens the editor on a new design
        // rather than on an existing widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        intent.putExtra("launch_panel_maker", true);
        intent.putExtra("panel_call_from", PanelConst.PANEL_EDITOR_CALL_FROM_NEW_DESIGN);

        startActivity(intent);
    }
    
    private void showMaxAlertDialog() {
    	CommonAlertDialog.showOneLineYesConfirm(getActivity(), null, R.string.design_file_list_tab_title_mydesign, 
    			R.string.design_file_list_mydesign_max_body, R.string.ok);
    }
    
    /**
     * Nothing is deleted unless the positive button is pressed; the index is captured now and used
     * on confirm.
     */
    private void deleteMyDesign(int position) {
        final int index = position;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The item is read before updateItems reloads the list, so the row, file and
                // broadcast all refer to the confirmed entry.
                DesignFileItemInfo item = mItemList.get(index);
                String filePath = item.filePath;
                DesignFileDb designDb = DecoApplication.getDesignFileDb();
                designDb.removeItemfromDb(item);

                updateItems();
                // Unlike downloads, the design file and its preview are removed from storage after
                // the row is deleted.
                DesignFileListUtil.deleteDesignFileAndPreview(mActivity, item.filePath);

                ArrayList<String> fileName = new ArrayList<String>();
                fileName.add(filePath);
                DesignFileListUtil.sendUpdateBroadcast(mActivity,
                        1000, 3, fileName, null);

                PanelUtil.showToast(mActivity, R.string.design_file_list_deleted, Toast.LENGTH_SHORT);
            }
        };

        CommonAlertDialog.showOneLineYesNoConfirm(mActivity, listener, null,
                R.string.design_file_list_delete_dialog_title, R.string.design_file_list_delete_dialog_body,
                R.string.yes, R.string.no);
    }
    
    /**
     * Takes the item index and returns the file path, or null when cancelled, for onPostExecute to
     * pass to the editor.
     */
    private class AsyncTaskFileToDB extends AsyncTask<Integer, Integer, String> {
        /**
         * Becomes true once any item insert reports that it needs a change; handed to
         * startPanelEditor.
         */
        boolean mUpdateDesignFile = false;

        @Override
        protected void onPreExecute() {
            CommonProgress.showProgress(getActivity(),
                    getResources().getString(R.string.design_file_list_loading_progress), false);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // A null guard means onCancelled already cleared it, so no load happens.
            if (isCancelled() == true || mAsyncFileToDB == null) {
                return null;
            }

            int index = params[0];
            String fileName = mItemList.get(index).filePath;
            mIsNeedToRemoveDB = true;

            DecoDb db = DecoApplication.getDb();
            // A new group id tags all rows of this load so removeDb can delete them together.
            mGroupId = db.getNewDecoGroupId();
            final String data = FileUtil.readPrivateFile(mActivity, fileName);

            // A cancel during the file read skips parsing and makes the result null.
            if (isCancelled() != true) {
                try {
                    JSONArray jsonArray = new JSONArray(data);

                    DecoDb decoDb = DecoApplication.getDb();
                    if (decoDb != null) {
                        // The first element is the version header, the items follow it
                        boolean isSuccess = DesignFileUtil.checkVersion(mActivity.getResources(),
                                (JSONObject) jsonArray.get(0));
                        if (isSuccess == false) {
                            // On a version mismatch nothing is inserted, but the path is still
                            // returned and the editor opens with it.
                            return fileName;
                        }

                        int jsonArrayLength = jsonArray.length();
                        // Index 0 is the header. Cancel is checked after each insert; returning
                        // null here leaves partial rows that onCancelled removes.
                        for (int i = 1; i < jsonArrayLength; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            boolean isNeedToModify = DesignFileUtil.addItemToDbFromJSONObject(
                                    mActivity, decoDb, mGroupId, jsonObject);
                            if (isNeedToModify == true) {
                                mUpdateDesignFile = isNeedToModify;
                            }

                            if (isCancelled() == true) {
                                return null;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse or cast error is only logged; rows already inserted stay and the
                    // path is still returned.
                    Log.w(TAG, "Deco loading JSONObject interrupted: " + e);
                    e.printStackTrace();
                }
            } else {
                fileName = null;
            }

            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            CommonProgress.hideProgress();

            if (isCancelled() == true) {
                removeDb();
            } else {
                // fileName is the item's path on success, on a version mismatch or after an error,
                // and null only on cancel.
                startPanelEditor(fileName, PanelConst.PANEL_EDITOR_CALL_FROM_MYDESIGN, mUpdateDesignFile);
                // Clearing the guard lets the next tap start another load.
                mAsyncFileToDB = null;
            }
        }

        @Override
        protected void onCancelled() {
            mAsyncFileToDB = null;
            // Removes the rows of the cancelled load by group id.
            removeDb();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
        }

        private void removeDb() {
            DecoDb db = DecoApplication.getDb();
            if (db != null) {
                // Deletes every row tagged with this load's mGroupId.
                db.removeGroupItemsFromDb(mGroupId);
            }
        }
    }
    
}
