/*
 * Shows the preset designs offered by PresetProvider as a thumbnail list and, when one is tapped,
 * copies that preset's group into a new group in the deco database before opening the panel
 * editor. getFileList fills mItemList once, from the provider's rows of type 0. onItemClick then
 * starts AsyncTaskInsertDecoDB: its doInBackground does the copy off the UI thread, and its
 * onPostExecute starts the editor. The mAsyncInsertDecoDB field is the shared guard; it is set on
 * click and cleared when the task finishes or is cancelled, so a second tap while a copy runs is
 * ignored. Long presses only show a hint toast.
 */
package com.almero.homedeco.designfilelist;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.PresetProvider;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbCreator;
import com.almero.homedeco.paneleditor.PanelConst;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;

public class VegaFragment extends DesignFileListFragment {
    private final String TAG = "VegaFragment";
    protected final boolean DEBUG = false;
    
    /**
     * Non-null from the click that starts a copy until that task finishes or is cancelled;
     * onItemClick starts no other copy in that time.
     */
    private AsyncTaskInsertDecoDB mAsyncInsertDecoDB;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set after the base class's onCreate has run; the id 1 is the same value passed
        // to exportAsFiles and startDeleteActivity below.
        DEFAULT_BUTTON_COUNT = 0;
        mFragmentId = 1;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PanelUtil.showToast(mActivity,
                    R.string.design_file_list_vega_design_longclick, Toast.LENGTH_SHORT);
        
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isOpenAnimationComplete() == false) return;
        
        if(mItemList == null || position > mItemList.size()) return;
        // Only one copy may run at a time, so taps made while the progress dialog shows are
        // dropped.
        if(mAsyncInsertDecoDB != null) return;

        mAsyncInsertDecoDB = new AsyncTaskInsertDecoDB();
        mAsyncInsertDecoDB.execute(position);
    }
    
    private class AsyncTaskInsertDecoDB extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            CommonProgress.showProgress(getActivity(), getResources().getString(
                    R.string.design_file_list_loading_progress), false);
        }
        
        @Override
        protected Void doInBackground(Integer... params) {
            // Stops before any database work if the task was cancelled or the guard field has
            // already been cleared.
            if(isCancelled() || mAsyncInsertDecoDB == null) return null;
            
            // copy data in db!!
            int selIdx = params[0].intValue();
            
            // This is set before copying, so the flag is on even when the copy below finds nothing
            // to do.
            mIsNeedToRemoveDB = true;
            
            int selGroupId = mItemList.get(selIdx).groupId;

            DecoDb decoDb = DecoApplication.getDb();
            if(decoDb != null && decoDb.isGroupAvailable(selGroupId)) {
                // add the default items
                ArrayList<DecoItemInfo> items = 
                                    decoDb.getCellListinGroupFromDb(selGroupId);
                // When the group exists but has no cells, PanelDbCreator.createPresetDb runs for
                // it first; a null cell list skips this step.
                if(items != null && items.size() == 0) {
                    PanelDbCreator.createPresetDb(mActivity, selGroupId);
                }
                
                items = decoDb.getGroupItemsFromDb(selGroupId);
                // If the db is missing, the group is unavailable or this list is null, mGroupId
                // keeps its previous value.
                if(items != null) {
                    // get new group id and assign to all items
                    int newGroupId = decoDb.getNewDecoGroupId();
                    // Each non-null item is cloned under the new group id and stored, and the
                    // originals are not modified here; for example, preset group 7 with three
                    // items yields three new rows under the id from getNewDecoGroupId.
                    for(int i=0; i<items.size(); i++) {
                        DecoItemInfo item = items.get(i);
                        if(item != null) {
                            DecoItemInfo newItem = new DecoItemInfo(item);
                            newItem.group = newGroupId;
                            
                            decoDb.addItemToDb(newItem);
                        }
                    }
                    
                    // assign to the group id we are using
                    mGroupId = newGroupId;
                }
            }

            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread and starts the editor whether or not a copy happened. The
            // guard is cleared only after that, so taps stay blocked until the editor has been
            // launched.
            CommonProgress.hideProgress();
            
            // start panel editor
            startPanelEditor(null, PanelConst.PANEL_EDITOR_CALL_FROM_VEGA, false);
            
            mAsyncInsertDecoDB = null;
        }
        
        @Override
        protected void onCancelled() {
            // Clearing the guard here lets a later tap start a fresh copy after a cancellation.
            mAsyncInsertDecoDB = null;
        }
    }
    
    @Override
    protected void getFileList() {
        // Loads only while the list is null or empty, so repeated calls do not query the provider
        // again.
        if(mItemList == null || mItemList.size() == 0) {
            mItemList = new ArrayList<DesignFileItemInfo>();
            
            // load the preset designs from the provider
            ContentResolver cr = mActivity.getContentResolver();
            try {
                // Selects only the rows whose type column is 0.
                final Cursor cursor = cr.query(PresetProvider.getContentUri(), 
                        null, "type=?", 
                        new String[] { String.valueOf(0) }, null);
        
                try {
                    int idxGroupId = cursor.getColumnIndex("groupId");
                    // The groupId column is looked up without a check, but imageBitmap must exist.
                    // A missing imageBitmap column throws, the outer handler catches it, and the
                    // list stays empty.
                    int idxImageBitmap = cursor.getColumnIndexOrThrow("imageBitmap");
                        while(cursor.moveToNext()) {
                            try {
                                // A row that fails to read is logged and skipped, so one bad
                                // thumbnail does not stop the remaining rows from loading.
                                DesignFileItemInfo item = new DesignFileItemInfo();
        
                                item.groupId = cursor.getInt(idxGroupId);
                                item.previewBitmap = Utilities.getBitmapFromCursor(cursor, idxImageBitmap);
                                
                                mItemList.add(item);
                            } catch(Exception e) {
                                Log.d(TAG, "Deco items loading interrupted: " + e);
                            }
                        }
                } finally {
                    // Closing in finally releases the cursor even when the row loop throws.
                    cursor.close();
                }
            } catch(Exception e) {
                // This handler covers failures of the query itself. The list then holds whatever
                // rows were read, possibly none, and the adapter below still receives it.
                Log.w(TAG, "Deco loading cursor interrupted: " + e);
            }

            mThumbnailCurrentCount = mItemList.size();
            mThumbnailAdapter.setItems(mItemList);
        }
    }
    
    @Override
    protected void exportAsFiles(boolean bIsSdcard) {
        exportAsFiles(bIsSdcard, 1);
    }
    
    @Override
    protected void startDeleteActivity() {
        startDeleteActivity(1);
    }
}
