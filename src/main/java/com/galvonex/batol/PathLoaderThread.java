/*
 * Chooses the image path by mode: 1 picks selectedPath, and any other value picks defaultPath. If
 * the activity mode is 志工辨識 it uploads the file; otherwise it passes the file as a file URI to
 * handleImageUri.
 */
package com.galvonex.batol;

import android.net.Uri;
import android.util.Log;

// 下面是載入路徑內圖檔的執行緒類別
public class PathLoaderThread extends Thread {

	final HelpMeSeeActivity activity;

	// 此變數指定要讀取的路徑
	public int mode = 0;

	public PathLoaderThread (HelpMeSeeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// uploadOk stays true for the whole run; TransferStopDialog waits for it to become false.
		activity.uploadOk = true;

		// 依據數字決定使用哪一個路徑
		if (mode == 1)
			activity.currentPath = activity.selectedPath;
		else
			activity.currentPath = activity.defaultPath;

		if (activity.mode.equals("志工辨識")) {
			activity.uploadImage (activity.currentPath);
		} else {
			Uri fileUri = Uri.parse ("file://" + activity.currentPath);
			Log.i ("HelpMeSeeActivity", activity.currentPath);
			activity.handleImageUri(fileUri);
		}
		activity.uploadOk = false;
	}
} // ====================================================
// Class name:      PathLoaderThread
// 說明：此類別用來實作路徑下檔案的取得
// ====================================================
