/*
 * Runs on the handler's thread after a recognition run. It takes the client's result, parses it,
 * and either shows and handles it or shows and speaks a no-result message. In every case it clears
 * initialized, so the start button can launch another run.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class RecognitionResultHandler extends Handler {
	
	final tlasrActivity activity;
	
	RecognitionResultHandler (tlasrActivity activity) {
		super ();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage (Message m) {
		// 收到辨識完成的訊息
		if (m.obj instanceof Boolean) {
			String result = activity.asrClient.getResult ();
			if (result != null) {
				activity.parseResult (result);
				// candidateCount is set by parseResult; zero candidates takes the same no-result
				// path as a null result.
				if (activity.candidateCount >= 1) {
					String strResult = "";

					for (int i = 0; i < activity.candidateCount; i++) {
						strResult += String.valueOf(i) + "::category:" +
										activity.categories[i] + ";keyword:" +
										activity.keywords[i] + ";cmd：" +
										activity.commands[i] + "\n";
					}
					activity.resultView.setText (result);
					
					activity.handleResult (result);
				} else {
					activity.resultView.setText ("沒有辨識結果");
					SpeechHelper.speak ("沒有辨識結果");
				}
			} else {
				activity.resultView.setText ("沒有辨識結果");
				SpeechHelper.speak ("沒有辨識結果");
			}
		}
		
		activity.initialized = false;
	}
}
