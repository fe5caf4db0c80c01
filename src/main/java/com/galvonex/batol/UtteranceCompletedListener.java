package com.galvonex.batol;

import android.speech.tts.TextToSpeech;

// utteranceListener 
// 語音提示說明完畢的聆聽類別
// =============================================================
// Class name:      UtteranceCompletedListener implements OnUtteranceCompletedListener 
// =============================================================
class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {

	@Override
	public void onUtteranceCompleted (String utteranceId) {
		// 在這個類別內不做任何事
	}
} // ============================================================
// Class name:      UtteranceCompletedListener implements OnUtteranceCompletedListener 
// ============================================================
