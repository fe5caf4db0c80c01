/*
 * Dialog button handler that only cancels its dialog, which also runs any cancel listener that
 * dialog has.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;

	CancelDialogListener(BmpActivity bmpActivity) {
		this.activity = bmpActivity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    }
}
