package com.galvonex.batol;

import android.view.View;

/**
 * The close button leaves the screen.
 */
class HelpMeSee_closeClick implements View.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSee_closeClick(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
