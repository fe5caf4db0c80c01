/*
 * Dialog button handler that leaves the e-library for BmpActivity and closes the e-library screen.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Goes back to the main menu.
 */
class ElibOpenBmpClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibOpenBmpClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, BmpActivity.class);
		// CLEAR_TOP drops activities above an existing BmpActivity instead of stacking another
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
