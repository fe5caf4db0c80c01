package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Opens the login form again; its result logs in anew.
 */
class ElibLoginClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibLoginClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startDialogByName("ElibLogin.DLG");
	}
}
