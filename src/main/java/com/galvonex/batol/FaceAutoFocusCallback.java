/*
 * Focus callback that fires the capture with the activity's three picture callbacks: shutter, raw
 * and JPEG.
 */
package com.galvonex.batol;

import android.hardware.Camera;

/**
 * Takes the photo once focusing has finished.
 */
class FaceAutoFocusCallback implements Camera.AutoFocusCallback {
	final FaceRcgActivity activity;

	FaceAutoFocusCallback(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		// Runs whether or not focusing succeeded.
		camera.takePicture(activity.shutterCallback, activity.pictureCallback, activity.jpegPictureCallback);
	}
}
