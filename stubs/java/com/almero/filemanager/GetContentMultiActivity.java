package com.almero.filemanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the file manager's multi-pick (action com.almero.filemanager.GET_CONTENT_MULTI);
 * the file manager is not part of this project. The user picks every file on external storage
 * whose extension is the "extension" extra, at most "max_count" of them, in path order. They
 * come back as file URIs: one as the result's data, several as ClipData when
 * android.intent.extra.ALLOW_MULTIPLE is set. Nothing found gives RESULT_CANCELED. Robolectric
 * only records started activities, so the caller runs it with
 * Robolectric.buildActivity(GetContentMultiActivity.class, intent).create() and hands its result
 * back to the activity that asked.
 */
public class GetContentMultiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        String extension = "." + request.getStringExtra("extension");
        int maxCount = request.getIntExtra("max_count", Integer.MAX_VALUE);
        boolean multiple = request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        ArrayList<String> picked = new ArrayList<String>();
        collect(Environment.getExternalStorageDirectory(), extension, picked);
        Collections.sort(picked);
        while (picked.size() > (multiple ? maxCount : 1)) {
            picked.remove(picked.size() - 1);
        }

        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            if (picked.size() == 1) {
                result.setData(Uri.fromFile(new File(picked.get(0))));
            } else {
                ClipData clip = ClipData.newRawUri(null, Uri.fromFile(new File(picked.get(0))));
                for (int i = 1; i < picked.size(); i++) {
                    clip.addItem(new ClipData.Item(Uri.fromFile(new File(picked.get(i)))));
                }
                result.setClipData(clip);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static void collect(File dir, String extension, ArrayList<String> picked) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, extension, picked);
            } else if (file.getName().endsWith(extension)) {
                picked.add(file.getAbsolutePath());
            }
        }
    }
}
