package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles one Taichung refresh cycle. It redraws the stop list, may sound the arrival alert, then
 * starts the next query so the cycle repeats.
 */
class TaichungRefreshHandler extends Handler{
	
    TaichungRefreshHandler(TaichungRefreshThread t){
    	super();
    	this.thread = t;
    }
	
	/**
	 * Only loadState 0 redraws the list. Any other value goes straight to the next query, so a
	 * failed load still keeps the refresh going.
	 */
	@Override
	public void  handleMessage(Message mesg) {
		// ==================
		//   UI Update !!
		// ==================
		if(thread.activity.loadState == 0){ // OK, data are successfully loaded !!
			if(2 == thread.activity.viewState){
				View v = null;
				// Saves the scroll position before the adapter is swapped, because a new adapter
				// starts at the top.
				int lastPosition = thread.activity.listView.getFirstVisiblePosition();
				v = thread.activity.listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();		
				
				if(0 == thread.activity.subSelectedIndex){
					thread.activity.setListAdapter(
						new StringListAdapter(thread.activity,
								R.layout.mylist,
								thread.activity.firstGoStopList));
				}else{
					thread.activity.setListAdapter(
						new StringListAdapter(thread.activity,
								R.layout.mylist,
								thread.activity.backGoStopList));
					
				}
				
				thread.activity.listView.setSelectionFromTop(lastPosition, top);
				
				if(0 == thread.activity.activeList){ // first direction active
					// A stop index of 0 counts as no selection, so the first entry never raises the
					// alert.
					if(0 != thread.activity.stopIndex0){
						// Each entry needs at least two comma-separated fields, and the second is
						// the arrival text.
						String arrivalInfo = thread.activity.firstGoStopList.get(thread.activity.stopIndex0).split(",")[1];
						int arrivalTime = 10;// default is 10min
						if(arrivalInfo.indexOf("分")!= -1){
							// This drops the trailing "分". For example, "8分" gives "8". A
							// non-numeric remainder throws NumberFormatException.
							String timeString = arrivalInfo.substring(0,arrivalInfo.length()-1);
							arrivalTime = Integer.valueOf(timeString).intValue();
						}
						// With no minute figure, the 10 default applies, so only a remindMinutes of
						// 10 or more alerts on it.
						if( arrivalInfo.indexOf("將到站") != -1 || 
							arrivalInfo.indexOf("進站中") != -1 ||
							arrivalTime <= thread.activity.remindMinutes){
							// play the alert sound !!
							thread.activity.playAlert();
						}
					}
				}else{
					if(0 != thread.activity.stopIndex1){
						String arrivalInfo = thread.activity.backGoStopList.get(thread.activity.stopIndex1).split(",")[1];
						int arrivalTime = 10;// default is 10min
						if(arrivalInfo.indexOf("分")!= -1){
							String timeString = arrivalInfo.substring(0,arrivalInfo.length()-1);
							arrivalTime = Integer.valueOf(timeString).intValue();
						}
						if( arrivalInfo.indexOf("將到站") != -1 ||
							arrivalInfo.indexOf("進站中") != -1 ||
							arrivalTime <= thread.activity.remindMinutes){
							// play the alert sound !!
							thread.activity.playAlert();
						}
						
					}
				}
				
				// fromExtras only chooses whether the route name comes from the array or the list.
				if(thread.activity.flag){
					if(0 != thread.activity.viewState
							&& thread.activity.goHome == false)
						thread.activity.startQuery(thread.activity.codes.get(thread.activity.selectedIndex),
								thread.activity.routeNameString[thread.activity.selectedIndex]);
				}else{
					if(0 != thread.activity.viewState
							&& thread.activity.goHome == false)
						thread.activity.startQuery(thread.activity.codes.get(thread.activity.selectedIndex),
								thread.activity.names1.get(thread.activity.selectedIndex));
				}
			}
		}else{
			if(thread.activity.flag){
				if(0 != thread.activity.viewState
						&& thread.activity.goHome == false)
					thread.activity.startQuery(thread.activity.codes.get(thread.activity.selectedIndex),
							thread.activity.routeNameString[thread.activity.selectedIndex]);
			}else{
				if(0 != thread.activity.viewState
						&& thread.activity.goHome == false)
					thread.activity.startQuery(thread.activity.codes.get(thread.activity.selectedIndex),
							thread.activity.names1.get(thread.activity.selectedIndex));
			}
		}
	}
	
    final TaichungRefreshThread thread;
}
