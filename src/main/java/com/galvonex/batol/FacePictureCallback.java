package com.galvonex.batol;

import android.hardware.Camera;

/**
 * The raw picture is not kept; only the JPEG is saved.
 */
class FacePictureCallback implements Camera.PictureCallback {
	final FaceRcgActivity activity;

	FacePictureCallback(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
