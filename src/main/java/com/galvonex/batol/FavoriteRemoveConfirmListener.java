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

		// All seven parallel lists lose the same index, and favoriteCount drops by one, so the
		// lists stay aligned.
		parent.activity.cities.remove(parent.activity.selectedPosition);
		parent.activity.routeQueries.remove(parent.activity.selectedPosition);
		parent.activity.routeNames.remove(parent.activity.selectedPosition);
		parent.activity.queryModes.remove(parent.activity.selectedPosition);
		parent.activity.directions.remove(parent.activity.selectedPosition);
		parent.activity.stopIds.remove(parent.activity.selectedPosition);
		parent.activity.stopNames.remove(parent.activity.selectedPosition);
		parent.activity.favoriteCount--;
		
		// If saving or loading throws, the in-memory removal still stands.
		try {
			parent.activity.saveFavorites();
			parent.activity.loadFavorites();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if( parent.activity.favoriteCount > 0 ){
			//clear
			parent.activity.displayList = new ArrayList<String>();
			parent.activity.displayBuffer = new ArrayList<String>();
			//refill
			parent.activity.loadIndex = 0;
			while(parent.activity.loadIndex < parent.activity.favoriteCount){
				parent.activity.displayList.add(
					parent.activity.cities.get(parent.activity.loadIndex) +
					"," + 
					parent.activity.routeNames.get(parent.activity.loadIndex) + 
					"," +
					parent.activity.directions.get(parent.activity.loadIndex) +
					"," +  
					parent.activity.stopNames.get(parent.activity.loadIndex) +
					",查詢中");
				parent.activity.displayBuffer.add("");
				// The city name maps to cityCode 1, 2 or 3. An unknown name keeps the code from
				// the previous row.
				if(parent.activity.cities.get(parent.activity.loadIndex).equals("台北市"))
					parent.activity.cityCode = 1;
				else if(parent.activity.cities.get(parent.activity.loadIndex).equals("新北市"))
					parent.activity.cityCode = 2;
				else if(parent.activity.cities.get(parent.activity.loadIndex).equals("台中市"))
					parent.activity.cityCode = 3;

				parent.activity.startFetch(parent.activity.routeQueries.get(parent.activity.loadIndex),
						parent.activity.routeNames.get(parent.activity.loadIndex),
						parent.activity.loadIndex);
				
				parent.activity.startRefresh(parent.activity.routeQueries.get(parent.activity.loadIndex),
						parent.activity.routeNames.get(parent.activity.loadIndex),
						parent.activity.loadIndex,
						parent.activity.cityCode);

				parent.activity.loadIndex++;
			}
		}else{
			// When no favorites remain, an empty adapter is set instead of starting any fetch.
			parent.activity.displayList.clear();
			parent.activity.setListAdapter(
				new StringListAdapter(parent.activity,
						R.layout.mylist,
						parent.activity.displayList));
		}
    	
    }
	
	final FavoriteRemoveDialogListener parent;
}
