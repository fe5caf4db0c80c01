package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

/**
 * 7: recognition started, show the progress dialog. 0: recognizedText holds the answer, show and
 * speak it. 1: no answer came, say so.
 */
class HelpMeSeeHandler extends Handler {
	final HelpMeSeeActivity activity;

	HelpMeSeeHandler(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 7) {
			activity.dialog = new TransferStopDialog(activity, activity);
			activity.dialog.setMessage("辨識中，請稍候...");
			activity.dialog.show();
			return;
		}
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
		String text = msg.what == 0 ? activity.recognizedText : "網路連線失敗";
		activity.resultView.setText(text);
		SpeechHelper.speak(text);
		if (msg.what == 0) {
			activity.playBeep();
		}
	}
}
