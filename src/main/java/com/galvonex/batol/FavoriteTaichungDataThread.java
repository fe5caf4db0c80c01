/*
 * Loads one favorite row with readTaichungXml on its own thread, then messages a handler built
 * with this object, which redraws the list on the constructing thread's Looper.
 */
package com.galvonex.batol;

import android.os.Handler;

public class FavoriteTaichungDataThread extends Thread {
	
	final BusFavoriteActivity activity;
	private String routeId;
	private int listIndex;
	
	public FavoriteTaichungDataThread(BusFavoriteActivity act, String r, int lIndex){
		activity = act;
		this.routeId = r;
		this.listIndex = lIndex;
	}
	
	@Override
	public void run(){
		int tryCount = 0;
		// Reads at most twice, because the third pass breaks at tryCount 3 before another read.
		do{			
			
			this.activity.xmlStatus = -1;
			tryCount++;
			if(tryCount >= 3) break;
			this.activity.displayBuffer.clear();
			
		}while( 
				this.activity.readTaichungXml(this.routeId,this.listIndex) != 0);
		
		handler.sendEmptyMessage(0);
	}

    private Handler handler = new FavoriteTaichungDataHandler(this);
}
