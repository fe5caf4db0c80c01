/*
 * Handler for the 否 button of the removal dialog. Clicking it does nothing, so the dialog closes
 * and the favorite stays.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class FavoriteRemoveCancelListener implements DialogInterface.OnClickListener {
	
	FavoriteRemoveCancelListener(FavoriteRemoveDialogListener parent){
		
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	// Do nothing
    }

	final FavoriteRemoveDialogListener parent;
}
