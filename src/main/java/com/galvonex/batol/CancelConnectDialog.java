/*
 * Progress dialog that turns the Back key into a cancel request for the activity's pending network
 * thread. It announces the cancel by speech and in the dialog, interrupts the thread, and tears
 * down the upload stream and connection if an upload had started. Every key press is reported as
 * handled, so Back never closes the dialog and no key reaches the default handling.
 */
package com.galvonex.batol;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;

public class CancelConnectDialog extends ProgressDialog {
	final BankNoteRcgActivity activity;
	
	public CancelConnectDialog(BankNoteRcgActivity bankNoteRcgActivity, Context context) {
		super(context);
		this.activity = bankNoteRcgActivity;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	String cancel = "終止連線中，請稍後！";
	    	SpeechHelper.speak(cancel);
	    	setTitle("終止連線中");
	    	setMessage(cancel);
    		if (activity.pendingTask != null && activity.pendingTask.isAlive()) {
    			activity.pendingTask.interrupt();
    			// The output stream and connection are torn down only when the activity marked an
    			// upload as started; otherwise only the interrupt is sent.
    			if (activity.uploadStarted) {
    				activity.uploadStarted = false;
	    			if (activity.outputStream != null) {
						try {
							activity.outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	    			}
					if (activity.conn != null) {
		    			activity.conn.setReadTimeout(0);
		    			activity.conn.setConnectTimeout(0);
		    			activity.conn.disconnect();
		    			activity.conn = null;
						// wait for uploading thread finished.
						while (activity.uploading) {
						}
					}
					Log.d("DEBUG", "網路傳輸已中斷");
					SpeechHelper.speak("網路傳輸已中斷");
					activity.resultText.setText("網路傳輸已中斷");
    			}
    			// pendingTask is cleared whether or not an upload was running, so a later Back
    			// press finds it null and skips all of the teardown.
    			activity.pendingTask = null;
    		}
    		break;
	    }
		return true;
	}
}
