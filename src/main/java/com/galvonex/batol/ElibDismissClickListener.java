/*
 * Button listener for the e-library message dialog; it only dismisses the dialog and leaves the
 * activity's state unchanged.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Closes the message dialog.
 */
class ElibDismissClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibDismissClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
