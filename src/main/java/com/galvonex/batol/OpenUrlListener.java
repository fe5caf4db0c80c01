/*
 * Dialog button handler that opens the stored URL with an ACTION_VIEW intent in a new task, so the
 * system picks a viewer for it. It then dismisses the dialog.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;
	
    private final String url;
	
	OpenUrlListener(BmpActivity bmpActivity, String url) {
		this.activity = bmpActivity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent eIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		eIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(eIntent);
		dialog.dismiss();
	}
}
