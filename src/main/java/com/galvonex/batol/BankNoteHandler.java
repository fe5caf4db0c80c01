package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

/**
 * 2: the photo was taken, show the connecting dialog. 0: the result is in resultMessage, show and
 * speak it. 1: the upload failed, show and speak resultMessage or, when there is none, the network
 * failure.
 */
class BankNoteHandler extends Handler {
	final BankNoteRcgActivity activity;

	BankNoteHandler(BankNoteRcgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			activity.dialog = new CancelConnectDialog(activity, activity);
			activity.dialog.setMessage("辨識中，請稍候…");
			activity.dialog.show();
			return;
		}
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
		String text = activity.resultMessage;
		if (msg.what == 1 && text.length() == 0) {
			text = "網路連線失敗";
		}
		activity.resultText.setText(text);
		SpeechHelper.speak(text);
	}
}
