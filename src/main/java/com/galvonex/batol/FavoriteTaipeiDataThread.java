/*
 * Loads one favorite row with readTaipeiXml on its own thread, then messages a handler built with
 * this object, so the redraw runs on the constructing thread's Looper.
 */
package com.galvonex.batol;

import android.os.Handler;

public class FavoriteTaipeiDataThread extends Thread {
	
	final BusFavoriteActivity activity;
	private String routeId;
	private int listIndex;
	
	public FavoriteTaipeiDataThread(BusFavoriteActivity act, String r, int lIndex){
		activity = act;
		this.routeId = r;
		this.listIndex = lIndex;
	}
	
	@Override
	public void run(){
		int tryCount = 0;
		// At most two reads happen, because the third pass breaks at tryCount 3 before reading.
		do{			
			
			this.activity.xmlStatus = -1;
			tryCount++;
			if(tryCount >= 3) break;
			
		}while( 
				this.activity.readTaipeiXml(this.routeId,this.listIndex) != 0);
		
		handler.sendEmptyMessage(0);
	}

    private Handler handler = new FavoriteTaipeiDataHandler(this);
}
