package com.galvonex.batol;

import android.hardware.Camera;

/**
 * The raw picture is not kept; only the JPEG is used.
 */
class HelpMeSeePictureCallback implements Camera.PictureCallback {
	final HelpMeSeeActivity activity;

	HelpMeSeePictureCallback(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
