package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * OK on the unauthorised-phone dialog: the e-library closes.
 */
class ElibQuitClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibQuitClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
