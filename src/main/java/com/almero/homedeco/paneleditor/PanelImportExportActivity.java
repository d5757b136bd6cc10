/*
 * Runs one of four panel-design jobs chosen by the integer MODE: 1 loads a .dhf file into a new
 * deco DB group and opens PanelEditorMain to preview it, 2 copies files picked in a file manager
 * into private my-design storage, 3 turns existing deco groups into private my-design files, and 4
 * copies private design files to an export folder under a typed name. onCreate fills the mode's
 * fields and leads to a MyAlertDialogFragment, which calls back into the activity through the
 * static mContext. Building its progress dialog starts ExportImportAsyncTask, which dispatches on
 * mMode in the background and reports the outcome in onPostExecute.
 */
package com.almero.homedeco.paneleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DecoProvider;
import com.almero.homedeco.DesignFileDb;
import com.almero.homedeco.DesignFileItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.designfilelist.DesignFileListUtil;
import com.almero.homedeco.designfilelist.SDcardMountReceiver;
import com.almero.homedeco.paneldb.PanelDbConst;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.FileUtil;
import com.almero.homedeco.utils.Utilities;
import com.almero.widget.SkyEditText;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all per-job state in fields so the dialog fragment, the background task and
 * onSaveInstanceState can share it; mMode decides which of those fields mean anything for the
 * current run.
 */
public class PanelImportExportActivity extends Activity {
    
    private final String TAG = "PanelImportExportActivity";
    /**
     * Because this is true, fileToDecoDB records mStartTime, which processPreview needs to time
     * the preview delay, and mediaScanStart passes a logging completion listener instead of null.
     */
    private final Boolean DEBUG = true;

    /**
     * Dialog ids handed to MyAlertDialogFragment.newInstance; EXPORT_PROGRESS is also used for
     * every import mode, not only export.
     */
    private static final int EXPORT_FILE_NAME = 1;
    private static final int EXPORT_PROGRESS = 2;
    private static final int EXPORT_FINISH = 3;
    
    /**
     * In mode 1, reading the file fills the bar up to 15 percent and the DB inserts spread over
     * the remaining 85; for item 5 of an 11-element array the bar shows (int)(15 + 85 * 5 / 11) =
     * 53.
     */
    static final double DB_MAX_PROGRESS = 15.0;
    static final double FILE_MAX_PROGRESS = 85.0;
    
    /**
     * Request codes told apart in onActivityResult: the first for the multi-file picker, the
     * second for the preview editor.
     */
    private final int REQUEST_GET_DESIGN_HOME_FILE = 1;
    private final int REQUEST_GET_EDIT_DESIGN_HOME_RESULT = 2;
    
    /**
     * Minimum time, in milliseconds, measured from mStartTime before the preview editor opens;
     * processPreview waits only for what is left of it.
     */
    private final long PREVIEW_DELAY_TIME = 800;
    
    /**
     * Package checked with Utilities.isPackageDisabled before either file manager launch; the
     * class and extra key are used only for the export-side launch.
     */
    private final String FILEMANAGER_PACKAGE = "com.almero.filemanager";
    private final String FILEMANAGER_LAUNCHER_CLASS = "com.almero.filemanager.MainView";
    private final String EXTRA_GOTO_TARGET_PATH = "com.almero.filemanager.FileManager.GOTO_TARGET_PATH";
    
    /**
     * Static so the static dialog fragment can cast it back to this activity; onCreate overwrites
     * it, so it always points at the most recently created instance.
     */
    static Context mContext;
    
    /**
     * Set by addDecoDBByJSONArray on the background thread to the newly allocated deco group, then
     * passed to the preview editor, returned as "group_index" on success and removed on any other
     * exit.
     */
    private int mPreviewGroupId;
    private boolean mIsNeedToRemoveDB = false;  // mPreviewGroupId에 따라 DB를 삭제하기 위한 변수
    /**
     * 1 = import a file for preview, 2 = import picked files to my design, 3 = import homescreen
     * groups, 4 = export to file; any other value finishes in onCreate.
     */
    private int mMode;
    
    // import from file
    private String mFilePath;

    
    // import from homescreen
    private ArrayList<Integer> mGroupIds;
    
    // export to file, import to my design file
    private String[] mFileNames;
    
    // export to file
    private String mFileName;
    /**
     * Mode 1 holds the imported file's name taken from the URI path; modes 2 and 4 hold mFileName
     * plus ".dhf", the first export target.
     */
    private String mFileFullName;
    /**
     * Chooses between the SD card and internal export folders for name checks, copying, cleanup
     * and the file manager's start folder.
     */
    private boolean mIsSdcard = false;
    /**
     * Uptime in milliseconds at the start of fileToDecoDB; processPreview subtracts it from the
     * current uptime.
     */
    private long mStartTime;
    
    /**
     * Set just before the preview editor opens; from then on back and Cancel no longer cancel the
     * task or finish early.
     */
    private boolean mIsStartPreview = false;
    /**
     * Set on back, Cancel, destroy and task cancellation; the delayed preview runnable reads it
     * and finishes instead of opening the editor.
     */
    private boolean mIsDestroyed = false;
    /**
     * True while the file picker or preview editor, started for a result, is in front, so
     * onUserLeaveHint does not treat the switch as leaving.
     */
    private boolean mWaitingForResult = false;
    
    /**
     * Created in createAsyncTask and set back to null only in the task's onCancelled.
     */
    private ExportImportAsyncTask mAsyncTask;
    
    /**
     * Assigned each time setProgressLayout inflates the progress view and updated from
     * onProgressUpdate on the UI thread.
     */
    private ProgressBar mProgressBar;
    private TextView mProgressPercentage;
    private TextView mProgressionStage;
    
    // export된 파일 경로 (media scan 대상)
    private String[] mExportFileNames;
    
    /**
     * On a restart only the mode's fields are reread from the saved bundle and no dialog is shown
     * here; on a fresh start the intent extras decide the first step for the mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be set before any dialog fragment is shown, since MyAlertDialogFragment builds
        // every dialog through this reference.
        mContext = this;
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        setContentView(R.layout.panel_export_main);
        
        if (savedInstanceState != null) { // Included on Restart
            mMode = savedInstanceState.getInt("MODE");
            
            switch (mMode) {
                case 1:
                    mFilePath = savedInstanceState.getString("ImportFilePath");
                    mFileFullName = savedInstanceState.getString("ImportFileName");
                    mPreviewGroupId = savedInstanceState.getInt("ImportFileGroupId");
                    
                    // A positive id means a preview group had already been written before the
                    // restart; onSaveInstanceState cleared the removal flag, so it is armed again
                    // here.
                    if (mPreviewGroupId > 0) {
                        mIsNeedToRemoveDB = true;
                    }
                    break;
                case 3:
                    mGroupIds = savedInstanceState.getIntegerArrayList("groupIds");
                    break;
                case 2:
                case 4:
                    mFileNames = savedInstanceState.getStringArray("DesignFileNames");
                    mIsSdcard = savedInstanceState.getBoolean("export_storage");
                    mFileName = savedInstanceState.getString("ExportFileName");
                    // Only the base name is saved, so the full name is rebuilt with the same
                    // ".dhf" suffix the name dialog adds.
                    mFileFullName = mFileName + ".dhf";
                    break;
            }
        } else { // Not-Restart
            // A fresh start relies on the extras bundle, which must then be present.
            mMode = bundle.getInt("MODE");

            // 최초 실행시에만 사용
            switch (mMode) {
                case 3:     // import from homescreen
                {
                    // No dialog for picking input: the group ids arrive in the extras, so the
                    // progress dialog is shown right away and starts the task.
                    mGroupIds = bundle.getIntegerArrayList("groupIds");
                    
                    showAlertDialog(EXPORT_PROGRESS);
                    break;
                }
                case 1:     // import from File (preview)
                {
                    // The URI's path is read later as a plain file path; a missing extra or a URI
                    // without a path ends the activity at once.
                    Uri DesignHomeUri = intent.getParcelableExtra("RUNDESIGNHOMEURI");
                    
                    if (DesignHomeUri != null) {
                        if(DesignHomeUri.getPath() != null) {
                            mFilePath = DesignHomeUri.getPath();
                            mFileFullName = FileUtil.getFileFullName(DesignHomeUri.getPath());
                            showAlertDialog(EXPORT_PROGRESS);
                        }
                        else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                }
                case 2:     // import files to my design
                {
                    // Both listeners end the activity; they are handed to
                    // Utilities.isPackageDisabled along with the package name.
                    final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    };

                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    };

                    // The picker opens only when the check returns false; its selection comes back
                    // through onActivityResult.
                    if (!Utilities.isPackageDisabled(mContext, FILEMANAGER_PACKAGE, dialogListener, cancelListener)) {
                        startFileManagerForImport();
                    }
                    break;
                }
                case 4:  // export to File
                {
                    // Storage choice and the private file names to copy come from the caller; the
                    // name dialog comes next and the progress dialog follows only after a name is
                    // accepted.
                    mIsSdcard = bundle.getBoolean("export_storage");
                    mFileNames = bundle.getStringArray("DesignFileNames");
                    
                    if (mFileNames.length == 0) {
                        finish();
                    }
                    showAlertDialog(EXPORT_FILE_NAME);
                    break;
                }
                default:
                    // Unknown modes are logged and closed without any dialog.
                    Log.d(TAG, "mode " + mMode + " is not supported");
                    finish();
                    break;
            }
        } 
    }
    
    /**
     * Takes the picker's selection for mode 2 and the preview editor's answer for mode 1; both
     * clear mWaitingForResult so onUserLeaveHint works again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GET_DESIGN_HOME_FILE) {
            // 선택된 파일은 data의 uri 또는 ClipData로 넘어온다.
            if (resultCode == RESULT_OK) {
                // One selected file arrives as the intent's data URI and several arrive as
                // ClipData items; the data URI is checked first.
                ArrayList<Uri> filePaths = new ArrayList<Uri>();
                
                if (data.getData() != null) {
                    filePaths.add(data.getData());
                } else if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        filePaths.add(item.getUri());
                    }
                }
                
                // An empty selection ends the activity instead of starting an import of nothing.
                if (filePaths != null && filePaths.size() > 0) {
                    mFileNames = new String[filePaths.size()];
                    int index = 0;
                    
                    for (Uri uri : filePaths) {
                        // Each URI's path is later read directly as a file path by
                        // importFilesToMyDesign.
                        mFileNames[index++] = uri.getPath();
                    }
                    // Showing the progress dialog is what starts the import task.
                    showAlertDialog(EXPORT_PROGRESS);
                } else {
                    finish();
                }
            } else {
                finish();
            }
            mWaitingForResult = false;
        } else if (requestCode == REQUEST_GET_EDIT_DESIGN_HOME_RESULT) {     // preview 결과
            if (resultCode == RESULT_OK) {  // preview한 화면을 결과로 전달
                // The preview was confirmed, so the new group is kept; clearing the flag stops
                // onDestroy from deleting it.
                mIsNeedToRemoveDB = false;
                
                Intent resultIntent = new Intent();
                resultIntent.putExtra("group_index", mPreviewGroupId);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {  // back key 또는 cancel
                // Back or cancel in the preview discards the imported group immediately.
                removeDB(mPreviewGroupId);
            }
            
            mWaitingForResult = false;
            finish();
        }
    }
    
    /**
     * Also reached from the fragment's cancel and from onUserLeaveHint. Once the preview has
     * started only the default handling runs; before that the task is cancelled and finishing
     * waits for it to stop.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        if (!isStartPreview()) {
            mIsDestroyed = true;
            
            if (mAsyncTask != null)
                mAsyncTask.cancel(true);
            
            delayedFinish();
        }
    }
    
    /**
     * Writes the same per-mode keys onCreate reads on restart.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("MODE", mMode);
        
        switch (mMode) {
            case 1:
                outState.putString("ImportFilePath", mFilePath); 
                outState.putString("ImportFileName", mFileFullName);
                outState.putInt("ImportFileGroupId", mPreviewGroupId);
                break;
            case 3:
                outState.putIntegerArrayList("groupIds", mGroupIds);
                break;
            case 2:
            case 4:
                outState.putStringArray("DesignFileNames", mFileNames);
                outState.putBoolean("export_storage", mIsSdcard);
                outState.putString("ExportFileName", mFileName);
                break;
        }
        // Cleared so that a destroy following this save does not delete the preview group;
        // onCreate re-arms the flag from the saved group id.
        mIsNeedToRemoveDB = false;
    }
    
    @Override
    protected void onDestroy() {
        // Set first so a still-pending preview runnable finishes instead of opening the editor.
        mIsDestroyed = true;
        
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        
        // Preview Activity로 넘어갔으나, DB삭제가 안되고 종료된 경우 삭제
        if (mMode == 1 && mIsNeedToRemoveDB) {
            // A group written for a preview that never returned RESULT_OK is removed 100 ms later
            // through DecoDb.
            removeDBDelayed(mPreviewGroupId, 100);
        }
        
        super.onDestroy();
    }
    
    /**
     * Leaving the app is handled like the back key, unless an activity started here for a result
     * is what is taking the screen.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        
        if (!mWaitingForResult) {
            onBackPressed();
        }
    }
    
    /* ************************
     * Export 알림 완료창 버튼 클릭시 호출
     * ************************/
    final void exportOpenFileManager() { 
        // Both listeners end the activity; they are handed to Utilities.isPackageDisabled with the
        // file manager package.
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        };

        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };

        // When the check returns false the file manager opens at the export folder and this
        // activity finishes right away; otherwise the listeners finish it.
        if (!Utilities.isPackageDisabled(mContext, FILEMANAGER_PACKAGE, dialogListener, cancelListener)) {
            startFileManagerForExport();
            finish();
        }
    }

    /* ************************
     *getTitleId
     * ************************/  
    private int getTitleId() {
        // Title for the progress dialog; it starts as the mode 1 title so any other value still
        // gets one.
        int id = R.string.import_file_title;
        
        switch (mMode) {
        case 1:
            id = R.string.import_file_title;
            break;
        case 2:
            id = R.string.design_file_list_import_memory;
            break;
        case 3:
            id = R.string.design_file_list_import_homescreen;
            break;
        case 4:
            id = R.string.design_file_list_export_memory;
            break;
        }
        return id;
    }
    
    /* ************************
     *isSdcard
     * ************************/
    private boolean isSdcard() {
        return mIsSdcard;
    }
    
    /* ************************
     * createAsyncTask
     * ************************/
    private void createAsyncTask(AlertDialog dialog) {
        // Each call creates and starts a new task; it runs whenever the fragment builds its
        // progress dialog.
        mAsyncTask = new ExportImportAsyncTask(dialog);
        mAsyncTask.execute();
    }
    
    /* ************************
     * Dialog<b>export progress</b>Alert 클릭 이벤트
     * ************************/
    final void CancelClickInProgressDialog() {
        // Same path as back without the default handling: once the preview has started the button
        // does nothing, otherwise the task is cancelled and finishing waits for it.
        if (!mIsStartPreview) {
            mIsDestroyed = true;
            mAsyncTask.cancel(true);
            delayedFinish();
        }
    }
    
    /**
     * Polls every 100 ms until mAsyncTask is null or finished. Only onCancelled clears it, and that runs after
     * doInBackground has returned. So finish waits until the background loop has deleted any
     * partial files or DB groups.
     */
    private void delayedFinish() {
        // cancel되고, PostExecute가 끝났을 때 finish 하기위함
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself every 100 ms; if no task was ever created, finish runs on the
                // first tick.
                if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    delayedFinish();
                } else {
                    finish();
                }
            }
        }, 100);
    }
    
    /**
     * Builds the name, progress and finished dialogs by id so the fragment manager owns them; it
     * reaches the activity only through the static mContext.
     */
    public static class MyAlertDialogFragment extends DialogFragment {
        /**
         * The id is kept in the arguments bundle, so a recreated fragment builds the same dialog.
         */
        public static MyAlertDialogFragment newInstance(int id) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("id", id);
            frag.setArguments(args);
            
            return frag;
        }
        
        /**
         * Cancelling the fragment's dialog is handled exactly like the back key.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            (((PanelImportExportActivity) mContext)).onBackPressed();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Selects which of the three dialogs to build; any other id returns null.
            int id = getArguments().getInt("id");
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            AlertDialog dialog = null;
            
            switch(id) {
            case EXPORT_FILE_NAME:  // export (Ask Filename)            
            {
                dialog = (((PanelImportExportActivity) mContext)).createFileNameInputDialog();
                break;
            }
            case EXPORT_PROGRESS:   // import, export (Progress)
            {
                // The layout is built first so the progress fields exist before the task publishes
                // anything.
                View exportLayout = (((PanelImportExportActivity) mContext)).setProgressLayout();
                int titleId = (((PanelImportExportActivity) mContext)).getTitleId();
                
                // The task started right after this builder keeps the dialog so it can dismiss it
                // on failure; Cancel routes to CancelClickInProgressDialog.
                dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(titleId)
                        .setView(exportLayout)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                (((PanelImportExportActivity) mContext)).CancelClickInProgressDialog();
                            }
                        })
                        .setCancelable(false)
                        .create();
                (((PanelImportExportActivity) mContext)).createAsyncTask(dialog);
                break;
            }
            case EXPORT_FINISH:     // export (Completed Dialog)
            {
                (((PanelImportExportActivity) mContext)).mediaScanStart(); // 저장된 파일 media scan
                 
                // The media scan just above runs when this dialog is built; the label names
                // internal or SD card storage from isSdcard.
                View exportFinishLayout = layoutInflater.inflate(R.layout.panel_export_finish, null);
                TextView storagePath = (TextView) exportFinishLayout.findViewById(R.id.label_bottom);
                int id2 = (((PanelImportExportActivity) mContext)).isSdcard() ? R.string.storage_sdcard  : R.string.storage_internal;
                storagePath.setText(getResources().getString(R.string.export_file_finish_label02, getResources().getString(id2)));
                
                // Both buttons first call the no-argument setResult, which reports RESULT_OK only
                // in mode 4; one then opens the file manager, the other just finishes.
                dialog =  new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.design_file_list_export_memory)
                .setView(exportFinishLayout)
                .setPositiveButton(R.string.export_open_file_manager,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        (((PanelImportExportActivity) mContext)).setResult();
                        (((PanelImportExportActivity) mContext)).exportOpenFileManager();
                    }
                })
                .setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        (((PanelImportExportActivity) mContext)).setResult();
                        (((PanelImportExportActivity) mContext)).finish();
                    }
                })
                .setCancelable(false)
                .create();
                break;
            }
            }
            // Touching outside does not close any of these dialogs.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
            }
            return dialog;
        }
    }
    
    /* ************************
     *showAlertDialog
     * ************************/
    private void showAlertDialog(int mode) {
        // Every dialog uses the tag "dialog" and each call adds a new fragment; after a positive
        // click AlertDialog has already closed the name dialog, so the invalid-name paths show a
        // fresh one through here.
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(mode);
        newFragment.show(getFragmentManager(), "dialog");
    }
    
    /* ************************
     * ShowAlert
     * ************************/
    @SuppressWarnings("deprecation")
    private void showFailAlertDialog(DialogInterface.OnClickListener listener, int titleStringId, String bodyText) {
        // With no listener, both OK and cancel end the activity. With a listener, that listener
        // handles OK and no cancel listener is set, which lets the mode 2 failure path show a
        // second alert after the first.
        DialogInterface.OnCancelListener cancelListener = null;
        
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            };
            
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };
        }
        
        // The same OK label is used for every failure alert.
        CommonAlertDialog.showOneLineYesConfirm(mContext, listener, cancelListener, titleStringId, bodyText, R.string.ok);
    }
    
    /* ************************
     * setProgressLayout
     * ************************/
    private View setProgressLayout() {
        // The label text depends only on whether the mode is export (4); every import mode shares
        // one label.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.panel_export_progress, null);
        TextView label = (TextView) layout.findViewById(R.id.progress_label);
        
        if (mMode == 4) {
            label.setText(getResources().getString(R.string.export_file_label));
        } else {
            label.setText(getResources().getString(R.string.import_file_label));
        }
    
        // The fields are replaced on every inflation, so updates always reach the dialog built
        // last; the bar starts at 0.
        mProgressBar = (ProgressBar) layout.findViewById(R.id.progress_progressbar);
        mProgressBar.setProgress(0);
        mProgressionStage = (TextView) layout.findViewById(R.id.progress_progression_stage);
        mProgressPercentage = (TextView) layout.findViewById(R.id.progress_percentage);
        
        return layout;
    }
    
    /* ************************
     * Create FileName Input Dialog
     * ************************/
    private AlertDialog createFileNameInputDialog() {
    	// 입력창 설정
        View layout = LayoutInflater.from(mContext).inflate(R.layout.general_alert_dialog_input_box_one, null);
        // The default name is one that is free in the chosen export folder and is fully selected,
        // so typing replaces it.
        final SkyEditText exportFileName = (SkyEditText)layout.findViewById(R.id.text_input_edit_text);
        final String defaultFileName = getDecoExportFileName();
     
        exportFileName.setSkyEditTextId(1);
        exportFileName.setText(defaultFileName);
        CharSequence hint = getResources().getText(R.string.export_file_edittext_hint);
        exportFileName.setHint(hint);
        exportFileName.setSelection(0, exportFileName.getText().toString().length());
        
        // Typed text passes a length limit with a message, a file-name character filter and an
        // emoji filter, in that order.
        int maxLength = mContext.getResources().getInteger(R.integer.text_input_max_length);
        InputFilter[] inputfilter = new InputFilter[] {
	            new Utilities.LengthFilterMessage(
	            		maxLength,
	            		mContext,
	            		R.string.input_variables_exceeded),
	            new FileUtil.FileNameFilter(mContext),
	            new Utilities.EmojiFilter(
	                    mContext, 
	                    "",
	                    R.string.file_name_filter_replace_alert,
	                    R.string.file_name_filter_alert) };
	        exportFileName.setFilters(inputfilter);
	        exportFileName.setPrivateImeOptions("com.almero.skyime.noEmoji");

	        // Export File Name Dialog, 리스너 추가
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.export_file_title)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The keyboard is hidden before finishing so it does not stay on screen.
                        dismissInputMethod(exportFileName);
                        finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (exportFileName != null) {
                            String fileName = exportFileName.getText().toString();
                            
                            // An empty name shows a toast and brings the name dialog back.
                            if (fileName != null && fileName.isEmpty()) {
                                PanelUtil.showToast(mContext, R.string.export_file_insert_name, Toast.LENGTH_SHORT);
                                exportFileName.requestFocus();
                                showAlertDialog(EXPORT_FILE_NAME);
                            } else {
                                // name.dhf and the suffixed names used for extra exported files
                                // are checked. The files are written in exportMyDesignToSdcard.
                                if (isAvailableFileName((fileName))) {  // 확장자를 추가해서 파일이름 중복 확인
                                    // Accepted name: the base and full names are stored before the
                                    // progress dialog starts the export task that reads them.
                                    mFileName = fileName;
                                    mFileFullName = mFileName + ".dhf";
                                    
                                    showAlertDialog(EXPORT_PROGRESS);
                                    dismissInputMethod(exportFileName);
                                } else {
                                    // The toast shows the rejected name and the name dialog is
                                    // shown again.
                                    String toastText = String.format(getResources().getString(R.string.export_file_toast), fileName);
                                    PanelUtil.showToast(mContext, toastText, Toast.LENGTH_SHORT);
                                    exportFileName.requestFocus();
                                    showAlertDialog(EXPORT_FILE_NAME);
                                }
                            }  
                        }
                    }
                })
                .setCancelable(false)
                .create();
        
        // The keyboard is requested when the dialog appears, and the window's soft input mode
        // keeps it visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputManager =  (InputMethodManager)PanelImportExportActivity.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(exportFileName, 0);
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // OK is disabled whenever the field becomes empty; since this fires only on edits, the
        // non-empty default name leaves it enabled at first.
        exportFileName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                if (s.length() == 0) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        return dialog;
    }

    // EditText의 키보드 숨김
    private void dismissInputMethod(SkyEditText exportFileName) {
    	// A view that is not attached has no window token, and then there is nothing to hide.
    	if(exportFileName != null && exportFileName.getWindowToken() != null) {
        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(exportFileName.getWindowToken(), 0);
    	}
    }
    
    /* ************************
     * Get Deco Export File Name
     * ************************/ 
    private String getDefaultExportFileName(int index) {
        // Joins the prefix, the current date in yyyyMMdd form and the index as rendered by
        // Utilities.numberToString.
        String defaultExportFileName = "Design Home_" + Utilities.getDateByFormat("yyyyMMdd") + "_" + Utilities.numberToString(index);
        
        return defaultExportFileName;        
    }
    
    /* ************************
     * Get Deco Export File Name
     * ************************/ 
    private String getDecoExportFileName() {        
        // Returns the first default name, counting up from index 1, that isAvailableFileName
        // accepts in the chosen export folder.
        int index = 1;
        // Each loop pass checks the folder again, so the loop ends at the first free index.
        String fileName = getDefaultExportFileName(index);
        
        while (!isAvailableFileName(fileName)) {
            fileName = getDefaultExportFileName(++index);
        }
        
        return fileName;
    }

    /* ************************
     * Is Available FileName
     * ************************/ 
    private boolean isAvailableFileName(String file) {
        // The name is taken only if name.dhf and every name(i).dhf for i from 1 to the file count
        // minus one are absent; exporting three files as "a" checks a(1).dhf, a(2).dhf and a.dhf.
        String pathFileName = (mIsSdcard ? DesignShareConst.PANEL_PATH_DB_EXPORT_SDCARD : DesignShareConst.PANEL_PATH_DB_EXPORT) + "/" + file + ".dhf";
        File dir = new File(pathFileName);
        
        for (int i = 1; i < mFileNames.length; i++) {
            if (new File(pathFileName.substring(0, pathFileName.length() - 4) + "(" + i + ")" + ".dhf").exists()) {
                return false;
            }
        }
        return !dir.exists();
    }
    
    /* ************************
     *Remove DB
     * ************************/
    private void removeDB(int groupId) {
        // Deletes the group's deco items at once through the application's DecoDb.
        DecoDb decoDb = DecoApplication.getDb();
        decoDb.removeGroupItemsFromDb(groupId);
    }
    
    private void removeDBDelayed(int groupId, int delay) {
        DecoDb decoDb = DecoApplication.getDb();
        // Same removal, left to DecoDb to run after delay milliseconds.
        decoDb.removeGroupItemsFromDbDelayed(groupId, delay);
    }
    
    /* ************************
     * Preview Export DB
     * ************************/
    private void startPreview(int groupId) {
        // Set before launching so onUserLeaveHint does not cancel anything while the editor is in
        // front.
        mWaitingForResult = true;
        
        Intent intent = new Intent(mContext, PanelEditorMain.class);
        // The editor gets the new group both as db_id and as group_index, marked as an import,
        // with its confirm button shown; its result lands in onActivityResult.
        intent.putExtra("db_type", PanelDbConst.DB_TYPE_CUSTOM);
        intent.putExtra("db_id", groupId);
        intent.putExtra("db_import", true);
        
        intent.putExtra("confirm_button_visible", true);
        intent.putExtra("group_index", groupId);
        startActivityForResult(intent, REQUEST_GET_EDIT_DESIGN_HOME_RESULT);
    }
    
    /* ************************
     * process Preview
     * ************************/ 
    private void processPreview() {
        // Waits for what remains of PREVIEW_DELAY_TIME since mStartTime: after 300 ms of work the
        // delay is 500 ms; past 800 ms the delay is negative and the runnable is posted to run as
        // soon as possible.
        long currentTime = SystemClock.uptimeMillis();
        long delay = PREVIEW_DELAY_TIME - (currentTime - mStartTime);
        
        mHandler.postDelayed(mRunnable, delay);
    }
    /**
     * Created with the activity, so it posts to the main thread.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The editor opens only if nothing destroyed or cancelled the job during the wait.
            if (!mIsDestroyed) {
                mIsStartPreview = true;
                startPreview(mPreviewGroupId);
            } else {
                finish();
            }
        }
    };
    
    /* ************************
     *Make DB 
     * ************************/
    private class ExportImportAsyncTask extends AsyncTask<String, Integer, Integer>{

        /**
         * Stops either progress ticker; each job sets it once its real work ends.
         */
        private boolean mFileProcessEnd = false;
        /**
         * Created in onPreExecute on the UI thread, so ticks and their setProgress calls run
         * there.
         */
        private Handler mProgressHandler;
        /**
         * Shared by the ticker and the jobs, which overwrite it with real values.
         */
        private int mCurProgress;
        /**
         * Read by onPostExecute to choose between success and failure handling.
         */
        private boolean mSuccess = false;
        /**
         * The progress dialog, dismissed here on failure paths and on export success.
         */
        private Dialog mDialog;
        /**
         * String resource for the failure alert, set by the path that failed.
         */
        private int mFailStringId;
        
        // for temporary tagging progress
        private int mDelayMillis;
        /**
         * 1-based number of the file or group in progress, shown as depth/max and used to cap the
         * ticker.
         */
        private int mCurrentDepth = 0;
        /**
         * Total number of files or groups; mode 1 uses 1.
         */
        private int mMaxDepth;
        
        // for my design
        private ArrayList<Integer> mMyDesignGroupIds; // 전체 그룹
        /**
         * Filled together with mMyDesignGroupIds, one entry per file saved, and used both for
         * update broadcasts and for rollback on cancel.
         */
        private ArrayList<String> mSavedFileNames;    // 저장된 파일이름
        /**
         * Created only when needed, so null means no file had an unsupported version.
         */
        private ArrayList<String> mUnsupportedVersionFileNames;
        /**
         * Created only when needed, so null means no file failed to parse or copy.
         */
        private ArrayList<String> mInvalidFileNames;
        /**
         * Decoded from the first row of the last group serialized and saved as its preview image.
         */
        private Bitmap mPreviewBitmap;
        
        /**
         * Keeps the dialog the fragment just built.
         */
        public ExportImportAsyncTask(AlertDialog dialog) {
            mDialog = dialog;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCurProgress = 0;
            
            // Modes 1 and 4 get a free ticker that adds 1 every 20 ms, about 50 per second, until
            // mFileProcessEnd; mode 4's job never posts the first message.
            if (mMode != 2 && mMode != 3) {
                mProgressHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (!mFileProcessEnd) {
                            mCurProgress++;
                            setProgress(mCurProgress);
                            mProgressHandler.sendEmptyMessageDelayed(0, 20);
                        }
                    }
                };
            } else {  // 현재 단계까지만 progress 증가
                mProgressHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (!mFileProcessEnd) {
                            mCurProgress++;
                            
                            // Caps the fake progress at the current stage's share: stage 2 of 5
                            // allows up to 100 * 2 / 5 = 40, so the bar creeps to 40 and waits
                            // there.
                            int maxCurProgress = 100 * mCurrentDepth / mMaxDepth;
                            
                            if (mCurProgress > maxCurProgress) {
                                mCurProgress = maxCurProgress;
                            } else {
                                setProgress(mCurProgress);
                            }
                            // Reposted at mDelayMillis: 20 ms per file in mode 2, 0 in mode 3.
                            mProgressHandler.sendEmptyMessageDelayed(0, mDelayMillis);
                        }
                    }
                };
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Every job reports through fields rather than the return value, which is always null.
            switch(mMode) {          
            case 1:     // import from File (preview)
                fileToDecoDB();
                break;
            case 3:    // import from App widget,  homescreen
            	importWidgetToMyDesign();
            	break;
            case 2:  // import files to my design
            	importFilesToMyDesign();
            	break;
            case 4:     // export to File
                exportMyDesignToSdcard();
                break;
            }
            
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
           // -1 is the stage marker sent by setProgressionStage; any other value is a percentage.
           // Depth is clamped because loops count one past the last item: two groups end at depth
           // 3 but show "2/2".
           if (mProgressionStage != null && values[0] == -1) {
               if (mCurrentDepth > mMaxDepth) {
                   mCurrentDepth = mMaxDepth;
               }
               String text = mCurrentDepth + "/" + mMaxDepth;
               mProgressionStage.setText(text);
           } else {
               mProgressBar.setProgress(values[0]);
               mProgressPercentage.setText(values[0] + "%");
           }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing is reported for a cancelled task; its cleanup happens in the background loop
            // and onCancelled.
            if (!isCancelled()) {
                super.onPostExecute(result);
                
                switch (mMode) {
                case 1:     // import from File (preview)
                    // On success the progress dialog stays up until the delayed preview opens; on
                    // failure it is closed and the reason stored by addDecoDBByJSONArray is shown.
                    if (mSuccess) {
                        processPreview();   // Call preview
                    } else {
                        mDialog.dismiss();
                        String bodyText = mContext.getResources().getString(mFailStringId);
                        showFailAlertDialog(null, R.string.string_import, bodyText);
                    }
                    
                    break;
                case 3:     // import to MyDesign (Widget in homescreen)
                    if (mSuccess) {
                        // The list broadcast goes first, then one broadcast per new group; the
                        // result is RESULT_OK and the activity finishes even if a write failed.
                        DesignFileListUtil.sendUpdateBroadcast(mContext, 1000, 1, mSavedFileNames, mMyDesignGroupIds);
                        
                        for (int groupId : mMyDesignGroupIds) {
                            DesignFileListUtil.sendUpdateBroadcast(mContext, groupId);
                        }
                        PanelUtil.showToast(mContext, R.string.import_file_completed, Toast.LENGTH_SHORT);                        
                    }
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case 2:  // import to MyDesign (File)
                	// Files saved before a failure are still announced, so a partial import shows
                	// up in the list.
                	if (mMyDesignGroupIds != null && mMyDesignGroupIds.size() > 0) {
                		  DesignFileListUtil.sendUpdateBroadcast(mContext, 1000, 1, mSavedFileNames, mMyDesignGroupIds);
                		  
                		  for (int groupId : mMyDesignGroupIds) {
                              DesignFileListUtil.sendUpdateBroadcast(mContext, groupId);
                          }
                		 
	                      PanelUtil.showToast(mContext, R.string.import_file_completed, Toast.LENGTH_SHORT);
                	}

                	if (mSuccess) {
                    	setResult(RESULT_OK, null);
                    	finish(); // 성공하면 바로 finish
                    } else {
                    	mDialog.dismiss();
                    	String text = null;
                    	
                        // Invalid files are reported first; when unsupported versions also exist,
                        // their alert opens from the first alert's OK button.
                        if (mInvalidFileNames != null) {
                    		text = mContext.getResources().getString(R.string.import_file_fail_invalid_file);
                    		for (String invalidFile : mInvalidFileNames) {
                    			text += "\n\"" + invalidFile + "\"";
                    		}
                    		
                    		 if (mUnsupportedVersionFileNames != null) {
                    			// mUnsupportedVersionFileNames가 있으면 첫 dialog 확인 후 이어서 dialog 생성
                                final DialogInterface.OnClickListener nextAlertDialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	String text = mContext.getResources().getString(R.string.import_file_fail_invalid_version);
                                		for (String unsupportedVersionFile : mUnsupportedVersionFileNames) {
                                			text += "\n\"" + unsupportedVersionFile + "\"";
                                		}
                                		 showFailAlertDialog(null, R.string.design_file_list_import_memory, text);
                                    }
                                };
                                
                                showFailAlertDialog(nextAlertDialogListener, R.string.design_file_list_import_memory, text);
                    			
                    		 } else {
                    			 showFailAlertDialog(null, R.string.design_file_list_import_memory, text);
                    		 }
                        	
                        } else if (mUnsupportedVersionFileNames != null) {
                    		text = mContext.getResources().getString(R.string.import_file_fail_invalid_version);
                    		for (String unsupportedVersionFile : mUnsupportedVersionFileNames) {
                    			text += "\n\"" + unsupportedVersionFile + "\"";
                    		}
                    		showFailAlertDialog(null, R.string.design_file_list_import_memory, text);
                        }
                    }
                    break;
                case 4:    // export to File
                    // Success swaps the progress dialog for the finished dialog, which starts the
                    // media scan; failure shows mFailStringId.
                    if (mSuccess) {
                        mDialog.dismiss();
                        showAlertDialog(EXPORT_FINISH);
                    } else {
                        String bodyText = mContext.getResources().getString(mFailStringId);
                        showFailAlertDialog(null, R.string.design_file_list_export_memory, bodyText);
                    }
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread after doInBackground returns; the flag stops a pending preview
            // from opening.
            mIsDestroyed = true;
            
            super.onCancelled();
            
            mAsyncTask = null;
        }
        
        /**
         * Serializes one deco group: element 0 is version info built from the first row's bitmap
         * string, then one object per row, so three rows give four elements. Null strings become
         * "". A failing row is logged and skipped; a query failure leaves whatever was built so
         * far.
         */
        private JSONArray loadandMakeJSONArray(int groupId) {
            JSONArray jsonArray = new JSONArray();
            // Reset so a group without rows or bitmaps does not reuse the previous group's
            // preview.
            mPreviewBitmap = null;
            
            try {
                ContentResolver cr = getBaseContext().getContentResolver();
                
                // Reads every provider row whose groupId matches, in provider order.
                Cursor cursor = cr.query(DecoProvider.CONTENT_URI, null, "groupId=?",
                                new String[] { String.valueOf(groupId) }, null);
                
                try {
                    boolean isMadeVersionInfo = false;
                    
                    int typeIndex = cursor.getColumnIndexOrThrow("type");
                    int cellIdIndex = cursor.getColumnIndexOrThrow("cellId");
                    int subInfoIndex = cursor.getColumnIndexOrThrow("subInfo");
                    int sequenceIndex = cursor.getColumnIndexOrThrow("sequence");
                    int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
                    int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                    int spanXIndex = cursor.getColumnIndexOrThrow("spanX");
                    int spanYIndex = cursor.getColumnIndex("spanY");
                    int paddingIndex = cursor.getColumnIndex("padding");
                    int skipDrawIndex = cursor.getColumnIndexOrThrow("skipDraw");
                    int titleIndex = cursor.getColumnIndexOrThrow("title");
                    int actionIndex = cursor.getColumnIndexOrThrow("action");
                    int itemInfoIndex = cursor.getColumnIndexOrThrow("itemInfo");
                    int colorIndex = cursor.getColumnIndexOrThrow("color");
                    int imageResIndex = cursor.getColumnIndexOrThrow("imageRes");
                    int imageBitmapIndex = cursor.getColumnIndexOrThrow("imageBitmap");
                    
                    while (cursor.moveToNext()) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", cursor.getInt(typeIndex));
                            json.put("cellId", cursor.getInt(cellIdIndex));
                            json.put("subInfo", cursor.getInt(subInfoIndex));
                            json.put("sequence", cursor.getInt(sequenceIndex));
                            json.put("cellX", cursor.getInt(cellXIndex));
                            json.put("cellY", cursor.getInt(cellYIndex));
                            json.put("spanX", cursor.getInt(spanXIndex));
                            json.put("spanY", cursor.getInt(spanYIndex));
                            json.put("padding", cursor.getInt(paddingIndex));
                            
                            json.put("skipDraw", cursor.getInt(skipDrawIndex));
                            
                            String title = cursor.getString(titleIndex);
                            if (title == null) {
                                title = "";
                            }
                            json.put("title", title);
                            
                            String action = cursor.getString(actionIndex);
                            if (action == null) {
                                action = "";
                            }
                            json.put("action", action);
                            
                            String itemInfo = cursor.getString(itemInfoIndex);
                            if (itemInfo == null) {
                                itemInfo = "";
                            }
                            json.put("itemInfo", itemInfo);
                            json.put("color", cursor.getInt(colorIndex));
                            json.put("imageRes", cursor.getInt(imageResIndex));
                            
                            String imageBitmapString = Utilities.getBitmapStringFromCursor(cursor, imageBitmapIndex);
                            json.put("imageBitmap", imageBitmapString == null ? "" : imageBitmapString);
                            
                            // Only the first row that is read supplies both the preview bitmap and
                            // the version header.
                            if (!isMadeVersionInfo) {
                                if (imageBitmapString != null) {
                                    byte[] bitmapBytes = Base64.decode(imageBitmapString, Base64.DEFAULT);
                                    mPreviewBitmap = Utilities.getBitmapFromByteArray(bitmapBytes);
                                }
                                jsonArray.put(DesignFileUtil.makeVersionInfo(mContext.getResources(), imageBitmapString));
                                isMadeVersionInfo = true;
                            }
                            jsonArray.put(json);
                                
                            // Cancellation stops reading after the current row, leaving a partial
                            // array.
                            if (isCancelled()) {
                                cursor.close();
                                break;
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Deco items loading interrupted: " + e);
                        }
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Deco loading cursor interrupted: " + e);
            }
            
            return jsonArray;
        }
        
        /**
         * Inserts a serialized group into a new deco group. The id is allocated and recorded
         * before the version check, so a rejected file still leaves mPreviewGroupId set. Returns
         * false with the version message on a bad header or the invalid-file message on any parse
         * error.
         */
        private boolean addDecoDBByJSONArray(String jsonString) {
            boolean success = false;
            
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                DecoDb decoDb = DecoApplication.getDb();

                if (decoDb != null) {
                    int groupId = decoDb.getNewDecoGroupId();
                    setPreviewGroupId(groupId);
                    
                    if (DesignFileUtil.checkVersion(getResources(), (JSONObject) jsonArray.get(0))) {
                    	int length = jsonArray.length();
                        // Element 0 is the version header, so items start at index 1.
                        for (int i = 1; i < length; i++) {   // 0은 version정보
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            DecoItemInfo dii = new DecoItemInfo();
                            
                            if (dii != null) {
                                dii.group = groupId;
                                dii.type = json.getInt("type");
                                dii.cellId = json.getInt("cellId");
                                dii.sequence = json.getInt("sequence");
                                dii.subInfo = json.getInt("subInfo");
                                dii.cellX = json.getInt("cellX");
                                dii.cellY = json.getInt("cellY");
                                dii.spanX = json.getInt("spanX");
                                dii.spanY = json.getInt("spanY");
                                dii.padding = json.getInt("padding");
                                dii.skipDraw = json.getInt("skipDraw");
                                
                                String title = json.getString("title");
                                // Each string field goes through Utilities.getJSONString before it
                                // is stored.
                                title = Utilities.getJSONString(title);
                                dii.title = title;
                                
                                String action = json.getString("action");
                                action = Utilities.getJSONString(action);
                                dii.action = action;
                                
                                String itemInfo = json.getString("itemInfo");
                                itemInfo = Utilities.getJSONString(itemInfo);
                                dii.itemInfo = itemInfo;
                                
                                dii.color = json.getInt("color");
                                dii.imageRes = json.getInt("imageRes");
                                
                                String bitmapString = json.getString("imageBitmap");
                                bitmapString = Utilities.getJSONString(bitmapString);
                                
                                // The bitmap is decoded only when the helper returns a string;
                                // otherwise imageBitmap is left unset.
                                if (bitmapString != null) {
                                    byte[] bitmapBytes = Base64.decode(bitmapString, Base64.DEFAULT);
                                    dii.imageBitmap = Utilities.getBitmapFromByteArray(bitmapBytes);
                                }
                                
                                // Provider에 바로 추가
                                decoDb.addItemToDb(dii);
                            }
                            // Maps item i of length onto 15..100; for i = 10 of 11 it is (int)(15
                            // + 850 / 11) = 92.
                            setProgress((int) (DB_MAX_PROGRESS + (FILE_MAX_PROGRESS * i / length)));
                        }
                        success = true;
                    } else {
                        mFailStringId = R.string.import_file_fail_invalid_version;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Deco loading JSONObject interrupted: " + e);
                mFailStringId = R.string.import_file_fail_invalid_file;
            }
            
            return success;
        }
        
        /**
         * Published values reach onProgressUpdate on the UI thread.
         */
        private void setProgress(int progress) {
            publishProgress(progress);
        }
        
        private void setProgressionStage() {
            // -1 is the marker onProgressUpdate reads as "refresh the depth/max text".
            publishProgress(-1);
        }
        
        private void fileToDecoDB() {
            if (DEBUG) {
                // This uptime is also what processPreview measures the preview delay from.
                mStartTime = SystemClock.uptimeMillis();
            }
            
            mCurrentDepth = 1;
            mMaxDepth = 1;
            setProgressionStage();
            
            // The free ticker runs during the read, since reading gives no progress of its own.
            mProgressHandler.sendEmptyMessage(0);
            String decoData = FileUtil.readFile(mFilePath);
            
            if (DEBUG) {
                Log.e(TAG, "Loaded DecoDB File in " + (SystemClock.uptimeMillis() - mStartTime) + "ms");
            }
            // The ticker is stopped before the bar jumps to the 15 percent mark where DB inserts
            // take over.
            mFileProcessEnd = true;
            
            // file 내용을 DB에 추가
            mCurProgress = (int) DB_MAX_PROGRESS;
            setProgress(mCurProgress);

            // A cancel during the read skips the DB write entirely.
            if (!isCancelled()) {
                mSuccess = addDecoDBByJSONArray(decoData);
                // Set once a group may exist, so onDestroy removes it if the preview never returns
                // RESULT_OK.
                mIsNeedToRemoveDB = true;
                setProgress(100);

                if (isCancelled()) {
                    // A cancel that arrived during the inserts discards the group right away.
                    removeDB(mPreviewGroupId);
                }
                if (DEBUG) {
                    Log.e(TAG, "Make DecoDB in " + (SystemClock.uptimeMillis() - mStartTime) + "ms");
                }
            }
        }
        
        /**
         * For each group id: serialize it, register a new my-design entry, write the JSON into
         * private storage and save a .png preview beside it; cancellation rolls back everything
         * saved so far.
         */
        private void importWidgetToMyDesign() {
        	long startTime = 0;

        	if (DEBUG) {
        		startTime = SystemClock.uptimeMillis();
            }
        	
        	DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
        	mSavedFileNames = new ArrayList<String>();
        	mMyDesignGroupIds = new ArrayList<Integer>();
        	// Starts true and is cleared by any failed write; the loop still carries on with the
        	// remaining groups.
        	mSuccess = true;
        	

            mCurrentDepth = 1;
        	// One stage per group; the ticker caps progress at each group's share.
        	mMaxDepth = mGroupIds.size();
        	mProgressHandler.sendEmptyMessage(0);
        	setProgressionStage();
        	
            for (int groupId : mGroupIds) {
	            JSONArray jsonArray = loadandMakeJSONArray(groupId);
	
	            if (DEBUG) {
	                Log.d(TAG, "Loaded DecoDB in " + (SystemClock.uptimeMillis() - startTime) + "ms");
	            }
	            
	            // A cancel right after loading skips writing this group.
	            if (isCancelled()) {
	            	break;
	            }
	            
	        	String savePath = DesignFileListUtil.getMyDesignFileName(mContext);
	        	// The entry is registered before its file is written, and its path and group id
	        	// are remembered for rollback and broadcasts.
	        	DesignFileItemInfo mcDesignFileData = designFileDb.wirteMyDesignDb(savePath, mPreviewBitmap, false);            
	        	mSavedFileNames.add(mcDesignFileData.filePath);
	        	mMyDesignGroupIds.add(mcDesignFileData.groupId);
	        	
	        	if (FileUtil.writeFilePrivate(mContext, savePath, jsonArray.toString())) {
	            	if (mPreviewBitmap != null) {
	            		// The preview takes the saved file's base name with a .png extension.
	            		FileUtil.saveBitmapPrivateFile(mContext, FileUtil.getFileName(savePath) + ".png", mPreviewBitmap);
	            	} else if(DEBUG){
	            		Log.d(TAG, "importWidgetToMyDesign() preview is null");
	            	}
	            	
	            } else {
	            	 // A failed write removes the partial private file.
	            	 mContext.deleteFile(savePath);
	            	 mSuccess = false;
	            }
	            
	            mCurrentDepth++;
	        	setProgressionStage();
	        	
	            // Cancellation deletes every file saved so far with its preview and removes their
	            // DB groups, then returns before the 100 percent update.
	            if (isCancelled()) {
	            	for (String fileName : mSavedFileNames) {
	                	 mContext.deleteFile(fileName);
	                	 mContext.deleteFile(FileUtil.getFileName(fileName) + ".png");
	                }
	                	
	                for (Integer groupIdToDeleteDb : mMyDesignGroupIds) {
	                	designFileDb.removeGroupItemsFromDb(groupIdToDeleteDb);
	                }
	                
	            	mSavedFileNames.clear();
	            	mMyDesignGroupIds.clear();
	            	mFileProcessEnd = true;
	            	return;
	            } 
        	}
        	
        	mFileProcessEnd = true;
         	setProgress(100);
            
            if (DEBUG) {
                Log.d(TAG, "Make DecoDB File in " + (SystemClock.uptimeMillis() - startTime) + "ms");
            }
        }
        
        /**
         * Each selected file is version-checked on element 0 and then copied unchanged into
         * private storage under a new my-design name. Files that fail are collected by reason
         * rather than stopping the loop, except that a failed copy, listed as invalid, stops it.
         */
        private void importFilesToMyDesign() {
        	mCurrentDepth = 1;
        	int fileCount = mFileNames.length;
        	mMaxDepth = fileCount;
        	// Each file's share of the bar: with 4 files, 25 each.
        	float multifileProgress = 100 / (float) fileCount;
        	DesignFileDb designFileDb = DecoApplication.getDesignFileDb();
        	mSavedFileNames = new ArrayList<String>();
        	mMyDesignGroupIds = new ArrayList<Integer>();
        	// Ticker interval grows with the file count: 4 files tick every 80 ms.
        	mDelayMillis = fileCount * 20;

        	mProgressHandler.sendEmptyMessage(0);
        	
            for (String importFilePath : mFileNames) {
            	setProgressionStage();
            	// The whole file is read into memory before parsing.
            	String decoData = FileUtil.readFile(importFilePath);
            	
            	try {
            		JSONArray jsonArray = new JSONArray(decoData);
            		// Element 0 is the version header; it also carries the optional preview image.
            		JSONObject json = (JSONObject) jsonArray.get(0);
            		
            		if (DesignFileUtil.checkVersion(getResources(), json)) {
            			Bitmap bitmap = null;
            			File sourceFile = new File(importFilePath);
            			// The source is copied unchanged into app-private storage under a fresh
            			// my-design name.
            			String savePath = DesignFileListUtil.getMyDesignFileName(mContext);
                        File targetFile = new File(mContext.getFilesDir(), savePath);
                        
	        			if (FileUtil.copyFile(sourceFile, targetFile)) {
	        				String bitmapString = null;
                         
	        				try {
	        					// A missing "preview" key throws and leaves bitmapString null, so
	        					// the file imports without a preview.
	        					bitmapString = json.getString("preview");
	        					bitmapString = Utilities.getJSONString(bitmapString);
	        				} catch (Exception e) {}
             
	        				if (bitmapString != null) {
	        					byte[] bitmapBytes = Base64.decode(bitmapString, Base64.DEFAULT);
	        					bitmap = Utilities.getBitmapFromByteArray(bitmapBytes);
                             
	        					if (bitmap != null) {
	        						// The preview is stored beside the copy as its base name plus
	        						// .png.
	        						FileUtil.saveBitmapPrivateFile(mContext, FileUtil.getFileName(FileUtil.getFileFullName(savePath)) + ".png", bitmap);
	        					}
	        				}
	        			
                         	// Registered only after a successful copy, with the bitmap or null.
                         	DesignFileItemInfo mcDesignFileData = designFileDb.wirteMyDesignDb(savePath, bitmap, false);            
	                    	mSavedFileNames.add(mcDesignFileData.filePath);
	                    	mMyDesignGroupIds.add(mcDesignFileData.groupId);
                         
	            			// After file 2 of 4 the bar shows (int)(2 * 25) = 50; depth only
	            			// advances on success.
	            			mCurProgress = (int) (mCurrentDepth * multifileProgress);
	            			setProgress(mCurProgress);
	            			mCurrentDepth++;
	            			
	        			} else {
	        				// 설계도 파일에 접근은 가능하나 내부 메모리에 복사할 수 없을 경우
	        				Log.d(TAG, "Can't copy design file to internel memory : " + importFilePath);
	        				if (mInvalidFileNames == null) {
	        					mInvalidFileNames = new ArrayList<String>();
	        				}
	        				mInvalidFileNames.add(FileUtil.getFileFullName(importFilePath));
	        				// Stops the loop; onPostExecute then reports the invalid list.
	        				mFileProcessEnd = true;
	        				return;
	        			}
                                 
            		} else {
            			// A file with a version the check rejects is listed and the loop moves on.
            			if (mUnsupportedVersionFileNames == null) {
            				mUnsupportedVersionFileNames = new ArrayList<String>();
            			}
            			mUnsupportedVersionFileNames.add(FileUtil.getFileFullName(importFilePath));
            		}
            		
            	} catch (Exception e) {
            		// Read or JSON errors mark the file invalid and the loop moves on.
            		e.printStackTrace();
            		
            		// file read, parse error
            		if (mInvalidFileNames == null) {
            			mInvalidFileNames = new ArrayList<String>();
            		}
            		mInvalidFileNames.add(FileUtil.getFileFullName(importFilePath));
            	}                        
            	// Cancellation rolls back every file already copied, its preview and its DB group.
            	if (isCancelled()) {
                     for (String fileName : mSavedFileNames) {
                    	 mContext.deleteFile(fileName);
                    	 mContext.deleteFile(FileUtil.getFileName(fileName) + ".png");
                     }
                     for (Integer groupId : mMyDesignGroupIds) {
                    	 designFileDb.removeGroupItemsFromDb(groupId);
                     }
                     mSavedFileNames.clear();
                     mMyDesignGroupIds.clear();
                     mFileProcessEnd = true;
                     return;
                } 
             }
            
             mFileProcessEnd = true;
             mCurProgress = 100;
             setProgress(mCurProgress);
             
             // Success means no file was rejected for any reason.
             if (mInvalidFileNames == null && mUnsupportedVersionFileNames == null) {
            	 mSuccess = true;
            }
        }
        
        /**
         * Copies each private design file to the export folder. The first gets mFileFullName,
         * later ones name(1).dhf, name(2).dhf and so on, matching isAvailableFileName. A failed
         * copy stops with a storage-specific message; a cancel deletes what was written.
         */
        private void exportMyDesignToSdcard() {
            String dbFilePathName = PanelDbUtil.getDecoDbExportPath(mIsSdcard) + "/";
            String pathFileName = dbFilePathName + mFileFullName;
            int count = 0;
            // Integer share per file: 3 files give 33, so the bar reads 99 after the last copy
            // until the final 100.
            int delayMillis = (int) (100 / mFileNames.length);
            mCurrentDepth = 1;
            mMaxDepth = mFileNames.length;
            mExportFileNames = new String[mMaxDepth];
            
            for (String filePath : mFileNames) {
            	File sourceFile = new File(mContext.getFilesDir(), filePath);
            	
            	if (count > 0) {
            		pathFileName = dbFilePathName + mFileName + "(" + count + ")" + ".dhf";
            	}
            	// Recorded before copying so mediaScanStart later scans every target path.
            	mExportFileNames[count] = pathFileName;
            	
            	File targetFile = new File(pathFileName);
            	
            	if (FileUtil.copyFile(sourceFile, targetFile)) {
            		count++;
            		setProgress(delayMillis * count);
            		mCurrentDepth++;
            		setProgressionStage();
            		
        			if (isCancelled()) {
        				// count is the number of files written, which tells cleanup how many names
        				// to remove.
        				removeFileExportFiles(mFileName, count);
        				return;
        			}
            		
            	} else {
            		// The SD card message is used only when the SD card was chosen and is no
            		// longer enabled.
            		if (mIsSdcard && !SDcardMountReceiver.isSdcardEnable()) {
            			mFailStringId = R.string.export_file_fail_label_sdcard;
            		} else {
            			mFailStringId = R.string.export_file_fail_label;
            		}
            		mSuccess = false;
            		return;
            	}
            }

            setProgress(100);
            mSuccess = true;
        }
        
        /**
         * Rebuilds the export names with the same scheme: count 3 deletes name.dhf, name(1).dhf
         * and name(2).dhf.
         */
        private void removeFileExportFiles(String fileName, int count) {
            String dbFilePathName = PanelDbUtil.getDecoDbExportPath(mIsSdcard) + "/";
            String pathFileName = dbFilePathName + fileName + ".dhf";

			for (int i = 0; i < count; i++) {
				if (i > 0) {
					pathFileName = dbFilePathName + fileName + "(" + i + ")" + ".dhf";
				}
				FileUtil.deleteFile(pathFileName);
			}
        }
    }
    
    private boolean isStartPreview() {
        return mIsStartPreview;
    }
    
    /* ************************
     * Scan Start
     * ************************/ 
    private void mediaScanStart() {        
        // Scans every exported path so other apps can see the new files; the completion listener
        // only logs, and only when DEBUG is set.
        if (mExportFileNames != null && mExportFileNames.length > 0) {
            MediaScannerConnection.scanFile(mContext, mExportFileNames, null,
                    DEBUG ? new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    } : null);
        }
    }
    
    /* ************************
     * Open (My Design) File Manager for Import
     * ************************/ 
    private void startFileManagerForImport() {
        // Flag set first so leaving for the picker does not look like the user leaving.
        mWaitingForResult = true;
        
        // Asks the picker for up to 30 .dhf files, several at once, in grid view; onActivityResult
        // reads the selection.
        Intent mediaRequest = new Intent("com.almero.filemanager.GET_CONTENT_MULTI");
        mediaRequest.putExtra("extension", "dhf");
        mediaRequest.putExtra("collection", true);
        mediaRequest.putExtra("viewmode", "grid");
        mediaRequest.putExtra("max_count", 30);
        mediaRequest.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        
        startActivityForResult(mediaRequest, REQUEST_GET_DESIGN_HOME_FILE);
    }
    
    /* ************************
     * Open (Deco)File Manager for Export
     * ************************/
    private void startFileManagerForExport() {
        // Explicit component and action, opened at the same export folder isAvailableFileName
        // checks; no result is awaited.
        Intent intent = new Intent();
        intent.setClassName(FILEMANAGER_PACKAGE, FILEMANAGER_LAUNCHER_CLASS);
        intent.setAction("almero.intent.action.GET_CONTENT_SPECIAL");
        intent.putExtra(EXTRA_GOTO_TARGET_PATH,
                mIsSdcard ? DesignShareConst.PANEL_PATH_DB_EXPORT_SDCARD : 
                    DesignShareConst.PANEL_PATH_DB_EXPORT);
        startActivity(intent);
    }
    
    /**
     * Only export reports RESULT_OK here; for other modes the result is left as it was.
     */
    final void setResult() {
        if (mMode == 4) {
            setResult(RESULT_OK, null);
        }
    }
    
    // Setting PreviewGroupId
    private void setPreviewGroupId(int groupId) {
        // Called on the background thread from addDecoDBByJSONArray; the UI thread reads the value
        // later for preview and removal.
        mPreviewGroupId = groupId;
    }
}
