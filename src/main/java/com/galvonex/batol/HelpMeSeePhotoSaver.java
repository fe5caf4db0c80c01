/*
 * JPEG callback that writes the photo to defaultPath, then hands it to a PathLoaderThread stored
 * in transferThread.
 */
package com.galvonex.batol;

import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the JPEG to defaultPath and starts recognising it.
 */
class HelpMeSeePhotoSaver implements Camera.PictureCallback {
	final HelpMeSeeActivity activity;

	HelpMeSeePhotoSaver(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			FileOutputStream out = new FileOutputStream(activity.defaultPath);
			out.write(data);
			out.close();
		} catch (IOException e) {
			// Message 1 dismisses the progress dialog and announces the failure; returning skips
			// the loader thread.
			activity.uiHandler.sendEmptyMessage(1);
			return;
		}
		activity.transferThread = new PathLoaderThread(activity);
		activity.transferThread.start();
	}
}
