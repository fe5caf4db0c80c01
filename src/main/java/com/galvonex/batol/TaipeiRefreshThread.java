/*
 * Performs one timed Taipei refresh pass for BusActivity: it waits, reloads from urlString, then
 * messages TaipeiRefreshHandler. Since loadState is set to -1 first, the handler redraws only if
 * loadState is 0 again by then.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.util.Log;

public class TaipeiRefreshThread extends Thread {
	
	final BusActivity activity;
	
	public TaipeiRefreshThread(BusActivity act){
		activity = act;
	}
	
	@Override
	public void run(){
		
		// Nothing is sent when viewState is 0 or goHome is set, and that ends the refresh cycle.
		if( 0 != activity.viewState
			&& activity.goHome == false ){
			
			activity.loadState = -1;
			try {
				// 1. Sleep for the selected interval
				switch(activity.refreshChoice){
				case 0:
					Log.d("BUS","refresh Taipei thread 30sec in BusActivity");
					sleep(30000L);
					break;
				case 1:
					sleep(60000L);
					break;
				case 2:
					sleep(120000L);
					break;
				case 3:
					sleep(180000L);
					break;
				}
				
				// 2. Refresh data
				if(activity.viewState == 2){
					Log.d("BUS","readDataFromTaipeiXML");
					activity.readTaipeiXml(activity.urlString);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			handler.sendEmptyMessage(0);
		}
		
	}

    private Handler handler = new TaipeiRefreshHandler(this);
}
