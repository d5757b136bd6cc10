/*
 * Shows the downloaded design files as a grid whose first cell is a button that launches another
 * app through an implicit intent. Tapping a file cell runs AsyncTaskFileToDB, which reads the
 * file's JSON on a worker thread and inserts its items into the deco database under a new group
 * id, then opens the panel editor. Long pressing a file cell offers export or delete.
 * mAsyncFileToDB is the shared guard: while it is non-null, further file taps are dropped, and it
 * is cleared again when the task finishes or is cancelled.
 */
package com.almero.homedeco.designfilelist;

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
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFragment extends DesignFileListFragment {
	
    private final String TAG = "DownloadFragment";
	protected final boolean DEBUG = false;

    /**
     * Extra key and value that tell the launched activity where it was opened from.
     */
    private final String INTENT_KEY_ENTRY_TYPE = "ENTRY_TYPE";
    private final int ENTRY_TYPE_DESIGNHOME = 5;

    /**
     * The running load task, or null when idle; onItemClick starts a new one only while this is
     * null.
     */
    private AsyncTaskFileToDB mAsyncFileToDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // One leading button cell, so grid position p maps to item index p - 1; for example,
        // position 3 is item 2.
        DEFAULT_BUTTON_COUNT = 1;
        // The same id 3 is passed to exportAsFiles and startDeleteActivity below.
        mFragmentId = 3;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until the open animation ends and the list is loaded. Position may
        // equal the item count because the button cell shifts every item one place.
        if(isOpenAnimationComplete() == false || mItemList == null || position > mItemList.size()) {
            return;
        }

        if(DEFAULT_BUTTON_COUNT > 0 && position == 0) {
        	startAppsPlay();
        } else if(mAsyncFileToDB == null) {
			int index = position - DEFAULT_BUTTON_COUNT;
			if(mItemList.get(index).isNew) {
				disableNewImage(index);
			}

            // A fresh task is made for each load, since an AsyncTask instance can only be executed
            // once.
            mAsyncFileToDB = new AsyncTaskFileToDB();
            mAsyncFileToDB.execute(index);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DialogInterface.OnClickListener listener;
        final int index;
        
        // Position 0 is the button cell, which has no options menu, so the long press is reported
        // as not handled.
        if(position > 0) {
            index = position - DEFAULT_BUTTON_COUNT;
            
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row picked from design_file_list_download_options, so these
                    // cases must follow that array's order: 0 exports, 1 deletes.
                    switch (which) {
                        case 0:
                            String filePath = mItemList.get(index).filePath;
                            showSelectStorageDialog(filePath);
                            break;

                        case 1:
                            deleteDownload(index);
                            break;
                    }
                }
            };
            
            // The new marker is cleared as soon as the menu opens, whichever option is picked or
            // even if none is.
            DesignFileItemInfo item = mItemList.get(index);
            if(item.isNew) {
                disableNewImage(index);
            }

            CommonAlertDialog.showList(getActivity(), listener,
                    R.string.design_file_list_options_title, R.array.design_file_list_download_options);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Only the in-memory flag is changed here. The broadcast carries the item's group id and is
     * sent only when the flag was actually set.
     */
    private void disableNewImage(int index) {
        boolean isChanged = false;
        DesignFileItemInfo item = mItemList.get(index);
        if(item.isNew) {
            // The new icon disable
            item.isNew = false;
            isChanged = true;
        }

        if(isChanged) {
        	sendUpdateBroadcast(item.groupId);
        }
    }
    
    @Override
    protected void setThumbnailResources() {
        mThumbnailAdapter.setButtonResources(
                R.drawable.icon_download, R.string.design_file_list_grid_button_download, DEFAULT_BUTTON_COUNT);
    }

    @Override
    protected void getFileList() {
        // The 2000 passed here is the same value sent with the delete broadcast. The adapter then
        // adds the button cell in front of these items.
        mItemList = DecoApplication.getDesignFileDb().getItemsDb(2000);
        mThumbnailCurrentCount = mItemList.size();
        mThumbnailAdapter.setItems(mItemList);
    }
    
    @Override
    protected void exportAsFiles(boolean isSdcard) {
    	exportAsFiles(isSdcard, 3);
    }

    @Override
    protected void startDeleteActivity() {
    	startDeleteActivity(3);
    }

    private void startAppsPlay() {
        Intent intent = new Intent("com.almero.app.appsplay.action.VIEW");
        intent.putExtra(INTENT_KEY_ENTRY_TYPE, ENTRY_TYPE_DESIGNHOME);
        startActivity(intent);
    }
    
    /**
     * The index is captured when the dialog opens and looked up again only when the positive
     * button is pressed.
     */
    private void deleteDownload(int position) {
        final int index = position;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The path is read before updateItems reloads mItemList, so it belongs to the
                // entry the user confirmed.
                DesignFileItemInfo item = mItemList.get(index);
                String filePath = item.filePath;
                DesignFileDb designDb = DecoApplication.getDesignFileDb();
                // Only the database row is removed here; no file delete is called for downloads.
                designDb.removeItemfromDb(item);

                updateItems();

                ArrayList<String> fileName = new ArrayList<String>();
                fileName.add(filePath);
                // The one-path list and the 2000 value match the list that getFileList loads.
                DesignFileListUtil.sendUpdateBroadcast(mActivity,
                        2000, 3, fileName, null);

                PanelUtil.showToast(mActivity, R.string.design_file_list_deleted, Toast.LENGTH_SHORT);
            }
        };

        CommonAlertDialog.showOneLineYesNoConfirm(mActivity, listener, null,
                R.string.design_file_list_delete_dialog_title, R.string.design_file_list_delete_dialog_body, R.string.yes,
                R.string.no);
    }
    
    private void sendUpdateBroadcast(int groupId) {
        Intent intent = new Intent("com.almero.homedeco.action.DESIGN_FILE_NEW_CONFIRM");
        intent.putExtra("groupId", groupId);
        mActivity.sendBroadcast(intent);
    }
    
    /**
     * Takes the item index as its one parameter and returns no result; the editor is opened from
     * onPostExecute.
     */
    private class AsyncTaskFileToDB extends AsyncTask<Integer, Integer, Void> {
        /**
         * Set to true once any item insert reports that it needs a change, and passed on to
         * startPanelEditor.
         */
        boolean mUpdateDesignFile = false;

        @Override
        protected void onPreExecute() {
            CommonProgress.showProgress(getActivity(),
                    getResources().getString(R.string.design_file_list_loading_progress), false);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // A null guard means onCancelled already ran and cleared it, so nothing is loaded.
            if (isCancelled() == true || mAsyncFileToDB == null) {
                return null;
            }

            int index = params[0];
            String fileName = mItemList.get(index).filePath;
            mIsNeedToRemoveDB = true;

            DecoDb db = DecoApplication.getDb();
            // A fresh group id tags every row this load inserts, so removeDb can delete all of
            // them together.
            mGroupId = db.getNewDecoGroupId();
            final String data = FileUtil.readPrivateFile(mActivity, fileName);

            // Cancelling during the file read skips parsing entirely.
            if (isCancelled() != true) {
                try {
                    JSONArray jsonArray = new JSONArray(data);

                    DecoDb decoDb = DecoApplication.getDb();
                    if (decoDb != null) {
                        // The first element is the version header, the items follow it
                        boolean isSuccess = DesignFileUtil.checkVersion(mActivity.getResources(),
                                (JSONObject) jsonArray.get(0));
                        // On a version mismatch nothing is inserted, yet onPostExecute still runs
                        // and opens the editor.
                        if (isSuccess == false) {
                            return null;
                        }

                        int jsonArrayLength = jsonArray.length();
                        // Starts at 1 to skip the header. Cancellation is checked after each
                        // insert, so a cancelled load can leave partial rows for onCancelled to
                        // remove by group id.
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
                    // Any parse or cast error ends the loop; rows inserted so far stay, and the
                    // editor is still opened.
                    Log.w(TAG, "Deco loading JSONObject interrupted: " + e);
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void fileName) {
            CommonProgress.hideProgress();

            if (isCancelled() == true) {
                removeDb();
            } else {
                // The file name is always null for downloads; 4 is the call-from value given to
                // the editor.
                startPanelEditor(null, 4, mUpdateDesignFile);
                // Clearing the guard lets the next tap start another load.
                mAsyncFileToDB = null;
            }
        }

        @Override
        protected void onCancelled() {
            mAsyncFileToDB = null;
            // Rows of a cancelled load are removed so no partial group is left behind.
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
