/*
 * Keeps one engine for the whole app in static fields, so every caller shares it. init creates it
 * at most once. speak ignores null or empty text and does nothing until init has created the
 * engine.
 */
package com.galvonex.batol;

import android.content.Context;
import android.speech.tts.TextToSpeech;

// =============================================================================
// Class name:      SpeechHelper 
// 語音提示說明
// 
// 使用方法：
// 1.先指定應用程式環境並初始化：
//   SpeechHelper.context = this;
//   SpeechHelper.init ();
//
// 2.將所選的文字以語音說出：
//   SpeechHelper.speak ("歡迎使用");
// ------------------
// 為求方便，我們使用靜態物件與方法
// ------------------
// =============================================================================
public class SpeechHelper {

	// 文字轉語音引擎物件
	static TextToSpeech tts = null;
	
	// 應用程式環境
	static Context context = null;
	
	// 文字轉語音初始化的聆聽物件
	public static TextToSpeech.OnInitListener initListener = new TtsInitListener ();
	/**
	 * TtsInitListener installs this on the engine once initialization finishes.
	 */
	static TextToSpeech.OnUtteranceCompletedListener utteranceListener = 
			new UtteranceCompletedListener ();
	
	// 初始化
	public static void init () {
		// 如果尚未建立，才建立引擎
		if (tts == null) tts = new TextToSpeech (context, initListener);
	}
	
	// 說出一串文字
	public static void speak (String textToSpeak) {
		if (tts != null && textToSpeak != null && textToSpeak.length () > 0) {
			// QUEUE_FLUSH drops anything still queued or being spoken, so the newest text always
			// interrupts the previous one.
			tts.speak (textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
} // =============================================================================
// Class name:      SpeechHelper 
// 語音提示說明
// =============================================================================
