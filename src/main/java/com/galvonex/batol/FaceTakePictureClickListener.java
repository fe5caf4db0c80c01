package com.galvonex.batol;

import android.view.View;

/**
 * The capture button focuses first; the focus callback takes the photo.
 */
class FaceTakePictureClickListener implements View.OnClickListener {
	final FaceRcgActivity activity;

	FaceTakePictureClickListener(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.camera != null) {
			activity.camera.autoFocus(activity.autoFocusCallback);
		}
	}
}
