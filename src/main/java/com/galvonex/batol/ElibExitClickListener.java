/*
 * Dialog button listener that finishes ElibActivity, so the user returns to the activity below it
 * in the back stack.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Leaves the e-library for the main menu.
 */
class ElibExitClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibExitClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
