/*
 * Dialog button handler that ends the owning BmpActivity by calling finish(), without closing the
 * dialog first.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;

	FinishActivityListener(BmpActivity bmpActivity) {
		this.activity = bmpActivity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
}
