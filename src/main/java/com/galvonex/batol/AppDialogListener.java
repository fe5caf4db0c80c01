/*
 * Dialog button listener that takes no action. The stored AppActivity is kept but not read by
 * onClick.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class AppDialogListener implements DialogInterface.OnClickListener {
	
	AppDialogListener(AppActivity parent){
		
		activity = parent;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
        return;
    }
	
	final AppActivity activity;
}
