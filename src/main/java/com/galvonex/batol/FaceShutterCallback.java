package com.galvonex.batol;

import android.hardware.Camera;

/**
 * The shutter needs no action of its own; the camera plays its sound.
 */
class FaceShutterCallback implements Camera.ShutterCallback {
	final FaceRcgActivity activity;

	FaceShutterCallback(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onShutter() {
	}
}
