package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * OK on the no-memory-card alert leaves the screen.
 */
class HelpMeSeeExitClickListener implements DialogInterface.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSeeExitClickListener(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
