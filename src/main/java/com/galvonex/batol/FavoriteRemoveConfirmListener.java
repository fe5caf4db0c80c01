/*
 * Removes the selected favorite after the user confirms, saves and reloads the list, then restarts
 * loading for every remaining row. The activity's parallel lists must stay the same length as
 * favorite_count. Advancing refreshRound ends the refresh chains of the old rows.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

import java.io.IOException;
import java.util.ArrayList;

class FavoriteRemoveConfirmListener implements DialogInterface.OnClickListener {

	FavoriteRemoveConfirmListener(FavoriteRemoveDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// All seven lists drop the same selectedPosition, so index i still names one favorite
		// across all of them.
		parent.activity.city_buf.remove(parent.activity.selectedPosition);
		parent.activity.routeQueries.remove(parent.activity.selectedPosition);
		parent.activity.route_buf.remove(parent.activity.selectedPosition);
		parent.activity.queryModes.remove(parent.activity.selectedPosition);
		parent.activity.direction_buf.remove(parent.activity.selectedPosition);
		parent.activity.stationid_buf.remove(parent.activity.selectedPosition);
		parent.activity.station_buf.remove(parent.activity.selectedPosition);
		parent.activity.favorite_count--;
		
		// If saving or loading throws IOException, the trace is printed and the rebuild below
		// still runs on the in-memory lists.
		try {
			parent.activity.saveFavorites();
			parent.activity.loadFavorites();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The chains running now belong to the old rows; they end, and each row starts a new one.
		parent.activity.refreshRound++;
		if( parent.activity.favorite_count > 0 ){
			//clear
			parent.activity.display_list = new ArrayList<String>();
			parent.activity.displayBuffer = new ArrayList<String>();
			//refill
			parent.activity.currentIndex = 0;
			// Each row shows the text 查詢中 until its fetch returns and gets an empty slot in
			// displayBuffer. It then starts both a one-time fetch and a refresh chain in the new
			// round.
			while(parent.activity.currentIndex < parent.activity.favorite_count){
				parent.activity.display_list.add(
					parent.activity.city_buf.get(parent.activity.currentIndex) +
					"," + 
					parent.activity.route_buf.get(parent.activity.currentIndex) + 
					"," +
					parent.activity.direction_buf.get(parent.activity.currentIndex) +
					"," +  
					parent.activity.station_buf.get(parent.activity.currentIndex) +
					",查詢中");
				parent.activity.displayBuffer.add("");
				// cityCode keeps the previous row's value when a name matches none of the three,
				// and it is passed as the fourth argument of startRefresh.
				if(parent.activity.city_buf.get(parent.activity.currentIndex).equals("台北市"))
					parent.activity.cityCode = 1;
				else if(parent.activity.city_buf.get(parent.activity.currentIndex).equals("新北市"))
					parent.activity.cityCode = 2;
				else if(parent.activity.city_buf.get(parent.activity.currentIndex).equals("台中市"))
					parent.activity.cityCode = 3;

				parent.activity.startFetch(parent.activity.routeQueries.get(parent.activity.currentIndex),
						parent.activity.route_buf.get(parent.activity.currentIndex),
						parent.activity.currentIndex);
				
				parent.activity.startRefresh(parent.activity.routeQueries.get(parent.activity.currentIndex),
						parent.activity.route_buf.get(parent.activity.currentIndex),
						parent.activity.currentIndex,
						parent.activity.cityCode);

				parent.activity.currentIndex++;
			}
		}else{
			// With no favorites left, an empty adapter replaces the list so the removed row
			// disappears.
			parent.activity.display_list.clear();
			parent.activity.setListAdapter(
				new StringListAdapter(parent.activity,
						R.layout.mylist,
						parent.activity.display_list));
		}
    	
    }
	
	final FavoriteRemoveDialogListener parent;
}
