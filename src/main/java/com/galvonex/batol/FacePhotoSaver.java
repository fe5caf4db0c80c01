package com.galvonex.batol;

import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the JPEG under Pictures/Face, then restarts the preview and face detection, which taking a
 * picture stops.
 */
class FacePhotoSaver implements Camera.PictureCallback {
	final FaceRcgActivity activity;

	FacePhotoSaver(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		File file = FaceRcgActivity.createPhotoFile();
		if (file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				SpeechHelper.speak("照片已儲存");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		camera.startPreview();
		if (activity.faceDetectionActive) {
			camera.startFaceDetection();
		}
	}
}
