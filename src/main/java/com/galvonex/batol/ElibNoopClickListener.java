package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Closes the dialog and nothing more; an AlertDialog closes itself after a button click.
 */
class ElibNoopClickListener implements DialogInterface.OnClickListener {
	final ElibActivity activity;

	ElibNoopClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
