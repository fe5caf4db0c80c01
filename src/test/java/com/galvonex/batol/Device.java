package com.galvonex.batol;

import android.os.Environment;
import android.speech.tts.TextToSpeech;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

import standin.NetworkStandIn;

/**
 * Plays the device for the start and the tests: external storage mounted at /sdcard (the code
 * names /sdcard literally) and the outside network answered by the stand-ins on this machine.
 */
final class Device {
	private Device() {
	}

	static void setUp() throws Exception {
		File sdcard = new File("/sdcard");
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		NetworkStandIn.start();
		SpeechHelper.tts = null;
	}

	/** The text last spoken through any TextToSpeech, or null. */
	static String lastSpoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : org.robolectric.Shadows.shadowOf(tts).getLastSpokenText();
	}
}
