package com.galvonex.batol;

import android.view.View;

/**
 * The exit button closes the screen, as Back does.
 */
class FaceExitClickListener implements View.OnClickListener {
	final FaceRcgActivity activity;

	FaceExitClickListener(FaceRcgActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finishing = true;
		activity.finish();
	}
}
