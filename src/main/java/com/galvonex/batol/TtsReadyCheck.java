/*
 * Blocks its thread until the service's ttsStatus is no longer 999, then logs a debug line unless
 * the status is 1.
 */
package com.galvonex.batol;

import android.util.Log;

class TtsReadyCheck implements Runnable {

	final MyService service;
	
	TtsReadyCheck (MyService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		// 999 表示引擎尚未回報狀態
		while (service.ttsStatus == 999) {
		}
		if (service.ttsStatus != 1) {
			Log.d ("MyService", "TTS not ready");
		}
	}
}
