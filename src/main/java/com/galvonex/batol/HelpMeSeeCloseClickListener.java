/*
 * View click handler that only finishes HelpMeSeeActivity, with no cleanup of its own before the
 * screen closes.
 */
package com.galvonex.batol;

import android.view.View;

/**
 * The close button leaves the screen.
 */
class HelpMeSeeCloseClickListener implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSeeCloseClickListener(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
