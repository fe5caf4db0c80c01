package com.galvonex.batol;

import android.view.View;

/**
 * The camera button focuses and takes a photo for recognition.
 */
class HelpMeSeeCameraClickListener implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSeeCameraClickListener(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onCameraButton();
	}
}
