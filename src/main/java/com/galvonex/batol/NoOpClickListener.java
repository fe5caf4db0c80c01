/*
 * Empty dialog button handler: a click runs no code of its own beyond the dialog's own handling.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;

	NoOpClickListener(BmpActivity bmpActivity) {
		this.activity = bmpActivity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    }
}
