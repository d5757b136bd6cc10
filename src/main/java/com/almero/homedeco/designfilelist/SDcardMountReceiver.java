package com.almero.homedeco.designfilelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.almero.homedeco.Debug;
import com.almero.homedeco.paneleditor.PanelConst;

import java.io.File;

/**
 * Keeps whether the second storage volume (PanelConst.EX_MEM_2ND_PATH, where exports to the SD
 * card go) is mounted. DecoApplication registers it for the media mount, unmount and eject
 * broadcasts; the state is read from the volume itself when the class loads.
 */
public class SDcardMountReceiver extends BroadcastReceiver {

	private static final String TAG = "SDcardMountReceiver";

	private static volatile boolean sSdcardEnable = Environment.MEDIA_MOUNTED.equals(
			Environment.getExternalStorageState(new File(PanelConst.EX_MEM_2ND_PATH)));

	public static boolean isSdcardEnable() {
		return sSdcardEnable;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		// Broadcasts of other volumes leave the state alone.
		if (data != null && data.getPath() != null
				&& !new File(data.getPath()).equals(new File(PanelConst.EX_MEM_2ND_PATH))) {
			return;
		}

		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			sSdcardEnable = true;
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
			sSdcardEnable = false;
		}
		Debug.LogD(TAG, "onReceive " + action + " sdcard " + sSdcardEnable);
	}
}
