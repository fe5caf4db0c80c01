package com.galvonex.batol;

import android.view.View;

/**
 * The third button recognises a picture picked from the gallery instead of a photo.
 */
class HelpMeSee_resetClick implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSee_resetClick(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.pickImage();
	}
}
