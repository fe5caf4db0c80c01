/*
 * Opens the timetable screen for the selected favorite row and then closes the favorites screen.
 * It reads five parallel lists of BusFavoriteActivity at selectedPosition and packs them into a
 * bundle for BusFavoriteTimetableActivity.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class FavoriteOpenTimetableListener implements DialogInterface.OnClickListener {
	
	FavoriteOpenTimetableListener(BusFavoriteActivity parent){
		
		activity = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
        // exitRequested is set first, so this screen's refresh threads and handlers stop chaining
        // once it goes away.
        activity.exitRequested = true;
        // The three city names map to area codes 1, 2 and 3. Any other name leaves 0.
        int areaCode = 0;
        if(activity.city_buf.get(activity.selectedPosition).equals("台北市")){
            areaCode = 1;
        }else if(activity.city_buf.get(activity.selectedPosition).equals("新北市")){
            areaCode = 2;
        }else if(activity.city_buf.get(activity.selectedPosition).equals("台中市")){
            areaCode = 3;
        }

        String area = activity.city_buf.get(activity.selectedPosition) ;
        String routeId = activity.routeQueries.get(activity.selectedPosition) ;
        String routeName = activity.route_buf.get(activity.selectedPosition) ;
        // queryModes holds the direction as text, so a non-numeric entry throws
        // NumberFormatException here.
        int goBack = Integer.valueOf( activity.queryModes.get(activity.selectedPosition) ) ;
        String dest = activity.direction_buf.get(activity.selectedPosition) ;

        Intent intent = new Intent();

        // Set to class scope
        intent.setClass(activity, BusFavoriteTimetableActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("KEY_S_AREA",area);
        bundle.putInt("KEY_I_AREA",areaCode);
        bundle.putString("KEY_S_ROUTEID",routeId);
        bundle.putString("KEY_S_ROUTENAME",routeName);
        bundle.putInt("KEY_I_GOBACK",goBack);
        bundle.putString("KEY_S_DEST",dest);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, 0);

        activity.finish();
    }
	
	final BusFavoriteActivity activity;
}
