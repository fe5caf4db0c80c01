/*
 * Progress dialog that turns the back key into a cancel of the activity's transfer. It announces
 * the stop, reports the state change, interrupts the transfer thread and, during an upload, closes
 * its stream and connection. onKeyDown returns true for every key, so the back key does not
 * dismiss the dialog.
 */
package com.galvonex.batol;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;

// ==============================================================
// Class name:     TransferStopDialog 
// 任務狀態中止
// ==============================================================
public class TransferStopDialog extends ProgressDialog {

	final HelpMeSeeActivity activity;

	// 建構子
	public TransferStopDialog (HelpMeSeeActivity activity, Context context) {
		super (context);
		this.activity = activity;
	}

	@Override
	// 攔截手機按鍵事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SpeechHelper.speak("終止連線中，請稍後！");
			setTitle("終止連線中");
			setMessage("終止連線中，請稍後！");
			activity.onStateChanged (false);

			// When no transfer thread is alive, only the messages and the state change happen.
			if (activity.transferThread != null && activity.transferThread.isAlive ()) {
				activity.transferThread.interrupt ();
				if (activity.uploading) {
					activity.uploading = false;
					if (activity.outputStream != null) {
						try {
							activity.outputStream.close ();
						} catch (IOException e) {
							e.printStackTrace ();
						}
					}

					if (activity.connection != null) {
						activity.connection.setReadTimeout (0);
						activity.connection.setConnectTimeout (0);
						activity.connection.disconnect ();
						activity.connection = null;
						// 等待路徑載入執行緒結束
						while (activity.uploadOk) { }
					}
					Log.i ("HelpMeSeeActivity", "網路傳輸已中斷");
					SpeechHelper.speak ("網路傳輸已中斷");
					activity.resultView.setText ("網路傳輸已中斷");
				}
				// Clearing the reference makes a later back press skip the cancel steps.
				activity.transferThread = null;
			}
		}
		return (true);
	}
} // ====================================================
// Class name:      TransferStopDialog 
// 任務狀態中止
// ====================================================
