/*
 * Receives each FavoriteNewTaipeiRefreshThread result and chains the next refresh for the same
 * row, so every favorite row keeps its own repeating loop.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class FavoriteNewTaipeiRefreshHandler extends Handler{
	
    FavoriteNewTaipeiRefreshHandler(FavoriteNewTaipeiRefreshThread t){
    	super();
    	this.thread = t;
    }
	
	@Override
	public void  handleMessage(Message mesg) {
		// ==================
		//   UI Update !!
		// ==================
		if( mesg.obj instanceof int[]){
			int[] result = (int[])mesg.obj;
			int listIndex = result[0];
			int goBack = result[1];
			if( result[2] == 0){	
				
				thread.activity.setListAdapter(
		        new StringListAdapter(thread.activity,
		                R.layout.mylist,
		                thread.activity.display_list));

				// The chain stops when the row index is at or past favorite_count, when an exit
				// was requested, or when refreshRound has moved past the round this thread
				// recorded, as happens after a removal.
				if(listIndex < thread.activity.favorite_count && thread.activity.exitRequested == false
						&& thread.round == thread.activity.refreshRound){
					thread.activity.startRefresh(thread.activity.routeQueries.get(listIndex),
								thread.activity.route_buf.get(listIndex),
								listIndex,goBack);
				}
			}else{
				
				if(listIndex < thread.activity.favorite_count && thread.activity.exitRequested == false
						&& thread.round == thread.activity.refreshRound){
					thread.activity.startRefresh(thread.activity.routeQueries.get(listIndex),
							thread.activity.route_buf.get(listIndex),
							listIndex,goBack);
				}
			}
				
		}
	}
	
    final FavoriteNewTaipeiRefreshThread thread;
}
