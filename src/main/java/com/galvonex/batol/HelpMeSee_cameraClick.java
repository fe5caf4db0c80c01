package com.galvonex.batol;

import android.view.View;

/**
 * The camera button focuses and takes a photo for recognition.
 */
class HelpMeSee_cameraClick implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSee_cameraClick(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onCameraButton();
	}
}
