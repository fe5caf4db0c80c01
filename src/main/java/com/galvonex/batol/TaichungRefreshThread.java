/*
 * Performs one timed Taichung refresh pass for BusActivity: it waits, reloads from urlString, then
 * messages TaichungRefreshHandler. Since loadState is set to -1 first, the handler redraws only if
 * loadState is back to 0 by then.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.util.Log;

public class TaichungRefreshThread extends Thread {
	
	final BusActivity activity;
	
	public TaichungRefreshThread(BusActivity act){
		activity = act;
	}
	
	@Override
	public void run(){
		
		if( 0 != activity.viewState
			&& activity.goHome == false ){
			
			activity.loadState = -1;
			try {
				// refreshChoice 0 to 3 picks a wait of 30 s, 1, 2 or 3 min. Any other value skips
				// the wait.
				switch(activity.refreshChoice){
				case 0:
					Log.d("BUS","refresh Taichung thread 30sec in BusActivity");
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
				// The reload happens only if viewState is still 2 after the wait. The message is
				// sent either way, so the cycle continues.
				if(activity.viewState == 2)
					activity.readTaichungXml(activity.urlString);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			handler.sendEmptyMessage(0);
		}
		
	}

    private Handler handler = new TaichungRefreshHandler(this);
}
