package com.galvonex.batol;

import android.hardware.Camera;

/**
 * Takes the photo once focusing has finished and shows the progress dialog.
 */
class HelpMeSeeAutoFocusCallback implements Camera.AutoFocusCallback {
	final HelpMeSeeActivity activity;

	HelpMeSeeAutoFocusCallback(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		activity.takePicture();
		activity.uiHandler.sendEmptyMessage(7);
	}
}
