/*
 * Displays the apps of a launcher folder in a popup grid, built from intent extras that carry the
 * folder's JSON string, title, group id and cell id. onCreate parses the JSON into AppEntry
 * objects and resolves each entry against the package manager. It then sizes the popup from the
 * entry count and hands the list to PanelFolderPopupView. A folder that parses to an empty list
 * skips the grid and asks instead whether to delete it; confirming removes the folder through
 * PanelDbUtil, broadcasts a change for its group and closes. The popup also closes on its close
 * button, on an unhandled touch release and whenever it is paused.
 */
package com.almero.homedeco.folderpopup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.PanelFolderPopupView;
import com.almero.homedeco.utils.CommonAlertDialog;

import java.util.List;

/**
 * Class to expand popup folder
 */
public class FolderPopupActivity extends Activity implements View.OnClickListener {
    
    /**
     * Package and class names of this activity, plus the extra keys that onCreate reads, for
     * callers that build the launching intent.
     */
    public static final String FOLDER_PACKAGE = "com.almero.homedeco";
    public static final String FOLDER_CLASS = "com.almero.homedeco.folderpopup.FolderPopupActivity";
    public static final String EXTRA_FOLDER_GROUP_ID = "EXTRA_FOLDER_GROUP_ID";
    public static final String EXTRA_FOLDER_CELL_ID = "EXTRA_FOLDER_CELL_ID";
    public static final String EXTRA_FOLDER_STR = "EXTRA_FOLDER";
    public static final String EXTRA_FOLDER_TITLE = "EXTRA_FOLDER_TITLE";
    
    static final int FolderColumn = 4;
    List<AppEntry> mApplist;
    PanelFolderPopupView mGrid;
    static final String TAG = "FolderPopupActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intt = getIntent();
        Bundle bun = intt.getExtras();
        // Stays empty when no extras arrive; mApplist is then null, and the popup is still laid
        // out with an empty title.
        String folderitemTitle = "";

        if (bun != null) {
            
            String foldername = bun.getString(EXTRA_FOLDER_STR);
            folderitemTitle = bun.getString(EXTRA_FOLDER_TITLE);
            // Prefer the title decoded from the folder's Base64 data when present
            String folderitemTitleFromBase64Data = PanelDbUtil.parseJSONFolderNameBase64Data(foldername);
            if (folderitemTitleFromBase64Data != null) {
                folderitemTitle = folderitemTitleFromBase64Data;
            }
            
            final int groupId = bun.getInt(EXTRA_FOLDER_GROUP_ID);
            final int cellId = bun.getInt(EXTRA_FOLDER_CELL_ID);

            DecoApplication decoApp = (DecoApplication)getApplication();
            
            mApplist = PanelDbUtil.parseJSONFolderString(getPackageManager(), foldername, decoApp.getSecretAppList());
            if (mApplist != null) {
                // An empty folder gets only the delete dialog. super.onCreate must still run
                // before returning, because Android requires every onCreate override to call it.
                if(mApplist.size() <= 0) {
                    showDeleteEmptyFolderDialog(folderitemTitle, groupId, cellId);
                    super.onCreate(savedInstanceState);
                    return;
                }
                for (int i = 0; i < mApplist.size(); i++) {
                    AppEntry ent = mApplist.get(i);
                    // Add the Apps Info
                    ent.setPkgManager(getPackageManager());
                    ComponentName componentName = new ComponentName(ent.getPackageName(), ent.getClassName());
                    // resolveActivity returns null when no installed activity matches the
                    // component, and that result is passed to setInfo unchanged.
                    ResolveInfo info = getPackageManager().resolveActivity(new Intent().setComponent(componentName), 0);
                    ent.setInfo(info);
                    ent.loadLabel(getApplicationContext());
                }
            } else {
                // With a null list, the layout below is still built using zero entries.
                Debug.LogE(TAG, " mApplist is null ");
            }
        }

        setContentView(R.layout.popup_folder);

        RelativeLayout popup_folder = (RelativeLayout)findViewById(R.id.folder_popup);
        LinearLayout titlebar = (LinearLayout)popup_folder.findViewById(R.id.folder_title);
        TextView title_text = (TextView)titlebar.findViewById(R.id.folder_title_text);
        Button close = (Button)titlebar.findViewById(R.id.folder_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Resources res = getResources();
        int left_padding = (int)res.getDimension(R.dimen.padding_left_right);
        int right_padding = left_padding;
        int up_padding = (int)res.getDimension(R.dimen.padding_top);
        int down_padding = (int)res.getDimension(R.dimen.padding_bottom);
         int widthCell = (int)res.getDimension(R.dimen.folder_cell_width);
         int heightCell = (int)res.getDimension(R.dimen.folder_cell_height);
         int folderTitleHeight = (int)res.getDimension(R.dimen.rename_folder_textview_height);
 
        /*
         * Resize the popup folder
         */
        ViewGroup.LayoutParams lp = popup_folder.getLayoutParams();
        int realColumn;

        int listSize = (mApplist != null) ? mApplist.size() : 0;

        // Folders of up to 12 apps use three columns and larger ones use four. A folder with fewer
        // apps than that uses one column per app, but never fewer than two.
        if(listSize < 13)
            realColumn = 3;
        else
            realColumn = 4;
            
        if(listSize < realColumn){
            realColumn = listSize;
            if(realColumn < 2)
                realColumn = 2;
        }
        
        // Rows are entries divided by columns, rounded up and capped at five. For example, 5 apps
        // give 3 columns and (4/3)+1 = 2 rows; 30 apps give 4 columns and 8 rows, cut to 5; 1 app
        // gives 2 columns and 1 row. With no entries, -1/2 truncates to 0, so one row is still
        // reserved.
        int realRow = ((listSize - 1)/realColumn) + 1;
        if(realRow > 5)
            realRow = 5;

        int layoutWidth = widthCell * realColumn;
        int layoutHeight = heightCell * realRow;
        // The width is the cell area plus both side paddings; for example, 3 columns of width w
        // give 2 * padding_left_right + 3w. The height also adds the title bar height on top of
        // the cell rows and vertical paddings.
        lp.width = left_padding + right_padding + layoutWidth;
        lp.height = up_padding + down_padding + layoutHeight + folderTitleHeight;
        popup_folder.setLayoutParams(lp);

        title_text.setText(folderitemTitle);
        mGrid = (PanelFolderPopupView)popup_folder.findViewById(R.id.folder_grid);
        mGrid.setNumColumns(realColumn);
        mGrid.setPopupActivity(this);
        mGrid.setApps(mApplist);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // Passing true as the force argument makes Theme_Panel's attributes override those of the
        // activity's own theme.
        theme.applyStyle(android.R.style.Theme_Panel, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the popup never stays behind once another screen comes to the
        // front.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so releasing such a
        // touch, for example outside the popup's clickable views, closes the popup.
        if(event.getAction() == MotionEvent.ACTION_UP) finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The confirmation text is remove1 + title + remove2, shown in a one-line dialog with no
     * cancel handler. If the layout, its text view or the title is null, the message is left as
     * the layout defines it.
     */
    private void showDeleteEmptyFolderDialog(final String title, final int groupId, final int cellId) {

        View layout = getLayoutInflater().inflate(R.layout.general_alert_dialog_text_one, null);
        if (layout != null) {
            TextView folderTitle = (TextView)layout.findViewById(R.id.popup_contents_text);
            if (folderTitle != null && title != null) {
                String deleteStr = getText(R.string.panellaunch_folder_remove1) + title + getText(R.string.panellaunch_folder_remove2);
                folderTitle.setText(deleteStr);
            }
        }
        
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The folder is removed before the broadcast, so the group named by group_index
                // has already changed when the CHANGED action goes out; the popup then closes.
                dialog.cancel();
                PanelDbUtil.removeEmptyFolder(groupId, cellId);
                // Sending broadcast
                Intent intent = new Intent("com.almero.homedeco.action.CHANGED");
                intent.putExtra("group_index", groupId);
                sendBroadcast(intent);                
                finish();
            }
        };
        
        CommonAlertDialog.showOneLineSetViewYesConfirm(this, onOk, null, layout, R.string.panellaunch_folder_remove, R.string.ok);
    }
}
