package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * OK on the no-memory-card alert leaves the screen.
 */
class HelpMeSee_exitClick implements DialogInterface.OnClickListener {
	final HelpMeSeeActivity activity;

	HelpMeSee_exitClick(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
