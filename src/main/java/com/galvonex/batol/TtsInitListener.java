/*
 * Runs when SpeechHelper's engine finishes starting. It switches to the "us" locale only if the
 * engine reports LANG_AVAILABLE for it, then installs SpeechHelper's utterance listener. It reads
 * SpeechHelper.tts, so that field must be assigned by the time this callback arrives.
 */
package com.galvonex.batol;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

// 初始化文字轉語音引擎
// =============================================================
// Class name:      TtsInitListener implements OnInitListener 
// =============================================================
class TtsInitListener implements TextToSpeech.OnInitListener {
	
	// 初始完成時會呼叫這個函式，如果可以使用就將
	// 說話者語言指定為 us
	@Override
	public void onInit (int status) {
		Locale loc = new Locale ("us", "", "");
		if (SpeechHelper.tts.isLanguageAvailable (loc) == TextToSpeech.LANG_AVAILABLE)
			SpeechHelper.tts.setLanguage (loc);

		// 備妥文字轉語音完成後的聆聽事件物件
		SpeechHelper.tts.setOnUtteranceCompletedListener (SpeechHelper.utteranceListener);
	}
} // ============================================================
// Class name:      TtsInitListener implements OnInitListener 
// ============================================================
