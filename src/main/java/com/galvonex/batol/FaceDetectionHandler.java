package com.galvonex.batol;

import android.hardware.Camera;

/**
 * Keeps the detected faces for the overlay and shows how many there are; a change of count is
 * also spoken.
 */
class FaceDetectionHandler implements Camera.FaceDetectionListener {
	final FaceRcgActivity activity;
	int lastCount = -1;

	FaceDetectionHandler(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		activity.faces = faces;
		activity.faceOverlay.invalidate();
		String text = "偵測到人臉數 " + faces.length;
		activity.promptView.setText(text);
		if (faces.length != lastCount) {
			lastCount = faces.length;
			SpeechHelper.speak(text);
		}
	}
}
