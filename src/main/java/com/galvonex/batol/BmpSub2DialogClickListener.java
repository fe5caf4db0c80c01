/*
 * Whichever button of the dialog is pressed, control goes back to the owning BmpSub2Activity
 * through openDialogActivity.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class BmpSub2DialogClickListener implements
		DialogInterface.OnClickListener {

	final BmpSub2Activity activity;

	BmpSub2DialogClickListener(final BmpSub2Activity bmpSub2Activity) {
		this.activity = bmpSub2Activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.openDialogActivity();
	}
}
