package com.galvonex.batol;

import android.hardware.Camera;

/**
 * The shutter needs no action of its own; the camera plays its sound.
 */
class HelpMeSeeShutterCallback implements Camera.ShutterCallback {
	final HelpMeSeeActivity activity;

	HelpMeSeeShutterCallback(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onShutter() {
	}
}
