package com.galvonex.batol;

import android.view.View;

/**
 * The third button recognises a picture picked from the gallery instead of a photo.
 */
class HelpMeSeePickImageClickListener implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSeePickImageClickListener(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.pickImage();
	}
}
