/*
 * Asks for confirmation before a favorite is removed. The message lists the selected row's city,
 * route, direction and station. 是 runs FavoriteRemoveConfirmListener and 否 runs
 * FavoriteRemoveCancelListener; both receive this listener and reach the activity through it.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.content.DialogInterface;

class FavoriteRemoveDialogListener implements DialogInterface.OnClickListener {
	
	FavoriteRemoveDialogListener(BusFavoriteActivity act){
		
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setMessage("是否移除此最愛站牌" + 
				"\n" + 
				activity.city_buf.get(activity.selectedPosition) +
				"," + 
				activity.route_buf.get(activity.selectedPosition) + 
				"," +
				activity.direction_buf.get(activity.selectedPosition) +
				"," +  
				activity.station_buf.get(activity.selectedPosition));
        DialogInterface.OnClickListener rmFav = new FavoriteRemoveConfirmListener(this);
        
        DialogInterface.OnClickListener backToList = new FavoriteRemoveCancelListener(this);
		adb.setPositiveButton("是", rmFav);
		adb.setNegativeButton("否", backToList);
		adb.show();
    }
	
	final BusFavoriteActivity activity;
}
