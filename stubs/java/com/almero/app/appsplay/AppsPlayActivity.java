package com.almero.app.appsplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the store app's view (action com.almero.app.appsplay.action.VIEW); the store is not
 * part of this project. Its catalogue is the folder catalogue() on external storage.
 * ENTRY_TYPE 6 (upload from the design list): the files named in EX_LIST are taken into the
 * catalogue. ENTRY_TYPE 5 (browse from the download tab): the user downloads every design of the
 * catalogue; each is written as a .dhf into the store's download folder and announced with the
 * broadcast android.intent.action.ALMERO_DESIGNHOME_REGIST_REQUEST (FILENAME: the written path,
 * CID: the design's id in the store, its name without ".dhf"), which HomeDeco's DesignFileReceiver
 * registers. Robolectric only records started activities, so the caller runs it with
 * Robolectric.buildActivity(AppsPlayActivity.class, intent).create().
 */
public class AppsPlayActivity extends Activity {
    public static File catalogue() {
        return new File(Environment.getExternalStorageDirectory(), "AppsPlay/catalogue");
    }

    private static File download() {
        return new File(Environment.getExternalStorageDirectory(), "AppsPlay/download");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try {
            switch (intent.getIntExtra("ENTRY_TYPE", 0)) {
                case 6: {
                    ArrayList<String> uploads = intent.getStringArrayListExtra("EX_LIST");
                    catalogue().mkdirs();
                    for (String path : uploads) {
                        File file = new File(path);
                        Files.copy(file.toPath(), new File(catalogue(), file.getName()).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                    break;
                }
                case 5: {
                    File[] designs = catalogue().listFiles();
                    if (designs == null) {
                        break;
                    }
                    Arrays.sort(designs);
                    download().mkdirs();
                    for (File design : designs) {
                        File target = new File(download(), design.getName());
                        Files.copy(design.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

                        Intent regist = new Intent("android.intent.action.ALMERO_DESIGNHOME_REGIST_REQUEST");
                        regist.putExtra("FILENAME", target.getAbsolutePath());
                        regist.putExtra("CID", design.getName().replace(".dhf", ""));
                        sendBroadcast(regist);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        finish();
    }
}
