/*
 * Handles three broadcasts. A registration request copies a downloaded design file into private
 * storage on an AsyncTask, adds it to DesignFileDb's download group or replaces the earlier copy
 * with the same cid, and saves a PNG preview. It then broadcasts download-complete, a list update
 * and a response to the requester with result 1, or 0 on failure. New-confirm clears the isNew
 * flag on one item of a group, and launcher-restarted clears all new badges.
 */
package com.almero.homedeco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.almero.homedeco.designfilelist.DesignFileListUtil;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesignFileReceiver extends BroadcastReceiver {
	private static final String TAG = "DesignReceiver";
	/**
	 * Gates only log output; behaviour is the same either way.
	 */
	private boolean DEBUG = false;
	
	private final String ACTION_ADD_DOWNLOAD = "android.intent.action.ALMERO_DESIGNHOME_REGIST_REQUEST";
	private final String ACTION_NEW_CONFIRM = "com.almero.homedeco.action.DESIGN_FILE_NEW_CONFIRM";
	private final String ACTION_LAUNCHER_RESTARTED = "com.almero.homedeco.action.LAUNCHER_RESTARTED";

	/**
	 * Pairs the context with the extras so both travel through AsyncTask.execute as a single typed
	 * argument.
	 */
	private class ReceiveInfo {
		Context mContext;
		Bundle mBundle;
		
		public ReceiveInfo( Context context, Bundle bundle) {
			mContext = context;
			mBundle = bundle;
		}
	}
	
	/**
	 * Moves the file copy, JSON parse and bitmap decode off the main thread onto which onReceive
	 * is delivered.
	 */
	private class AsyncTaskDownloadDesignFile extends AsyncTask<ReceiveInfo, Void, String> {
		@Override
		protected String doInBackground(ReceiveInfo... params) {
			ReceiveInfo receiveInfo = params[0]; 
			handleDownloadGroupAdded(receiveInfo.mContext, receiveInfo.mBundle);
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(DEBUG) {
			Log.d(TAG, "onReceive() action : " + action);
		}

		// Timing feeds only the debug log at the end.
		long startRecTime = SystemClock.uptimeMillis();

		if (action.equals(ACTION_ADD_DOWNLOAD)) {
			ReceiveInfo receiveInfo = new ReceiveInfo(context, intent.getExtras());
			new AsyncTaskDownloadDesignFile().execute(receiveInfo);
		}
		else if (action.equals(ACTION_NEW_CONFIRM)) {

			int groupId = intent.getIntExtra("groupId", -1);
			if(groupId != -1) {
				DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
				if(designFileDb != null) {
					// Only the first item whose groupId matches has its flag cleared; the loop
					// stops there.
					ArrayList<DesignFileItemInfo> designList = designFileDb.getItemsDb(groupId);
					
					for(DesignFileItemInfo item : designList) {
						if(item.groupId == groupId) {
							item.isNew = false;
							break;
						}
					}
				}
			}
			
		}
		else if (action.equals(ACTION_LAUNCHER_RESTARTED)) {
			DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
			if(designFileDb != null) {
				designFileDb.removeAllNewBadges();
			}
		}
				
		
		long endRecTIme = SystemClock.uptimeMillis();
		if(DEBUG) {
			Log.d(TAG, "Processed Download File in " + (endRecTIme-startRecTime) + "ms");
		}
		return;
	}

	private void handleDownloadGroupAdded(Context context, Bundle bundle) {
		if(bundle != null) {
			// FILENAME is the source path of the downloaded file and CID identifies the request in
			// both the stored item and the response.
			String path = bundle.getString("FILENAME");
			String appsPlay_cid = bundle.getString("CID");
			
			DesignFileItemInfo oriItem = null;
			DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
			// Group 2000 is the download list; the same number is passed to sendUpdateBroadcast
			// below.
			ArrayList<DesignFileItemInfo> downloadList = designFileDb.getItemsDb(2000);
			// Iterated on the task's thread, under the lock that DesignFileDb takes to change its lists.
			synchronized(designFileDb) {
				// Finds an earlier download with the same cid so a re-download keeps its group and
				// replaces its file.
				for(DesignFileItemInfo item : downloadList) {
					if(item.appsPlay_cid != null && item.appsPlay_cid.equals(appsPlay_cid)) {
						oriItem = item;
						break;
					}
				}
			}

			// With a null path nothing is stored and no response is broadcast.
			if(path != null) {
				
				if(FileUtil.isFileExist(path)) {
					String newName = FileUtil.getFileFullName(path);
					File srcFile = new File(path);
					// The copy goes into getFilesDir under the source's full file name, and that
					// bare name becomes the item's filePath.
					File dstFile = new File(context.getFilesDir(), newName);

					// On copy failure the source is left in place and the requester gets result 0.
					if(FileUtil.copyFile(srcFile, dstFile) == false) {
						appsPlayResponse(context, appsPlay_cid, 0);
						if(DEBUG) {
							Log.d(TAG, "Can not copy download " + path + " file");
						}

						return;
					}

					// The old file and preview are removed only when the names differ, since a
					// same-name copy has just overwritten the old file.
					if(oriItem != null && !newName.equals(oriItem.filePath)) {
						DesignFileListUtil.deleteDesignFileAndPreview(context, oriItem.filePath);
					}

					FileUtil.deleteFile(path);
					
					DesignFileItemInfo item = new DesignFileItemInfo();
					if(oriItem != null) {
						item.groupId = oriItem.groupId;
					}
					else {
						// A cid seen for the first time gets a fresh group id from the database.
						item.groupId = designFileDb.getNewDownloadGroupId();
					}
                    // The current time in milliseconds, so a later download gets a larger sequence
                    // than earlier ones.
                    item.sequence = System.currentTimeMillis();
					item.filePath = newName;
					// Read from the copied private file, which is why this must follow the copy; a
					// file without a readable preview gives null.
					item.previewBitmap = getBitmapImageInFile(context, newName);
					item.appsPlay_cid =appsPlay_cid;
					item.isNew = true;
					designFileDb.addItemToDb(item);
					
					
					// Names the PNG after the source file's base name plus .png and writes
					// whatever bitmap was decoded, null included.
					FileUtil.saveBitmapPrivateFile(context, FileUtil.getFileName(FileUtil.getFileFullName(path)) + ".png", item.previewBitmap);
					
					Intent downloadComplete = new Intent("com.almero.homedeco.action.DOWNLOAD_COMPLETE");
					context.sendBroadcast(downloadComplete);
					
					ArrayList<String> updateName = new ArrayList<String>();
					updateName.add(item.filePath);
					ArrayList<Integer> updateGroupId = new ArrayList<Integer>();
					updateGroupId.add(item.groupId);
					
					// Tells list views that group 2000 changed, passing the single new file name
					// and its group id.
					DesignFileListUtil.sendUpdateBroadcast(context, 2000, 1, updateName, updateGroupId);
					
					// Result 1 reports success, and only after the item is stored and the other
					// broadcasts are sent.
					appsPlayResponse(context, appsPlay_cid, 1);
				}
				else {
					appsPlayResponse(context, appsPlay_cid, 0);
					if(DEBUG) {
						Log.d(TAG, "Is not exist " + path + " file");
					}

					return;
				}
			}			
		}
	}
	
	private void appsPlayResponse(Context context, String appsPlay_cid, int result) {
		Intent oIntent = new Intent("android.intent.action.ALMERO_DESIGNHOME_REGIST_RESPONSE");
		oIntent.putExtra("CID", appsPlay_cid);
		oIntent.putExtra("result", result);
		context.sendBroadcast(oIntent);
	}
	
	/**
	 * Parses the file as a JSON array, takes the base64 preview field of its first object and
	 * decodes it to a bitmap. Any exception, such as malformed JSON or a missing field, is logged
	 * and yields null.
	 */
	private Bitmap getBitmapImageInFile(Context context, String unqPath) {
		if(unqPath == null) {
			return null;
		}
		Bitmap itemBitmap = null;
    	String dfFileData = FileUtil.readPrivateFile(context, unqPath);

		try {
			JSONArray jsonData = new JSONArray(dfFileData);
			JSONObject jsonInfo = (JSONObject)jsonData.get(0);
			String previewStr = Utilities.getJSONString(jsonInfo.getString("preview"));
			if(previewStr != null) {
				byte[] tmpByte = Base64.decode(previewStr, Base64.DEFAULT);
				itemBitmap = Utilities.getBitmapFromByteArray(tmpByte);
			}
		} catch (Exception e) {
			Log.w(TAG, "Download File loading JSONObject interrupted: " + e);
			itemBitmap = null;
		}
		
		return itemBitmap;
	}
}
