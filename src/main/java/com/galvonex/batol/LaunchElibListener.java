/*
 * Dialog button handler that opens ElibActivity with the message fixed at construction as its
 * "message" extra. It logs that message and then dismisses the dialog.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class LaunchElibListener implements DialogInterface.OnClickListener {
	final BmpActivity activity;

	private final String message;
	
	LaunchElibListener(BmpActivity bmpActivity, String message) {
		this.activity = bmpActivity;
		this.message = message;
	}
    
    public void onClick(DialogInterface dialog, int which) {
	    Intent launchElibIntent = new Intent(activity, ElibActivity.class);
	    launchElibIntent.putExtra("message", message);
	    Log.i("BmpActivity", message);
	    activity.startActivity(launchElibIntent);
	    dialog.dismiss();
    }
}
