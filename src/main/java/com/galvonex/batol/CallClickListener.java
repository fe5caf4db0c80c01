/*
 * Dialog button listener that dials the number it was given and then closes the dialog.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the stored phone number, then dismisses the dialog.
 */
class CallClickListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;
	
    private final String phone;
	
	CallClickListener(BmpActivity bmpActivity, String phone) {
		this.activity = bmpActivity;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ACTION_CALL places the call at once instead of opening the dialer, so it needs the call
		// permission.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
		dialog.dismiss();
	}
}
