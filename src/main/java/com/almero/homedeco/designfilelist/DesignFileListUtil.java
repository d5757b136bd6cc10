/*
 * Static helpers for design files in the app's private storage: naming new files, deriving preview
 * names, deleting a file with its preview, sending update broadcasts, handing files to an external
 * upload screen and checking free space. The fragment calls isCanWirteDesignFile before upload,
 * import and export, and that method compares a per-file allowance with the free megabytes from
 * getFreeInternalSpace.
 */
package com.almero.homedeco.designfilelist;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class DesignFileListUtil {

    private static final String TAG = "DesignFileListUtil";
    private static final boolean DEBUG = false;

    /**
     * Recycles the preview and clears the field, so a second call on the same item does nothing
     * and the recycled bitmap is not drawn again.
     */
    public static void recycleBitmap(DesignFileItemInfo item) {
        if (item != null && item.previewBitmap != null) {
            item.previewBitmap.recycle();
            item.previewBitmap = null;
        }
    }

    private static String getDefaultMyDesignFileName() {
        return System.currentTimeMillis() + ".dhf";
    }

    /**
     * Builds a name from the current time in milliseconds and, if a private file already has that
     * name, calls itself to read the clock again until the name is free.
     */
    public static String getMyDesignFileName(Context context) {
        boolean bFound = false;
        String name = getDefaultMyDesignFileName();
        String fileNames[] = context.fileList();

        // The loop keeps going after a match; only the final flag matters.
        for (String file : fileNames) {
            if (name.equals(file)) {
                bFound = true;
            }
        }

        if (bFound) {
            name = getMyDesignFileName(context);
        }

        return name;

    }

    /**
     * Takes the design file name through FileUtil and appends .png, so each design file maps to
     * exactly one preview name.
     */
    public static String getDesignFilePreviewPath(Context context, String dhfFileName) {
        String path = FileUtil.getFileName(FileUtil.getFileFullName(dhfFileName)) + ".png";
        return path;
    }

    /**
     * Sends the design list changes with their offset, DB mode, file names and group ids as
     * broadcast extras.
     */
    public static void sendUpdateBroadcast(Context context, int offset, int dbMode, ArrayList<String> fileNames,
            ArrayList<Integer> groupIds) {
        Intent intent = new Intent("com.almero.homedeco.action.UPDATE");
        intent.putExtra("design_list_offset", offset);
        intent.putExtra("design_file_db_mode", dbMode);
        intent.putExtra("design_file_data_name", fileNames);
        intent.putExtra("design_file_data_group", groupIds);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a finished save for one group under a separate action, carrying only the group id.
     */
    public static void sendUpdateBroadcast(Context context, int groupId) {
        Intent intent = new Intent("com.almero.homedeco.action.SAVE_COMPLETE");
        intent.putExtra("design_file_update_groupid", groupId);
        context.sendBroadcast(intent);
    }

    /**
     * Both names are resolved in the app's private file area, so the preview is removed together
     * with its design file.
     */
    public static void deleteDesignFileAndPreview(Context context, String designFilePath) {
        context.deleteFile(designFilePath);
        String previewFilePath = getDesignFilePreviewPath(context, designFilePath);
        context.deleteFile(previewFilePath);
    }

    /**
     * Copies each named file from the app's files dir into the upload folder and passes the copied
     * paths to an external upload screen with entry type 6.
     */
    public static void uploadAppsPlay(Context context, String[] files, int callFrom) {
        final String INTENT_KEY_ENTRY_TYPE = "ENTRY_TYPE";
        final String INTENT_KEY_EX_LIST = "EX_LIST";

        final int ENTRY_TYPE_DESIGNHOME_UPLOAD = 6;

        final String uploadPath = PanelDbUtil.getDesignFileUploadPath();

        ArrayList<String> arr = new ArrayList<String>();

        for (String file : files) {
            final String path = uploadPath + "/" + file;
            File dhf = new File(context.getFilesDir(), file);
            File png = new File(path);
            // A failed copy leaves that file out of the list, so the screen may receive fewer
            // paths than were asked for, or none.
            if (!FileUtil.copyFile(dhf, png)) {
                // TODO: Show error
                continue;
            }

            arr.add(path);
        }

        Intent intent = new Intent("com.almero.app.appsplay.action.VIEW");
        intent.putExtra(INTENT_KEY_ENTRY_TYPE, ENTRY_TYPE_DESIGNHOME_UPLOAD);
        intent.putExtra("multi_call", callFrom);
        intent.putStringArrayListExtra(INTENT_KEY_EX_LIST, arr);

        context.startActivity(intent);
    }

    public static boolean isCanWirteDesignFile(int checkCount) {
        // 10 MB of free space required per design file
        final long MIN_FREE_INTERNAL_MEMROY_COUNT = checkCount * 10;
        // Example: checkCount 3 requires more than 30 MB free, and exactly 30 fails because the
        // comparison is strict.
        return (getFreeInternalSpace() > MIN_FREE_INTERNAL_MEMROY_COUNT) ? true : false;
    }

    private static long getFreeInternalSpace() {
        // Measures the data partition, which holds the app's files. The long casts keep
        // blocks * size from overflowing int before the division by 1048576 (2^20) gives whole MB.
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long freeMemoryCount = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize() / 1048576;
        return freeMemoryCount;
    }
}
