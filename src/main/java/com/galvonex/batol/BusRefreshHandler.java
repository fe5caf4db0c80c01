/*
 * After each auto-refresh pass, redraws the stop list while keeping the scroll position, sounds an
 * alert when the watched stop's bus is close, and starts the next query so the refresh repeats.
 * All state comes from the owner's activity: loadState, viewState, the two direction lists, the
 * selected stop indexes and the route lists used for the next query.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BusRefreshHandler extends Handler{
	
    BusRefreshHandler(BusAutoRefreshThread owner){
    	super();
    	this.owner = owner;
    }
	
	/**
	 * Only loadState 0 together with viewState 2 redraws and checks the alert. With loadState 0
	 * and any other viewState nothing happens, not even a new query. A nonzero loadState skips
	 * straight to the new query.
	 */
	@Override
	public void  handleMessage(Message mesg) {
		// ==================
		//   UI Update !!
		// ==================
		if(owner.activity.loadState == 0){
			if(2 == owner.activity.viewState){
				View v = null;
				// The first visible row and its pixel offset are saved before the adapter swap and
				// restored after it, so a refresh does not scroll back to the top. An empty list
				// gives offset 0.
				int lastPosition = owner.activity.listView.getFirstVisiblePosition();
				v = owner.activity.listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();		
				
				if(0 == owner.activity.subSelectedIndex){
					owner.activity.setListAdapter(
						new StringListAdapter(owner.activity,
								R.layout.mylist,
								owner.activity.firstGoStopList));
				}else{
					owner.activity.setListAdapter(
						new StringListAdapter(owner.activity,
								R.layout.mylist,
								owner.activity.backGoStopList));
					
				}
				
				owner.activity.listView.setSelectionFromTop(lastPosition, top);
				
				// A stop index of 0 counts as no selection, so the first entry never raises the
				// alert.
				if(0 == owner.activity.activeList){ // first direction active
					if(0 != owner.activity.stopIndex0){
						// Each entry is comma-separated and its second field holds the arrival
						// text. An entry with no comma throws ArrayIndexOutOfBoundsException here.
						String arrivalInfo = owner.activity.firstGoStopList.get(owner.activity.stopIndex0).split(",")[1];
						int arrivalTime = 10;// default is 10min
						if(arrivalInfo.indexOf("分鐘") != -1){
							// For a five-character value made of one leading character followed by
							// 12分鐘, substring(1, 3) gives 12, and 12 <= remindMinutes decides the
							// alert.
							String timeString = arrivalInfo.substring(1,arrivalInfo.length()-2); // drop the first character and the trailing "分鐘"
							arrivalTime = Integer.valueOf(timeString).intValue();
						}
						// With no minute figure, the 10 default applies, so only a remindMinutes of
						// 10 or more alerts on it.
						if( arrivalInfo.indexOf("將到站") != -1 || 
							arrivalInfo.indexOf("進站中") != -1 ||
							arrivalTime <= owner.activity.remindMinutes){
							// play the alert sound !!
							owner.activity.playAlert();
						}
					}
				}else{
					if(0 != owner.activity.stopIndex1){
						String arrivalInfo = owner.activity.backGoStopList.get(owner.activity.stopIndex1).split(",")[1];
						int arrivalTime = 10;// default is 10min
						if(arrivalInfo.indexOf("分鐘") != -1){  // drop the first character and the trailing "分鐘"
							String timeString = arrivalInfo.substring(1,arrivalInfo.length()-2);
							arrivalTime = Integer.valueOf(timeString).intValue();
						}
						if(arrivalInfo.indexOf("將到站") != -1 ||
							arrivalInfo.indexOf("進站中") != -1 ||
							arrivalTime <= owner.activity.remindMinutes){
							// play the alert sound !!
							owner.activity.playAlert();
						}
						
					}
				}
				
				// The next query keeps the cycle going only while viewState is nonzero and goHome
				// is false. flag picks whether the route name comes from routeNameString or from
				// names1, both indexed by selectedIndex.
				if(owner.activity.flag){
					if(0 != owner.activity.viewState
							&& owner.activity.goHome == false)
						owner.activity.startQuery(owner.activity.codes.get(owner.activity.selectedIndex),
								owner.activity.routeNameString[owner.activity.selectedIndex]);
				}else{
					if(0 != owner.activity.viewState
							&& owner.activity.goHome == false)
						owner.activity.startQuery(owner.activity.codes.get(owner.activity.selectedIndex),
								owner.activity.names1.get(owner.activity.selectedIndex));
				}
			}
		}else{
			if(owner.activity.flag){
				if(0 != owner.activity.viewState
						&& owner.activity.goHome == false)
					owner.activity.startQuery(owner.activity.codes.get(owner.activity.selectedIndex),
							owner.activity.routeNameString[owner.activity.selectedIndex]);
			}else{
				if(0 != owner.activity.viewState
						&& owner.activity.goHome == false)
					owner.activity.startQuery(owner.activity.codes.get(owner.activity.selectedIndex),
							owner.activity.names1.get(owner.activity.selectedIndex));
			}
		}
	}
	
    final BusAutoRefreshThread owner;
}
