package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Back on the connecting dialog only closes it; the running download then sees the dialog gone
 * and drops its reply.
 */
class ElibCancelListener implements DialogInterface.OnCancelListener {
	final ElibActivity activity;

	ElibCancelListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
	}
}
