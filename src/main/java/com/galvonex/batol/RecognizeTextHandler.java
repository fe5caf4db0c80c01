/*
 * Handler that shows the recognition client's current result in resultView whenever it receives a
 * message carrying a Boolean. The Boolean's value does not change what is shown.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class RecognizeTextHandler extends Handler {
	
	final tlasrActivity activity;
	
	RecognizeTextHandler (tlasrActivity activity) {
		super ();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage (Message m) {
		// 收到辨識完成的訊息
		if (m.obj instanceof Boolean) {
			String result = activity.asrClient.getResult ();
			if ((Boolean) m.obj) {
				activity.resultView.setText (result);
			} else {
				activity.resultView.setText (result);
			}
		}
	}
}
