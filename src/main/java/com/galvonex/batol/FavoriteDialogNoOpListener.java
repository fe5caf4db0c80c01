/*
 * Dialog button listener for the favorites screen whose click does nothing. The stored
 * BusFavoriteActivity is not read by onClick.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class FavoriteDialogNoOpListener implements DialogInterface.OnClickListener {
	
	FavoriteDialogNoOpListener(BusFavoriteActivity parent){
		
		activity = parent;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	//DO nothing
    	return;
    }
	
	final BusFavoriteActivity activity;
}
